/*
 * Collects photo comments from the getComments response: startElement creates a FacebookComment at
 * each photo_comment element, characters sets its photo id, author, text and time from the child
 * elements, and endElement stores and counts it. getEntries wraps the stored comments in an
 * EntryList once parsing is done.
 */
package com.sonyericsson.facebook.service.xml;

import com.sonyericsson.facebook.model.FacebookComment;
import com.sonyericsson.facebook.utils.Constants;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.EntryList;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parses List Comments XML
 */
public class ListCommentParser extends FacebookParser
{

    private static final String COMMENT_PATH = "/photos_getComments_response/photo_comment";
    /**
     * Comment being filled; null outside photo_comment elements.
     */
    private FacebookComment currentComment;
    private int numberOfComments = 0;
    private Vector commentVector = new Vector();


    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#startElement(java.lang.String,
     *      org.xml.sax.Attributes)
     */
    public void startElement( String element, Attributes attributes )
    {
        super.startElement( element, attributes );

        if( isCurrentPath( COMMENT_PATH ) )
            currentComment = new FacebookComment();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[]
     *      ,int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {
        super.characters( element, ch, start, length );

        // These are separate ifs rather than else-if, but only one path is current at a time, so
        // at most one field is set per call.
        if( isCurrentPath( COMMENT_PATH + "/pid" ) )
            currentComment.setContentId( new String( ch, start, length ) );
        if( isCurrentPath( COMMENT_PATH + "/from" ) )
            currentComment.setAuthorId( new String( ch, start, length ) );
        if( isCurrentPath( COMMENT_PATH + "/body" ) )
        {
            // Text longer than Constants.COMMENT_MAX_LEN is cut to that length.
            String commentText = new String(ch, start, length);
            /**
             * Comment text is truncated to 1000 characters
             */
            if( commentText.length() > Constants.COMMENT_MAX_LEN )
                commentText = commentText.substring( 0, Constants.COMMENT_MAX_LEN );

            currentComment.setText( commentText );
        }
        if( isCurrentPath( COMMENT_PATH + "/time" ) )
        {
            try
            {
                // Seconds become milliseconds: 1300000000 becomes 1300000000000. Bad text is only
                // logged, the timestamp keeps its previous value and parsing goes on.
                long timestamp = Long.parseLong( new String( ch, start, length ) );
                currentComment.setTimestamp( timestamp * 1000 );
            }
            catch( NumberFormatException nfe )
            {
                Log.error( "NumberFormatException parsing comment timestamp: " + nfe );
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sonyericsson.webalbum.xml.XmlParser#endElement(java.lang.String)
     */
    public final void endElement( String element )
    {

        // Only a comment that was opened is stored; clearing the field makes the next
        // photo_comment start with a fresh object.
        if( this.currentComment != null && element.equals( "photo_comment" ) )
        {
            this.commentVector.addElement( this.currentComment );
            this.numberOfComments++;
            this.currentComment = null;
        }
    }

    public EntryList getEntries()
    {
        // numberOfComments always equals the vector's size, since both are updated together in
        // endElement.
        return new EntryList( this.numberOfComments, 0, this.commentVector );
    }
}
