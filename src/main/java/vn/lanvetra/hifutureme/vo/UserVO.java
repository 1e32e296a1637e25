/*
 * User profile data, Serializable so it can be written and read back as a whole object.
 */
package vn.lanvetra.hifutureme.vo;

import java.io.Serializable;

public class UserVO implements Serializable{

    //Informations: UID
    //Base information: FID, ACCESS_TOKEN, EMAiL, NAME, BIRTHDAY, GENDER, TIMEZONE, LOCALE
    public String uid;
    public String fid;
    public String access_token;
    public String email;
    public String name = "";
    public String birthday;
    public String gender;
    public int timezone;
    /**
     * Util turns this into a Locale for every date format, so it must be set for the user stored
     * in Constant.userLocal.
     */
    public String locale;
    public String regId;

    /**
     * Leaves access_token, locale and the other fields null.
     */
    public UserVO(String uid, String fid, String name, String email) {
        this.uid = uid;
        this.fid = fid;
        this.name = name;
        this.email = email;
    }

    public UserVO() {

    }

    /**
     * Sets every field except uid, which stays null.
     */
    public UserVO(String fid, String access_token, String email, String name, String birthday, String gender, int timezone, String locale, String regId) {
        this.fid = fid;
        this.email = email;
        this.access_token = access_token;
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
        this.timezone = timezone;
        this.locale = locale;
        this.regId = regId;
    }

}
