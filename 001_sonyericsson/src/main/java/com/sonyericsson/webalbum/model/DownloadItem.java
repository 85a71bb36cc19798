/*
 * Pairs a resource to fetch with the state and byte counts it inherits from TransferItem.
 */
package com.sonyericsson.webalbum.model;

/**
 * A resource to download.
 */
public class DownloadItem extends TransferItem {

    private Resource resource;

    public DownloadItem(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
