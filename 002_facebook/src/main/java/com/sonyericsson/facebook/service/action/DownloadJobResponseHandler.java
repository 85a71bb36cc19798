package com.sonyericsson.facebook.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.model.DownloadItem;
import com.sonyericsson.webalbum.model.TransferItem;
import com.sonyericsson.webalbum.service.transfer.TransferJobResponseHandler;

/**
 * Handles replies from DownloadJob by sending progress and complete
 * notifications to WebAlbum.
 * 
 */
public class DownloadJobResponseHandler extends TransferJobResponseHandler {

    /**
     * Constructor
     * 
     * @param action WebAlbum's Action object
     * @param actionResponseListener WebAlbum's Response Listener to forward
     *            complete and
     *            progress notifications to.
     */
    public DownloadJobResponseHandler(Action action, ActionResponseListener actionResponseListener) {
        super(action, actionResponseListener);
    }

    /**
     * @see com.sonyericsson.webalbum.service.transfer.TransferJobResponseHandler#encodeTransferItem(com.sonyericsson.webalbum.model.TransferItem,
     *      com.sonyericsson.webalbum.action.ActionData)
     */
    protected void encodeTransferItem(TransferItem item, ActionData childData) {
        // The base encoding runs first; the URL it wrote is then replaced with the cached file's
        // local URL.
        super.encodeTransferItem(item, childData);

        /* Add local URL to result */
        String localUrl = ((DownloadItem)item).getResource().getLocalUrl();
        // The replacement happens only when a local URL exists, so items without one keep the URL
        // from the base encoding.
        if (localUrl != null) {
            childData.setUrl(localUrl);
        }
    }
}
