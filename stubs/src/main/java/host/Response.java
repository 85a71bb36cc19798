/*
 * Part of the host application's stand-in (see Example): reads a response's args back into its
 * main data and child data, each a map of attribute names to values.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.content.Invocation;

public class Response {

    public final int status;
    public final String url;
    public final Map<String, String> main = new LinkedHashMap<>();
    public final List<String> childUrls = new ArrayList<>();
    public final List<Map<String, String>> children = new ArrayList<>();

    public Response(Invocation invocation) {
        status = invocation.getStatus();
        url = invocation.getURL();
        Map<String, String> data = main;
        for (String arg : invocation.getArgs()) {
            int split = arg.indexOf('=');
            if (arg.startsWith("child=")) {
                childUrls.add(arg.substring(6));
                data = new LinkedHashMap<>();
                children.add(data);
            } else {
                data.put(arg.substring(0, split), arg.substring(split + 1));
            }
        }
    }

    public String result() {
        return main.get("result");
    }
}
