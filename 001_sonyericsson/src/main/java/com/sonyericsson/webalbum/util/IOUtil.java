package com.sonyericsson.webalbum.util;

import com.sonyericsson.webalbum.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stream, connection and file helpers.
 */
public class IOUtil {

    private static final int BUFFER_SIZE = 4096;

    /**
     * The close helpers take null and only log failures. They can sit in finally blocks without
     * hiding an earlier exception.
     */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.trace("IOUtil: closing input stream failed: " + e.getMessage());
            }
        }
    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.trace("IOUtil: closing output stream failed: " + e.getMessage());
            }
        }
    }

    public static void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                Log.trace("IOUtil: closing connection failed: " + e.getMessage());
            }
        }
    }

    /**
     * Copies the input to its end into the output.
     * @return the number of bytes copied
     * @throws IOException if either stream fails
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int total = 0;
        // Reads to the end of the stream, with no cancellation, unlike TransferRequest.copyStream.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * @param url a file URL
     * @return the size of the file, or 0 if it cannot be read
     */
    public static int getFileSize(String url) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            // The size is cut to an int. A missing file and a read failure both give 0, so 0 does
            // not tell them from an empty file.
            return fc.exists() ? (int) fc.fileSize() : 0;
        } catch (IOException e) {
            Log.error("IOUtil: cannot read the size of " + url + ": " + e.getMessage());
            return 0;
        } finally {
            closeConnection(fc);
        }
    }

    /**
     * Deletes the file if it exists; failures are logged.
     * @param url a file URL
     */
    public static void deleteFile(String url) {
        FileConnection fc = null;
        try {
            // Opened in the default read-write mode, which delete needs.
            fc = (FileConnection) Connector.open(url);
            if (fc.exists()) {
                fc.delete();
            }
        } catch (IOException e) {
            // Failures are logged, not thrown, so trimCache goes on past a file it cannot delete.
            Log.error("IOUtil: cannot delete " + url + ": " + e.getMessage());
        } finally {
            closeConnection(fc);
        }
    }
}
