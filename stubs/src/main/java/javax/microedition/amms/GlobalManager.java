/*
 * Stand-in for the phone's image processing (JSR-234, javax.microedition.amms): makes media
 * processors for the image types that javax.imageio reads.
 */
package javax.microedition.amms;

import javax.imageio.ImageIO;
import javax.microedition.media.MediaException;

public class GlobalManager {

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (contentType == null || !ImageIO.getImageReadersByMIMEType(contentType).hasNext()) {
            throw new MediaException("unsupported type " + contentType);
        }
        return new MediaProcessor();
    }
}
