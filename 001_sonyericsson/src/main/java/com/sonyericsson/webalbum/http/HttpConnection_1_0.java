/*
 * Sends an HTTP/1.0 POST over a raw socket connection and parses the reply's status line and
 * headers. open splits the URL into host, port and path, then opens the socket. Request properties
 * collect in a table until openOutputStream writes the request line and headers, then returns the
 * stream for the body. The first call to getResponseCode, getResponseMessage, getLength or
 * openInputStream reads the status line and headers, which leaves the input stream at the start of
 * the body; close then shuts both streams and the socket.
 */
package com.sonyericsson.webalbum.http;

import com.sonyericsson.webalbum.log.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

/**
 * HttpConnection implementation on top of a plain socket connection. Only
 * POST requests over HTTP/1.0 are supported.
 */
class HttpConnection_1_0 implements HttpConnection {

    private static final String POST = "POST";

    /**
     * Sentinel stored in responseCode until a status line has been parsed; every response getter
     * compares against it to decide whether the reply still has to be read.
     */
    private static final int HTTP_NOT_READ = -1;

    private SocketConnection socket = null;

    private String protocol = "http://";

    private String server = "";

    /**
     * Kept with its leading colon so it can be appended directly to the host, both for the socket
     * address and for the Host header.
     */
    private String port = ":80";

    private String path = "";

    private String requestMethod = POST;

    private Hashtable requestHeader = new Hashtable();

    private int responseCode = HTTP_NOT_READ;

    private String responseMessage = "";

    /**
     * Keys are stored lower-cased by readResponseHeader, so lookups such as the one in getLength
     * must use lower-case names.
     */
    private Hashtable responseHeader = new Hashtable();

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    private HttpConnection_1_0(final String url) throws IOException {
        int firstSlash = 0;
        int portStart = 0;

        if (url.startsWith(protocol)) {

            // check for path
            firstSlash = url.indexOf("/", protocol.length());

            if (firstSlash < 0) {

                // no path
                server = url.substring(protocol.length());
                path = "/";

            } else {

                // Path exists
                server = url.substring(protocol.length(), firstSlash);
                path = url.substring(firstSlash);

            }

            // Check for Specific port in the url
            portStart = server.indexOf(":");
            // Only a colon after at least one host character splits off the port; the port text
            // keeps the colon so it matches the default's form.
            if (portStart > 0) {
                port = server.substring(portStart);
                server = server.substring(0, portStart);
            }

            // Also, add the host name to the header
            requestHeader.put("Host", server + port);

        } else {

            throw new IOException("Invalid url scheme, could not open connection.");

        }

    }

    private void createSocket() throws IOException {
        Log.trace(this, "createSocket " + "socket://" + server + port);
        socket = (SocketConnection)Connector.open("socket://" + server + port,
                Connector.READ_WRITE);
    }

    /**
     * The constructor must run first because createSocket needs the parsed server and port; the
     * result already has an open socket, which openOutputStream and readResponse rely on.
     */
    public static HttpConnection_1_0 open(final String url) throws IOException {
        HttpConnection_1_0 connection = new HttpConnection_1_0(url);
        connection.createSocket();
        return connection;
    }

    public int getResponseCode() throws IOException {
        // Lazily reads the reply on first use. If parsing throws, responseCode stays at the
        // sentinel, so the next getter tries to read again.
        if (responseCode == HTTP_NOT_READ) {
            readResponse();
        }
        return responseCode;
    }

    public String getResponseMessage() throws IOException {
        if (responseCode == HTTP_NOT_READ) {
            readResponse();
        }
        return responseMessage;
    }

    public void setRequestMethod(final String requestMethod) throws IOException {
        // Any method other than exactly "POST" fails with an unchecked RuntimeException instead of
        // an IOException.
        if (requestMethod.equals(POST)) {
            this.requestMethod = POST;
        } else {
            throw new RuntimeException("HttpConnection_1_0 - Only POST is supported");
        }
    }

    public void setRequestProperty(final String name, final String value) throws IOException {
        Log.trace(this, "setRequestProperty: " + name + ":" + value);
        // Properties take effect only if set before openOutputStream, because that is where the
        // table is written to the socket; a repeated name replaces the earlier value.
        requestHeader.put(name, value);
    }

    public long getLength() {

        if (responseCode == HTTP_NOT_READ) {
            // A read failure is swallowed here, so the caller simply sees the length as unknown
            // (-1).
            try {
                readResponse();
            } catch (IOException e) {
                // Ignored, the length stays unknown
            }
        }

        long length = -1;

        try {
            // A missing header makes get return null, and Long.parseLong(null) throws
            // NumberFormatException, so both an absent and a malformed value give -1.
            length = Long.parseLong((String)responseHeader.get("content-length"));
        } catch (NumberFormatException e) {
            // No valid length
        }

        Log.trace(this, "getLength: " + length);
        return length;
    }

    public InputStream openInputStream() throws IOException {
        Log.trace(this, "openInputStream");

        // The returned stream has already been advanced past the status line and headers, so the
        // caller reads only the body from it.
        if (responseCode == HTTP_NOT_READ) {
            readResponse();
        }
        return inputStream;
    }

    public void close() throws IOException {
        Log.trace(this, "close");

        // Each resource is closed only if it was created, so close works whether or not the
        // streams were ever opened.
        if (inputStream != null) {
            inputStream.close();
        }

        if (outputStream != null) {
            outputStream.close();
        }

        if (socket != null) {
            socket.close();
        }
    }

