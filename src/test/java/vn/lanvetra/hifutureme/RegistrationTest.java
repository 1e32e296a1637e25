package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.vo.UserVO;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
  private TestServer server;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    server = TestServer.empty();
    // As a Facebook sign-in leaves the user: no uid yet.
    UserVO user = TestData.user();
    user.uid = null;
    UserInternalStorage.store(app, user);
  }

  @After
  public void tearDown() {
    server.stop();
    TestData.reset();
  }

  private void start() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    Intent next = shadowOf(login).getNextStartedActivity();
    Robolectric.buildActivity(MainActivity.class, next).setup();
  }

  @Test
  public void registersTheUserAndStoresTheUidFromTheReply() {
    server.reply("/store_user", 200, "{\"error_code\":0,\"data\":\"42\"}");
    start();
    TestServer.waitFor(() -> "42".equals(UserInternalStorage.read(app).uid));

    Map<String, String> sent = server.params.get("/store_user");
    assertEquals("fid-1", sent.get("fid"));
    assertEquals("token-1", sent.get("accesstoken"));
    assertEquals("me@example.com", sent.get("email"));
    assertEquals("Test User", sent.get("name"));
    assertFalse(sent.get("gcm_id").isEmpty());
    assertEquals(sent.get("gcm_id"), UserInternalStorage.read(app).regId);
  }

  @Test
  public void httpErrorShowsAToastAndStoresNothing() {
    server.reply("/store_user", 500, "{\"error_code\":1}");
    start();
    TestServer.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.warning_connect_internet)));

    assertNull(UserInternalStorage.read(app).uid);
  }
}
