package com.sonyericsson.webalbum.xml;

/**
 * An XML document could not be parsed.
 */
public class XmlException extends Exception {

    /**
     * Only the message is kept; the cause of the parse error is not chained.
     */
    public XmlException(String message) {
        super(message);
    }
}