    public OutputStream openOutputStream() throws IOException {
        Log.trace(this, "openOutputStream");
        String requestLine = null;
        String header = null;
        String http_header = "";

        // The request has to be written before any response getter is called, since those block
        // reading from the same socket.
        outputStream = socket.openOutputStream();

        // Update HTTP having request method and URL

        requestLine = requestMethod + " " + path + " " + "HTTP/1.0" + "\r\n";
        outputStream.write(requestLine.getBytes());

        // http_header only collects the same text for the trace log below; it is never sent.
        http_header += requestLine;

        // Write all the headers added previously
        for (Enumeration e = requestHeader.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String value = (String)requestHeader.get(key);
            header = key + ": " + value + "\r\n";
            http_header += header;
            outputStream.write(header.getBytes());
        }

        // Add last line in header
        outputStream.write("\r\n".getBytes());

        // Add extra debug info:
        http_header += "\r\n";
        Log.trace(this, "openOutputStream opened and sent: " + http_header);

        return outputStream;
    }

    /**
     * Read the header of the http response
     */
    private void readResponse() throws IOException {
        Log.trace(this, "readResponse");
        // Both parsers read from this same stream, byte by byte, so afterwards the stream sits
        // exactly at the first body byte.
        inputStream = socket.openInputStream();
        readStatusLine(inputStream);
        readResponseHeader(inputStream);
    }

    /**
     * Read the Http Status line.
     * 
     * @throws IOException if format is not ok
     */
    private void readStatusLine(final InputStream is) throws IOException {
        StringBuffer buffer = new StringBuffer();
        String statusLine = null;
        int character = 0;
        int statusEnd[] = {
                '\r', '\n'
        }; // CR LF
        int statusEndIndex = 0;
        int first_space = 0;
        int second_space = 0;

        // statusEndIndex counts how much of CR LF has matched so far. For "HTTP/1.0 200 OK\r\n",
        // the '\r' is appended and then removed when '\n' completes the match, giving "HTTP/1.0
        // 200 OK"; if the stream ends first, whatever was read is parsed.
        while ((character = is.read()) != -1) {
            if (character == statusEnd[statusEndIndex]) {
                statusEndIndex++;
            } else {
                statusEndIndex = 0;
            }
            if (statusEndIndex == 2) {
                // Remove the \r at the end:
                buffer.deleteCharAt(buffer.length() - 1);
                break;
            }
            // Each byte is cast straight to a char, so only single-byte text comes through
            // unchanged.
            buffer.append((char)character);
        }
        statusLine = buffer.toString();

        Log.trace(this, "readStatusLine : " + statusLine);
        // Get Status
        first_space = statusLine.indexOf(" ");
        second_space = statusLine.indexOf(" ", first_space + 1);
        // For "HTTP/1.0 200 OK", the spaces are at 8 and 12, giving code 200 and message "OK". A
        // line without a second space, such as "HTTP/1.0 200", is rejected, and a non-numeric code
        // throws NumberFormatException from parseInt.
        if (first_space != -1 && second_space != -1) {
            responseCode = Integer.parseInt(statusLine.substring(first_space + 1, second_space));
            responseMessage = statusLine.substring(second_space + 1);
            Log.trace(this, "readStatusLine  response code = " + responseCode
                    + "; response message = " + responseMessage);
        } else {
            throw new IOException("Invalid format on server response in status line.");
        }
    }

    /**
     * Read the Http Response header.
     * 
     * @param is the input stream to read the header from.
     * @throws IOException if format is not ok
     */
    private void readResponseHeader(final InputStream is) throws IOException {

        StringBuffer buffer = new StringBuffer();
        int character = 0;
        int headerEnd[] = {
                '\r', '\n', '\r', '\n'
        }; // CR LF CR LF
        int headerEndIndex = 0;

        // After a line's CR LF the index stays at 2, so an immediate '\r' advances it to 3 and
        // '\n' to 4, which is the blank line that ends the header block. Any other character
        // resets the index and starts the next header line.
        while ((character = is.read()) != -1) {
            if (character == headerEnd[headerEndIndex]) {
                headerEndIndex++;
            } else {
                headerEndIndex = 0;
            }
            if (headerEndIndex == 2) {
                // Get the header line:
                buffer.deleteCharAt(buffer.length() - 1);
                String headerLine = buffer.toString();

                // Strip apart the key value pair:
                int divider = headerLine.indexOf(":");
                if (divider > 0) {
                    String key = headerLine.substring(0, divider);
                    String value = headerLine.substring(divider + 1);
                    // Handle values with the space after colon removed; names are kept in lower
                    // case, since their case carries no meaning:
                    responseHeader.put(key.toLowerCase(), value.trim());
                }
                buffer = new StringBuffer();
                continue;
            }
            if (headerEndIndex == 4) {
                break;
            }
            buffer.append((char)character);
        }
        for (Enumeration e = responseHeader.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String value = (String)responseHeader.get(key);
            Log.trace(this, "readResponseHeader header: " + key + ":" + value);
        }
    }

    public String getType() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public DataInputStream openDataInputStream() throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getEncoding() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public long getDate() throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public long getExpiration() throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getFile() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getHeaderField(final int n) throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getHeaderField(final String name) throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public long getHeaderFieldDate(final String name, final long def) throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public int getHeaderFieldInt(final String name, final int def) throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getHeaderFieldKey(final int n) throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getHost() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public long getLastModified() throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public int getPort() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getProtocol() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getQuery() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getRef() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getRequestMethod() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getRequestProperty(final String key) {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public String getURL() {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        throw new RuntimeException("HttpConnection_1_0 - Not implemented");
    }
}
