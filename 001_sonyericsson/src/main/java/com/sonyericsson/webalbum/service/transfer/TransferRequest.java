package com.sonyericsson.webalbum.service.transfer;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * An HTTP request that moves a file: it counts the bytes it copies, reports progress and can
 * be cancelled from another thread.
 */
public abstract class TransferRequest extends HttpRequest {

    private int bufferSize;

    private TransferRequestProgressListener listener;

    private int progressInterval;

    /**
     * Volatile because cancel() is called from a thread other than the one copying.
     */
    private volatile boolean cancelled = false;

    /**
     * Sums every copyStream call on this request, unlike the per-call count that copyStream
     * returns.
     */
    private int nrTransferredBytes = 0;

    protected TransferRequest(String method, String url, Hashtable headers, int bufferSize) {
        super(method, url, headers);
        this.bufferSize = bufferSize;
    }

    /**
     * @param listener told after each interval of bytes
     * @param interval the interval in bytes
     */
    public void setTransferRequestProgressListener(TransferRequestProgressListener listener,
            int interval) {
        this.listener = listener;
        // An interval of 0 reports after every read.
        this.progressInterval = interval;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getNrTransferredBytes() {
        return nrTransferredBytes;
    }

    /**
     * Copies the input to its end into the output, counting the bytes; stops early, without
     * error, once cancelled.
     * @return the number of bytes copied
     */
    protected int copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int copied = 0;
        int reported = 0;
        // Checked once per buffer, so the buffer already read is still written after cancel().
        while (!cancelled) {
            int n = in.read(buffer);
            if (n == -1) {
                break;
            }
            out.write(buffer, 0, n);
            copied += n;
            nrTransferredBytes += n;
            // Example: an interval of 10000 with 4096-byte reads reports at 12288, then at 24576.
            if (listener != null && copied - reported >= progressInterval) {
                reported = copied;
                listener.requestProgressNotify();
            }
        }
        return copied;
    }

    /**
     * Writes the head, the file's bytes and, unless cancelled, the tail.
     */
    protected void writeFile(OutputStream out, byte[] head, String fileUrl, byte[] tail)
            throws IOException {
        FileConnection fc = null;
        InputStream in = null;
        try {
            // If the file cannot be opened, nothing at all is written to the output.
            fc = (FileConnection) Connector.open(fileUrl, Connector.READ);
            in = fc.openInputStream();
            out.write(head);
            copyStream(in, out);
            // A cancelled transfer omits the tail, which leaves the body incomplete.
            if (!cancelled) {
                out.write(tail);
            }
        } finally {
            // Only the file's stream and connection are closed here; the output stays open for the
            // caller.
            IOUtil.closeInputStream(in);
            IOUtil.closeConnection(fc);
        }
    }
}
