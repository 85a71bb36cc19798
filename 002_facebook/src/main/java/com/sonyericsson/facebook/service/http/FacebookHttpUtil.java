package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.util.CacheUtil;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * A utility class providing helper methods for Facebook communication.
 */
public class FacebookHttpUtil {
    
    /**
     * Convenience function for doing a HTTP request. This method is just a
     * simpler entry point into the HTTP system.
     * 
     * @param request a instance of a Facebook request
     * 
     * @return value indicating the result of the request
     */
    public static int doRequest(FacebookRequest request) {
        // The single-argument form always forces a refresh, so it never reads the cache.
        return doRequest(request, true);
    }
    
    /**
     * Convenience function for doing a HTTP request. This method is just a
     * simpler entry point into the HTTP system and has an added parameter
     * to the indicate  if the cache should be ignored.
     * 
     * @param request a instance of a Facebook request
     * 
     * @param isRefreshForced true to ignore any cached response
     * 
     * @return value indicating the result of the request
     */
    public static int doRequest(FacebookRequest request,
                                boolean isRefreshForced) {
        // 12 is only returned if neither the cache nor the HTTP path sets a result.
        int result = 12;
        String requestUrl = request.getRequestUrl();
        boolean doHttpRequest = true;

        // Check if the request is already in the cache
        if (!isRefreshForced) {
            String cacheUrl;
            String tempCacheUrl = "";
            int mStartIndex = 0, aidStartIndex = 0, sessionStartIndex = 0;
            int pidStartIndex = 0, mEndIndex = 0, aidEndIndex = 0;
            int sessionEndIndex = 0, pidEndIndex = 0;
            // The cache key is method, session_key and then aid or pid cut out of the URL; this
            // must match the key built in FacebookRequest.cacheResponse or cached files are never
            // found.
            mStartIndex = requestUrl.indexOf("method");
            mEndIndex = requestUrl.indexOf("&", mStartIndex);
            sessionStartIndex = requestUrl.indexOf("session_key");
            sessionEndIndex = requestUrl.indexOf("&", sessionStartIndex);
            // indexOf matches the first occurrence anywhere in the URL, so "aid" is checked before
            // "pid" and wins when both appear.
            aidStartIndex = requestUrl.indexOf("aid");
            pidStartIndex = requestUrl.indexOf("pid");

            if (-1 != aidStartIndex) {
                aidEndIndex = requestUrl.indexOf("&", aidStartIndex);
                // The end index + 1 keeps the trailing "&" of each piece, e.g. "method=x&" +
                // "session_key=y&" + "aid=z".
                tempCacheUrl = requestUrl.substring(mStartIndex, mEndIndex + 1)
                        .concat(requestUrl.substring(sessionStartIndex,
                                        sessionEndIndex + 1)
                                .concat(requestUrl.substring(aidStartIndex,
                                        aidEndIndex)));

            } else if (-1 != pidStartIndex) {
                pidEndIndex = requestUrl.indexOf("&", pidStartIndex);
                tempCacheUrl = requestUrl.substring(mStartIndex, mEndIndex + 1)
                        .concat(requestUrl.substring(sessionStartIndex,
                                        sessionEndIndex + 1)
                                .concat(requestUrl.substring(pidStartIndex,
                                        pidEndIndex)));
            } else {
                // Without aid or pid the session piece is cut without its trailing "&", matching
                // the same branch in cacheResponse.
                tempCacheUrl = requestUrl
                        .substring(mStartIndex, mEndIndex + 1).concat(
                                requestUrl.substring(sessionStartIndex,
                                        sessionEndIndex));
            }
            // requestUrl is a local copy here; the request object's own URL is not changed by this
            // method.
            requestUrl = tempCacheUrl;
            cacheUrl = CacheUtil.getCachedFileUrl(requestUrl);
            if (cacheUrl != null) {
                // Only a non-null lookup is hashed; the file name is the MD5 of the looked-up URL
                // plus ".cache" in the cache directory.
                cacheUrl = CacheUtil.getCacheDirUrl()
                        + MD5HashGenerator
                                .generateMD5(cacheUrl) + ".cache";
            }
            if (cacheUrl != null && CacheUtil.cachedFileIsValid(cacheUrl)) {
                Log.trace(FacebookHttpUtil.class,
                        "Returning cached version of the response");
                FileConnection cachedFile = null;
                InputStream cachedFileIs = null;
                try {
                    cachedFile = CacheUtil.openCachedFile(cacheUrl);
                    cachedFileIs = cachedFile.openInputStream();
                    request.parseResponse(cachedFileIs);
                    // A cached hit reports 0 regardless of what the parser made of the file; an
                    // IOException leaves doHttpRequest true so the network is tried.
                    result = 0;
                    doHttpRequest = false;
                } catch (IOException ioe) {
                    Log.error(FacebookHttpUtil.class,
                            "IOException reading cached response: "
                                    + ioe.getMessage());
                } finally {
                    IOUtil.closeInputStream(cachedFileIs);
                    IOUtil.closeConnection(cachedFile);
                }
            }
        }

        if (doHttpRequest) {
            Log
                    .trace(FacebookHttpUtil.class, "Requesting Facebook API for the response (HTTP)");
            try {
                HttpUtil.doRequest(request);
                result = resultFromHttpResponseCode(request
                        .getResponseCode());
            } catch (IOException e) {
                // 8 is returned only for I/O failures, a value resultFromHttpResponseCode never
                // produces.
                result = 8;
            }
        }
        return result;
    }

    
    /**
     * Returns a result value matching a specific HTTP response code.
     * <ul>
     * <li>200, 201 - 0</li>
     * <li>400, 404 - 2</li>
     * <li>401, 403 - 5</li>
     * <li>500 - 7</li>
     * <li>All other codes - 12</li>
     * </ul>
     * 
     * @param responseCode
     *            the HTTP response code
     * 
     * @return result value
     */
    public static int resultFromHttpResponseCode(int responseCode) {
        // Every branch assigns result, so this initial value is never returned.
        int result = 0;
        switch (responseCode) {
            case HttpConnection.HTTP_OK:
            case HttpConnection.HTTP_CREATED:
                result = 0;
                break;
            case HttpConnection.HTTP_BAD_REQUEST:
            case HttpConnection.HTTP_NOT_FOUND:
                result = 2;
                break;
            case HttpConnection.HTTP_UNAUTHORIZED:
            case HttpConnection.HTTP_FORBIDDEN:
                result = 5;
                break;
            case HttpConnection.HTTP_INTERNAL_ERROR:
                result = 7;
                break;
            default:
                result = 12;
                break;
        }
        return result;
    }
    
}
