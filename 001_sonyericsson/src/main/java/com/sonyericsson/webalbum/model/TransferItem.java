/*
 * Tracks one item's transfer state code and its total and transferred byte counts; a new item
 * starts with state 0 and both counts at 0 until they are set.
 */
package com.sonyericsson.webalbum.model;

/**
 * One item of a transfer. States: 1 queued, 2 transferring, 3 cancelled, 4 failed, 5 completed.
 */
public class TransferItem {

    private int state;

    private long totalNrBytes;

    /**
     * Bytes moved so far; read against the total it gives progress, e.g. 2048 of 8192.
     */
    private long currentNrBytes;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalNrBytes() {
        return totalNrBytes;
    }

    public void setTotalNrBytes(long totalNrBytes) {
        this.totalNrBytes = totalNrBytes;
    }

    public long getCurrentNrBytes() {
        return currentNrBytes;
    }

    public void setCurrentNrBytes(long currentNrBytes) {
        this.currentNrBytes = currentNrBytes;
    }
}
