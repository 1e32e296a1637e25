/*
 * Lets the user edit the shared profile in Constant.userLocal. onCreate copies its name, birthday
 * and e-mail into three text fields. The save menu item writes the fields back into that same
 * object, stores it through UserInternalStorage and closes the screen. The up button closes
 * without touching the object, so edits last only when saved. Each onResume reports a screen view
 * to the application's shared analytics tracker, which onCreate must already have fetched.
 */
package vn.lanvetra.hifutureme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;

/**
 * Edits the name, birthday (MM/dd/yyyy, as the profile tab parses it) and e-mail of
 * Constant.userLocal. Save stores them; up closes without saving.
 */
public class EditProfileActivity extends Activity {
  private EditText edt_name;
  private EditText edt_birthday;
  private EditText edt_email;
  private Tracker mTracker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);
    edt_name = (EditText) findViewById(R.id.edt_name);
    edt_birthday = (EditText) findViewById(R.id.edt_birthday);
    edt_email = (EditText) findViewById(R.id.edt_email);
    // Constant.userLocal must be set before this screen opens, as LoginActivity does before it
    // opens MainActivity.
    edt_name.setText(Constant.userLocal.name);
    edt_birthday.setText(Constant.userLocal.birthday);
    edt_email.setText(Constant.userLocal.email);
    setupUpButton();
    mTracker = ((MyApplication) getApplication()).getDefaultTracker();
  }

  @SuppressLint("NewApi")
  public void setupUpButton() {
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void saveProfile() {
    // The values go into the shared object itself, so other screens that read Constant.userLocal
    // see the edits without reloading it.
    Constant.userLocal.name = edt_name.getText().toString();
    Constant.userLocal.birthday = edt_birthday.getText().toString();
    Constant.userLocal.email = edt_email.getText().toString();
    UserInternalStorage.store(getApplicationContext(), Constant.userLocal);
    // finish runs only after the store call, so the caller's screen returns with the profile
    // already written.
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.edit_profile, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // This is the up arrow that setupUpButton enables; it finishes without calling saveProfile,
      // so the edits are dropped.
      case android.R.id.home:
        finish();
        break;
      case R.id.menuSave:
        saveProfile();
        break;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Setting the screen name before send tags this hit with this screen, and later hits from the
    // same shared tracker too.
    mTracker.setScreenName("vn.lanvetra.hifutureme.EditProfileActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    Log.d("Screen", "vn.lanvetra.hifutureme.EditProfileActivity");
  }
}
