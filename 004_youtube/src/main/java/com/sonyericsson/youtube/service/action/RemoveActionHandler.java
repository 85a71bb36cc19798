/*
 * Deletes one uploaded content item named by the request's content id. Both item type and content
 * id must be present. The type must be "content" and the id non-empty, and a non-empty stored
 * token is required before a RemoveRequest is sent. The HTTP response code is mapped to a result
 * by ActionUtil. Missing input gives 4, a wrong type or empty id gives 2, no token gives 5 and an
 * IOException gives 8. The result attribute is then set on the main data and the listener
 * notified.
 */
package com.sonyericsson.youtube.service.action;

import com.sonyericsson.webalbum.action.Action;
import com.sonyericsson.webalbum.action.ActionData;
import com.sonyericsson.webalbum.action.ActionHandler;
import com.sonyericsson.webalbum.action.ActionResponseListener;
import com.sonyericsson.webalbum.action.Attributes;
import com.sonyericsson.webalbum.http.HttpUtil;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.service.Result;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.youtube.service.http.RemoveRequest;
import com.sonyericsson.youtube.utils.RMSStorage;

import java.io.IOException;

/**
 * RemoveActionHandler to support the Service removeService request.
 */
public class RemoveActionHandler implements ActionHandler {

    private RMSStorage rmsStorage;
    
    /* (non-Javadoc)
     * @see com.sonyericsson.webalbum.action.ActionHandler#handleAction
     * (
     * com.sonyericsson.webalbum.action.Action,
     * com.sonyericsson.webalbum.action.ActionResponseListener)
     */
    public void handleAction(Action action, ActionResponseListener responseListener) {
        int result = 12;
        
        Log.info("Starting handleAction"); //$NON-NLS-1$
        
        ActionData actionData = action.getMainData();
        Attributes outAttr = new Attributes(); 
        Attributes inAttr = actionData.getAttributes();
        String type = inAttr.get("item:type"); //$NON-NLS-1$
        String contentId = inAttr.get("content:id"); //$NON-NLS-1$
        String token = null;
        
        
        try { 
        	// The storage is opened and the token read before the input is validated, so a storage
        	// failure surfaces as its ServiceException result even for malformed requests.
        	rmsStorage = RMSStorage.getRMSStorage();
        	token = rmsStorage.getToken();
        	
            // Null values are rejected first so the equalsIgnoreCase and length calls below cannot
            // run on null.
            if ((type == null) || (contentId == null)) {
                throw new ServiceException(4);
            } else if ((type.equalsIgnoreCase("content")) && //$NON-NLS-1$
                    (contentId.length() > 0)) {
                
                // The token is checked only after type and id pass, so a malformed request reports
                // 4 or 2 even when nobody is signed in.
                if (token == null || token.length() <= 0) {
                     throw new ServiceException(5);
                }
                
                Log.info("Creating request"); //$NON-NLS-1$
                RemoveRequest removeReq = new RemoveRequest(token, contentId);
                // A transport failure here throws IOException, which skips the response-code
                // mapping and is reported as result 8.
                HttpUtil.doRequest(removeReq);
                
                int httpResponse = removeReq.getResponseCode();
                Log.info("HTTP response code: " + httpResponse); //$NON-NLS-1$
                
                result = ActionUtil.resultFromHttpResponseCode(httpResponse);
                
            } else { // Unsupported item type or empty content id
                // One branch covers both an unsupported item type and an empty content id.
                throw new ServiceException(2);
            }
        } catch (ServiceException se) {
        	// Unlike the other handlers, the exception is not logged; only its result code is
        	// kept.
        	result = se.getResult();
        
        } catch (IOException ioe) {
		    result = 8;
		
		} 
        
        // add response code
        outAttr.set("result", Result.toString(result), 0); //$NON-NLS-1$
        // The response holds only the result attribute, which replaces any incoming attributes.
        actionData.setAttributes(outAttr);
        
        responseListener.actionCompleteNotify(action);
   }

}
