/*
 * Stand-in for the phone's image processing (JSR-234, javax.microedition.amms): the size of a
 * media processor's output image.
 */
package javax.microedition.amms.control.imageeffect;

public interface ImageTransformControl {

    int getSourceWidth();

    int getSourceHeight();

    void setTargetSize(int width, int height, int rotation);
}
