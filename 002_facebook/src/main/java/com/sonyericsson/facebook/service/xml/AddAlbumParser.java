package com.sonyericsson.facebook.service.xml;

/**
 * A parser for the add album response from facebook
 */
public class AddAlbumParser extends FacebookParser {
    /**
     * Collects fields of the createAlbum response. Each field keeps its last character chunk and
     * stays "" if absent.
     */
    private static final String ALBUM_PATH = "/photos_createAlbum_response";
    private String aid = "";
    private String title = "";
    private String description = "";
    private String timestamp = "";
    private String link = "";
    private String visible = "";

    /**
     * Handles an XML element character data
     *
     * @param element
     *            the XML element
     * @param ch
     *            the character data
     * @param start
     *            the start position in the character array
     * @param length
     *            the number of characters to use from the character array
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        // The super call runs first so that an error_response code is recorded even when no album
        // fields match.
        if( isCurrentPath( ALBUM_PATH + "/aid" ) ){
            aid = new String( ch, start, length );
        }if(isCurrentPath(ALBUM_PATH + "/name")){
            title = new String( ch, start, length );
        }
        if(isCurrentPath(ALBUM_PATH + "/description")){
            description = new String( ch, start, length );
        }
        if(isCurrentPath(ALBUM_PATH + "/created")){
            // The server's seconds, given as milliseconds like the listed timestamps.
            timestamp = new String( ch, start, length ) + "000";
        }
        if(isCurrentPath(ALBUM_PATH + "/link")){
            link = new String( ch, start, length );
        }
        if(isCurrentPath(ALBUM_PATH + "/visible")){
            // Facebook visibility values are stored already mapped to WebAlbum permission names,
            // so getAccess returns "public", "private" or "contacts".
            visible = mapPermission(new String( ch, start, length ));
        }
    }


    public String getAid() {
        return aid;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getTimestamp() {
        return timestamp;
    }
    
    public String getLink() {
        return link;
    }
    
    public String getAccess() {
        return visible;
    }
}
