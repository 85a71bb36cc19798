/*
 * Builds and sends a signed multipart/form-data POST that uploads one local photo file into a
 * Facebook album. The constructor checks its inputs, computes an MD5 signature over the form
 * fields plus the secret, and prebuilds two buffers: the text parts that go before the file bytes
 * and the closing boundary that goes after them. doRequest then opens the local file and streams
 * the leading buffer, the file contents and the closing buffer over an HTTP connection. It parses
 * the response with the stored parser and maps any Facebook error code to a result code. The
 * constructor must have run before doRequest, which reads the fileUrl, boundary and both buffers
 * it fills.
 */
package com.sonyericsson.facebook.service.http;

import com.sonyericsson.facebook.service.utils.ServiceUtils;
import com.sonyericsson.facebook.service.xml.UploadParser;
import com.sonyericsson.facebook.utils.MD5HashGenerator;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Content;
import com.sonyericsson.webalbum.model.Resource;
import com.sonyericsson.webalbum.service.ServiceException;
import com.sonyericsson.webalbum.util.IOUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Network request uploading one photo to a Facebook album as a multipart form.
 */
public class UploadPhotoRequest extends FacebookRequest {

    public static final String FACEBOOK_UPLOAD_METHOD = "facebook.photos.upload";

    public static final String FACEBOOK_REST_API_URL = "https://api.facebook.com/restserver.php";

    private String fileUrl = null;

    private String sessionKey;

    private String secret;

    /**
     * Separator between multipart parts, taken from an MD5 hash of the current time so it changes
     * per request.
     */
    private String boundary;

    /**
     * Holds every form field part, then the header of the file part ending in a blank line; the
     * file bytes are written straight after it.
     */
    private StringBuffer bodyPartSb;

    /**
     * Written after the file bytes: a CRLF, then the boundary with a trailing "--" that ends the
     * multipart body.
     */
    private StringBuffer closingPartSb;
    
    private UploadParser parser;

