package com.sonyericsson.webalbum.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;

/**
 * Image scaling through the phone's media processing (JSR-234).
 */
public class MediaUtil {

    /**
     * Writes a JPEG copy of the image scaled so that its longer side is maxSide, if it is
     * longer than that.
     * @param srcUrl the image file
     * @param contentType its content type
     * @param maxSide the longest side allowed, in pixels
     * @param destUrl the file to write the copy to
     * @return true if the copy was written, false if the image is small enough as it is
     */
    public static boolean resizeImage(String srcUrl, String contentType, int maxSide, String destUrl)
            throws IOException, MediaException {
        // Every exit, including the early false return, goes through the finally below, and any of
        // these four can still be null there if an open failed.
        FileConnection src = null;
        FileConnection dest = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            src = (FileConnection) Connector.open(srcUrl, Connector.READ);
            in = src.openInputStream();
            MediaProcessor processor = GlobalManager.createMediaProcessor(contentType);
            // fileSize() is a long; the cast assumes the file is under 2 GB.
            processor.setInput(in, (int) src.fileSize());
            ImageTransformControl transform = (ImageTransformControl) processor.getControl(
                    "javax.microedition.amms.control.imageeffect.ImageTransformControl");
            int width = transform.getSourceWidth();
            int height = transform.getSourceHeight();
            // An image that already fits returns before destUrl is opened, so that file is neither
            // created nor changed.
            if (width <= maxSide && height <= maxSide) {
                return false;
            }
            // The aspect ratio is kept with integer division: 2000x1000 with maxSide 1600 gives
            // 1600x800. Math.max keeps a thin side from reaching 0, as in 5000x2, which gives
            // 1600x1.
            if (width >= height) {
                transform.setTargetSize(maxSide, Math.max(1, height * maxSide / width), 0);
            } else {
                transform.setTargetSize(Math.max(1, width * maxSide / height), maxSide, 0);
            }
            ((ImageFormatControl) processor.getControl(
                    "javax.microedition.amms.control.ImageFormatControl")).setFormat("image/jpeg");
            dest = (FileConnection) Connector.open(destUrl, Connector.READ_WRITE);
            // An old, longer file is cut to zero so that none of its bytes trail the new JPEG.
            if (dest.exists()) {
                dest.truncate(0);
            } else {
                dest.create();
            }
            out = dest.openOutputStream();
            // The output is set last, after the size and format. complete() waits until the
            // processing has finished.
            processor.setOutput(out);
            processor.complete();
            return true;
        } finally {
            IOUtil.closeInputStream(in);
            IOUtil.closeOutputStream(out);
            IOUtil.closeConnection(src);
            IOUtil.closeConnection(dest);
        }
    }
}
