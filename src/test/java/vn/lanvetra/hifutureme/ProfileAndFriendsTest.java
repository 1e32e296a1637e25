package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vn.lanvetra.hifutureme.adapter.ProfileInfoAdapter;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.UserFields;

/** The friends and profile tabs, log out and edit profile, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProfileAndFriendsTest {
  private TestServer server;

  @Before
  public void setUp() throws Exception {
    server = TestServer.empty();
  }

  @After
  public void tearDown() {
    server.stop();
    TestData.reset();
  }

  private static String profileValue(MainActivity main, int row) {
    ListView info = (ListView) main.findViewById(R.id.list_user_info);
    return ((UserFields) info.getAdapter().getItem(row)).val;
  }

  @Test
  public void friendsFillTheListAndATapWritesToThatFriend() {
    server.reply("/get_friend", 200, "{\"error_code\":0,\"data\":[{\"friendId\":\"2\",\"friendFid\":\"fid-2\","
        + "\"friend_name\":\"Anna Maria Lee\",\"friend_email\":\"anna@example.com\"}]}");
    MainActivity main = TestData.startMain().get();
    main.getSupportActionBar().setSelectedNavigationItem(2);
    ListView friends = (ListView) main.findViewById(R.id.rif_list_of_friend);
    TestServer.waitFor(() -> friends.getAdapter().getCount() == 1);

    TextView name = (TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.rif_name);
    assertEquals("Anna Maria Lee", name.getText().toString());
    friends.performItemClick(null, 0, 0);
    Intent compose = shadowOf(main).getNextStartedActivity();
    SendMailToActivity send = Robolectric.buildActivity(SendMailToActivity.class, compose).setup().get();
    assertEquals("To Maria Lee", send.getActionBar().getTitle().toString());
    assertEquals("anna@example.com", ((EditText) send.findViewById(R.id.edit_email)).getText().toString());

    // Facebook is out of reach here, so AppInviteDialog can't show and Invite does nothing.
    main.findViewById(R.id.rif_btn_invite_friend).performClick();
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void noFriendsShowsAToast() {
    MainActivity main = TestData.startMain().get();
    main.getSupportActionBar().setSelectedNavigationItem(2);
    TestServer.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.no_friends)));
  }

  @Test
  public void profileShowsTheUserAndLogOutReturnsToSignIn() {
    MainActivity main = TestData.startMain().get();
    main.getSupportActionBar().setSelectedNavigationItem(3);
    TestServer.waitFor(() -> main.findViewById(R.id.list_user_info) != null);

    assertEquals("Test User", profileValue(main, 0));
    assertEquals("5/20/90", profileValue(main, 1));
    assertEquals("me@example.com", profileValue(main, 2));
    assertEquals("English", profileValue(main, 3));

    main.findViewById(R.id.btnLogOut).performClick();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestServer.waitFor(() -> UserInternalStorage.read(main).fid == null);
    Intent login = shadowOf(main).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    assertTrue(signIn.findViewById(R.id.login_button).isShown());
  }

  @Test
  public void aProfileAdapterGivenItsRowsLaterShowsThem() {
    ProfileInfoAdapter adapter = new ProfileInfoAdapter(RuntimeEnvironment.getApplication(), R.layout.layout_userprofile);
    adapter.setData(List.of(new UserFields("Name:", "Test User")));
    View row = adapter.getView(0, null, null);
    assertEquals("Test User", ((EditText) row.findViewById(R.id.data)).getText().toString());
  }

  @Test
  public void editedProfileIsStoredAndShownAfterRestart() {
    ActivityController<MainActivity> controller = TestData.startMain();
    MainActivity main = controller.get();
    main.getSupportActionBar().setSelectedNavigationItem(3);
    TestServer.waitFor(() -> main.findViewById(R.id.btnEditProfile) != null);
    main.findViewById(R.id.btnEditProfile).performClick();

    EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    EditText name = (EditText) edit.findViewById(R.id.edt_name);
    assertEquals("Test User", name.getText().toString());
    name.setText("New Name");
    ((EditText) edit.findViewById(R.id.edt_birthday)).setText("12/31/1999");
    shadowOf(edit).clickMenuItem(R.id.menuSave);
    assertTrue(edit.isFinishing());
    assertEquals("New Name", UserInternalStorage.read(RuntimeEnvironment.getApplication()).name);

    controller.pause().stop().restart().start().resume();
    main.getSupportActionBar().setSelectedNavigationItem(3);
    TestServer.waitFor(() -> "New Name".equals(profileValue(main, 0)));
    assertEquals("12/31/99", profileValue(main, 1));
    assertEquals("New Name", Constant.userLocal.name);
  }
}
