package com.sonyericsson.facebook.service.xml;

/**
 * Parser for editing an album response XML
 */
public class EditAlbumParser extends FacebookParser
{
    /** XML path to interesting element */
    private static final String EDIT_ALBUM_PATH = "/photos_editAlbum_response";

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String,
     *      char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        // The response root's text is the result of the edit. It stays "" when an error_response
        // was returned instead.
        if( isCurrentPath( EDIT_ALBUM_PATH ) )
        {
            returnMessage = new String( ch, start, length );
        }
    }
}
