package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.xml.FacebookParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.transfer.TransferRequest;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.webalbum.xml.XmlException;
import com.sonyericsson.webalbum.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * An abstract class for Facebook requests.
 */
public abstract class FacebookRequest extends TransferRequest {

    /** A XmlParser to parse the response. */
    protected XmlParser parser;

    /** The only url that contains the API you want to communicate with
     * in most cases.*/
    protected String requestUrl;

    /** The body of the request in bytes. */
    protected byte[] bodyBytes;

    /**
     * Create a request to send to a url with a specific method.
     * 
     * @param method the method to use for the request
     * @param url the server url to send the request to
     * @param headers the headers to include in the request
     * @param bufferSize the size of the caches to use for reading the response
     */
    public FacebookRequest(String method, String url, Hashtable headers,
            int bufferSize) {
        super(method, url, headers, bufferSize);
    }

    /**
     * Create a request to send to the Facebook server url.
     * 
     * @param parser object that will parse the response
     */
    public FacebookRequest(FacebookParser parser) {
        // use the default url
        super("POST", "https://api.facebook.com/restserver.php",
                new Hashtable(), 1024);
        this.parser = parser;
    }

    /**
     * Create a request to send to a url using the POST method.
     * 
     * @param parser object that will parse the response
     * @param serverUrl the server url to send the request to
     */
    public FacebookRequest(XmlParser parser, String serverUrl) {
        // Unlike the FacebookParser constructor, this one takes the server URL from the caller.
        super("POST", serverUrl, new Hashtable(), 1024);
        this.parser = parser;
    }

    /**
     * Getter for request url.
     * @return the requestUrl
     */
    public String getRequestUrl() {
        return requestUrl;
    }


    /**
     * Write the body of the request to the provided stream.
     * 
     * @param outputStream the OutputStream to write the request body to
     * 
     * @exception IOException if any I/O error occurs while writing to the stream
     */
    public void writeBody(OutputStream outputStream) throws IOException {
        // bodyBytes stays null if a subclass constructor skipped building the request, so writing
        // it then fails.
        outputStream.write(bodyBytes);
    }

    /**
     * Read the response body from the supplied stream.
     * 
     * @param inputStream the InputStream to read from
     * 
     * @exception IOException if any I/O error occurs while reading from the stream
     */
    public void readResponseBody(InputStream inputStream) throws IOException {
        // Bodies of non-200 responses are not parsed, so the parser keeps no state from error
        // pages.
        if (getResponseCode() == HttpConnection.HTTP_OK) {
            parseResponse(inputStream);
        }
    }

    /**
     * Parse the response contained in the provided stream.
     * 
     * @param inputStream an InputStream to read the response
     * 
     * @exception IOException if any I/O error occurs while reading from the stream
     */
    public void parseResponse(InputStream inputStream) throws IOException {
        try {
            // XML errors are logged and swallowed, so callers see success even when parsing
            // failed; only IOException propagates.
            parser.parse(inputStream);
        } catch (XmlException e) {
            Log.error(this, "XmlException parsing response: " + e.getMessage());
            Log.logException(e);
        }
    }

    /**
     * Returns the time.
     * It is used to create a call id for each
     * http request. eg:getAlbumRequest method.
     * @return
     *      timestamp
     */
    public String getTime() {       
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        // Milliseconds since the epoch; two requests built in the same millisecond get the same
        // call id.
        return Long.toString(currentTime.getTime());
     }
    
