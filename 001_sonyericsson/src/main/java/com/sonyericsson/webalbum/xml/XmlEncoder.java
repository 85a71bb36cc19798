package com.sonyericsson.webalbum.xml;

import com.sonyericsson.webalbum.log.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * Streaming XML writer: output is built in a StringBuffer and written to the stream in chunks;
 * callers must pair each startElement with one endElement.
 */
public class XmlEncoder {

    private OutputStream os;

    private StringBuffer sb;

    /* Names of the currently open elements */
    private Stack elements = new Stack();

    /**
     * Empty default constructor method
     */
    public XmlEncoder() {
        /* Empty on purpose */
    }

    /**
     * Use outputstream as primary output
     *
     * @param os
     *            see above
     */
    public XmlEncoder(OutputStream os) {
        this.os = os;
    }

    private void ensureStringBuffer() {
        if (sb == null) {
            sb = new StringBuffer(512);
        }
    }

    private void flushIfNeeded() throws IOException {
        // Writes in chunks of at least 256 chars, so the 512-char initial capacity rarely has to
        // grow.
        if ((sb != null) && (sb.length() >= 256)) {
            flush();
        }
    }

    private void indent() {
        for (int i = 0; i < (elements.size() * 2); i++) {
            sb.append(' ');
        }
    }

    private String encodePCData(final String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String encodedChar = null;
            // Every char above 127 becomes a numeric reference, e.g. 'é' (233) becomes "&#233;",
            // so the text stays ASCII whatever the byte encoding; a surrogate pair becomes two
            // references.
            if (c > 127) {
                encodedChar = new StringBuffer("&#").append((int) c).append(";").toString();
            } else {
                switch (c) {
                case '&':
                    encodedChar = "&amp;";
                    break;
                case '<':
                    encodedChar = "&lt;";
                    break;
                case '>':
                    encodedChar = "&gt;";
                    break;
                case'"':
                    encodedChar = "&quot;";
                    break;
                case'\'':
                    encodedChar = "&apos;";
                    break;
                default:
                }
            }
            if (encodedChar != null) {
                sb.append(encodedChar);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Start an element (without attributes)
     *
     * @param qName
     *            Qualified name (tag name)
     * @throws IOException
     *             If a stream error occurs
     */
    public void startElement(final String qName) throws IOException {
        startElement(qName, null);
    }

    /**
     * Start an element with attributes
     *
     * @param qName
     *            Qualified name (tag name)
     * @param attributes
     *            The optional attributes
     * @throws IOException
     *             If a stream error occurs
     */
    public void startElement(final String qName, final String attributes) throws IOException {
        ensureStringBuffer();
        // Indents before the push, so an element sits at its parent's depth: two spaces per open
        // ancestor.
        indent();
        elements.push(qName);
        sb.append('<').append(qName);
        if (attributes != null) {
            // Attributes are appended verbatim and are not escaped; the caller must supply
            // well-formed, quoted attribute text.
            sb.append(' ').append(attributes);
        }
        // No newline after the start tag, so text added next runs straight on; child elements
        // begin on the same line.
        sb.append('>');
        flushIfNeeded();
    }

    /**
     * Adds PC Data to a string
     *
     * @param pcdata
     *            The pcdata to be added
     * @throws IOException
     *             If a stream error occurs
     */
    public void addPCDATA(final String pcdata) throws IOException {
        ensureStringBuffer();
        sb.append(encodePCData(pcdata));
        flushIfNeeded();
    }

    /**
     * Ends the latest XML element that was started
     *
     * @throws IOException
     *             If a stream error occurs
     */
    public void endElement() throws IOException {
        ensureStringBuffer();
        // Throws EmptyStackException if more elements are ended than started.
        String qName = (String) elements.pop();
        if (qName != null) {
            // Indents after the pop, so the closing tag lines up with its start tag.
            indent();
            sb.append("</").append(qName).append(">\n");
        }
    }

    /**
     * Add an element without PC DATA and without any child elements
     *
     * @param qName
     *            Tag name (Qualified)
     * @param attributes
     *            The optional attributes
     * @throws IOException
     *             If a stream error occurs
     */
    public void addElement(final String qName, final String attributes) throws IOException {
        ensureStringBuffer();
        indent();
        sb.append('<').append(qName);
        if (attributes != null) {
            sb.append(' ').append(attributes);
        }
        sb.append("/>\n");
        flushIfNeeded();
    }

    /**
     * Adds an element with PC DATA and without any child elements
     * If no pcdata is specified, addElement(qName,attributes) is called instead
     *
     * @param qName
     *            The tag name (Qualified)
     * @param attributes
     *            The optional attributes
     * @param pcdata
     *            The PC Data
     * @throws IOException
     *             If a stream error occurs
     */
    public void addElement(final String qName, final String attributes, final String pcdata) throws IOException {
        ensureStringBuffer();
        // A null pcdata gives a self-closing element, while an empty string gives an empty
        // start/end pair.
        if (pcdata != null) {
            indent();
            sb.append('<').append(qName);
            if (attributes != null) {
                sb.append(' ').append(attributes);
            }
            sb.append(">");
            sb.append(encodePCData(pcdata));
            sb.append("</").append(qName).append(">\n");
            flushIfNeeded();
        } else {
            addElement(qName, attributes);
        }
    }

    /**
     * Adds the XML prolog
     *
     * @throws IOException
     *             If a stream error occurs
     */
    public void addXmlElement() throws IOException {
        ensureStringBuffer();
        // Declares UTF-8 though flush uses the default encoding; the ASCII-only escaping keeps
        // character data readable either way.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        flushIfNeeded();
    }

    /**
     * Sets a new Stream to export data to
     *
     * @param os
     *          Outputstream for the serializer
     */
    public void setOutputStream(final OutputStream os) {
        this.os = os;
    }

    /**
     * Returns the length in bytes of the buffered data
     *
     * @return length of the buffered data
     */
    public int getDataLength() {
        // Counts bytes in the platform default encoding, the same one flush uses; throws if
        // nothing is buffered, since sb is null before the first write and after every flush.
        return sb.toString().getBytes().length;
    }

    /**
     * Writes the buffered XML to the output stream and discards the
     * string buffer. Nothing is written if no output stream is set.
     *
     * @throws IOException
     *             If an I/O error occurs.
     */
    public void flush() throws IOException {
        // With no stream set the text stays buffered and keeps growing until a stream is supplied
        // and flush runs again.
        if (os != null && sb != null) {
            String xmlString = sb.toString();
            Log.trace("XML to be flushed:");
            Log.trace(xmlString);
            os.write(xmlString.getBytes());
            // Dropping the buffer lets ensureStringBuffer start a fresh one, so flushed text is
            // never written twice.
            sb = null;
        }
    }
}
