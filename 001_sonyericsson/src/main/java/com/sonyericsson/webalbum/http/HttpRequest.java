package com.sonyericsson.webalbum.http;

import com.sonyericsson.webalbum.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * An HTTP Request.
 * <p>
 * Use this class to compose HTTP requests to pass to {@link HttpUtil#doRequest(HttpRequest)}.
 * For example, an HTTP GET request may be implemented in the following
 * manner:
 * <pre>
 * class GetRequest extends HttpRequest {
 *
 *     GetRequest(String url) {
 *         super("GET", url);
 *     }
 *
 *     public void readResponseBody(InputStream stream) throws IOException {
 *         // read response body from stream
 *     }
 * }
 * </pre>
 * <p>
 * Responses for HTTP Requests are accessed
 * by {@link #getResponseCode()} and {@link #getResponseMessage()}. If
 * the response contains a body it can be accessed by implementing {@link #readResponseBody(InputStream)}.
 * The following sections explain the various methods that
 * users may override to customize the request and process the response.
 * <p>
 * The response is fetched and processed after the request has been
 * sent. Furthermore, if the request method to use (@{link #getMethod()})
 * is "POST" or "PUT", the body may be written to the request
 * output stream by implementing {@link #writeBody(java.io.OutputStream)}.
 * <p>
 */
public abstract class HttpRequest {

    //===========================================================================================
    // Fields
    //===========================================================================================

    private String method;
    private String url;
    /**
     * Never null once constructed: the constructor substitutes an empty table, so callers may use
     * getHeaders() without a null check.
     */
    private Hashtable headers;

    private int responseCode;
    private String responseMessage;
    /**
     * Stays 0 if the response carried no parseable Content-Length header, so 0 does not prove an
     * empty body.
     */
    private int contentLength;

    //===========================================================================================
    // Methods
    //===========================================================================================

    /**
     * @see #HttpRequest(String, String, Hashtable)
     */
    protected HttpRequest(String method, String url) {
        // Delegates with null headers, which the full constructor replaces with a fresh empty
        // Hashtable.
        this (method, url, null);
    }

    /**
     * Constructs a new request.
     *
     * @param method the HTTP request method to use
     * @param url the url of the HTTP resource
     * @param headers A Hashtable of request headers (or null if no headers to be used).
     */
    protected HttpRequest(String method, String url, Hashtable headers) {
        this.method = method;
        this.url = url;
        if (headers != null) {
            // The caller's table is kept by reference, not copied; later addHeader calls change
            // the caller's table too.
            this.headers = headers;
        }
        else {
            this.headers = new Hashtable();
        }
    }

    /**
     * Gets the HTTP request method.
     * <p>
     * The denotes the HTTP request method used in the request
     * <p>
     *
     * @return the HTTP request method
     */
    final String getMethod() {
        return method;
    }

    /**
     * Gets the HTTP request url.
     * <p>
     * The URL denotes the HTTP resource to request
     * <p>
     *
     * @return the HTTP request url
     */
    final String getURL() {
        return url;
    }

    /**
     * Returns the Hashtable of request headers.
     * @return Hashtable of request headers. Note that this will never be null, but may be empty.
     */
    public final Hashtable getHeaders() {
        return headers;
    }

    /**
     * Sets the response code and message
     */
    final void setResponse(int code, String message) {
        // Set by HttpUtil after each attempt; when a request is retried with method override,
        // these values reflect the second attempt.
        responseCode = code;
        responseMessage = message;
        Log.trace("Http Response: " + code + " (" + message + ")");
    }

    /**
     * Stores content length
     */
    final void setContentLength(int contentLength) {
        // Called only when the header parses as an int; otherwise the previous value remains.
        this.contentLength = contentLength;
    }

    /**
     * Adds a request header.
     * <p>
     * The request header may be used to set
     * a custom user agent or special request parameters etc.
     * <p>
     *
     * @param key
     *            the key of the header
     * @param value
     *            the initial value of the header.
     */
    protected final void addHeader(String key, String value) {
        // Hashtable rejects null keys and values, so passing null here throws
        // NullPointerException.
        headers.put(key, value);
    }

    /**
     * Writes the request body.
     * <p>
     * The default implementation is empty. Override if there is a request body.
     * <p>
     *
     * @param stream
     *            the output stream to use for writing the body
     * @throws IOException
     *             if an IO error occurs while writing the body
     */
    public void writeBody(OutputStream stream) throws IOException {
    }

    /**
     * Gets the HTTP response code.
     *
     * @return The HTTP status code of the last request
     */
    public final int getResponseCode() {
        // Zero until a request has completed at least to the status line.
        return responseCode;
    }

    /**
     * Gets the HTTP response message.
     *
     * @return The HTTP response message of the last request
     */
    public final String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Gets the response content length header.
     *
     * @return The response content length of the last request
     */
    public final int getResponseContentLength() {
        return contentLength;
    }

    /**
     * Reads the response body.
     * <p>
     * The default implementation does nothing. Override if there is a response body.
     * </p>
     *
     * @param stream the input stream to use for reading the response
     * @throws IOException if an IO error occurs while reading the response
     */
    public void readResponseBody(InputStream stream) throws IOException {
    }

}
