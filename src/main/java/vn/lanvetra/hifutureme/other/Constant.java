/*
 * Holds app-wide static values: a debug-logging switch read by Wlog, the signed-in user whose
 * locale Util's date helpers read, storage keys and share links.
 */
package vn.lanvetra.hifutureme.other;

import vn.lanvetra.hifutureme.vo.UserVO;

public class Constant {
    public static boolean DEVELOP_ENVIRONMENT = true;
    public static UserVO userLocal;
    public static int screensize;

    //Constant key
    public static String KEY_DATA_PROFILE = "profile_data";
    public static String KEY_SEND_COUNTER = "send_counter";

    //share link
    public static String FB_APP_LINK = "https://fb.me/YOUR_APP_LINK_ID";
    public static String FB_PREVIEW_IMAGE_URL = "https://lh5.ggpht.com/x96XNyPQP06R_S08eUHwiBwtuVzQ_Y1_pEu_eEkOe0H2VtZPQcPJBoRwVtD54t2BCBht=w300";

}
