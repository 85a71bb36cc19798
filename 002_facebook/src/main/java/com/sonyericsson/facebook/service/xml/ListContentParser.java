/*
 * Turns the photos.get response into FacebookContent entries: each photo element starts a new
 * object in startElement, characters fills its ids, owner, image URLs, page link, caption and
 * creation time, and endElement stores it and indexes its small image URL by photo id. After
 * parsing, getEntries returns every stored photo as an EntryList, and getPidThumbUrl looks up a
 * single thumbnail URL by photo id.
 */
package com.sonyericsson.facebook.service.xml;

import com.sonyericsson.facebook.model.FacebookContent;
import com.sonyericsson.facebook.utils.Constants;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.EntryList;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parses List Photo XML
 */
public class ListContentParser extends FacebookParser
{

    private static final String CONTENT_PATH = "/photos_get_response/photo";
    /**
     * Photo being filled; null outside photo elements.
     */
    protected FacebookContent currentContent;
    private int numberOfContents = 0;
    private Vector contentVector = new Vector();
    /**
     * Photo id to src_small URL, filled as each photo element closes.
     */
    private Hashtable pidThumbUrlMap = new Hashtable();

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#startElement(java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement( String element, Attributes attributes )
    {
        super.startElement( element, attributes );

        if( isCurrentPath( CONTENT_PATH ) )
            currentContent = new FacebookContent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.webalbum.xml.XmlParser#characters(java.lang.String, char[], int, int)
     */
    protected void characters( String element, char[] ch, int start, int length )
    {

        super.characters( element, ch, start, length );

        if( isCurrentPath( CONTENT_PATH + "/pid" ) )
        {
            currentContent.setId( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/aid" ) )
        {
            currentContent.setAlbumId( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/owner" ) )
        {
            currentContent.setOwner( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/src" ) )
        {
            // src, src_big and src_small are kept as separate fields; only src_small goes into the
            // thumbnail map.
            currentContent.setSrc( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/src_big" ) )
        {
            currentContent.setSrcBig( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/src_small" ) )
        {
            currentContent.setSrcSmall( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/link" ) )
        {
            currentContent.setWebPageUrl( new String( ch, start, length ) );
        }
        else if( isCurrentPath( CONTENT_PATH + "/caption" ) )
        {
            String description = new String(ch, start, length);
            // Description is truncated to 4096 characters
            if( description.length() > Constants.CONTENT_DESCR_MAX_LEN )
                description = description.substring( 0, Constants.CONTENT_DESCR_MAX_LEN );

            // Text longer than Constants.CONTENT_DESCR_MAX_LEN is cut to that length before it is
            // set.
            currentContent.setDescription( description );
        }
        else if( isCurrentPath( CONTENT_PATH + "/created" ) )
        {
            currentContent.setCreated( new String( ch, start, length ) );
            
            try 
            {
                // Created is stored both as raw text and as a parsed number, the server's seconds
                // as milliseconds. Parse failure leaves only the text.
                currentContent.setTimestamp( Long.parseLong( new String( ch, start, length ) ) * 1000 );
            }
            catch( NumberFormatException nfe )
            {
                // The photo is still stored when its element closes, with the created text but
                // without a parsed timestamp.
                Log.error("NumberFormatException parsing returned Time Stamp: " + nfe);
            }
        }
    }

    public final void endElement( String element )
    {

        // Only an opened photo is stored, and the field is cleared afterwards so later text has no
        // photo to write to.
        if( this.currentContent != null && element.equals( "photo" ) )
        {
            // The map entry below uses the id and src_small as set so far; Hashtable.put throws
            // NullPointerException if either is null, and a repeated pid replaces the earlier URL.
            this.contentVector.addElement( currentContent );
            // Map the pid to its small thumbnail URL
            pidThumbUrlMap.put( currentContent.getId(), currentContent.getSrcSmall() );
            this.numberOfContents++;
            this.currentContent = null;
        }
    }

    public EntryList getEntries()
    {
        // The count equals the number of photos stored, since both change together in endElement.
        return new EntryList( this.numberOfContents, 0, this.contentVector );
    }

    public String getPidThumbUrl( String contentId ) {
        // Returns null for an id that no parsed photo had.
        return (String)pidThumbUrlMap.get( contentId );
    }

}
