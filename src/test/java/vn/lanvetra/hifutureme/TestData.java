package vn.lanvetra.hifutureme;

import java.util.ArrayList;

import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.UserVO;

/** Test fixtures and the reset of the app's static state, which outlives a test. */
public class TestData {

  /** A user as a Facebook sign-in and registration leave it. */
  public static UserVO user() {
    UserVO user = new UserVO("fid-1", "token-1", "me@example.com", "Test User", "05/20/1990", "male", 7, "en", null);
    user.uid = "1";
    return user;
  }

  public static void reset() {
    MessageModel.lstFutureMessages = new ArrayList<>();
    MessageModel.lstReceiveMessages = new ArrayList<>();
    MessageModel.lstMyFriends = new ArrayList<>();
    Constant.userLocal = null;
  }
}
