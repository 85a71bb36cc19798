/*
 * Stand-in for the phone's JSR-211 RequestListener (javax.microedition.content).
 */
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
