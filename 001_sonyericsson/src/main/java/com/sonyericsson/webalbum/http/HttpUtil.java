package com.sonyericsson.webalbum.http;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

/**
 * This class is the main HTTP Client class.
 *
 * Provides several utility methods for performing HTTP
 * requests.
 * <p>
 * The HTTP Client provide HTTP support in CLDC 1.0
 * environments where the more complete boilerplate methods
 * may not be available.
 * <p>
 * To provide a higher level of abstraction for requests an
 * {@link HttpRequest} class is used. By default an ordinary
 * {@link javax.microedition.io.HttpConnection} is used
 * behind the scenes but this behavior may be overridden by
 * providing an alternative {@link ConnectionFactory}.
 * <p>
 * The client will also attempt to use the HTTP Method Override
 * mechanism to perform DELETE and PUT requests when these request
 * methods are not supported by the underlying implementation.
 * <p>
 */
public abstract class HttpUtil {

    //===========================================================================================
    // Constants
    //===========================================================================================

    /**
     * Used to signal that HTTP protocol version 1.0 should be used
     */
    public static final int PROTOCOL_VERSION_1_0 = 0;

    /**
     * Used to signal that HTTP protocol version 1.1 should be used.
     */
    public static final int PROTOCOL_VERSION_1_1 = 1;

    //===========================================================================================
    // Fields
    //===========================================================================================

    // this may not be final since it needs to be configurable
    private static ConnectionFactory connectionFactory = new DefaultConnectionFactory();

    //===========================================================================================
    // Methods
    //===========================================================================================

    /**
     * Sets a single request header given by key.
     * @param connection
     * @param requestHeaders
     * @param key
     */
    private static void setPrioritisedRequestHeader(HttpConnection connection, Hashtable requestHeaders, String key)
        throws IOException {
        // The key stays in the request's own table, so a retried request still carries it; the
        // general header loop sets it again with the same value.
        String value = (String)requestHeaders.get(key);
        if (value != null) {
            Log.trace("HttpUtil#setPrioritisedRequestHeader: '" + key + ": " + value + "'");
            connection.setRequestProperty(key, value);
        }
    }


    /**
     * Sets all request headers.
     * @param connection
     * @param request
     */
    private static void setRequestHeaders(HttpConnection connection, HttpRequest request)
        throws IOException {

        // getHeaders() never returns null in HttpRequest, so the null check below is only
        // defensive.
        Hashtable requestHeaders = request.getHeaders();

        if (requestHeaders != null){
            String key;
            String value;
            Enumeration keys = requestHeaders.keys();

            // Headers describing the body are set first.
            try {
                // Content-Type, Content-Length and MIME-Version are set before any other header.
                setPrioritisedRequestHeader(connection, requestHeaders, "Content-Type");
                setPrioritisedRequestHeader(connection, requestHeaders, "Content-Length");
                setPrioritisedRequestHeader(connection, requestHeaders, "MIME-Version");
            } catch (Exception ex) {
                // A failure here is logged and swallowed so the remaining headers are still
                // applied.
                Log.error("Exception setting request headers: " + ex);
            }

            //After the prioritized headers, set all the other headers from the requestHeaders hashtable.
            while (keys.hasMoreElements()){
                key = (String)keys.nextElement();
                value = (String)requestHeaders.get(key);
                Log.trace("HttpUtil#setRequestHeaders: '" + key + ": " + value + "'");
                // Header insertion order is not preserved by Hashtable, so apart from the
                // prioritised ones the order sent is unspecified.
                connection.setRequestProperty(key, value);
            }
        }
    }


    /**
     * Uses the {@link HttpRequest} to write the request body.
     * <p>
     * @param connection the HTTP connection to use
     * @param request the request to perform
     * @throws IOException if an IO error occurs while writing
     * the body of the request
     */
    private static void writeBody(HttpConnection connection, HttpRequest request)
        throws IOException {

        OutputStream outputStream = null;
        try {
            Log.trace("HttpUtil#writeBody : opening OutputStream");
            // Opening the output stream commits the request line and headers, so all headers must
            // be set before this call.
            outputStream = connection.openOutputStream();
            Log.trace("HttpUtil#writeBody : writing body");
            request.writeBody(outputStream);
            Log.trace("HttpUtil#writeBody : body written");
        } finally {
            if (outputStream != null) {
                try {
                    Log.trace("HttpUtil#writeBody : closing OutputStream");
                    // A close failure is only logged so it does not mask an exception thrown by
                    // writeBody.
                    outputStream.close();
                } catch (IOException e) {
                    Log.logException(e);
                }
            }
        }

        Log.trace("HttpUtil#writeBody : done");
    }

    /**
     * Uses the {@link HttpRequest} to read the response body.
     * <p>
     * @param connection the HTTP connection to use
     * @param request the request to perform
     * @throws IOException if an IO error occurs while reading
     * the body of the response
     */
    private static void readResponseBody(HttpConnection connection, HttpRequest request)
        throws IOException {

        InputStream inputStream = null;
        try {
            // Opened after the response code is read; requests with no body still open and close
            // this stream.
            inputStream = connection.openInputStream();
            request.readResponseBody(inputStream);
        } finally {
            IOUtil.closeInputStream(inputStream);
        }
    }


