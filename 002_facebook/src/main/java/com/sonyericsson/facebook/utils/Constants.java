/*
 * Shared constants for the Facebook REST client: the endpoint URL, request parameter names and
 * fixed values, length limits, visibility names, web album tags and parameters, HTTP header names,
 * file extension and MIME pairs, a cache location, and the localized names of the profile pictures
 * album keyed by locale code. The class has no methods or state. Other code reads the fields
 * directly, as UploadParser does with MIME_IMAGE_TYPE and MIME_VIDEO_TYPE and MD5HashGenerator
 * does with UTF8_ENC_STRING.
 */
package com.sonyericsson.facebook.utils;

/**
 * Every field is public static final with a literal initializer, so each is a compile-time
 * constant that the Java compiler copies into the classes reading it; after changing a value,
 * recompile those classes too or they keep the old one.
 */
public class Constants {
    //Facebook API url
    public static final String FACEBOOK_REST_API_URL = "https://api.facebook.com/restserver.php";
    /**
     * Joins name=value pairs in a form-encoded parameter string, for example "method=x&v=1.0", the
     * same separator the format named by ADD_HEADER_URL_ENCODED uses.
     */
    public static final String PARAM_SEP = "&";
    //Facebook XML tags
    public static final String XML_ERR_TAG = "error_response";
    /**
     * Holds the same "error_code" text as XMLConstants.XML_ERR_CODE_TAG, just as XML_ERR_TAG
     * matches XMLConstants.XML_ERR_TAG; the copies are separate fields, so editing one leaves the
     * other unchanged.
     */
    public static final String XML_ERR_CODE_ATTR = "error_code";
    // Facebook parameter tags
    public static final String UTF8_ENC_STRING = "UTF-8";
    /**
     * The names from here to API_PASSWORD_PARAM_TAG are the literal keys of name=value request
     * pairs; API_SESSION_KEY_TAG has the same text as XMLConstants.XML_SESSION_KEY_TAG.
     */
    public static final String API_KEY_PARAM_TAG = "api_key";
    public static final String API_METHOD_TAG = "method";
    public static final String API_SIG_PARAM_TAG = "sig";
    public static final String API_V_PARAM_TAG = "v";
    public static final String API_BODY_COMMENT_PARAM_TAG = "body";
    public static final String API_CALL_ID_TAG = "call_id";
    public static final String API_UIDS_TAG = "uids";
    public static final String API_SESSION_KEY_TAG = "session_key";
    /**
     * "aid" and "pid" share their text with XMLConstants.XML_ALBUM_ID_TAG and XML_PID_TAG, which
     * UploadParser matches in upload responses; the plural "aids" and "pids" that follow are
     * different keys.
     */
    public static final String API_ALBUM_ID_PARAM_TAG = "aid";
    public static final String API_PHOTO_ID_PARAM_TAG = "pid";
    public static final String API_ALBUM_IDS_PARAM_TAG = "aids";
    public static final String API_ALBUM_PIDS_PARAM_TAG = "pids";
    public static final String API_ID_TAG = "id";
    public static final String API_CAPTION_PARAM_TAG = "caption";
    public static final String API_TITLE_PARAM_TAG = "title";
    public static final String API_FIELDS_TAG = "fields";
    public static final String API_EMAIL_PARAM_TAG = "email";
    public static final String API_PASSWORD_PARAM_TAG = "password";

    //Facebook API values
    public static final String API_KEY_VALUE = "YOUR_API_KEY";
    public static final String API_SECRET_VALUE = "YOUR_API_SECRET";
    /**
     * Kept as the string "1.0" rather than a number, so it can be concatenated into a parameter
     * string with no formatting.
     */
    public static final String API_V_VALUE = "1.0";

    //Facebook visibility tags
    public static final String API_VISIBLE_TAG = "visible";
    /**
     * Same text as XMLConstants.XML_NAME_TAG, XML_DESCRIPTION_TAG and XML_LOCATION_TAG, held in
     * separate fields.
     */
    public static final String API_NAME_TAG = "name";
    public static final String API_DESCRIPTION_TAG = "description";
    public static final String API_LOCATION_TAG = "location";

