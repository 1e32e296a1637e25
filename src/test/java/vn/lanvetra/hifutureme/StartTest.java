package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.UserVO;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @After
  public void tearDown() {
    TestData.reset();
  }

  @Test
  public void storedUserOpensMainScreenWithFourTabs() {
    UserInternalStorage.store(RuntimeEnvironment.getApplication(), TestData.user());

    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    assertEquals(4, main.getSupportActionBar().getTabCount());
    assertEquals("fid-1", Constant.userLocal.fid);
    assertEquals("Test User", Constant.userLocal.name);
  }
}
