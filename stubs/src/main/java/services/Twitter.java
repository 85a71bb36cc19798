/*
 * Part of the web services stand-in (see Services): Twitter's xAuth access token service, a
 * plain sign-in stand-in. An account the program was started with gets a token and a secret;
 * others are refused with 401.
 */
package services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Twitter implements Services.Service {

    /** The service that TwitPic asks to verify a user's credentials. */
    static final String VERIFY_CREDENTIALS = "https://api.twitter.com/1/account/verify_credentials.json";

    private final Services services;

    /** Token to login, for the tokens handed out. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    Twitter(Services services) {
        this.services = services;
    }

    public void handle(Exchange exchange) throws IOException {
        if (!exchange.method().equals("POST") || !exchange.path().equals("/oauth/access_token")) {
            exchange.reply(404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = exchange.form();
        String login = form.get("x_auth_username");
        String password = services.accounts.get(login);
        // Only the "OAuth " prefix of the header is checked here. Twitter verifies the consumer
        // key and the signature.
        if (!"client_auth".equals(form.get("x_auth_mode")) || password == null
                || !password.equals(form.get("x_auth_password"))
                || !String.valueOf(exchange.header("Authorization")).startsWith("OAuth ")) {
            exchange.reply(401, "text/plain", "Invalid user name or password");
            return;
        }
        String userId = userId(login);
        String token = userId + "-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        exchange.reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + userId
                + "&screen_name=" + login + "&x_auth_expires=0");
    }

    String userId(String login) {
        return Integer.toString(1000 + new ArrayList<>(services.accounts.keySet()).indexOf(login));
    }

    /**
     * The user whose OAuth credentials these are (the OAuth Echo check of TwitPic), or null.
     * @param authorization an OAuth authorization header
     */
    String verifyCredentials(String authorization) {
        if (authorization == null || !authorization.startsWith("OAuth ") || !authorization.contains("oauth_signature=")) {
            return null;
        }
        int start = authorization.indexOf("oauth_token=\"");
        return start < 0 ? null : tokens.get(authorization.substring(start + 13, authorization.indexOf('"', start + 13)));
    }
}