    //Facebook data validations
    public static final int ALBUM_TITLE_MAX_LENGTH = 65;
    /**
     * Album and content descriptions share the limit 4096 but have separate constants, so one can
     * change without the other; nothing in this class checks a length against them.
     */
    public static final int ALBUM_DESCR_MAX_LEN = 4096;
    public static final int CONTENT_DESCR_MAX_LEN = 4096;
    public static final int COMMENT_MAX_LEN = 1000;
    public static final int LOCATION_MAX_LEN = 100;
    /**
     * 104857600 is 100 × 1024 × 1024. This value and the "120" below are strings, so a numeric
     * comparison needs Long.parseLong or Integer.parseInt first.
     */
    public static final String VIDEO_MAX_SIZE_STRING = "104857600";
    public static final String VIDEO_MAX_LEN_STRING = "120";
    // Facebook visibilities
    public static final String PUBLIC_STRING = "public";
    /**
     * Visibility values are lower case, and "friends-of-friends" uses hyphens; String.equals is
     * case-sensitive, so "Public" would not match PUBLIC_STRING.
     */
    public static final String PRIVATE_STRING = "private";
    public static final String CONTACTS_STRING = "contacts";
    public static final String CUSTOM_STRING = "custom";
    public static final String EVERYONE_STRING = "everyone";
    public static final String FRIENDS_STRING = "friends";
    public static final String FRIENDS_OF_FRIENDS_STRING = "friends-of-friends";
    public static final String NETWORKS_STRING = "networks";

    // Web Album XML tags
    public static final String ITEM_STRING = "item";
    public static final String ENTRY_STRING = "entry";
    public static final String CREDENTIALS_STRING = "credentials";
    /**
     * Values with a colon, such as "user:login", are whole names including the part before the
     * colon, so a match must use the name exactly as written here.
     */
    public static final String USER_LOGIN_STRING = "user:login";
    public static final String USER_PASS_STRING = "user:password";
    public static final String TRANSFER_ID_STRING = "transfer:id";

    // Web Album parameters
    public static final String PROFILE_PICTURES_ALBUM_ID_STRING = "-3";
    /**
     * Web album parameter names use the same prefix:name form, for example "list:entry-count"; the
     * START and END constants hold "start-entry" and "end-entry" after the prefix.
     */
    public static final String WA_GET_FORCE_REFRESH_PARAM = "get:force-refresh";
    public static final String WA_LIST_FORCE_REFRESH_PARAM = "list:force-refresh";
    public static final String WA_LIST_ENTRY_COUNT_PARAM = "list:entry-count";
    public static final String WA_LIST_START_INDEX_PARAM = "list:start-entry";
    public static final String WA_LIST_END_INDEX_PARAM = "list:end-entry";

    // HTTP headers
    public static final String ADD_HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String ADD_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Value for the Content-Type header named on the line above; a body sent with it is name=value
     * pairs joined by PARAM_SEP, with its byte count in Content-Length.
     */
    public static final String ADD_HEADER_URL_ENCODED = "application/x-www-form-urlencoded";

    // Facebook service name
    public static final String FACEBOOK_SERVICE_NAME = "Facebook";

