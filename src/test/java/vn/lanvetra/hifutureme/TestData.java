package vn.lanvetra.hifutureme;

import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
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

  /** The start: a stored user, LoginActivity, then the MainActivity that it opens. */
  public static ActivityController<MainActivity> startMain() {
    UserInternalStorage.store(RuntimeEnvironment.getApplication(), user());
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
  }

  /** A letter as the server sends it, subject and content in Base64. */
  public static String letter(long to, String subject, String content, String receiverName) {
    return "{\"to_timestamp\":" + to + ",\"from_timestamp\":" + (System.currentTimeMillis() - 1000)
        + ",\"subject\":\"" + b64(subject) + "\",\"content\":\"" + b64(content)
        + "\",\"fid_sender\":\"fid-1\",\"fid_receiver\":\"fid-2\",\"sender_name\":\"Test User\",\"receiver_name\":\"" + receiverName + "\"}";
  }

  public static String list(String... letters) {
    return "{\"error_code\":0,\"current_date\":" + System.currentTimeMillis() + ",\"data\":[" + String.join(",", letters) + "]}";
  }

  public static String b64(String text) {
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  public static void reset() {
    MessageModel.lstFutureMessages = new ArrayList<>();
    MessageModel.lstReceiveMessages = new ArrayList<>();
    MessageModel.lstMyFriends = new ArrayList<>();
    Constant.userLocal = null;
  }
}
