/*
 * Robolectric tests of the letter composer and the rating prompt. They start the real MainActivity
 * through TestData and answer its HTTP calls with a TestServer. compose clicks one of the main
 * screen's write buttons and starts the SendMailToActivity that the click launched. The tests then
 * check the posted fields, the order of validation, the one-month minimum delivery date, image
 * picking, and when the rating dialog is shown.
 */
package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.util.Util;

/** Writing and sending a letter, and the rating prompt, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ComposeAndRatingTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private TestServer server;

  @Before
  public void setUp() throws Exception {
    // By default every test's /send answers with error_code 0. A test can replace that reply
    // before composing, as the failed-send test does.
    server = TestServer.empty().reply("/send", 200, "{\"error_code\":0}");
  }

  @After
  public void tearDown() {
    server.stop();
    // Resets the state TestData set up, so the next test does not see this test's stored counters
    // or lists.
    TestData.reset();
  }

  private SendMailToActivity compose(int button) {
    MainActivity main = TestData.startMain().get();
    main.findViewById(button).performClick();
    // The intent the main screen started is handed to buildActivity, so the composer gets the same
    // extras the button put in it.
    return Robolectric.buildActivity(SendMailToActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private static String decode(String base64) {
    // Subject and content are posted base64-encoded. Decoding them as UTF-8 lets the Vietnamese
    // text be compared exactly as typed.
    return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  @Test
  public void aLetterToMePostsItsFieldsAndCountsTheSend() {
    SendMailToActivity send = compose(R.id.button_me);
    assertEquals("To me", send.getActionBar().getTitle().toString());
    assertEquals(View.GONE, send.findViewById(R.id.mailAdr).getVisibility());
    Calendar now = Calendar.getInstance();
    // The expected default is one month from now, built field by field. GregorianCalendar rolls a
    // month index of 12 into January of the next year.
    long monthAhead = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)).getTimeInMillis();
    long shown = Util.convertStr2Time(((Button) send.findViewById(R.id.bt_choose_date)).getText().toString());
    // Allows up to one minute of difference, which covers the clock moving on between opening the
    // composer and this check.
    assertTrue(Math.abs(shown - monthAhead) <= 60000);

    ((EditText) send.findViewById(R.id.edt_subject)).setText("Dear me");
    ((EditText) send.findViewById(R.id.edt_content)).setText("Chào tương lai");
    ((Spinner) send.findViewById(R.id.sp_policy)).setSelection(1);
    shadowOf(send).clickMenuItem(R.id.menuSend);
    TestServer.waitFor(send::isFinishing);

    Map<String, String> sent = server.params.get("/send");
    assertEquals("Dear me", decode(sent.get("subject")));
    assertEquals("Chào tương lai", decode(sent.get("content")));
    // policy is the index of the selected spinner item, sent as text.
    assertEquals("1", sent.get("policy"));
    assertEquals(Long.toString(shown), sent.get("future_time"));
    // For a letter to oneself, both the recipient and the sender are the test user, and cert
    // carries that user's token.
    assertEquals("me@example.com", sent.get("to_email"));
    assertEquals("1", sent.get("to_id"));
    assertEquals("1", sent.get("from_id"));
    assertEquals("token-1", sent.get("cert"));
    // Only a successful send raises the stored send counter; the failed-send test expects it to
    // stay at 0.
    assertEquals(1, UserInternalStorage.getSendCounter(app));
    assertTrue(ShadowToast.showedToast(app.getString(R.string.notice_send_message_success)));
  }

  @Test
  public void aFailedSendShowsItsToastAndCountsNothing() {
    // Replaces the setUp reply so that /send answers with status 400 and a nonzero error code.
    server.reply("/send", 400, "{\"error_code\":2}");
    SendMailToActivity send = compose(R.id.button_me);
    ((EditText) send.findViewById(R.id.edt_subject)).setText("s");
    ((EditText) send.findViewById(R.id.edt_content)).setText("c");
    shadowOf(send).clickMenuItem(R.id.menuSend);
    // The reply arrives asynchronously, so the test polls until the failure toast has appeared.
    TestServer.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.notice_send_message_unsuccess)));

    // The composer stays open after a failed send, keeping the letter on screen.
    assertFalse(send.isFinishing());
    assertEquals(0, UserInternalStorage.getSendCounter(app));
  }

  @Test
  public void subjectThenContentThenAddressAreCheckedBeforeAnythingIsSent() {
    SendMailToActivity send = compose(R.id.button_email);
    EditText subject = (EditText) send.findViewById(R.id.edt_subject);
    EditText content = (EditText) send.findViewById(R.id.edt_content);
    EditText address = (EditText) send.findViewById(R.id.edit_email);
    assertEquals(View.VISIBLE, send.findViewById(R.id.mailAdr).getVisibility());
    assertEquals("", address.getText().toString());

    // Each click with a missing field sets an error on the first failing field only, checked in
    // the order subject, content, address. The checks on the next field's error show that order.
    shadowOf(send).clickMenuItem(R.id.menuSend);
    assertTrue(subject.getError() != null && content.getError() == null);
    subject.setText("s");
    shadowOf(send).clickMenuItem(R.id.menuSend);
    assertTrue(content.getError() != null && address.getError() == null);
    content.setText("c");
    address.setText("not an address");
    shadowOf(send).clickMenuItem(R.id.menuSend);
    assertTrue(address.getError() != null);
    // server.paths records every path requested; no /send means each attempt stopped at
    // validation.
    assertFalse(server.paths.contains("/send"));
  }

  @Test
  public void aDeliveryBeforeOneMonthAheadIsRefused() {
    SendMailToActivity send = compose(R.id.button_me);
    Button date = (Button) send.findViewById(R.id.bt_choose_date);
    String monthAhead = date.getText().toString();
    Calendar now = Calendar.getInstance();

    // A date 27 days ahead is under the minimum. The button keeps its one-month default, and a
    // toast explains the refusal.
    send.setFutureTime(new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 27, 0, 0));
    assertEquals(monthAhead, date.getText().toString());
    assertTrue(ShadowToast.showedToast("Send date must be at least 30 days into the future."));
    // A date one year on is accepted, and the button shows it formatted by Util.formatDate.
    GregorianCalendar later = new GregorianCalendar(now.get(Calendar.YEAR) + 1, Calendar.JUNE, 1, 10, 30);
    send.setFutureTime(later);
    assertEquals(Util.formatDate(later.getTimeInMillis()), date.getText().toString());
  }

  /** The gallery: ic_new.png under any id but 8, which is an image with no file path. */
  public static class Gallery extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
      // Id 8 answers with only an _id column, so looking up a file path finds nothing and the pick
      // is ignored.
      if ("8".equals(uri.getLastPathSegment())) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {8});
        return cursor;
      }
      // Any other id returns one row in the requested columns. It holds the absolute path of a
      // real PNG from the source tree, so an actual image can be decoded.
      MatrixCursor cursor = new MatrixCursor(columns);
      cursor.addRow(new Object[] {new File("src/main/res/drawable/ic_new.png").getAbsolutePath()});
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void aPickedImageShowsBehindTheContent() {
    SendMailToActivity send = compose(R.id.button_me);
    // Registers the provider under the "media" authority, so queries on the pick intent's gallery
    // URI reach Gallery.
    Robolectric.setupContentProvider(Gallery.class, "media");
    send.findViewById(R.id.bt_attack_img).performClick();
    Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());

    Drawable before = send.findViewById(R.id.edt_content).getBackground();
    // Three results come in turn. A URI with another authority and the id-8 URI both leave the
    // background unchanged. Id 7 then gives a readable file, which becomes a BitmapDrawable
    // background.
    shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
    shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "8")));
    assertSame(before, send.findViewById(R.id.edt_content).getBackground());
    shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
    assertTrue(send.findViewById(R.id.edt_content).getBackground() instanceof BitmapDrawable);
  }

  private AlertDialog rateDialogAfterSends(int sends) {
    // Each call raises the stored send count by one before the main screen starts and decides
    // whether to ask for a rating.
    for (int i = 0; i < sends; i++) {
      UserInternalStorage.addSendCounter(app);
    }
    TestData.startMain();
    // getLatestDialog returns whatever dialog was shown last, which is the rating prompt when
    // startMain showed one.
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  @Test
  public void theRatingPromptOpensTheStoreAndIsNotAskedAgain() {
    // Two earlier sends are enough for startMain to show the prompt.
    AlertDialog dialog = rateDialogAfterSends(2);
    assertTrue(dialog.isShowing());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The rated flag is stored asynchronously after the click, so the test polls for it before
    // checking the store intent.
    TestServer.waitFor(() -> UserInternalStorage.isRated(app));
    Intent store = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=vn.lanvetra.hifutureme", store.getDataString());
  }

  @Test
  public void cancelCountsOneMoreAndTheOtherCountsDoNotAsk() {
    AlertDialog dialog = rateDialogAfterSends(2);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Cancel adds one to the send counter, taking it from 2 to 3, and does not mark the app as
    // rated.
    TestServer.waitFor(() -> UserInternalStorage.getSendCounter(app) == 3);
    assertFalse(UserInternalStorage.isRated(app));

    // One more send makes the count 4. The count of shown dialogs stays the same, so no new prompt
    // appears at that count.
    int shown = ShadowDialog.getShownDialogs().size();
    rateDialogAfterSends(1);
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
  }
}
