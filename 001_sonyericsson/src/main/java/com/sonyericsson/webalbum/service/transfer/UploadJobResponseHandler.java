/*
 * Builds the response of an upload job. Each transfer item first gets the fields written by the
 * base handler. An item in state 5 that has an entry then also gets every attribute of that entry,
 * as encoded by EntryCodec.
 */
package com.sonyericsson.webalbum.service.transfer;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.codec.EntryCodec;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.TransferItem;
import com.sonyericsson.webalbum.model.UploadItem;

/**
 * Reports an upload job; each uploaded item also carries its entry as the service now holds it.
 */
public class UploadJobResponseHandler extends TransferJobResponseHandler {

    public UploadJobResponseHandler(Action action, ActionResponseListener listener) {
        super(action, listener);
    }

    /**
     * The base fields are written first, so the entry's attributes are added to the same child
     * data afterwards. The cast fails with ClassCastException if the item is not an UploadItem.
     */
    protected void encodeTransferItem(TransferItem item, ActionData childData) {
        super.encodeTransferItem(item, childData);
        Entry entry = ((UploadItem) item).getEntry();
        // Items in any other state, or in state 5 without an entry, get only the base fields.
        if (item.getState() == 5 && entry != null) {
            Attributes entryAttr = EntryCodec.encodeEntry(entry);
            for (int i = 0; i < entryAttr.size(); i++) {
                childData.getAttributes().set(entryAttr.getName(i), entryAttr.getValue(i));
            }
        }
    }
}
