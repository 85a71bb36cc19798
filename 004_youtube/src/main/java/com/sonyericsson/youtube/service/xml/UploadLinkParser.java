package com.sonyericsson.youtube.service.xml;

/**
 * Parses the reply to an upload, the new video's entry; {@link #getContent()} gives its id and
 * web page.
 */
public class UploadLinkParser extends GetVideoInfoParser {
}
