package com.sonyericsson.facebook.service.utils;

import com.sonyericsson.facebook.model.FacebookAlbum;
import com.sonyericsson.facebook.service.http.FacebookErrors;
import com.sonyericsson.facebook.service.http.FacebookHttpUtil;
import com.sonyericsson.facebook.service.http.ListAlbumRequest;
import com.sonyericsson.facebook.service.xml.ListAlbumParser;
import com.sonyericsson.webalbum.log.Log;
import com.sonyericsson.webalbum.model.Entry;
import com.sonyericsson.webalbum.model.EntryList;
import com.sonyericsson.webalbum.service.ServiceException;

import java.util.Hashtable;

/**
 * Static helpers shared by the Facebook service: profile-picture album detection, caption mapping
 * and text escaping before sending to the server.
 */
public class ServiceUtils {
    /**
     * Hash table to hold the mapping of locale and their corresponding caption of Profile
     * Pictures Album.
     */
    private static final Hashtable languageHash;
    static {
        // Keys are locale strings in "ll_CC" form. Some captions carry a trailing space or an
        // invisible mark, so lookups compare exact text and must keep them as they are.
        languageHash = new Hashtable();
        languageHash.put("pt_BR", "Fotos do perfil");
        languageHash.put("es_LA", "Fotos de perfil");
        languageHash.put("en_US", "Profile Pictures");
        languageHash.put("fr_FR", "Photos du profil");
        languageHash.put("de_DE", "Profilbilder");
        languageHash.put("ja_JP", "\u30D7\u30ED\u30D5\u30A3\u30FC\u30EB\u5199\u771F");
        languageHash.put("af_ZA", "Profielfoto’s");
        languageHash.put("ar_AR", "\u0627\u0644\u0635\u0648\u0631 \u0627\u0644\u0634\u062E\u0635\u064A\u0629\u200F");
        languageHash.put("bg_BG", "\u0421\u043D\u0438\u043C\u043A\u0430 \u043D\u0430 \u043F\u0440\u043E\u0444\u0438\u043B\u0430");
        languageHash.put("ca_ES", "Imatges del perfil");
        languageHash.put("cs_CZ", "Profilové obrázky");
        languageHash.put("cy_GB", "Lluniau Proffil");
        languageHash.put("da_DK", "Profilbilleder");
        languageHash.put("el_GR", "\u03A6\u03C9\u03C4\u03BF\u03B3\u03C1\u03B1\u03C6\u03AF\u03B5\u03C2 \u03A0\u03C1\u03BF\u03C6\u03AF\u03BB");
        languageHash.put("en_GB", "Profile Pictures");
        languageHash.put("en_PI", "Pirate Gallery");
        languageHash.put("es_ES", "Fotos de perfil");
        languageHash.put("eu_ES", "Profileko argazkiak");
        languageHash.put("fi_FI", "Profiilikuvat");
        languageHash.put("fr_CA", "Photos de profil");
        languageHash.put("gl_ES", "Fotos do Perfil");
        languageHash.put("he_IL", "\u05EA\u05DE\u05D5\u05E0\u05D5\u05EA \u05E4\u05E8\u05D5\u05E4\u05D9\u05DC");
        languageHash.put("hr_HR", "Slike profila");
        languageHash.put("hu_HU", "Portrék");
        languageHash.put("id_ID", "Foto Profil");
        languageHash.put("it_IT", "Immagini del profilo");
        languageHash.put("ko_KR", "\uD504\uB85C\uD544 \uC0AC\uC9C4");
        languageHash.put("lt_LT", "Portreto nuotraukos");
        languageHash.put("ms_MY", "Gambar Profil");
        languageHash.put("nb_NO", "Profilbilder");
        languageHash.put("nl_NL", "Profielfoto's");
        languageHash.put("nn_NO", "Profilbilete");
        languageHash.put("pl_PL", "album Zdjęcia profilowe");
        languageHash.put("pt_PT", "Fotos do Perfil");
        languageHash.put("ro_RO", "Fotografii de profil");
        languageHash.put("ru_RU", "\u0424\u043E\u0442\u043E\u0433\u0440\u0430\u0444\u0438\u0438 \u043F\u0440\u043E\u0444\u0438\u043B\u044F");
        languageHash.put("sk_SK", "Fotky v profile");
        languageHash.put("sl_SI", "Prikazne slike");
        languageHash.put("sr_RS", "\u0421\u043B\u0438\u043A\u0435 \u043D\u0430 \u043F\u0440\u043E\u0444\u0438\u043B\u0443");
        languageHash.put("sv_SE", "Profilbilder");
        languageHash.put("th_TH", "\u0E23\u0E39\u0E1B\u0E02\u0E2D\u0E07\u0E04\u0E38\u0E13\u0E23\u0E39\u0E1B\u0E1B\u0E23\u0E30\u0E08\u0E33\u0E15\u0E31\u0E27 ");
        languageHash.put("tl_PH", "Mga Litrato sa Profile");
        languageHash.put("tr_TR", "Profil Resimleri");
        languageHash.put("vi_VN", "\u1EA2nh \u0110\u1EA1i Di\u1EC7n");
        languageHash.put("zh_CN", "\u4E2A\u4EBA\u5934\u50CF ");
        languageHash.put("zh_HK", "\u500B\u4EBA\u8CC7\u6599\u76F8\u7247 ");
        languageHash.put("zh_TW", "\u5927\u982D\u8CBC\u7167 ");
    }