    /**
     * Extension constants include the leading dot, so "clip.mp4".endsWith(EXTENSION_MP4) is true;
     * endsWith is case-sensitive, so "CLIP.MP4" does not match.
     */
    public static final String EXTENSION_MP4 = ".mp4";
    public static final String MIME_MP4 = "video/mp4";
    public static final String EXTENSION_3GP = ".3gp";
    /**
     * Some extensions have no MIME constant of their own and sit before a shared one: 3GP and 3GPP
     * before MIME_3GPP, MOV and QT before MIME_QT, MPE and VOB before MIME_MPEG; the grouping is
     * by position only.
     */
    public static final String EXTENSION_3GPP = ".3gpp";
    public static final String MIME_3GPP = "video/3gpp";
    public static final String EXTENSION_3G2 = ".3g2";
    public static final String MIME_3G2 = "video/3gpp2";
    public static final String EXTENSION_WMV = ".wmv";
    public static final String MIME_WMV = "video/x-ms-wmv";
    public static final String EXTENSION_AVI = ".avi";
    public static final String MIME_AVI = "video/avi";
    public static final String EXTENSION_ASF = ".asf";
    public static final String MIME_ASF = "video/x-ms-asf";
    public static final String EXTENSION_FLV = ".flv";
    public static final String MIME_FLV = "video/x-flv";
    public static final String EXTENSION_M4V = ".m4v";
    public static final String MIME_M4V = "video/x-m4v";
    public static final String EXTENSION_MKV = ".mkv";
    public static final String MIME_MKV = "video/x-matroska";
    public static final String EXTENSION_NSV = ".nsv";
    public static final String MIME_NSV = "x-winamp";
    public static final String EXTENSION_MOV = ".mov";
    public static final String EXTENSION_QT = ".qt";
    public static final String MIME_QT = "video/quicktime";
    public static final String EXTENSION_MPE = ".mpe";
    public static final String EXTENSION_VOB = ".vob";
    public static final String MIME_MPEG = "video/mpeg";
    public static final String EXTENSION_TIF = ".tif";
    public static final String EXTENSION_TIFF = ".tiff";
    public static final String MIME_TIFF = "image/tiff";
    public static final String EXTENSION_JP2 = ".jp2";
    public static final String MIME_JP2 = "image/jp2";
    public static final String EXTENSION_IFF = ".iff";
    public static final String MIME_IFF = "image/iff";
    public static final String EXTENSION_WBMP = ".wbmp";
    public static final String MIME_WBMP = "image/vnd.wap.wbmp";
    public static final String EXTENSION_XBM = ".xbm";
    public static final String MIME_XBM = "image/x-xbitmap";
    /**
     * MIME_JPEG has no extension constant beside it, unlike the entries above.
     */
    public static final String MIME_JPEG = "image/jpeg";
    /**
     * Bare top-level types rather than full MIME strings; UploadParser compares its type with
     * these using equalsIgnoreCase, so "IMAGE" selects the photo fields too.
     */
    public static final String MIME_IMAGE_TYPE = "image";
    public static final String MIME_VIDEO_TYPE = "video";

    /**
     * A marker whose text is its own name, compared as a plain string.
     */
    public static final String NO_ALBUM_ID = "NO_ALBUM_ID";

