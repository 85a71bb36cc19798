/*
 * Adds a cover photo id, owner, creation time, location and photo count to Album; setVisible hands
 * the visibility to Album's access field.
 */
package com.sonyericsson.facebook.model;

import com.sonyericsson.webalbum.model.Album;

/**
 * A Facebook album, as photos.getAlbums describes it.
 */
public class FacebookAlbum extends Album {

    private String coverPhotoId;

    private String owner;

    private String created;

    private String location;

    private int numberOfPhotos;

    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    public void setCoverPhotoId(String coverPhotoId) {
        this.coverPhotoId = coverPhotoId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumberOfPhotos(int numberOfPhotos) {
        this.numberOfPhotos = numberOfPhotos;
    }

    /**
     * @param visible the access already mapped by the parser: public, private or contacts
     */
    public void setVisible(String visible) {
        // No conversion is done here, so the caller must pass the access name itself rather than
        // the service's visibility value.
        setAccess(visible);
    }
}
