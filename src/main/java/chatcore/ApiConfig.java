package chatcore;

import android.media.AudioManager;

/**
 * Chat settings of the signed-in user, loaded from the userlogin row by ChatDao.loadLoginUser and
 * ChatDao.loadUserSettings and changed by the settings screens. silentOn and vibrateOn stay -1
 * until the settings are loaded.
 */
public class ApiConfig {
    /** userlogin.jy: 1 mutes message sounds and notifications. */
    public static int silentOn = -1;
    /** userlogin.zd: 1 vibrates on a new message. */
    public static int vibrateOn = -1;
    /** userlogin.ls: the chosen message sound. */
    public static int soundType;
    /** userlogin.chat_bg: "" or "0".."3" for a built-in background, else an image path. */
    public static String chatBackground = "";
    /** userlogin.speakerphone: the audio stream voice messages play on. */
    public static int streamType = AudioManager.STREAM_MUSIC;
    /** userlogin.chat_text_size. */
    public static int chatTextSize = 2;
    /** userlogin.check_in. */
    public static int checkIn;
    public static int mode;
    public static int themeVersion;
    public static String defaultTranslateName = "English";
    public static String translateCode = "en";
    public static String translateName = defaultTranslateName;
}
