/*
 * Turns a transfer job's progress and completion callbacks into attributes on its action, then
 * passes the action to the response listener. Each call rebuilds the main data's attributes from
 * scratch and replaces the child data attributes of every item that has a child data. The result
 * attribute is null during progress and the result code as a decimal string at completion.
 */
package com.sonyericsson.webalbum.service.transfer;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.TransferItem;
import com.sonyericsson.webalbum.service.Result;

/**
 * Writes a transfer job's progress and outcome into its action: the totals and the current
 * item in the main data, each item's state and byte counts in its child data.
 */
public class TransferJobResponseHandler {

    private Action action;

    private ActionResponseListener listener;

    public TransferJobResponseHandler(Action action, ActionResponseListener listener) {
        this.action = action;
        this.listener = listener;
    }

    public void transferProgressNotify(int id, TransferItem[] items) {
        encode(id, items, null);
        listener.actionProgressNotify(action);
    }

    public void transferCompleteNotify(int id, TransferItem[] items, int result) {
        encode(id, items, Result.toString(result));
        listener.actionCompleteNotify(action);
    }

    /**
     * Writes the item's state and byte counts; subclasses add to them.
     */
    protected void encodeTransferItem(TransferItem item, ActionData childData) {
        // A new Attributes replaces the child's previous ones, so any attribute not written here
        // or by a subclass is dropped.
        Attributes attr = new Attributes();
        attr.set("item:state", Integer.toString(item.getState()));
        attr.set("item:size", Long.toString(item.getTotalNrBytes()));
        attr.set("item:position", Long.toString(item.getCurrentNrBytes()));
        childData.setAttributes(attr);
    }

    private synchronized void encode(int id, TransferItem[] items, String result) {
        long totalSize = 0;
        int current = 0;
        for (int i = 0; i < items.length; i++) {
            totalSize += items[i].getTotalNrBytes();
            // The current item is the last one no longer queued; e.g. states 5, 2, 1 give current
            // 1, reported as index 2 because the index is one-based. With every item still queued
            // it stays 0.
            if (items[i].getState() != 1) {
                current = i;
            }
            // Items beyond the action's child data count still add to the total size but get no
            // child attributes.
            if (i < action.getChildDataCount()) {
                encodeTransferItem(items[i], action.getChildData(i));
            }
        }
        Attributes attr = new Attributes();
        attr.set("result", result);
        attr.set("transfer:id", Integer.toString(id));
        attr.set("total:item:count", Integer.toString(items.length));
        attr.set("total:item:size", Long.toString(totalSize));
        // With no items, the current item attributes are left out, so items[0] is never read.
        if (items.length > 0) {
            attr.set("current:item:index", Integer.toString(current + 1));
            attr.set("current:item:size", Long.toString(items[current].getTotalNrBytes()));
            attr.set("current:item:position", Long.toString(items[current].getCurrentNrBytes()));
        }
        action.getMainData().setAttributes(attr);
    }
}
