package com.sonyericsson.webalbum.log;

/**
 * Destination of the log lines written through {@link Log}.
 */
public interface LogWriter {

    /**
     * Writes one log line.
     * @param message the line to write
     */
    public void write(String message);

    /**
     * Closes the writer.
     */
    public void close();
}
