/*
 * Keeps the signed-in user's profile, a send counter and a rated flag in two private
 * SharedPreferences files, keyed by Constant.KEY_DATA_PROFILE and Constant.KEY_SEND_COUNTER. store
 * and read mirror each other key by key, so a key renamed in one must be renamed in the other. The
 * counter and the rated flag share the second file. deleteAllPref empties both files, and the
 * logout flow relies on that.
 */
package vn.lanvetra.hifutureme.database;

import android.content.Context;
import android.content.SharedPreferences;

import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.UserVO;

/**
 * Handle user preferences
 */
public class UserInternalStorage {


    /**
     * Store a user into local device using shared preferences
     */
    public static boolean store(Context ctx, UserVO user) {
        SharedPreferences setting;
        SharedPreferences.Editor editor;
        setting = ctx.getSharedPreferences(Constant.KEY_DATA_PROFILE, Context.MODE_PRIVATE);
        editor = setting.edit();

        // These keys must match those used in read; note that the regId field is stored under
        // "regID".
        editor.putString("fid", user.fid);
        editor.putString("uid", user.uid);
        editor.putString("access_token", user.access_token);
        editor.putString("email", user.email);
        editor.putString("name", user.name);
        editor.putString("gender", user.gender);
        editor.putString("birthday", user.birthday);
        editor.putInt("timezone", user.timezone);
        editor.putString("locale", user.locale);
        editor.putString("regID", user.regId);
        // commit writes synchronously before returning; its result is not checked, and true is
        // returned in every case.
        editor.commit();

        return true;

    }

    /**
     * Read user data from shared preference
     */
    public static UserVO read(Context ctx) {
        SharedPreferences user = ctx.getSharedPreferences(Constant.KEY_DATA_PROFILE, Context.MODE_PRIVATE);
        // Check if any user is stored
        if (user.getString("fid", null) == null) {
            return new UserVO();
        } else {
            UserVO userVO = new UserVO();
            userVO.fid = user.getString("fid", null);
            userVO.access_token = user.getString("access_token", null);
            userVO.uid = user.getString("uid", null);
            userVO.email = user.getString("email", null);
            userVO.name = user.getString("name", null);
            userVO.gender = user.getString("gender", null);
            userVO.birthday = user.getString("birthday", null);
            // A missing timezone reads as 0.
            userVO.timezone = user.getInt("timezone", 0);
            userVO.locale = user.getString("locale", null);
            userVO.regId = user.getString("regID", null);
            return userVO;
        }
    }

    /**
     * @return counter of send mails
     */
    public static int addSendCounter(Context ctx) {
        SharedPreferences.Editor editor;
        SharedPreferences sendCounter = ctx.getSharedPreferences(Constant.KEY_SEND_COUNTER, Context.MODE_PRIVATE);
        editor = sendCounter.edit();

        // Read, increment, write: on an empty file the first call stores and returns 1, the next
        // returns 2.
        int counter = sendCounter.getInt("counter", 0);
        counter++;
        editor.putInt("counter", counter);
        editor.commit();

        return counter;
    }

    /**
     * Returns 0 until addSendCounter has been called at least once.
     */
    public static int getSendCounter(Context ctx) {
        SharedPreferences sendCounter = ctx.getSharedPreferences(Constant.KEY_SEND_COUNTER, Context.MODE_PRIVATE);
        return sendCounter.getInt("counter", 0);
    }

    /** Read is User rate app or not */
    public static boolean isRated(Context ctx) {
        SharedPreferences sendCounter = ctx.getSharedPreferences(Constant.KEY_SEND_COUNTER, Context.MODE_PRIVATE);
        // Stays false until rate is called, and again after deleteAllPref.
        return sendCounter.getBoolean("rated", false);
    }

    /** User rates app then save this to preferences */
    public static void rate(Context ctx) {
        SharedPreferences sendCounter;
        SharedPreferences.Editor editor;
        sendCounter = ctx.getSharedPreferences(Constant.KEY_SEND_COUNTER, Context.MODE_PRIVATE);
        editor = sendCounter.edit();
        editor.putBoolean("rated", true);
        editor.commit();
    }

    public static void deleteAllPref (Context ctx) {
        SharedPreferences.Editor editor;
        SharedPreferences sendCounter = ctx.getSharedPreferences(Constant.KEY_SEND_COUNTER, Context.MODE_PRIVATE);
        editor = sendCounter.edit();
        // Clearing the counter file drops both "counter" and "rated"; the profile file is cleared
        // next, so read then returns an empty UserVO.
        editor.clear().commit();

        SharedPreferences setting = ctx.getSharedPreferences(Constant.KEY_DATA_PROFILE, Context.MODE_PRIVATE);
        setting.edit().clear().commit();
    }

}
