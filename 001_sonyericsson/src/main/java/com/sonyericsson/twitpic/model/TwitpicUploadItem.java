package com.sonyericsson.twitpic.model;

import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.UploadItem;

/*
 * An upload item tagged with "no resize" information, telling whether
 * the file to be uploaded should (if needed) be downsized or not.
 */
public class TwitpicUploadItem extends UploadItem {

    // Whether the file should not be downscaled or not.
    private boolean disableResize = false;

    /**
     * Construct a TwitpicUploadItem.
     * @param entry The underlying entry for this upload item
     * @param disableDownscaling Whether file should not be downscaled or not.
     */
    public TwitpicUploadItem(Entry entry, boolean disableDownscaling) {
        // Stores whether downscaling is disabled for this item.
        super(entry);
        disableResize = disableDownscaling;
    }

    /**
     * Returns whether file should not be downscaled or not.
     * @return whether file should not be downscaled or not.
     */
    public boolean isDownscalingDisabled() {
        // true means the file must be uploaded without being downscaled.
        return disableResize;
    }


}
