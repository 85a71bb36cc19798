package com.sonyericsson.webalbum.log;

/**
 * The log of the plug-in. Levels: 0 none, 1 error, 2 warning, 3 info, 4 trace; a message is
 * written when the level is at least that of the message.
 */
public class Log {

    private static LogWriter writer;

    /**
     * 0 by default, so nothing is written until a level is set and a writer given.
     */
    private static int level = 0;

    public static synchronized void setWriter(LogWriter logWriter) {
        writer = logWriter;
    }

    public static synchronized void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void error(String message) {
        write(1, "ERROR", null, message);
    }

    public static void error(Object source, String message) {
        write(1, "ERROR", source, message);
    }

    public static void warning(String message) {
        write(2, "WARNING", null, message);
    }

    public static void info(String message) {
        write(3, "INFO", null, message);
    }

    public static void info(Object source, String message) {
        write(3, "INFO", source, message);
    }

    public static void trace(String message) {
        write(4, "TRACE", null, message);
    }

    public static void trace(Object source, String message) {
        write(4, "TRACE", source, message);
    }

    /**
     * Writes only t.toString(), at error level, with no stack trace.
     */
    public static void logException(Throwable t) {
        write(1, "ERROR", null, t.toString());
    }

    /**
     * Writes the message if the level allows it, prefixed with the level name and the name of
     * the source's class.
     */
    private static synchronized void write(int messageLevel, String levelName, Object source,
            String message) {
        // A null writer or a message level above the set level drops the message.
        if (writer == null || messageLevel > level) {
            return;
        }
        StringBuffer line = new StringBuffer(levelName).append(' ');
        if (source != null) {
            // A Class source is named as is, so static code can pass its own class.
            Class sourceClass = source instanceof Class ? (Class) source : source.getClass();
            line.append(sourceClass.getName()).append(": ");
        }
        // E.g. trace(this, "close") from an HttpConnection_1_0 writes "TRACE
        // com.sonyericsson.webalbum.http.HttpConnection_1_0: close"; the lock keeps lines from
        // different threads whole.
        writer.write(line.append(message).toString());
    }
}
