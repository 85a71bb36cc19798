/*
 * Stand-in for the phone's JSR-211 ContentHandlerException (javax.microedition.content).
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {

    public ContentHandlerException(String reason) {
        super(reason);
    }
}
