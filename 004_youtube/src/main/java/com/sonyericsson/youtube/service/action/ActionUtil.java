package com.sonyericsson.youtube.service.action;

import com.nokia.mid.iapinfo.AccessPoint;
import com.nokia.mid.iapinfo.IAPInfo;
import com.nokia.mid.iapinfo.IAPInfoException;
import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;
import com.sonyericsson.youtube.service.http.YouTubeRequest;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Contains utility methods for action handlers.
 */
public abstract class ActionUtil {

    /**
     * Inspects the result code from the http response and converts it
     * to a new result code.
     *
     * @param responseCode the http responsecode from the http request.
     * @return the result code.
     */
    public static int resultFromHttpResponseCode(int responseCode) {

        int result;

        // Maps HTTP status codes onto service result codes; only 200 and 201 count as success, and
        // any unlisted status, including redirects, becomes 12.
        switch (responseCode) {

            case HttpConnection.HTTP_OK:
            case HttpConnection.HTTP_CREATED:
                result = 0;
                break;

            case HttpConnection.HTTP_BAD_REQUEST:
            case HttpConnection.HTTP_NOT_FOUND:
                result = 2;
                break;

            case HttpConnection.HTTP_FORBIDDEN:
            case HttpConnection.HTTP_UNAUTHORIZED:
                result = 5;
                break;

            case HttpConnection.HTTP_UNAVAILABLE:
                result = 6;
                break;

            case HttpConnection.HTTP_INTERNAL_ERROR:
                result = 7;
                break;

            default:
                result = 12;
        }

        return result;
    }

    /**
     * Performs an HTTP request.
     * @param request HttpRequest
     * @throws ServiceException if the request fails
     */
    public static void doHttpRequest(HttpRequest request)
            throws ServiceException {

        int result;

        try {
            HttpUtil.doRequest(request);
            result = ActionUtil.resultFromHttpResponseCode(
                    request.getResponseCode());
        } catch (IOException ioe) {
            // I/O problems during request
            result = 8;
        }

        // Any non-zero result becomes an exception, so callers that return normally always saw a
        // 2xx success.
        if (result != 0) {
            throw new ServiceException(result);
        }
    }

    /**
     * Performs an HTTP request, possibly using the cached response.
     * @param request HttpRequest
     * @param isRefreshForced if true, the cached response is not used
     * @throws ServiceException if the request fails
     */
    public static void doHttpRequest(
            YouTubeRequest request,
            boolean isRefreshForced)
            throws ServiceException {

        // The result starts at 12, so a path that sets nothing is still treated as a failure.
        int result = 12;

        boolean doHttpRequest = true;

        if (!isRefreshForced) {
            String cacheUrl = CacheUtil.getCachedFileUrl(
                request.getRequestUrl());

            // The cache is tried only when a refresh is not forced and the cached file is still
            // valid.
            if (CacheUtil.cachedFileIsValid(cacheUrl)) {
                Log.trace(ActionUtil.class,
                          "Returning cached version of the response");
                FileConnection fc = null;
                InputStream is = null;
                try {
                    fc = CacheUtil.openCachedFile(cacheUrl);
                    is = fc.openInputStream();

                    // Read the cached content
                    request.parseResponse(is);

                    // Mark cache content usage
                    result = 0;
                    // The network is skipped only after the cached response has parsed with no
                    // error; a read error falls through to a live request.
                    doHttpRequest = false;
                } catch (IOException ioe) {
                    // Cached file exists, but read error.
                    // Connect to server.
                    Log.error(ActionUtil.class,
                              "IOException reading cached response: "
                              + ioe.getMessage());

                } finally {
                    IOUtil.closeInputStream(is);
                    IOUtil.closeConnection(fc);
                }
            }
        }

        // On the network path, a parse error that surfaces as IOException also yields result 8.
        if (doHttpRequest) {
            try {
                HttpUtil.doRequest(request);
                result = ActionUtil.resultFromHttpResponseCode(
                        request.getResponseCode());

            } catch (IOException ioe) {
                // I/O problems during request
                result = 8;
            }
        }

        if (result != 0) {
            throw new ServiceException(result);
        }
    }

    /**
     * Returns the request URL adjusted to use the given access point.
     *
     * @param accessPointId the access point ID, or null/empty for the default
     * @param url the request URL
     * @return the URL to use for the request
     * @throws ServiceException if the access point cannot be used
     */
    public static String getAPIdUrl(String accessPointId, String url)
            throws ServiceException {

        String requestUrl = url;

        // Set the access point in the query if the user has chosen one
        IAPInfo iapInfo = null;
        AccessPoint accessPoint = null;

        // A null or empty ID means the default access point and returns the URL unchanged.
        if (accessPointId != null && accessPointId.length() > 0) {

            try {
                // Non-Default AP. Set query to use specified the access point.
                Log.trace("Using preferred access point to perform request");

                // May throw NumberFormatException
                int apId = Integer.parseInt(accessPointId);

                iapInfo = IAPInfo.getIAPInfo();

                if (iapInfo == null) {
                    Log.error("Error getting IAP info");
                    throw new ServiceException(
                            8);
                }

                accessPoint = iapInfo.getAccessPoint(apId);

                if (accessPoint == null) {
                    Log.error("Error getting access point");
                    throw new ServiceException(
                            8);
                }

                requestUrl = accessPoint.getURL(url);
                Log.trace("Request URL: " + requestUrl);

            } catch (IAPInfoException iapEx) {
                // Exception from getting IAPInfo
                Log.error("IAPInfoException getting access point: "
                          + iapEx.getMessage());
                // IAP lookup failures map to the same code 8 as I/O errors.
                throw new ServiceException(8);
            } catch (NumberFormatException nfe) {
                // The AccessPointId is not a number
                Log.trace("NumberFormatException thrown parsing access point"
                          + " ID to integer.");
                // An ID that is not a number is bad input, code 2, unlike a lookup failure, which
                // is code 8.
                throw new ServiceException(
                        2);
            }
        } else {

            // Default Access Point
            Log.trace("Using default access point to perform request.");
        }
        return requestUrl;
    }
}
