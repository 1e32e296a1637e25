/*
 * Holds app-wide state in public static fields. These are the future and received message lists,
 * the friend list and the last server date. The fragments read and replace these fields directly.
 */
package vn.lanvetra.hifutureme.database;

import java.util.ArrayList;
import java.util.List;

import vn.lanvetra.hifutureme.vo.MessageVO;
import vn.lanvetra.hifutureme.vo.UserVO;

public class MessageModel {
    public static List<MessageVO> lstFutureMessages = new ArrayList<>();
    public static List<MessageVO> lstReceiveMessages = new ArrayList<>();

    // Completely in memory
    public static List<UserVO> lstMyFriends = new ArrayList<>();
    // to save servertime
    public static long currentDate;
}
