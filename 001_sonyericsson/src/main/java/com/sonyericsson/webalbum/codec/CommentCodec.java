/*
 * Encodes a Comment into attributes after the base id, timestamp and web page. Its text and both
 * author names are escaped as free text, and the commented content's id goes unescaped under
 * "content:id" rather than a comment name. Decoding restores only the id and web page through the
 * base class.
 */
package com.sonyericsson.webalbum.codec;

import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.model.Comment;
import com.sonyericsson.webalbum.model.Entry;

/**
 * Encodes comments: "comment:text", "comment:author-name", "comment:author-nickname" and the
 * commented content's "content:id".
 */
public class CommentCodec extends EntryCodec {

    public static final String ITEM_TYPE = "comment";

    public CommentCodec() {
        super(ITEM_TYPE);
    }

    protected Entry createEntry() {
        return new Comment();
    }

    protected void encodeEntry(Entry entry, Attributes attr) {
        super.encodeEntry(entry, attr);
        Comment comment = (Comment) entry;
        attr.set(ITEM_TYPE + ":text", AttributeCodec.encodeAttribute(comment.getText()));
        attr.set(ITEM_TYPE + ":author-name", AttributeCodec.encodeAttribute(comment.getAuthorName()));
        attr.set(ITEM_TYPE + ":author-nickname", AttributeCodec.encodeAttribute(comment.getAuthorNickName()));
        attr.set("content:id", comment.getContentId());
    }
}
