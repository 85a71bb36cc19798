/*
 * Part of the web services stand-in (see Services): the Picasa Web data service that the upload
 * calls. A photo posted to an album's feed is kept and answered with its Atom entry and edit link;
 * a metadata update (PUT) of that link changes its title and description. It takes the
 * ClientLogin tokens of the lh2 service.
 */
package services;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Picasa implements Services.Service {

    public static class Photo {
        public final String id;
        public final String user;
        public final String albumId;
        public final String contentType;
        public final byte[] data;
        public volatile String title;
        public volatile String description = "";

        Photo(String id, String user, String albumId, String contentType, byte[] data) {
            this.id = id;
            this.user = user;
            this.albumId = albumId;
            this.contentType = contentType;
            this.data = data;
            this.title = "photo" + id;
        }
    }

    /**
     * Only the default user's form of the feed path is taken here, while the real Picasa Web data
     * API also took a user name in place of default.
     */
    private static final String FEED = "/data/feed/api/user/default/albumid/";
    private static final String ENTRY = "/data/entry/api/user/";

    public final List<Photo> photos = Collections.synchronizedList(new ArrayList<>());

    private final Services services;

    Picasa(Services services) {
        this.services = services;
    }

    public synchronized void handle(Exchange exchange) throws IOException {
        Google.User user = services.google.user(exchange.header("Authorization"), "lh2");
        String path = exchange.path();
        if (user == null) {
            exchange.reply(403, "text/plain", "Token invalid");
        } else if (exchange.method().equals("POST") && path.startsWith(FEED)) {
            String contentType = String.valueOf(exchange.header("Content-Type"));
            if (!contentType.startsWith("image/") || exchange.body().length == 0) {
                exchange.reply(400, "text/plain", "Not an image");
                return;
            }
            // The album id is kept exactly as the path gives it, with no check that such an album
            // exists, while the real service only took photos into albums that existed.
            Photo photo = new Photo(Integer.toString(5000 + photos.size()), user.login(),
                    path.substring(FEED.length()), contentType, exchange.body());
            photos.add(photo);
            exchange.reply(201, "application/atom+xml", entry(photo));
        } else if (exchange.method().equals("PUT") && path.startsWith(ENTRY)) {
            Photo photo = find(path);
            if (photo == null || !photo.user.equals(user.login())) {
                exchange.reply(404, "text/plain", "No such photo");
                return;
            }
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(exchange.body()));
                photo.title = document.getElementsByTagName("title").item(0).getTextContent();
                photo.description = document.getElementsByTagName("summary").item(0).getTextContent();
            } catch (Exception e) {
                exchange.reply(400, "text/plain", "Bad entry: " + e.getMessage());
                return;
            }
            exchange.reply(200, "application/atom+xml", entry(photo));
        } else {
            exchange.reply(404, "text/plain", "not found");
        }
    }

    private Photo find(String path) {
        for (Photo photo : photos) {
            if (path.equals(editPath(photo))) {
                return photo;
            }
        }
        return null;
    }

    private static String editPath(Photo photo) {
        return ENTRY + photo.user + "/albumid/" + photo.albumId + "/photoid/" + photo.id;
    }

    private static String entry(Photo photo) {
        String url = "https://picasaweb.google.com" + editPath(photo);
        return "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'"
                + " xmlns:gphoto='http://schemas.google.com/photos/2007'><id>" + url + "</id>"
                + "<title>" + Exchange.xml(photo.title) + "</title><summary>" + Exchange.xml(photo.description)
                + "</summary><link rel='edit' href='" + url + "'/><gphoto:id>" + photo.id
                + "</gphoto:id><gphoto:albumid>" + Exchange.xml(photo.albumId) + "</gphoto:albumid>"
                + "<gphoto:size>" + photo.data.length + "</gphoto:size></entry>";
    }
}
