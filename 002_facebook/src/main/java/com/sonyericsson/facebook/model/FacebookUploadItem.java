package com.sonyericsson.facebook.model;

import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.UploadItem;

/**
 * Represents an item to be Uploaded
 */
public class FacebookUploadItem extends UploadItem {

    /** The Content type of the file to be uploaded */
    private String contentType = ""; //$NON-NLS-1$

    /**
     * Create a new upload item, include the current value of the data in the
     * entry.
     * 
     * @param entry the entry to upload
     */
    public FacebookUploadItem(Entry entry) {
        // The content type starts as the empty string, so getContentType returns "" until
        // setContentType is called.
        super(entry);
    }

    /**
     * return the content type of the file to be uploaded
     * @return content type of the file to be uploaded, never <code>null</code>
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * set the content type of the file to be uploaded
     * @param type the <code>String</code> with the content type
     */
    public void setContentType(String type) {
        // No check is made here, so passing null breaks the never-null promise of getContentType.
        contentType = type;
    }

}
