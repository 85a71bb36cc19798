/*
 * Stand-in for the phone's image processing (JSR-234, javax.microedition.amms): a media processor
 * that scales an image and writes it in the chosen format, with javax.imageio.
 */
package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.MediaException;

public class MediaProcessor {

    private BufferedImage source;
    private OutputStream output;
    private int targetWidth;
    private int targetHeight;
    private String format = "image/jpeg";

    MediaProcessor() {
    }

    /**
     * The length argument is ignored and the whole stream is decoded here at once, whereas in
     * JSR-234 it tells how many bytes of input the processor takes.
     */
    public void setInput(InputStream input, int length) throws MediaException {
        try {
            source = ImageIO.read(input);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        if (source == null) {
            throw new MediaException("not an image");
        }
        targetWidth = source.getWidth();
        targetHeight = source.getHeight();
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public Object getControl(String controlType) {
        if (controlType.endsWith(".ImageTransformControl")) {
            return new ImageTransformControl() {
                public int getSourceWidth() {
                    return source.getWidth();
                }

                public int getSourceHeight() {
                    return source.getHeight();
                }

                // The rotation argument is ignored in this stub, whereas JSR-234 rotates the
                // target image by it.
                public void setTargetSize(int width, int height, int rotation) {
                    targetWidth = width;
                    targetHeight = height;
                }
            };
        }
        if (controlType.endsWith(".ImageFormatControl")) {
            return new ImageFormatControl() {
                public void setFormat(String newFormat) {
                    format = newFormat;
                }
            };
        }
        return null;
    }

    /** Scales the input to the target size and writes it to the output. */
    public void complete() throws MediaException {
        BufferedImage target = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, targetWidth, targetHeight, null);
        g.dispose();
        try {
            if (!ImageIO.write(target, format.substring(format.indexOf('/') + 1), output)) {
                throw new MediaException("unsupported format " + format);
            }
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
