/*
 * Robolectric tests of how the future tab lays out letters. EmailInFuture.addNotification mixes
 * reminder cards into the letter list, and CardMessageAdapter shows month or year headers and a
 * show-more control. Letters have base64 subject and content and are dated at 09:00 on a given
 * day. They are bound into a RecyclerView inside a bare activity. The tall screen qualifier lets
 * every card be laid out at once, so getChildAt can reach each position.
 */
package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.lanvetra.hifutureme.adapter.CardMessageAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.database.TypeMessage;
import vn.lanvetra.hifutureme.fragment.EmailInFuture;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;

/** The rules under the future tab: reminder cards, headers and "show more". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FutureTabRulesTest {
  /**
   * Dates are built relative to the current year, so the tests keep working as the years pass.
   */
  private final int year = Calendar.getInstance().get(Calendar.YEAR);

  @Before
  public void setUp() {
    Constant.userLocal = TestData.user();
  }

  @After
  public void tearDown() {
    TestData.reset();
  }

  private static MessageVO letter(long to, String content) {
    return new MessageVO(to, TestData.b64("s"), 0, TestData.b64(content), "", "", "A", "B");
  }

  private static long at(int year, int month, int day) {
    return new GregorianCalendar(year, month, day, 9, 0).getTimeInMillis();
  }

  @Test
  public void aLetterOnNewYearsDaySkipsThatCardAndTheWelcomeCardStaysFirst() {
    // The letter 25 years ahead is added before the New Year one. The expected list shows them
    // sorted by date all the same.
    MessageModel.lstFutureMessages.add(letter(at(year + 25, Calendar.MAY, 1), "late"));
    MessageModel.lstFutureMessages.add(letter(at(year + 1, Calendar.JANUARY, 1), "new year"));

    // true asks for the welcome card. The expected result has it first, then the real January 1
    // letter instead of a New Year reminder, then the 5, 10 and 20 year reminders, then the late
    // letter.
    List<MessageVO> list = EmailInFuture.addNotification(MessageModel.lstFutureMessages, true);

    List<String> subjects = new ArrayList<>();
    for (MessageVO m : list) {
      subjects.add(m.subject);
    }
    assertEquals(List.of("firsttime", TestData.b64("s"), "5 year message", "10 year message", "20 year message", TestData.b64("s")), subjects);
    assertTrue(list.get(0).isNew);
    // The second entry is the real January 1 letter, with its own timestamp, and not a reminder
    // card.
    assertEquals(at(year + 1, Calendar.JANUARY, 1), list.get(1).to_timestamp);
  }

  private RecyclerView bind(List<MessageVO> letters) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RecyclerView recycler = new RecyclerView(activity);
    recycler.setLayoutManager(new LinearLayoutManager(activity));
    // The adapter is given the test user that setUp placed in Constant.userLocal.
    recycler.setAdapter(new CardMessageAdapter(activity, letters, Constant.userLocal, TypeMessage.FUTURE));
    activity.setContentView(recycler);
    // Polls until layout has produced one child per letter, which the tall screen allows.
    TestServer.waitFor(() -> recycler.getChildCount() == letters.size());
    return recycler;
  }

  private static int visibility(RecyclerView recycler, int position, int id) {
    return recycler.getChildAt(position).findViewById(id).getVisibility();
  }

  @Test
  public void monthHeadersGroupThisYearAndYearHeadersGroupOtherYears() {
    long january = at(year, Calendar.JANUARY, 5);
    // Two January letters this year, and two letters three years ahead, in date order.
    RecyclerView recycler = bind(List.of(letter(january, "a"), letter(at(year, Calendar.JANUARY, 20), "b"),
        letter(at(year + 3, Calendar.MAY, 1), "c"), letter(at(year + 3, Calendar.JUNE, 1), "d")));

    // Within the current year, the first card of a month shows the month as Util.getMonth formats
    // it, and the second January card shows no header. For a later year, only the first card shows
    // the year, and no month header appears.
    assertEquals(View.VISIBLE, visibility(recycler, 0, R.id.txt_month));
    assertEquals(Util.getMonth(january), ((TextView) recycler.getChildAt(0).findViewById(R.id.txt_month)).getText().toString());
    assertEquals(View.GONE, visibility(recycler, 0, R.id.txt_year));
    assertEquals(View.GONE, visibility(recycler, 1, R.id.txt_month));
    assertEquals(View.VISIBLE, visibility(recycler, 2, R.id.txt_year));
    assertEquals(View.GONE, visibility(recycler, 2, R.id.txt_month));
    assertEquals(View.GONE, visibility(recycler, 3, R.id.txt_year));
  }

  @Test
  public void showMoreAppearsOnlyAfterEightLines() {
    long to = at(year + 2, Calendar.MAY, 1);
    // Eight lines against nine: show more appears only on the letter that is longer than eight
    // lines.
    RecyclerView recycler = bind(List.of(letter(to, "1\n2\n3\n4\n5\n6\n7\n8"), letter(to, "1\n2\n3\n4\n5\n6\n7\n8\n9")));
    // Line counts are known only after the text is laid out, so the test polls for them.
    TestServer.waitFor(() -> visibility(recycler, 1, R.id.show_more) == View.VISIBLE);

    assertEquals(View.GONE, visibility(recycler, 0, R.id.show_more));
  }
}
