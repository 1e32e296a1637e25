/*
 * Robolectric tests of MainActivity as the user sees it, with a TestServer answering its HTTP
 * paths. The tests cover tab and pager sync, back navigation, reloading after a restart, and
 * future letters merged with reminder cards. They also cover the no-internet retry, late replies
 * after destroy, the write buttons, and received letters. Each test starts with an empty server.
 * tearDown stops it and resets shared state; otherwise the static MessageModel lists would carry
 * letters into the next test.
 */
package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.vo.MessageVO;
import vn.lanvetra.hifutureme.vo.UserVO;

/** The main screen and its future and received tabs, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MainScreenTest {
  /**
   * A reply body with error_code 1. The tests pair it with status 500 for failures and with status
   * 200 where no data is wanted.
   */
  private static final String NONE = "{\"error_code\":1}";
  private TestServer server;
  private final int year = Calendar.getInstance().get(Calendar.YEAR);

  @Before
  public void setUp() throws Exception {
    server = TestServer.empty();
  }

  @After
  public void tearDown() {
    server.stop();
    TestData.reset();
  }

  private static long at(int year, int month, int day) {
    return new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
  }

  private static List<String> subjects(List<MessageVO> list) {
    List<String> subjects = new ArrayList<>();
    for (MessageVO m : list) {
      subjects.add(m.subject);
    }
    return subjects;
  }

  private static View card(MainActivity main, String title) {
    RecyclerView list = (RecyclerView) main.findViewById(R.id.cl_message_future);
    for (int i = 0; i < list.getChildCount(); i++) {
      View card = list.getChildAt(i);
      // A card matches on either its letter title or its reminder text, so the one helper finds
      // both letters and reminder cards.
      if (title.equals(((TextView) card.findViewById(R.id.cum_title)).getText().toString())
          || title.equals(((TextView) card.findViewById(R.id.noti_message)).getText().toString())) {
        return card;
      }
    }
    throw new AssertionError("no card " + title);
  }

  @Test
  public void tabsAndPagerStayInStepAndBackGoesToTabZeroThenExits() {
    MainActivity main = TestData.startMain().get();
    ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

    // Choosing a tab moves the pager, and moving the pager selects the tab.
    main.getSupportActionBar().setSelectedNavigationItem(2);
    assertEquals(2, pager.getCurrentItem());
    pager.setCurrentItem(3);
    assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());

    // Back from tab 3 returns to tab 0 and leaves the activity open.
    main.onBackPressed();
    assertEquals(0, main.getSupportActionBar().getSelectedNavigationIndex());
    assertEquals(0, pager.getCurrentItem());
    // At tab 0, the first back press still does not exit; only the next one closes the activity.
    main.onBackPressed();
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  @Test
  public void restartEmptiesTheListsGoesToTabZeroAndReloads() {
    ActivityController<MainActivity> controller = TestData.startMain();
    TestServer.waitFor(() -> MessageModel.lstFutureMessages.size() > 0);
    controller.get().getSupportActionBar().setSelectedNavigationItem(1);

    // The new reply is set before the restart, so the reload after the restart fetches the Fresh
    // letter.
    server.reply("/future_messages", 200, TestData.list(TestData.letter(at(year + 2, Calendar.MARCH, 3), "Fresh", "text", "Friend")));
    // Going through restart must select tab 0 and load the future list again.
    controller.pause().stop().restart().start().resume();
    assertEquals(0, controller.get().getSupportActionBar().getSelectedNavigationIndex());
    TestServer.waitFor(() -> subjects(MessageModel.lstFutureMessages).contains(TestData.b64("Fresh")));
  }

  @Test
  public void futureLettersComeWithRemindersInOrderAndLongOnesShowMore() {
    String longText = "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12";
    // Letters one year and five years ahead. The New Year reminder comes first, and the letter in
    // year five takes the place of the five-year reminder. The 10 and 20 year reminders follow.
    server.reply("/future_messages", 200, TestData.list(TestData.letter(at(year + 1, Calendar.JUNE, 1), "June", longText, "Friend"),
        TestData.letter(at(year + 5, Calendar.JANUARY, 2), "Five", "short", "Friend")));
    MainActivity main = TestData.startMain().get();
    TestServer.waitFor(() -> MessageModel.lstFutureMessages.size() > 2);

    assertEquals(List.of("New year message", TestData.b64("June"), TestData.b64("Five"), "10 year message", "20 year message"),
        subjects(MessageModel.lstFutureMessages));
    assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.layout_no_internet).getVisibility());

    // The twelve-line letter shows show more; clicking it raises the message's maxLines to 500.
    TestServer.waitFor(() -> card(main, "June").findViewById(R.id.show_more).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, card(main, "Five").findViewById(R.id.show_more).getVisibility());
    card(main, "June").findViewById(R.id.show_more).performClick();
    assertEquals(500, ((TextView) card(main, "June").findViewById(R.id.cum_message)).getMaxLines());

    // The reminder's button opens the composer addressed to the user (fid-1), carrying the
    // timestamp of the first list entry, the New Year reminder.
    card(main, "Do you have any goal that must be accomplished next year?").findViewById(R.id.noti_button).performClick();
    Intent compose = shadowOf(main).getNextStartedActivity();
    assertEquals(SendMailToActivity.class.getName(), compose.getComponent().getClassName());
    assertEquals("fid-1", ((UserVO) compose.getSerializableExtra("receiver")).fid);
    assertEquals(MessageModel.lstFutureMessages.get(0).to_timestamp, compose.getLongExtra("timestamp", 0));
  }

  @Test
  public void noLettersGiveTheWelcomeCardFirst() {
    TestData.startMain().get();
    // With no letters, the list holds the welcome card and four reminders, five entries in all.
    TestServer.waitFor(() -> MessageModel.lstFutureMessages.size() > 0);

    assertTrue(MessageModel.lstFutureMessages.get(0).isNew);
    assertEquals(5, MessageModel.lstFutureMessages.size());
    assertTrue(ShadowToast.showedToast("You have no letters yet."));
  }

  @Test
  public void httpFailureShowsNoInternetAndTryAgainReloads() {
    // Status 500 makes the load fail, and the test waits for the no-internet layout to appear.
    server.reply("/future_messages", 500, NONE);
    MainActivity main = TestData.startMain().get();
    View noInternet = main.findViewById(R.id.layout_no_internet);
    TestServer.waitFor(() -> noInternet.getVisibility() == View.VISIBLE);

    server.reply("/future_messages", 200, TestData.list(TestData.letter(at(year + 2, Calendar.MARCH, 3), "Back", "again", "Friend")));
    ((ViewGroup) noInternet).getChildAt(1).performClick();
    TestServer.waitFor(() -> MessageModel.lstFutureMessages.size() > 0);
    TestServer.waitFor(() -> main.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
    assertEquals(View.GONE, noInternet.getVisibility());
    assertTrue(subjects(MessageModel.lstFutureMessages).contains(TestData.b64("Back")));
  }

  @Test
  public void answersThatComeAfterTheScreenHasClosedShowNothing() {
    // Two rounds, each with one received-tab path succeeding and the other failing, so both
    // success and failure callbacks arrive late.
    String[][] rounds = {{"/approach_messages", "200", "/get_friend", "500"}, {"/approach_messages", "500", "/get_friend", "200"}};
    for (String[] round : rounds) {
      server.reply(round[0], Integer.parseInt(round[1]), NONE).reply(round[2], Integer.parseInt(round[3]), NONE);
      // The latch is counted down only after destroy, so the server's held replies reach a closed
      // screen.
      server.hold = new CountDownLatch(1);
      server.paths.clear();
      ActivityController<MainActivity> controller = TestData.startMain();
      // Tab 2 causes both the received-letters request and the friends request; the test waits
      // until both have been asked for.
      controller.get().getSupportActionBar().setSelectedNavigationItem(2);
      TestServer.waitFor(() -> server.paths.containsAll(List.of("/approach_messages", "/get_friend")));

      controller.pause().stop().destroy();
      server.hold.countDown();
      // Waits 1.5 s so the late callbacks can run. The round passes as long as none of them
      // throws.
      long end = System.currentTimeMillis() + 1500;
      TestServer.waitFor(() -> System.currentTimeMillis() > end);
      // Resets between rounds so the second round starts with empty lists.
      TestData.reset();
    }
  }

  @Test
  public void writeButtonsOpenTheComposerOrTheFriendsTab() {
    MainActivity main = TestData.startMain().get();

    main.findViewById(R.id.button_me).performClick();
    Intent toMe = shadowOf(main).getNextStartedActivity();
    assertEquals("fid-1", ((UserVO) toMe.getSerializableExtra("receiver")).fid);
    main.findViewById(R.id.button_email).performClick();
    // The e-mail button sets the toEmail extra; the friend button moves the pager to tab 2.
    assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("toEmail", false));
    main.findViewById(R.id.button_friend).performClick();
    assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
  }

  @Test
  public void receivedLettersFillTheTabAndTheLastOneToMeIsClonedFirstOnTheFutureTab() {
    long past = System.currentTimeMillis() - 86400000L;
    // Two of the three received letters are from "Test User". The last of them in the reply,
    // Newer, is copied as the first future card with isFirst set, and the card after it has no
    // isFirst.
    server.reply("/future_messages", 200, TestData.list(TestData.letter(at(year + 2, Calendar.MARCH, 3), "Later", "text", "Friend")))
        .reply("/approach_messages", 200, TestData.list(TestData.letter(past, "Older", "a", "Test User"),
            TestData.letter(past, "Newer", "b", "Test User"), TestData.letter(past, "Other", "c", "Friend")));
    MainActivity main = TestData.startMain().get();
    TestServer.waitFor(() -> MessageModel.lstReceiveMessages.size() == 3 && MessageModel.lstFutureMessages.size() > 0
        && MessageModel.lstFutureMessages.get(0).isFirst);

    assertEquals(TestData.b64("Newer"), MessageModel.lstFutureMessages.get(0).subject);
    assertFalse(MessageModel.lstFutureMessages.get(1).isFirst);
    RecyclerView received = (RecyclerView) main.findViewById(R.id.cl_message_received);
    // The received tab's adapter shows all three received letters.
    assertEquals(3, received.getAdapter().getItemCount());
  }
}
