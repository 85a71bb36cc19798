/*
 * Stand-in for the phone's image processing (JSR-234, javax.microedition.amms): the output format
 * of a media processor.
 */
package javax.microedition.amms.control;

public interface ImageFormatControl {

    void setFormat(String format);
}
