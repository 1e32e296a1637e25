package vn.lanvetra.hifutureme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.vo.UserVO;

/**
 * The start, with Robolectric as the app's host: a user stored as a Facebook sign-in and an earlier
 * registration leave it, then LoginActivity, then MainActivity, against the server at
 * -Dfuturebook.url. Prints the texts that the main screen shows and saves target/start.png.
 * Run it with ./start, which starts the stand-in server first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

  @Test
  public void start() throws Exception {
    FutureBookClient.BASE_URL = System.getProperty("futurebook.url", FutureBookClient.BASE_URL);
    UserVO user = new UserVO("fid-demo", "token-demo", "me@example.com", "Demo User", "05/20/1990", "female", 7, "en", null);
    user.uid = System.getProperty("futurebook.uid", "1");
    UserInternalStorage.store(RuntimeEnvironment.getApplication(), user);

    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    Intent next = shadowOf(login).getNextStartedActivity();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    for (int i = 0; i < 40; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }

    View screen = main.getWindow().getDecorView();
    System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
    print(screen);
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("=== screenshot: target/start.png");
  }

  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
