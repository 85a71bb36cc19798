/*
 * Builds a DELETE request for one uploaded video. All setup happens in the constructor, so the
 * request can be sent as soon as it is built, with the token in a GoogleLogin Authorization
 * header.
 */
package com.sonyericsson.youtube.service.http;

import com.sonyericsson.webalbum.http.HttpRequest;
import com.sonyericsson.youtube.service.config.Config;

/**
 * Request that deletes an uploaded video.
 */
public class RemoveRequest extends HttpRequest {

    public RemoveRequest(String token, String id) {
        super("DELETE", new StringBuffer(Config.HTTP_PROTOCOL)
            .append(Config.YOUTUBE_UPLOAD_HOST_URL)
            .append(Config.YOUTUBE_UPLOAD_URL).append("/").append(id).toString());
        addHeader("Host", Config.YOUTUBE_DATA_URL);
        addHeader("Content-Type", "application/atom+xml");
        addHeader("Authorization", new StringBuffer(
                                                    "GoogleLogin auth=")
                                                    .append(token).toString());
        addHeader("GData-Version", "2");
        addHeader("X-GData-Key", new StringBuffer(
                                                "key=")
                                                .append(Config.DEVELOPER_KEY).toString());
    }
}
