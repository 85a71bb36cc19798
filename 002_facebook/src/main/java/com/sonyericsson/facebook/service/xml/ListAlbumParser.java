/*
 * Builds album entries from the getAlbums response as parser callbacks arrive: startElement opens
 * a new FacebookAlbum at each album element, characters fills its fields from the child elements,
 * and endElement stores and counts it. After parsing, getEntries wraps the stored albums and their
 * count in an EntryList, and getPidsVector gives the cover photo ids in document order. The
 * inherited characters call runs first, so an error_response code is recorded whatever else
 * matches.
 */
package com.sonyericsson.facebook.service.xml;

import com.sonyericsson.facebook.model.FacebookAlbum;
import com.sonyericsson.facebook.utils.Constants;
import com.sonyericsson.webalbum.model.EntryList;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parses List Album XML
 */
public class ListAlbumParser extends FacebookParser {

    private static final String ALBUM_PATH = "/photos_getAlbums_response/album";
    /**
     * Album being filled; null between album elements and set again at each album start.
     */
    protected FacebookAlbum currentAlbum;
    private int numberOfAlbums = 0;
    // For checking if the album is first album i.e in case of profile pictures
    private int albumNumber = 0;
    /**
     * Finished albums, in the order their elements closed.
     */
    private Vector albumVector = new Vector();
    /**
     * Cover photo ids, kept apart from the albums so they can be read without walking the entries.
     */
    private Vector pidsVector = new Vector();

    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#startElement(java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String element, Attributes attributes) {
        super.startElement(element, attributes);

        if (isCurrentPath(ALBUM_PATH)) {
            currentAlbum = new FacebookAlbum();
            albumNumber++;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[], int, int)
     */
    protected void characters(String element, char[] ch, int start, int length) {
        super.characters(element, ch, start, length);

        if (isCurrentPath(ALBUM_PATH + "/aid")) {
            currentAlbum.setId(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/cover_pid")) {
            currentAlbum.setCoverPhotoId(new String(ch, start, length));
            // An album with no cover_pid element adds nothing here, so positions in this vector
            // need not line up with positions in albumVector.
            pidsVector.addElement(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/owner")) {
            currentAlbum.setOwner(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/name")) {
            String albumName = new String(ch, start, length);
            // Title is truncated to 65 characters
            if (albumName.length() > Constants.ALBUM_TITLE_MAX_LENGTH) {
                albumName = albumName.substring(0, Constants.ALBUM_TITLE_MAX_LENGTH);
            }
            currentAlbum.setTitle(albumName);
        } else if (isCurrentPath(ALBUM_PATH + "/created")) {
            currentAlbum.setCreated(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/modified")) {
            // Unlike the photo parser, non-numeric modified or size values are not caught here and
            // abort parsing. The server's seconds are stored as milliseconds.
            currentAlbum.setTimestamp(Long.parseLong(new String(ch, start, length)) * 1000);
        } else if (isCurrentPath(ALBUM_PATH + "/description")) {
            String albumDescription = new String(ch, start, length);
            // Description is cut to Constants.ALBUM_DESCR_MAX_LEN characters; shorter text is kept
            // whole.
            if (albumDescription.length() > Constants.ALBUM_DESCR_MAX_LEN) {
                albumDescription = albumDescription.substring(0, Constants.ALBUM_DESCR_MAX_LEN);
            }
            currentAlbum.setDescription(albumDescription);
        } else if (isCurrentPath(ALBUM_PATH + "/location")) {
            currentAlbum.setLocation(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/link")) {
            currentAlbum.setWebPageUrl(new String(ch, start, length));
        } else if (isCurrentPath(ALBUM_PATH + "/size")) {
            // A non-numeric size throws NumberFormatException out of the callback.
            currentAlbum.setNumberOfPhotos(Integer.parseInt(new String(ch, start, length)));
        } else if (isCurrentPath(ALBUM_PATH + "/visible")) {
            // Facebook visibility becomes a webalbum level: "friends" gives contacts, "custom"
            // gives private, anything unlisted gives public.
            currentAlbum.setVisible(mapPermission(new String(ch, start, length)));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#endElement(java.lang.String)
     */
    public final void endElement(String element) {
        // Matches the element's name, not its full path, and only while an album is open, so an
        // album end with nothing open adds nothing.
        if (element.equals("album") && currentAlbum != null) {
            // Every album is added, the profile pictures album too.
            this.albumVector.addElement(this.currentAlbum);
            this.numberOfAlbums++;
            this.currentAlbum = null;
        }
    }

    public EntryList getEntries() {
        // Meant for use after parsing; the count equals the number of albums stored, since both
        // change together in endElement.
        return new EntryList(this.numberOfAlbums, 0, this.albumVector);
    }

    /**
     * @return pidsVector
     */
    public Vector getPidsVector() {
        return pidsVector;
    }
}
