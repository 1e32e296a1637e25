package vn.lanvetra.hifutureme.util;

import android.util.Log;

import vn.lanvetra.hifutureme.other.Constant;

/**
 * Log wrappers that drop output when Constant.DEVELOP_ENVIRONMENT is false. The flag is read on
 * every call, so changing it takes effect at once.
 */
public class Wlog {

    /**
     * ONLY CALL Log IF DEVELOP_ENVIRONMENT is TRUE
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        if (Constant.DEVELOP_ENVIRONMENT) {
            Log.d(tag, msg);
        }
    }

    /**
     * ONLY CALL Log IF DEVELOP_ENVIRONMENT is TRUE
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (Constant.DEVELOP_ENVIRONMENT) {
            Log.e(tag, msg);
        }
    }
}
