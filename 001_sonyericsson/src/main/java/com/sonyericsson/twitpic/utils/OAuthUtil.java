/*
 * Builds the pieces of an OAuth 1.0 HMAC-SHA1 signed request. A caller fills a parameter map, for
 * example with getNonce and getTimeStamp values, and passes it with the method and URL to
 * getSignatureBaseString. It signs the result with getSignature, using the key from getKeyString,
 * and hands the signature and the same map to createHeaders for the Authorization header value.
 * URLEncode supplies the RFC 3986 percent-encoding used for the base string and the signature.
 */
package com.sonyericsson.twitpic.utils;

import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.StringMap;

import java.util.Enumeration;
import java.util.Random;

public class OAuthUtil {

	/**
	 * Reassigned from the singleton accessor on every getKeyString call, so it carries no state of
	 * its own.
	 */
	private static RMSStorage rmsStorage;
    
    public static String createHeaders (String realm, StringMap parameterList, 
			String signature)
			{
		StringBuffer retval = new StringBuffer();
		// Without a realm the prefix is just "OAuth "; e.g. realm null, map {oauth_nonce=abc} and
		// signature S give OAuth oauth_nonce="abc",oauth_signature="S". Values are appended as
		// given, in the map's key order, so they must already be encoded.
		if (realm == null) {
			retval.append("OAuth ");
		} else {
		    retval.append("OAuth realm=").append("\"").append(realm).append("\",");
		}
		
		Enumeration keys = parameterList.keys();
		
		for (int i = 0; keys.hasMoreElements(); i++) {
			String key = (String)keys.nextElement();
		    retval.append(key).append("=").append("\"").append(parameterList.get(key)).
		    append("\",");
		}
		
		retval.append("oauth_signature").append("=").append("\"").append(signature).append("\"");
		
		return retval.toString();
			}
    			   
    public static String  getSignatureBaseString (String httpMethod, String url,  
    		StringMap parameterList, StringMap params)
    		
    		{
        /* HTTP Method(GET|PUT|POST) */   
    	StringBuffer signatureBaseString = new StringBuffer();            
       	signatureBaseString.append(httpMethod).
       	append("&");
       	signatureBaseString.append(URLEncode(url));
       	signatureBaseString.append("&");
       	
        /* The oauth headers */       	
       	StringBuffer retval = new StringBuffer();
       	
      	Enumeration plkeys = parameterList.keys();
    	for (int i = 0; plkeys.hasMoreElements(); i++) {
    		String plkey = (String)plkeys.nextElement();
    		retval.append(plkey).append("=").append(parameterList.get(plkey)).
    		append("&");    
    	}
    	
     	// params may be null. After both loops the final & is cut off, so the two maps together
     	// must hold at least one pair, because an empty buffer makes substring(0, -1) throw.
     	if (params != null) {
    		Enumeration pmkeys = params.keys();

    		for (int i = 0; pmkeys.hasMoreElements(); i++) {
    			String pmkey = (String)pmkeys.nextElement();
    			retval.append(pmkey).append("=").append(params.get(pmkey)).
    			append("&");
    		}
    	}
    	// All OAuth headers should be read -- we assume ordered-alphabetically
    	signatureBaseString.append(URLEncode(retval.toString().substring(0,retval.length()-1)));
          
       	return signatureBaseString.toString();
       	}
    
            
    public static String getSignature (String signatureBaseString, String keyString) {
		Log.trace(new StringBuffer("OAuth: signatureBaseString = ").append(signatureBaseString).toString());
		
		
		HMACSHA1 hmacsha1 = new HMACSHA1();       
		byte[] rawHmac = hmacsha1.getHmacSHA1(signatureBaseString, keyString);

		// The raw HMAC bytes are Base64-encoded and then percent-encoded, so the result can go
		// straight into the quoted value in createHeaders.
		return OAuthUtil.URLEncode(Base64Encode.encode(rawHmac));
	}
    
	public static String getKeyString () throws ServiceException {
		rmsStorage = RMSStorage.getRMSStorage();
		String oAuthTokenSecret = rmsStorage.getOAuthTokenSecret();
		if (oAuthTokenSecret == null) {
			// The key is consumer secret, then &, then token secret; with no token secret it still
			// ends in &.
			return"YOUR_CONSUMER_SECRET&";
		} else {
			return new StringBuffer("YOUR_CONSUMER_SECRET&").append(oAuthTokenSecret).toString();	//consumer secret + token secret
		}
	}   	
      
     /** 
      *  Returns a nonce (an arbitrary number that can be used just once).
      *  @return nonce  
      */ 
     public static String  getNonce ()  
     {  
    	String allowablechars = new String ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" );  
		Random r = new Random();
		int loop;
		StringBuffer nonce = new StringBuffer();
		// Eleven picks from 62 characters give 62^11 possible nonces.
		for (loop = 0; loop < 11; loop++) {
			int tmp = r.nextInt( allowablechars.length() );
			nonce.append(allowablechars.charAt(tmp));
		}
		return nonce.toString(); 
     }  
     

     /**  
      * Returns a time stamp as the number of seconds since 
      * January 1, 1970, 00:00:00 GMT. 
      * @return timestamp 
      */ 
     public static String  getTimeStamp () 
     { 

             // Integer division truncates, so 1999 ms past the epoch yields "1".
             return new Long(System.currentTimeMillis()/1000).toString(); 
     }  

     
     public static String URLEncode(String s)
     // Percent-encode the string as OAuth wants it (RFC 3986).
     {  

        StringBuffer tmp = new StringBuffer(s);
        StringBuffer retval = new StringBuffer();

        for (int i=0; i < tmp.length(); i++) {
        
           char c = tmp.charAt(i) ;
           // Letters, digits and . - ~ _ are RFC 3986 unreserved and are kept as they are; every
           // other char is written as %XX for each of its UTF-8 bytes, e.g. a space gives %20.
           if ( 
                  ('a' <= c && c <= 'z') 
                  || ('A' <= c && c <= 'Z') 
                  || ('0' <= c && c <= '9') 
                  || (c == '.')  
                  || (c == '-')
		  			|| (c == '~')
		  			|| (c == '_')
             ) {
              retval.append(c) ; 
           } else { 
              try {
                 String codeValue = new String( new char[] { c }) ;
                 byte bytes[] = codeValue.getBytes( "UTF-8") ;
                       
                 for ( int j = 0 ; j < bytes.length;  j++) {
                    // bytes[j] is sign-extended when promoted; for 0xC3 (-61), >>> 4 gives
                    // 0x0FFFFFFC and the mask leaves 0xC.
                    int topByteBits = (( bytes[j] >>> 4) & 0x0F) ; // Kill the sign-extended ones.
                    int lowByteBits = (bytes [j] & 0x0F) ; 
                    retval.append('%') ;
                    // Each nibble is 0 to 15, so toString yields exactly one digit; each byte thus
                    // gives two hex digits with any leading zero kept, e.g. a newline gives %0A.
                    retval.append (Integer.toString( topByteBits,16).toUpperCase());
                    retval.append(Integer.toString(lowByteBits,16).toUpperCase());

                 }
              } catch ( Exception  ioe) {
                 // this will not occur
              }
           }
        }
     
      return retval.toString();
     } 
}
