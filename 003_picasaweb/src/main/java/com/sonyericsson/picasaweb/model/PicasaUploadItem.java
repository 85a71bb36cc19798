package com.sonyericsson.picasaweb.model;

import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.UploadItem;

/**
 * UploadItem that also tells whether downscaling is disabled.
 */

public class PicasaUploadItem extends UploadItem {

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private boolean disableResize = false;

    public PicasaUploadItem(Entry entry, boolean disableDownscaling) {
        super(entry);
        disableResize = disableDownscaling;
    }

    /**
     * Determine if the item specifies downscaling shall be disabled
     *
     * @return true if downscaling shall be disabled, false if not
     */
    public boolean isDownscalingDisabled() {
        return disableResize;
    }

}