    /**
     * Creates a local cache of the server response.
     * 
     * @param is
     *            InputStream of the stream received from Facebook
     * @return InputStream if the transfer to the cache is successful, the
     *         original stream otherwise
     */
    protected InputStream cacheResponse(InputStream is) {
        InputStream returnIs = null;
        String localUrl = null;
        
        // The key extraction mirrors FacebookHttpUtil.doRequest; both must produce the same string
        // for a stored response to be found later.
        int mStartIndex = requestUrl.indexOf("method");
        int mEndIndex = requestUrl.indexOf("&", mStartIndex);
        int sessionStartIndex = requestUrl.indexOf("session_key");
        int sessionEndIndex = requestUrl.indexOf("&", sessionStartIndex);
        // aid takes priority over pid when both appear anywhere in the URL.
        int aidStartIndex = requestUrl.indexOf("aid");
        int pidStartIndex = requestUrl.indexOf("pid");
        String tempCacheUrl = "";
        int aidEndIndex = 0 ;
        int pidEndIndex = 0;


        if (-1 != aidStartIndex) {
            aidEndIndex = requestUrl.indexOf("&", aidStartIndex);
            tempCacheUrl = requestUrl.substring(mStartIndex, mEndIndex + 1)
                    .concat(requestUrl.substring(sessionStartIndex,
                                                        sessionEndIndex + 1)
                                    .concat(requestUrl.substring(
                                                        aidStartIndex,
                                                        aidEndIndex)));
            
        } else if (-1 != pidStartIndex) {
            pidEndIndex = requestUrl.indexOf("&", pidStartIndex);
            tempCacheUrl = requestUrl.substring(mStartIndex, mEndIndex + 1)
                    .concat(requestUrl.substring(sessionStartIndex,
                                                       sessionEndIndex + 1)
                                    .concat(requestUrl.substring(pidStartIndex,
                                            pidEndIndex)));
            
        } else {
            tempCacheUrl = requestUrl.substring(mStartIndex, mEndIndex + 1)
                .concat(requestUrl.substring(sessionStartIndex, sessionEndIndex));
        }
        // This overwrites the field, so getRequestUrl returns the shortened cache key after
        // caching, not the full request URL.
        requestUrl = tempCacheUrl;
        localUrl = CacheUtil.getCachedFileUrl(requestUrl);
        
        // When no cache URL is available the original stream is handed back unread.
        if (localUrl == null) {
            Log.error(this, "Failed to create local cache.");
            returnIs = is;
        } else {
            FileConnection cacheFconn = null;
            OutputStream os = null;
            try {
                // The file name is the MD5 of the looked-up URL, the same scheme doRequest uses
                // when reading.
                localUrl = MD5HashGenerator.generateMD5(localUrl);
                localUrl = CacheUtil.getCacheDirUrl() + localUrl + ".cache";
                cacheFconn = CacheUtil.createCachedFile(localUrl);
                os = cacheFconn.openOutputStream();
                IOUtil.copyStream(is, os);
                os.flush();
                os.close();
                // The file is marked valid only after the whole copy is flushed and closed, so a
                // partial write is never treated as a cache hit.
                CacheUtil.markCachedFileAsValid(localUrl);
                returnIs = cacheFconn.openInputStream();
            } catch (IOException ioe) {
                Log.error(
                        this,
                        "IOException saving response to cache: "
                        + ioe.getMessage());
                // Assign the original stream to the return stream
                returnIs = is;
            } finally {
                try {
                    if (os != null) {
                        // os may already be closed by the try block; a second close failure is
                        // only logged.
                        os.flush();
                        os.close();
                    }
                } catch (IOException ioe) {
                    Log.error(this, "IOException saving response to cache: "
                            + ioe.getMessage());
                }
            }
        }
        return returnIs;
    }
    
    /**
     * Maps public to everyone and contacts to friends. Any other value passed
     * would return an empty string.
     * @param permission The permission to be mapped
     * @return Mapped permission
     */
    public String mapVisibility(final String permission) {
        String visibility = "";
        // permission must not be null; the comparison ignores case, so "PUBLIC" also maps to
        // "everyone".
        if (permission.equalsIgnoreCase("public")) {
            visibility = "everyone";
        } else if (permission.equalsIgnoreCase("contacts")) {
            visibility = "friends";
        } else {
            visibility = "";
        }
        return visibility;
    }
}
