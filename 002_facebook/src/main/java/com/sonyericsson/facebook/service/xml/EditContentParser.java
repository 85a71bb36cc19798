/*
 * Reads the response to a photo edit: the base class records any error code, and the text inside
 * photos_editPhoto_response becomes the return message that getReturnMessage hands back.
 */
package com.sonyericsson.facebook.service.xml;

/**
 * Parser for edit response XML
 */
public class EditContentParser extends FacebookParser
{
    private static final String EDIT_CONTENT_PATH = "/photos_editPhoto_response";

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        if( isCurrentPath( EDIT_CONTENT_PATH ) )
        {
            returnMessage = new String( ch, start, length );
        }
    }
}
