/*
 * Decides at launch whether a sign-in is needed, and if it is, builds the user from Facebook.
 * onCreate first reads the stored user; if that user has a Facebook id, it becomes
 * Constant.userLocal and MainActivity opens at once. Otherwise the Facebook SDK and a callback
 * manager are set up. onActivityResult hands login results to the callback manager, and a
 * successful login leads to requestUser. The Graph "me" callback there builds Constant.userLocal
 * and opens MainActivity.
 */
package vn.lanvetra.hifutureme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

import org.json.JSONObject;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.UserVO;

/**
 * The launcher. A stored user goes straight to MainActivity; otherwise Facebook's login button
 * signs the user in, and the Graph API "me" request fills Constant.userLocal.
 */
public class LoginActivity extends Activity {
  private CallbackManager callbackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // read() gives an empty user, with a null fid, when nobody is stored.
    UserVO user = UserInternalStorage.read(this);
    // A non-null fid is the only test for a stored login. The early return skips SDK setup and the
    // layout, because this activity finishes straight away.
    if (user.fid != null) {
      Constant.userLocal = user;
      openMain();
      return;
    }

    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();
    setContentView(R.layout.activity_login);
    LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
    // The email and birthday permissions let the later "me" request return those fields. A field
    // the user did not grant comes back absent.
    loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        requestUser(loginResult.getAccessToken());
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException error) {
        Toast.makeText(getBaseContext(), R.string.warning_can_not_login, Toast.LENGTH_SHORT).show();
      }
    });

    Tracker tracker = ((MyApplication) getApplication()).getDefaultTracker();
    tracker.setScreenName("vn.lanvetra.hifutureme.LoginActivity");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
    Log.d("Screen", "vn.lanvetra.hifutureme.LoginActivity");
  }

  /**
   * Asks the Graph API for the user's profile. uid and regId stay empty: MainActivity registers the
   * user and stores the uid that the server gives.
   */
  private void requestUser(final AccessToken token) {
    GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        // object is null when the Graph request fails; no user is built, and the screen stays open
        // for another login.
        if (object == null) {
          Toast.makeText(getBaseContext(), R.string.warning_can_not_login, Toast.LENGTH_SHORT).show();
          return;
        }
        // optString gives an empty string and optInt gives 0 for any field missing from the
        // response, such as an e-mail that was not granted.
        Constant.userLocal = new UserVO(object.optString("id"), token.getToken(), object.optString("email"),
            object.optString("name"), object.optString("birthday"), object.optString("gender"),
            object.optInt("timezone"), object.optString("locale"), null);
        openMain();
      }
    });
    Bundle parameters = new Bundle();
    // The fields list decides which keys the "me" response carries; onCompleted reads exactly
    // these keys.
    parameters.putString("fields", "id,name,email,gender,birthday,locale,timezone");
    request.setParameters(parameters);
    request.executeAsync();
  }

  private void openMain() {
    // finish takes the login screen off the back stack, so pressing back in MainActivity does not
    // return here.
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The Facebook login result arrives here. Without this forwarding, the LoginButton callback
    // would never run.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }
}