    /**
     * Attempts to do the request.
     *
     * @return true if X-HTTP-Method-Override was used for the request.
     */
    private static boolean doRequest(HttpRequest request, boolean useOverride, int protocolVersion)
        throws IOException {
        HttpConnection connection = null;

        try {
            Log.trace("HttpUtil#doRequest: opening connection to " + request.getURL());

            if (protocolVersion == PROTOCOL_VERSION_1_0) {
                Log.trace("HttpUtil#doRequest using HttpConnection_1_0");
                // Protocol 1.0 bypasses the connection factory entirely, including for https URLs.
                connection = HttpConnection_1_0.open(request.getURL());
            } else if (request.getURL().startsWith("https")) {
                Log.trace("HttpUtil#doRequest using HTTPS connection");
                // The cast only checks that the factory returned an HTTPS connection for https
                // URLs.
                connection = (HttpsConnection)connectionFactory.open(request.getURL());
            } else {
                Log.trace("HttpUtil#doRequest using standard connection");
                connection = (HttpConnection)connectionFactory.open(request.getURL());
            }

            String method = request.getMethod();

            if (!useOverride) {
                Log.trace("HttpUtil#doRequest: setting request method " + method);

                try {
                    // Some platforms reject methods such as PUT or DELETE here with an
                    // IOException; that triggers the override path below instead of failing.
                    connection.setRequestMethod(method);
                } catch (IOException e) {
                    Log.warning("HttpUtil#doRequest: request method not supported");
                    useOverride = true;
                }
            }

            if (useOverride) {
                Log.trace("HttpUtil#doRequest: using X-HTTP-Method-Override, setting request method POST");
                // With override the wire method is POST and the real method travels in
                // X-HTTP-Method-Override.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method);
                // Set before the request's headers are applied, so a Content-Length in the request
                // headers replaces this zero.
                connection.setRequestProperty("Content-Length", "0");
            }

            Log.trace("HttpUtil#doRequest: setting request headers");
            setRequestHeaders(connection, request);

            // Tests the logical method, not the wire method, so an overridden DELETE sends no body
            // while an overridden PUT still writes one.
            if(method.equals("POST") || method.equals("PUT")) {
                Log.trace("HttpUtil#doRequest: writing body");
                writeBody(connection, request);
            }

            // Get the status code
            Log.trace("HttpUtil#doRequest: handling response");

            // Asking for the response code sends the request and reads the status line, so
            // everything after this reads the response.
            request.setResponse(connection.getResponseCode(), connection.getResponseMessage());

            try {
                // A missing header passes null to parseInt, which throws NumberFormatException;
                // that is a RuntimeException and is logged, not rethrown.
                request.setContentLength(Integer.parseInt(connection.getHeaderField("Content-Length")));
                Log.trace("HttpUtil#doRequest: Content-Length is " + request.getResponseContentLength());
            } catch (RuntimeException re) {
                Log.warning("HttpUtil#doRequest: Could not get Content-length header");
            }

            Log.trace("HttpUtil#doRequest: reading response body");
            readResponseBody(connection, request);

            Log.trace("HttpUtil#doRequest: complete");

        } catch (IOException e) {
            Log.logException(e);
            // Rethrown after logging; the finally block still closes the connection.
            throw e;
        } finally {
            IOUtil.closeConnection(connection);
        }

        // True if override was requested by the caller or forced by an unsupported method; the
        // public doRequest uses this to avoid a second retry.
        return useOverride;
    }

    /**
     * The connection factory is used by all HTTP requests to create connection objects.
     * <p>
     * The factory may be changed at runtime!
     * <p>
     * @param factory the new connection factory to use
     */
    public static void setConnectionFactory(ConnectionFactory factory) {
        // Static and unsynchronised; a change affects every later request in all threads and is
        // ignored for protocol 1.0.
        connectionFactory = factory;
    }

    /**
     * Uses the {@link HttpRequest} to perform and process an HTTP request.
     * <p>
     * Use the custom {@link ConnectionFactory} to customize
     * certain aspects or the implementation that is used to perform the request.
     * The default behavior of this method consists of the following steps:
     * </p>
     * <ol>
     * <li> A new connection object is created with the url
     *      as determined by {@link HttpRequest#getURL()}.
     * </li>
     * <li> The request method of the connection is set
     *      to the request method as determined by {@link HttpRequest#getMethod()}.
     * </li>
     * <li> Request headers are then set with the default request parameters
     *      as found in {@link HttpRequest#getHeaders()}
     * </li>
     * <li> The connection output stream is opened and request body
     *      is written to the stream as determined by {@link HttpRequest#writeBody(java.io.OutputStream)}.
     *      This step is only performed if the request method is "POST" or "PUT".
     * </li>
     * <li> The response code of the request is stored and the connection
     *      input stream is opened and the response body is read
     *      as determined by {@link HttpRequest#readResponseBody(java.io.InputStream)}.
     * </li>
     * </ol>
     *
     * @param request the HTTP request to perform
     *
     * @throws IOException if an IO error occurs while performing the
     * {@link HttpRequest}
     */
    public static void doRequest(HttpRequest request, int protocolVersion) throws IOException {

        // First attempt always tries the real method name.
        boolean usedOverrideMethod = doRequest(request, false, protocolVersion);

        // check response code to see if we need to try the override method
        int responseCode = request.getResponseCode();
        String method = request.getMethod();

        // Only DELETE and PUT answered with 400 are retried, and only once; the retry uses the
        // same request object, whose response fields are overwritten.
        if (!usedOverrideMethod && responseCode == HttpConnection.HTTP_BAD_REQUEST &&
                (method.equals("DELETE") || method.equals("PUT"))) {
            Log.warning("HttpUtil#doRequest: HTTP request failed, possibly due to method " + method +
                    " not being supported, retrying with X-HTTP-Method-Override.");
            doRequest(request, true, protocolVersion);
        }
    }

    /**
     * @see {@link #doRequest(HttpRequest, int)}
     */
    public static void doRequest(HttpRequest request) throws IOException {
        // Defaults to HTTP 1.1, which uses the configurable connection factory.
        doRequest(request, PROTOCOL_VERSION_1_1);
    }
}
