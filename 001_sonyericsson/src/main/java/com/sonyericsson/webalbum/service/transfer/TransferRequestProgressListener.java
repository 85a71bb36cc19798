package com.sonyericsson.webalbum.service.transfer;

/**
 * Told each time a transfer request has moved another interval of bytes.
 */
public interface TransferRequestProgressListener {

    /**
     * Takes no arguments; the byte count is read from the request.
     */
    public void requestProgressNotify();
}
