package com.sonyericsson.facebook.service.xml;

/**
 * Parser for remove response XML
 */
public class RemoveParser extends FacebookParser
{
    private String removeResponsePath = "";

    /**
     * Constructor of RemoveParser 
     * @param removeResponsePath
     *      The response path of element.
     */ 
    public RemoveParser(String removeResponsePath) {
        // The path is supplied by the caller, so one parser serves the different remove responses.
        this.removeResponsePath = removeResponsePath;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        // The text at the given response path becomes the return message. It stays "" when an
        // error_response was returned.
        if( isCurrentPath( removeResponsePath ) )
        {
            returnMessage = new String( ch, start, length );
        }
    }
}
