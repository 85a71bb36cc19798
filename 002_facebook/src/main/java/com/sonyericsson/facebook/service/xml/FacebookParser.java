package com.sonyericsson.facebook.service.xml;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.xml.XmlParser;

import org.xml.sax.Attributes;

/**
 * Base parser for Facebook response XML
 */
public class FacebookParser extends XmlParser {
    /**
     * Both fields start as "" rather than null, so callers can call trim() or equals on them
     * without null checks.
     */
    protected String errorCode = "";
    protected String returnMessage = "";
    private static final String ERROR_CODE_PATH = "/error_response/error_code";

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#startElement(java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement( String element, Attributes attributes ) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String,
     *      char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        // Subclasses call this first, so every Facebook parser captures error_response codes.
        if( isCurrentPath( ERROR_CODE_PATH ) ) 
        {
            errorCode = new String( ch, start, length );
            Log.trace( "Error Code: " + errorCode );
        }
    }

    /**
     * Returns the error code parsed from the error response XML
     * 
     * @return the error code from the parsed XML Error Message
     */
    public String getErrorCode() {
        return errorCode;
    }
    
    /**
     * Returns the Webalbum permission level for a given Facebook permission level
     *
     * @return Webalbum permission string
     */
    public String mapPermission(String visibility) {
        // Values not listed here, including unknown ones, default to "public". A null visibility
        // throws.
        String permission = "public";
        if (visibility.equalsIgnoreCase("custom")) {
            permission = "private";
        }
        if (visibility.equalsIgnoreCase("friends")
                || visibility.equalsIgnoreCase("friends-of-friends")
                || visibility.equalsIgnoreCase("networks")) {
            permission = "contacts";
        }
        return permission;
    }
    
   	public String getReturnMessage() {
		return returnMessage;
	}
}
