/*
 * Stand-in for the phone's JSR-211 Invocation (javax.microedition.content), in-process:
 * only the members that the project and the example call.
 */
package javax.microedition.content;

public class Invocation {

    public static final int INIT = 1;
    public static final int ACTIVE = 2;
    public static final int WAITING = 3;
    public static final int HOLD = 4;
    public static final int OK = 5;
    public static final int CANCELLED = 6;
    public static final int ERROR = 7;

    private String url;
    private String id;
    private String action;
    private String[] args = new String[0];
    private int status = INIT;
    String authority;
    Registry invoker;

    /**
     * The type argument is dropped in this stub, whereas JSR-211's Invocation keeps it and returns
     * it from getType.
     */
    public Invocation(String url, String type, String ID) {
        this.url = url;
        this.id = ID;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getID() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public String getInvokingAuthority() {
        return authority;
    }
}
