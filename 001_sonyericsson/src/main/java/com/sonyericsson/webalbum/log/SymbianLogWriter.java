/*
 * Writes timestamped log lines to a file on drive e:, echoing each line to standard output. getLog
 * lazily creates one shared instance, whose constructor replaces any same-named file and opens an
 * output stream on it. write and close do nothing unless that setup succeeded and the file is
 * still writable. The file name comes from the date and time at startup, and each line starts with
 * the time of writing.
 */
package com.sonyericsson.webalbum.log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Log writer to use for Symbian MIDP 2.0 devices.
 * It writes the log data to a file on e:/ named after the current date and time.
 */
public class SymbianLogWriter implements LogWriter {
    // Private members
    private boolean initialized = false;

    private FileConnection fc;
    private OutputStream out;

    private static SymbianLogWriter log = null;

    // Public methods
    public static SymbianLogWriter getLog() {
        // The first call builds the writer; later calls return that same instance even if creating
        // the file failed, in which case every write is dropped.
        if (log == null) {
            log = new SymbianLogWriter();
        }
        return log;
    }

    private SymbianLogWriter() {
        try {
            // The name holds no separators, e.g. 5 March 2009 at 14:07 gives "050320091407log.txt".
            String logName = getDateNow() + "log.txt";

            fc = (FileConnection) Connector.open("file:///e:/" + logName,
                    Connector.READ_WRITE);

            // A file with the same name, as after a restart within the same minute, is deleted so
            // the log starts empty.
            if (fc.exists()) {
                fc.delete();
            }

            fc.create();
            out = fc.openOutputStream();

            System.out.println("Log file created");
            // The flag must be set before these writes, since write checks isEnabled and would
            // otherwise drop them.
            initialized = true;
            write("Log file created.");
            write("=== Initializing Application ===");

        } catch (Exception e) {
            System.out.println("Error: Cannot create log file");
            e.printStackTrace();
            // isEnabled tests this flag before touching fc, so fc is never dereferenced when
            // opening it failed.
            initialized = false;
        }
    }

    public void write(String message) {
        if (isEnabled()) {
            try {
                // For example, "started" written at 09:05:03 becomes "09:05:03 started" followed
                // by CR LF, and each line is flushed at once.
                message = getTimeNow() + " " + message + "\r\n";
                System.out.println(message);
                out.write(message.getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (isEnabled()) {
            try {
                write("=== End Application ===");
                out.close();
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Private methods
    private boolean isEnabled() {
        if (initialized && fc.canWrite()) {
            return true;
        } else {
            return false;
        }
    }

    private static String getDateNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int currentyear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January gives 0 and the + 1 gives 1.
        int currentmonth = calendar.get(Calendar.MONTH) + 1;
        int currentday = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);

        return intToStr(currentday) + intToStr(currentmonth)
                + Integer.toString(currentyear) + intToStr(hh)
                + intToStr(mm);
    }

    private static String getTimeNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        return intToStr(hh) + ":" + intToStr(mm) + ":" + intToStr(ss);
    }

    private static String intToStr(int i) {
        String retValue = "";
        // Pads to two digits, e.g. 7 gives "07", while 42 stays "42".
        if (i < 10) {
            retValue = "0" + Integer.toString(i);
        } else {
            retValue = Integer.toString(i);
        }
        return retValue;
    }

}