    /**
     * Method to check whether given Facebook Album is Profile Pictures or not.
     * @param albumEntry Album for checking
     * @return boolean flag indicating whether given Album is Profile Picture Album or not
     */
    public static boolean isProfilePictures(final FacebookAlbum albumEntry) {
        // Returns false on a null album, an empty or null link, or a link without the expected
        // "aid=...&id" layout.
        boolean isProfilePictures = false;
        String albumEntryUrl = "";
        String aidString = "aid=";
        String profilePictureId = "";
        int startIndex = -1;
        int endIndex = -1;
        if (albumEntry != null) {
            albumEntryUrl = albumEntry.getWebPageUrl();
            if (albumEntryUrl != null && albumEntryUrl.length() > 0) {
                // If "aid=" is absent, indexOf gives -1, so startIndex becomes 3. The endIndex
                // check below then guards the substring.
                startIndex = albumEntryUrl.indexOf(aidString) + aidString.length();
                endIndex = albumEntryUrl.indexOf("&id");
                // Requires "&id" to come after the aid value. For "...aid=-3&id=5", startIndex
                // points just past "aid=", endIndex at "&id", and the slice is "-3".
                if (endIndex > startIndex) {
                    profilePictureId = albumEntryUrl.substring(startIndex, endIndex);
                    if (profilePictureId.equalsIgnoreCase("-3")) {
                        isProfilePictures = true;
                    }
                }
            }
        }
        return isProfilePictures;
    }

    /**
     * Method to check whether given Facebook Album is Profile Pictures or not.
     * @param albumId Album to check for
     * @param sessionKey Current session key
     * @param secret Secret associated with session key
     * @return boolean flag indicating whether given Album is Profile Picture Album or not
     */
    public static boolean isProfilePictures(final String albumId, final String sessionKey,
            final String secret) throws ServiceException {
        // Issues a list-album request for one album id and inspects only the first returned entry.
        // Request or API failures become ServiceException, never a false return.
        boolean isProfilePictures = false;
        int result = 12;
        EntryList albumList = null;
        ListAlbumParser getAlbumParser = new ListAlbumParser();
        ListAlbumRequest getAlbumReq = new ListAlbumRequest(
                getAlbumParser, sessionKey, secret, albumId);
        // A nonzero result is a transport-level failure code, and it is thrown as it stands below.
        result = FacebookHttpUtil.doRequest(getAlbumReq, false);
        albumList = getAlbumParser.getEntries();
        String errorCode = getAlbumParser.getErrorCode();
        // Success needs both a zero transport result and no error_code element in the response
        // body.
        if (result == 0 && errorCode.trim().equalsIgnoreCase("")) {
            if (albumList != null) {
                Log.trace("Getting parsed entries.");
                // The first entry is the album asked for; none if there is no such album.
                Entry entry = albumList.getEntry(0);
                if (entry != null) {
                    FacebookAlbum albumEntry = (FacebookAlbum) entry;
                    isProfilePictures = isProfilePictures(albumEntry);
                }
            }
            return isProfilePictures;
        } else {
            //If the request itself succeeded, need to map errorCode returned to corresponding
            //WebAlbum error code.
            if (result == 0) {
                // The HTTP call succeeded but the body held an error_response. The Facebook code
                // is translated so that callers see only WebAlbum codes.
                result = FacebookErrors.getWebAlbumErrorCode(errorCode);
            }
            throw new ServiceException(result);
        }
    }

    /**
     * Method to map the profile pictures caption title available on the device to the one of the
     * Profile Pictures album on Facebook.
     * @param locale - Locale value of the handset
     * @return String - Corresponding entry as per hash map of Locale and Album Title.
     */
    public static String mapProfilePictureTitle(String locale) {
        // Returns null for any locale not in the table, so callers must handle a missing mapping.
        return (String) languageHash.get(locale);
    }

    /**
     * Method to convert all paragraph separators in text to return followed by new line
     * The string returned by the method will be sent to facebook server.
     * @param string String value containing paragraph separator chars which needs to be changed.
     * @return String after changing paragraph separators into line feed and carriage return
     *         characters.
     */
    public static String replaceParagraphChars(String string) {
        // A null string fails at the StringBuffer or indexOf calls below.
        Log.info("Passed string value: " + string);
        char[] crlf = new char[] {'\r', '\n'};
        StringBuffer captionSb = new StringBuffer(string);
        // 0x2029 is the Unicode paragraph separator. Each one is replaced by CR LF, so the text
        // grows by one char per separator.
        int paragraphIndex = string.indexOf(0x2029);
        while (paragraphIndex != -1) {
            captionSb.deleteCharAt(paragraphIndex);
            captionSb.insert(paragraphIndex, crlf);
            // The search restarts from the buffer after each replacement. The inserted CR LF is
            // never 0x2029, so the loop ends.
            paragraphIndex = captionSb.toString().indexOf(0x2029);
        }
        string = captionSb.toString();
        Log.info("Resultant string value after changes: " + string);

        return string;
    }
    
    /**
     * The characters "& +" should be escaped as follows:
     *     & character should be encoded as %26
     *     + character should be encoded as %2B
     * 
     * @param s String that should be escaped.
     * @return The escaped input parameter.
     */
    public static String EscapeCharacter(String s)
    {
        StringBuffer sbuf = new StringBuffer();
        // Only '+' (43) and '&' (38) are percent-encoded, so that they survive inside a
        // form-encoded request body. Other characters pass through unchanged. For example, "a+b&c"
        // becomes "a%2Bb%26c".
        for (int i=0; i<s.length(); i++) {
            int ch = s.charAt(i);
            switch (ch) {
            case '+':
                sbuf.append("%2B");
                break;
            case '&':
                sbuf.append("%26");
                break;
            default:
                sbuf.append((char) ch);
            }
        }
        return sbuf.toString();
    }
}
