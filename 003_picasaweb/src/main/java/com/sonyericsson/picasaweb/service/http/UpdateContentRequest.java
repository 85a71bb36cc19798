package com.sonyericsson.picasaweb.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.xml.XmlEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Replaces a photo's metadata, its title and description, at its edit URL.
 */
public class UpdateContentRequest extends HttpRequest {

    private XmlEncoder entry = new XmlEncoder();

    /**
     * @param editUrl the photo's edit URL
     * @param headers the request headers
     * @param content the photo's metadata
     */
    public UpdateContentRequest(String editUrl, Hashtable headers, Content content) throws IOException {
        super("PUT", editUrl, headers);
        entry.startElement("entry", "xmlns=\"http://www.w3.org/2005/Atom\"");
        entry.addElement("title", null, content.getTitle());
        entry.addElement("summary", null, content.getDescription());
        // The category marks the entry's kind as a photo.
        entry.addElement("category", "scheme=\"http://schemas.google.com/g/2005#kind\""
                + " term=\"http://schemas.google.com/photos/2007#photo\"");
        entry.endElement();
        addHeader("Content-Type", "application/atom+xml");
        // The entry is built fully here so its length is known before the headers go out;
        // writeBody only sends that data.
        addHeader("Content-Length", Integer.toString(entry.getDataLength()));
    }

    public void writeBody(OutputStream out) throws IOException {
        entry.setOutputStream(out);
        entry.flush();
    }
}