    //Cache file names
    public static final String CACHE_FILE_COMMON_PATH =
                                       "file:///c:/system/webalbum/Facebook/cache/";
    public static final String CACHE_FILE_EXTENSION = ".cache";

//
//  Common "Profile Pictures" album translations
//
    public static final String PROFILE_PICTURES_STRING = "Profile Pictures";
    /**
     * From here on, each locale code constant is followed by the profile pictures album name for
     * that locale; codes use the language_COUNTRY form with an underscore, such as "pt_BR".
     */
    public static final String PT_BR_STRING = "pt_BR";
    /**
     * Differs from PROFILE_PICTURES_PT_PT and PROFILE_PICTURES_GL_ES only in the case of the last
     * word, so String.equals tells them apart but equalsIgnoreCase does not.
     */
    public static final String PROFILE_PICTURES_PT_BR = "Fotos do perfil";
    public static final String EN_US_STRING = "en_US";
    /**
     * Same text as PROFILE_PICTURES_STRING and PROFILE_PICTURES_EN_GB; likewise ES_LA equals
     * ES_ES, and DE_DE, NB_NO and SV_SE share one value, so an album name alone cannot be mapped
     * back to a single locale.
     */
    public static final String PROFILE_PICTURES_EN_US = "Profile Pictures";
    public static final String ES_LA_STRING = "es_LA";
    public static final String PROFILE_PICTURES_ES_LA = "Fotos de perfil";
    public static final String FR_FR_STRING = "fr_FR";
    public static final String PROFILE_PICTURES_FR_FR = "Photos du profil";
    public static final String DE_DE_STRING = "de_DE";
    public static final String PROFILE_PICTURES_DE_DE = "Profilbilder";
    public static final String JA_JP_STRING = "ja_JP";
    /**
     * Non-ASCII names are written as Unicode escapes, which the Java compiler turns into
     * characters before compiling, so this source file stays ASCII whatever encoding it is read
     * with.
     */
    public static final String PROFILE_PICTURES_JA_JP = "\u30d7\u30ed\u30d5\u30a3\u30fc\u30eb\u5199\u771f";
    public static final String AF_ZA_STRING = "af_ZA";
    public static final String PROFILE_PICTURES_AF_ZA = "Profielfoto\u2019s";
    public static final String AR_AR_STRING = "ar_AR";
    public static final String PROFILE_PICTURES_AR_AR = "\u0627\u0644\u0635\u0648\u0631 \u0627\u0644\u0634\u062e\u0635\u064a\u0629\u200f";
    public static final String BG_BG_STRING = "bg_BG";
    public static final String PROFILE_PICTURES_BG_BG = "\u0421\u043d\u0438\u043c\u043a\u0430 \u043d\u0430 \u043f\u0440\u043e\u0444\u0438\u043b\u0430";
    public static final String CA_ES_STRING = "ca_ES";
    public static final String PROFILE_PICTURES_CA_ES = "Imatges del perfil";
    public static final String CS_CZ_STRING = "cs_CZ";
    public static final String PROFILE_PICTURES_CS_CZ = "Profilov\u00e9 obr\u00e1zky";
    public static final String CY_GB_STRING = "cy_GB";
    public static final String PROFILE_PICTURES_CY_GB = "Lluniau Proffil";
    public static final String DA_DK_STRING = "da_DK";
    public static final String PROFILE_PICTURES_DA_DK = "Profilbilleder";
    public static final String EL_GR_STRING = "el_GR";
    public static final String PROFILE_PICTURES_EL_GR = "\u03a6\u03c9\u03c4\u03bf\u03b3\u03c1\u03b1\u03c6\u03af\u03b5\u03c2 \u03a0\u03c1\u03bf\u03c6\u03af\u03bb";
    public static final String EN_GB_STRING = "en_GB";
    public static final String PROFILE_PICTURES_EN_GB = "Profile Pictures";
    public static final String EN_PI_STRING = "en_PI";
    public static final String PROFILE_PICTURES_EN_PI = "Pirate Gallery";
    public static final String ES_ES_STRING = "es_ES";
    public static final String PROFILE_PICTURES_ES_ES = "Fotos de perfil";
    public static final String EU_ES_STRING = "eu_ES";
    public static final String PROFILE_PICTURES_EU_ES = "Profileko argazkiak";
    public static final String FI_FI_STRING = "fi_FI";
    public static final String PROFILE_PICTURES_FI_FI = "Profiilikuvat";
    public static final String FR_CA_STRING = "fr_CA";
    public static final String PROFILE_PICTURES_FR_CA = "Photos de profil";
    public static final String GL_ES_STRING = "gl_ES";
    public static final String PROFILE_PICTURES_GL_ES = "Fotos do Perfil";
    public static final String HE_IL_STRING = "he_IL";
    public static final String PROFILE_PICTURES_HE_IL = "\u05ea\u05de\u05d5\u05e0\u05d5\u05ea \u05e4\u05e8\u05d5\u05e4\u05d9\u05dc";
    public static final String HR_HR_STRING = "hr_HR";
    public static final String PROFILE_PICTURES_HR_HR = "Slike profila";
    public static final String HU_HU_STRING = "hu_HU";
    public static final String PROFILE_PICTURES_HU_HU = "Portr\u00e9k";
    public static final String ID_ID_STRING = "id_ID";
    public static final String PROFILE_PICTURES_ID_ID = "Foto Profil";
    public static final String IT_IT_STRING = "it_IT";
    public static final String PROFILE_PICTURES_IT_IT = "Immagini del profilo";
    public static final String KO_KR_STRING = "ko_KR";
    public static final String PROFILE_PICTURES_KO_KR = "\ud504\ub85c\ud544 \uc0ac\uc9c4";
    public static final String LT_LT_STRING = "lt_LT";
    public static final String PROFILE_PICTURES_LT_LT = "Portreto nuotraukos";
    public static final String MS_MY_STRING = "ms_MY";
    public static final String PROFILE_PICTURES_MS_MY = "Gambar Profil";
    public static final String NB_NO_STRING = "nb_NO";
    public static final String PROFILE_PICTURES_NB_NO = "Profilbilder";
    public static final String NL_NL_STRING = "nl_NL";
    public static final String PROFILE_PICTURES_NL_NL = "Profielfoto's";
    public static final String NN_NO_STRING = "nn_NO";
    public static final String PROFILE_PICTURES_NN_NO = "Profilbilete";
    public static final String PL_PL_STRING = "pl_PL";
    public static final String PROFILE_PICTURES_PL_PL = "album Zdj\u0119cia profilowe";
    public static final String PT_PT_STRING = "pt_PT";
    public static final String PROFILE_PICTURES_PT_PT = "Fotos do Perfil";
    public static final String RO_RO_STRING = "ro_RO";
    public static final String PROFILE_PICTURES_RO_RO = "Fotografii de profil";
    public static final String RU_RU_STRING = "ru_RU";
    public static final String PROFILE_PICTURES_RU_RU = "\u0424\u043e\u0442\u043e\u0433\u0440\u0430\u0444\u0438\u0438 \u043f\u0440\u043e\u0444\u0438\u043b\u044f";
    public static final String SK_SK_STRING = "sk_SK";
    public static final String PROFILE_PICTURES_SK_SK = "Fotky v profile";
    public static final String SL_SI_STRING = "sl_SI";
    public static final String PROFILE_PICTURES_SL_SI = "Prikazne slike";
    public static final String SR_RS_STRING = "sr_RS";
    public static final String PROFILE_PICTURES_SR_RS = "\u0421\u043b\u0438\u043a\u0435 \u043d\u0430 \u043f\u0440\u043e\u0444\u0438\u043b\u0443";
    public static final String SV_SE_STRING = "sv_SE";
    public static final String PROFILE_PICTURES_SV_SE = "Profilbilder";
    public static final String TH_TH_STRING = "th_TH";
    public static final String PROFILE_PICTURES_TH_TH = "\u0e23\u0e39\u0e1b\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e23\u0e39\u0e1b\u0e1b\u0e23\u0e30\u0e08\u0e33\u0e15\u0e31\u0e27 ";
    public static final String TL_PH_STRING = "tl_PH";
    public static final String PROFILE_PICTURES_TL_PH = "Mga Litrato sa Profile";
    public static final String TR_TR_STRING = "tr_TR";
    public static final String PROFILE_PICTURES_TR_TR = "Profil Resimleri";
    public static final String VI_VN_STRING = "vi_VN";
    public static final String PROFILE_PICTURES_VI_VN = "\u1ea2nh \u0110\u1ea1i Di\u1ec7n";
    public static final String ZH_CN_STRING = "zh_CN";
    public static final String PROFILE_PICTURES_ZH_CN = "\u4e2a\u4eba\u5934\u50cf ";
    public static final String ZH_HK_STRING = "zh_HK";
    public static final String PROFILE_PICTURES_ZH_HK = "\u500b\u4eba\u8cc7\u6599\u76f8\u7247 ";
    public static final String ZH_TW_STRING = "zh_TW";
    public static final String PROFILE_PICTURES_ZH_TW = "\u5927\u982d\u8cbc\u7167 ";
}
