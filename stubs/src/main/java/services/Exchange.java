/*
 * Part of the web services stand-in (see Services): one request and its reply.
 */
package services;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Exchange {

    private final HttpExchange exchange;
    private final byte[] body;
    private int status;

    Exchange(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.body = exchange.getRequestBody().readAllBytes();
    }

    public String host() {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        return host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
    }

    /** The request method, or the one that X-HTTP-Method-Override names. */
    public String method() {
        String override = header("X-HTTP-Method-Override");
        return override != null ? override : exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getRawPath();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public int status() {
        return status;
    }

    /** The query's parameters. */
    public Map<String, String> query() {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    /** The parameters of an application/x-www-form-urlencoded body. */
    public Map<String, String> form() {
        return decodeForm(new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int split = pair.indexOf('=');
                String key = split < 0 ? pair : pair.substring(0, split);
                String value = split < 0 ? "" : pair.substring(split + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A part of a multipart body. */
    public record Part(Map<String, String> headers, byte[] data) {

        /** A parameter of the part's Content-Disposition, such as name or filename. */
        public String disposition(String parameter) {
            String value = headers.getOrDefault("content-disposition", "");
            int start = value.indexOf(parameter + "=\"");
            return start < 0 ? null : value.substring(start + parameter.length() + 2, value.indexOf('"', start + parameter.length() + 2));
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart body, in order. */
    public List<Part> parts() {
        String type = String.valueOf(header("Content-Type"));
        // For a Content-Type of multipart/form-data; boundary="xyz" this gives xyz with the quotes
        // removed, and each part then starts at --xyz.
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The headers begin after the delimiter and the CRLF that ends its line, and the loop
            // stops at the last delimiter, which has no further delimiter after it.
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            Map<String, String> headers = new HashMap<>();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            // A part's data runs from after the blank line that ends its headers to the CRLF
            // before the next delimiter, hence the +4 and the -2.
            byte[] data = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            parts.add(new Part(headers, data));
            start = next;
        }
        return parts;
    }

    /** The part whose Content-Disposition names it so, or null. */
    public Part part(String name) {
        for (Part part : parts()) {
            if (name.equals(part.disposition("name"))) {
                return part;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public void reply(int status, String contentType, String text) throws IOException {
        reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public void reply(int status, String contentType, byte[] data) throws IOException {
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // HttpExchange takes -1 as no body and 0 as a chunked body of any length, so an empty
        // reply uses -1.
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Escapes text for XML. */
    public static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
