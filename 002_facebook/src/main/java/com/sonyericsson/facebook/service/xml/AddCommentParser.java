package com.sonyericsson.facebook.service.xml;

/**
 * Parser for send comment response XML
 */
public class AddCommentParser extends FacebookParser
{
    private static final String COMMENT_PATH = "/photos_addComment_response";

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        // Text directly under the response root is kept as the return message. It stays "" if the
        // server answered with an error_response.
        if( isCurrentPath( COMMENT_PATH ) )
        {
            returnMessage = new String( ch, start, length );
        }
    }
}
