package vn.lanvetra.hifutureme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import vn.lanvetra.hifutureme.adapter.PublicMessageAdapter;
import vn.lanvetra.hifutureme.vo.MessageVO;

/** Public letters, opened from the profile tab, and the delay line's rules. */
@RunWith(RobolectricTestRunner.class)
public class PublicLettersTest {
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

  private PublicMessagesActivity open() {
    MainActivity main = TestData.startMain().get();
    main.getSupportActionBar().setSelectedNavigationItem(3);
    TestServer.waitFor(() -> main.findViewById(R.id.txt_view_public_msg) != null);
    main.findViewById(R.id.txt_view_public_msg).performClick();
    return Robolectric.buildActivity(PublicMessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void publicLettersFillTheListAndUpCloses() {
    server.reply("/public_messages", 200, TestData.list(TestData.letter(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + 3, Calendar.JUNE, 1).getTimeInMillis(), "Open", "For all", "Friend")));
    PublicMessagesActivity activity = open();
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.plm_public_messages);
    TestServer.waitFor(() -> list.getChildCount() == 1);

    assertEquals("Open", text(list.getChildAt(0), R.id.cpm_title));
    assertEquals("For all", text(list.getChildAt(0), R.id.cpm_message));
    assertTrue(text(list.getChildAt(0), R.id.cpm_date).startsWith("Sent 3 years ahead, delivered on "));
    assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());

    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void httpFailureShowsNoInternetAndTryAgainReloads() {
    server.reply("/public_messages", 500, "{\"error_code\":1}");
    PublicMessagesActivity activity = open();
    View noInternet = activity.findViewById(R.id.layout_no_internet);
    TestServer.waitFor(() -> noInternet.getVisibility() == View.VISIBLE);

    server.reply("/public_messages", 200, TestData.list(TestData.letter(System.currentTimeMillis(), "Again", "x", "Friend")));
    ((ViewGroup) noInternet).getChildAt(1).performClick();
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.plm_public_messages);
    TestServer.waitFor(() -> list.getChildCount() == 1);
    assertEquals(View.GONE, noInternet.getVisibility());
  }

  @Test
  public void delayIsMonthsInTheSameYearOneYearForTheNextAndYearsAfter() {
    long sent = new GregorianCalendar(2020, Calendar.MARCH, 10).getTimeInMillis();
    long[] deliveries = {new GregorianCalendar(2020, Calendar.NOVEMBER, 1).getTimeInMillis(),
        new GregorianCalendar(2021, Calendar.FEBRUARY, 1).getTimeInMillis(), new GregorianCalendar(2024, Calendar.JANUARY, 1).getTimeInMillis()};
    String[] delays = {"8 months", "1 year", "4 years"};
    ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
    for (int i = 0; i < deliveries.length; i++) {
      MessageVO letter = new MessageVO(deliveries[i], "", sent, "", "", "", "", "");
      PublicMessageAdapter adapter = new PublicMessageAdapter(RuntimeEnvironment.getApplication(), java.util.List.of(letter));
      PublicMessageAdapter.PMCardHolder holder = adapter.onCreateViewHolder(parent, 0);
      adapter.onBindViewHolder(holder, 0);
      assertEquals("Sent " + delays[i] + " ahead, delivered on "
          + DateUtils.formatDateTime(RuntimeEnvironment.getApplication(), deliveries[i], DateUtils.FORMAT_SHOW_YEAR), text(holder.itemView, R.id.cpm_date));
    }
  }
}
