package com.sonyericsson.webalbum.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document and calls the hooks below, which subclasses override. The hooks get
 * the element's qualified name; {@link #isCurrentPath(String)} tells where the parser is.
 * An element's own text comes in one {@link #characters} call before its end, unless it is
 * only white space.
 */
public class XmlParser {

    /** Names of the open elements, the root first. */
    private Vector path = new Vector();

    /** The text of each open element. */
    private Vector texts = new Vector();

    /**
     * Both stacks are cleared, so an instance can parse again, but not from two threads at once.
     */
    public void parse(InputStream in) throws IOException, XmlException {
        path.removeAllElements();
        texts.removeAllElements();
        try {
            // path and texts grow and shrink together, one entry per open element.
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) {
                    path.addElement(qName);
                    texts.addElement(new StringBuffer());
                    XmlParser.this.startElement(qName, attributes);
                }

                // SAX may split an element's text across several calls; they are collected here.
                // Text between child elements also goes to the parent's buffer. Text reported
                // before the root opens is dropped.
                public void characters(char[] ch, int start, int length) {
                    if (!texts.isEmpty()) {
                        ((StringBuffer) texts.lastElement()).append(ch, start, length);
                    }
                }

                // The hooks run before the pop, so isCurrentPath still matches the ending element.
                // Entities arrive decoded: "t &amp; u" becomes "t & u".
                public void endElement(String uri, String localName, String qName) {
                    String text = texts.lastElement().toString();
                    if (text.trim().length() > 0) {
                        XmlParser.this.characters(qName, text.toCharArray(), 0, text.length());
                    }
                    XmlParser.this.endElement(qName);
                    texts.removeElementAt(texts.size() - 1);
                    path.removeElementAt(path.size() - 1);
                }
            });
        } catch (SAXException e) {
            // Both kinds of failure reach callers as XmlException with the message only.
            throw new XmlException(e.getMessage());
        } catch (ParserConfigurationException e) {
            throw new XmlException(e.getMessage());
        }
    }

    /**
     * Called at the start of an element, which the current path already includes.
     */
    public void startElement(String name, Attributes attributes) {
    }

    /**
     * Called with the text of the current element.
     */
    protected void characters(String name, char[] ch, int start, int length) {
    }

    /**
     * Called at the end of an element, which the current path still includes.
     */
    public void endElement(String name) {
    }

    /**
     * @param absolutePath a path from the root, such as "/image/user/id"
     * @return whether it is the path of the current element
     */
    protected boolean isCurrentPath(String absolutePath) {
        // The path is rebuilt on every call from qualified names. Inside <image><user><id> it is
        // "/image/user/id", and a prefixed element must be matched with its prefix.
        StringBuffer current = new StringBuffer();
        for (int i = 0; i < path.size(); i++) {
            current.append('/').append(path.elementAt(i));
        }
        return current.toString().equals(absolutePath);
    }
}
