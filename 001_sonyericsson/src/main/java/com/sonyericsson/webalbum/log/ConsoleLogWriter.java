package com.sonyericsson.webalbum.log;

/**
 * Log writer that prints each line on the standard output.
 */
public class ConsoleLogWriter implements LogWriter {

    public void write(String message) {
        System.out.println(message);
    }

    /**
     * Nothing to release; standard output is left open.
     */
    public void close() {
    }
}