    /**
     * Creates a request for uploading a photo.
     * @param parser the photo upload parser 
     * @param content the Content to be uploaded
     * @param secretKey the secret key generated on log-in
     * @param sessionKey a String, corresponding to a Facebook session
     * @param fileMimeType the MIME type of the file to be uploaded
     */
    public UploadPhotoRequest(UploadParser parser, Content content, String secretKey, 
                              String sessionKey, String fileMimeType) {
        super("POST", FACEBOOK_REST_API_URL + "?" + FACEBOOK_UPLOAD_METHOD, new Hashtable(), 1024);
        
        this.bodyPartSb = new StringBuffer();
        this.closingPartSb = new StringBuffer();
        
        this.parser = parser;
        this.secret = secretKey;
        this.sessionKey = sessionKey;
        String albumId = null;
        String description = null;
        String fileNameOnDevice = null;
        // The boundary and the call id each come from their own call to getTime.
        this.boundary = MD5HashGenerator.generateMD5(getTime());
        String callId = getTime();
        Resource resource = content.getResource("content");
        String uploadFileUrl = resource.getLocalUrl();

        int lastBarPos = uploadFileUrl.lastIndexOf('/');
        if (lastBarPos >= 0) {
            fileNameOnDevice = uploadFileUrl.substring(lastBarPos + 1);
        }

        Log.trace(new StringBuffer("fileName: ").append(fileNameOnDevice).toString());

        if (content.getAlbumId() != null) {
            albumId = content.getAlbumId();
        }

        if (content.getDescription() != null) {
            description = content.getDescription();
            description = ServiceUtils.replaceParagraphChars(description);
        }

        // Checks run after the content has been read; an album id is required, while the
        // description may be null.
        if (this.parser == null || this.sessionKey == null || this.sessionKey.length() <= 0 || 
            fileMimeType == null || fileMimeType.length() <= 0 || this.secret == null ||
            this.secret.length() <= 0 || albumId == null) {
            Log.error(this, "Invalid parameters passed in request constructor");
            throw new IllegalArgumentException("Invalid parameters passed in request constructor");
        }

        // The signature must cover exactly the fields sent in the body, so the caption is signed
        // only when present, matching the conditional caption part below.
        String md5Sig = getApiSig(albumId, callId, description);
        this.fileUrl = uploadFileUrl;

        // Each field part is a boundary line, a Content-Disposition header, a blank line, the
        // value and a CRLF.
        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"method\"").append("\r\n").append(
                "\r\n");
        bodyPartSb.append(FACEBOOK_UPLOAD_METHOD).append("\r\n");

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"v\"").append("\r\n").append("\r\n");
        bodyPartSb.append("1.0").append("\r\n");

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"api_key\"").append("\r\n").append(
                "\r\n");
        bodyPartSb.append("YOUR_FACEBOOK_API_KEY").append("\r\n");

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"session_key\"").append("\r\n")
                .append("\r\n");
        bodyPartSb.append(this.sessionKey).append("\r\n");

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"call_id\"").append("\r\n").append(
                "\r\n");
        bodyPartSb.append(callId).append("\r\n");

        if (description != null) {
            bodyPartSb.append("--" + boundary).append("\r\n");
            bodyPartSb.append("Content-Disposition: form-data; name=\"caption\"").append("\r\n")
                    .append("\r\n");

            bodyPartSb.append(description).append("\r\n");
        }

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"aid\"").append("\r\n").append(
                "\r\n");
        bodyPartSb.append(albumId).append("\r\n");

        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append("Content-Disposition: form-data; name=\"sig\"").append("\r\n").append(
                "\r\n");
        bodyPartSb.append(md5Sig).append("\r\n");

        // This last header is not closed with a value; the file contents streamed in doRequest
        // fill that place.
        bodyPartSb.append("--" + boundary).append("\r\n");
        bodyPartSb.append(
                "Content-Disposition: form-data; filename=\"" + fileNameOnDevice + "\"").append(
                "\r\n");
        bodyPartSb.append("Content-Type: " + fileMimeType).append("\r\n");
        bodyPartSb.append("\r\n");

        closingPartSb.append("\r\n").append("--" + boundary + "--").append("\r\n");

        this.requestUrl = FACEBOOK_REST_API_URL + "?" + FACEBOOK_UPLOAD_METHOD;

        Log.trace(new StringBuffer("requestUrl: ").append(requestUrl).toString());
    }

    /**
     * Execute the request. Cause the photo to be uploaded and the answer to be parsed for possible
     * errors. Opens the local file and the Facebook connection, sends the request and waits
     * for an answer.
     * @return the WebAlbum error code or 0 if no error.
     */
    public int doRequest() {
        // The result stays 12 unless an exception is caught, the request is cancelled or an HTTP
        // 200 response is parsed.
        int result = 12;
        HttpConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        long bytesToRead = 0;
        long bodyBytesLength = 0;
        DataInputStream dIStrm = null;
        FileConnection fc = null;
        String errorCode = null;

        // A failure to open the file is only logged; dIStrm stays null and bytesToRead stays 0,
        // and the null check below then turns this into result 8.
        try {
            fc = (FileConnection)Connector.open(fileUrl, Connector.READ);
            dIStrm = fc.openDataInputStream();
            bytesToRead = fc.fileSize();
            Log.trace(this, new StringBuffer("Size of file to be uploaded: ").append(bytesToRead)
                    .toString());
        } catch (IOException ioEx) {
            Log.trace(new StringBuffer("IOException when trying to open file: ").append(
                    ioEx.getMessage()).toString());
        }

        // Content length is the UTF-8 byte count of the leading buffer plus the file size plus the
        // closing buffer's length; with 900 header bytes, a 50,000-byte file and a 32-character
        // boundary (closing part 2+2+32+2+2 = 40) it is 50,940.
        try {
            // Determine the size of the whole body part, in the bytes sent
            bodyBytesLength = bodyPartSb.toString().getBytes("UTF-8").length + bytesToRead
                    + closingPartSb.length();
            Log.trace(this, new StringBuffer("Final content length: ").append(
                    Long.toString(bodyBytesLength)).toString());
            // The method name is passed as a query parameter here as well as in the body.
            conn = (HttpConnection)Connector.open(FACEBOOK_REST_API_URL + "?method=" + FACEBOOK_UPLOAD_METHOD);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("MIME-version", "1.0");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Content-Length", Long.toString(bodyBytesLength));
            conn.setRequestProperty("Connection", "close");

            os = conn.openOutputStream();

            if (os == null || dIStrm == null) {
                // network error
                throw new ServiceException(8);
            }

            Log.trace(this, "Writing body...");
            os.write(bodyPartSb.toString().getBytes("UTF-8"));
            copyStream(dIStrm, os);

            // If cancelled while the file was copied, the closing boundary is not written.
            if (!isCancelled()) {
                os.write(closingPartSb.toString().getBytes());

                Log.trace(this, "... done.");
            }

        } catch (ServiceException se) {
            Log.error(this, new StringBuffer("ServiceException when opening connection to Facebook: ").append(se.getMessage()).toString());
            result = se.getResult();
        } catch (IOException connIoe) {
            Log.error(this, new StringBuffer("IOException when opening connection to Facebook: ").append(connIoe.getMessage()).toString());
            result = 8;
        } finally {
            IOUtil.closeOutputStream(os);

            // Cancellation overrides any result set so far, including a network error.
            if (isCancelled()) {
                // Ignore all errors as we have been cancelled
                result = 1;
            }
        }
        
        // 8: network error, 1: request cancelled
        if (result != 8 && result != 1) {
            
            try {
                // Only an HTTP 200 response is parsed; any other status leaves the result as it
                // was.
                if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                    
                    is = conn.openInputStream();

                    parser.parse(is);
                    result = 0;
                    
                    errorCode = parser.getErrorCode();
                    // An error code that is empty after trimming counts as success (0); any other
                    // is converted by FacebookErrors.
                    if(errorCode.trim().equalsIgnoreCase("") == false) {
                        result = FacebookErrors.getWebAlbumErrorCode(errorCode);
                    }
                }
                
            } catch (Exception e) {
                // The result keeps whatever value it held when the exception was thrown, so an
                // exception after result was set to 0 still reports success.
                Log.error(this, new StringBuffer("Exception receiving response: ").append(e).toString());
                e.printStackTrace();
            } finally {
                if (is != null) {
                    IOUtil.closeInputStream(is);
                }
            }
        }
        
        // The connection is closed after the response has been handled, whether or not it was
        // read.
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ioEx) {
                Log.error(new StringBuffer("Error closing connection: ").append(ioEx.getMessage()).toString());
                ioEx.printStackTrace();
            }
        }
        
        // The file stream and file connection are closed only here, once the upload and the
        // response are done.
        IOUtil.closeInputStream(dIStrm);
        IOUtil.closeConnection(fc);
        IOUtil.closeOutputStream(os);
        
        return result;
    }

    /**
     * Utility routine needed to generate the signature for the Facebook upload api.
     * @param albumId String representing the albumId that the new photo will be placed in.
     * @param callId String representing the call time.
     * @param caption String representing the photo description.
     * @return String representing the api_sig hashcode.
     */
    private String getApiSig(String albumId, String callId, String caption) {

        // The signature string joins name=value pairs with no separators, in alphabetical order of
        // name, then appends the secret; e.g. "aid=5api_key=…call_id=…method=…session_key=…v=1.0"
        // plus the secret, then MD5-hashed.
        StringBuffer bodySignature = new StringBuffer();

        bodySignature.append("aid").append("=").append(albumId);
        bodySignature.append("api_key").append("=").append("YOUR_FACEBOOK_API_KEY");
        bodySignature.append("call_id").append("=").append(callId);
        // The caption pair is included only when a description exists, matching the body built in
        // the constructor.
        if (caption != null) {
            bodySignature.append("caption").append("=").append(caption);
        }
        bodySignature.append("method").append("=").append(FACEBOOK_UPLOAD_METHOD);
        bodySignature.append("session_key").append("=").append(sessionKey);
        bodySignature.append("v").append("=").append("1.0");
        bodySignature.append(secret);

        return MD5HashGenerator.generateMD5(bodySignature.toString());
    }

}
