/*
 * Pairs an entry to send with the state and byte counts it inherits from TransferItem.
 */
package com.sonyericsson.webalbum.model;

/**
 * An entry to upload.
 */
public class UploadItem extends TransferItem {

    private Entry entry;

    public UploadItem(Entry entry) {
        this.entry = entry;
    }

    public Entry getEntry() {
        return entry;
    }
}
