/*
 * Part of the web services stand-in (see Services): TwitPic's photo upload (API v2, OAuth Echo).
 * It keeps each uploaded photo with its message and answers with its id and URL.
 */
package services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitPic implements Services.Service {

    public record Photo(String id, String user, String message, byte[] data) {
    }

    public final List<Photo> photos = Collections.synchronizedList(new ArrayList<>());

    private final Services services;

    TwitPic(Services services) {
        this.services = services;
    }

    /** One upload at a time. */
    public synchronized void handle(Exchange exchange) throws IOException {
        if (!exchange.method().equals("POST") || !exchange.path().equals("/2/upload.xml")) {
            exchange.reply(404, "text/plain", "not found");
            return;
        }
        String user = null;
        if (Twitter.VERIFY_CREDENTIALS.equals(exchange.header("X-Auth-Service-Provider"))) {
            user = services.twitter.verifyCredentials(exchange.header("X-Verify-Credentials-Authorization"));
        }
        if (user == null) {
            error(exchange, 401, "Could not authenticate you (header rejected by twitter).");
            return;
        }
        Exchange.Part key = exchange.part("key");
        Exchange.Part message = exchange.part("message");
        Exchange.Part media = exchange.part("media");
        // Any API key is taken as long as its part is present, while the real TwitPic checked the
        // key.
        if (key == null || message == null || media == null || media.data().length == 0) {
            error(exchange, 400, "Missing API key, message or media");
            return;
        }
        String id = Integer.toString(0x1a2b + photos.size(), 36);
        photos.add(new Photo(id, user, message.text(), media.data()));
        exchange.reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<image><id>" + id + "</id><text>" + Exchange.xml(message.text()) + "</text>"
                + "<url>http://twitpic.com/" + id + "</url><size>" + media.data().length + "</size>"
                + "<user><id>" + services.twitter.userId(user) + "</id><screen_name>" + user
                + "</screen_name></user></image>");
    }

    private static void error(Exchange exchange, int status, String message) throws IOException {
        exchange.reply(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors><error><code>"
                + status + "</code><message>" + message + "</message></error></errors>");
    }
}
