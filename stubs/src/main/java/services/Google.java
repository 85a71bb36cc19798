/*
 * Part of the web services stand-in (see Services): Google's ClientLogin, a plain sign-in
 * stand-in for YouTube (/youtube/accounts/ClientLogin) and Picasa Web (/accounts/ClientLogin).
 * An account the program was started with gets a token for the service it names. A wrong
 * password is refused, and the next sign-in of that account must first answer a CAPTCHA,
 * whose image is served at the CaptchaUrl of the refusal.
 */
package services;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Google implements Services.Service {

    /** A signed-in user of a service. */
    public record User(String login, String service) {
    }

    private final Services services;

    /** Token to the user it was given to. */
    private final Map<String, User> tokens = new ConcurrentHashMap<>();

    /** Login to the CAPTCHA token that its next sign-in must answer. */
    private final Map<String, String> pendingCaptchas = new ConcurrentHashMap<>();

    /** CAPTCHA token to its answer. */
    private final Map<String, String> captchaAnswers = new ConcurrentHashMap<>();

    Google(Services services) {
        this.services = services;
    }

    public void handle(Exchange exchange) throws IOException {
        String path = exchange.path();
        if (exchange.method().equals("POST") && path.endsWith("/accounts/ClientLogin")) {
            clientLogin(exchange);
        } else if (exchange.method().equals("GET") && path.endsWith("/accounts/Captcha")) {
            String answer = captchaAnswers.get(String.valueOf(exchange.query().get("ctoken")));
            if (answer == null) {
                exchange.reply(404, "text/plain", "no such CAPTCHA");
            } else {
                exchange.reply(200, "image/jpeg", captchaImage(answer));
            }
        } else {
            exchange.reply(404, "text/plain", "not found");
        }
    }

    private void clientLogin(Exchange exchange) throws IOException {
        Map<String, String> form = exchange.form();
        String login = String.valueOf(form.get("Email"));
        String captcha = pendingCaptchas.get(login);
        if (captcha != null && !(captcha.equals(form.get("logintoken"))
                && captchaAnswers.get(captcha).equals(form.get("logincaptcha")))) {
            exchange.reply(403, "text/plain", "Url=https://www.google.com/accounts/\nError=CaptchaRequired\n"
                    + "CaptchaToken=" + captcha + "\nCaptchaUrl=Captcha?ctoken=" + captcha + "\n");
            return;
        }
        // In this stub a single wrong password, or a missing service, makes the next sign-in of
        // that login answer a CAPTCHA first. Google's ClientLogin asked for one only when it chose
        // to.
        if (!form.containsKey("service") || !String.valueOf(services.accounts.get(login)).equals(form.get("Passwd"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            pendingCaptchas.put(login, token);
            // The answer is the first six characters of the CAPTCHA token, so it can be read from
            // the token. Google's answers were shown only in the image.
            captchaAnswers.put(token, token.substring(0, 6));
            exchange.reply(403, "text/plain", "Error=BadAuthentication\n");
            return;
        }
        pendingCaptchas.remove(login);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new User(login, form.get("service")));
        exchange.reply(200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
    }

    /** The answer to the CAPTCHA of a token, as its image shows it. */
    public String captchaAnswer(String captchaToken) {
        return captchaAnswers.get(captchaToken);
    }

    /**
     * The user of a "GoogleLogin auth=" authorization for the service, or null.
     * @param service "youtube" or "lh2"
     */
    User user(String authorization, String service) {
        String prefix = "GoogleLogin auth=";
        User user = authorization != null && authorization.startsWith(prefix)
                ? tokens.get(authorization.substring(prefix.length()).trim()) : null;
        return user != null && user.service().equals(service) ? user : null;
    }

    private static byte[] captchaImage(String answer) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.drawString(answer, 20, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
