/*
 * Hosts the app's four main screens in a ViewPager that is kept in step with action-bar tabs,
 * shows loading or no-internet overlays, and asks for a store rating. On create it records screen
 * metrics, builds the tabs, starts Facebook and Google Analytics setup, and registers for Google
 * Cloud Messaging on a background task. When registration completes, the user profile and
 * registration id are posted to /store_user. Shared state lives in static fields here, in
 * MessageModel and in Constant.userLocal. onRestart and onTryAgain clear the message lists and
 * reshow the loading overlay until onLoaded or noInternet hides it.
 */
package vn.lanvetra.hifutureme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.adapter.ViewPagerAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.fragment.EmailInFuture;
import vn.lanvetra.hifutureme.fragment.FriendsFragment;
import vn.lanvetra.hifutureme.fragment.MyProfileFragment;
import vn.lanvetra.hifutureme.fragment.ReceivedEmail;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;

public class MainActivity extends ActionBarActivity {
  private ActionBar mActionBar;
  private ViewPager viewPager;
  private Tracker mTracker;
  GoogleCloudMessaging gcm;
  /**
   * Sender id handed to gcm.register in getRegId.
   */
  String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
  private View layout_loading;
  private View layout_no_internet;
  private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
  /**
   * Static so it can be reached without this activity. onRestart and onTryAgain call
   * notifyDataSetChanged on it, so initTab must have set it first.
   */
  public static ViewPagerAdapter fragmentAdapter;
  /**
   * Written by the background task in getRegId and read on the UI thread in updateGcmId; it stays
   * null until a register call succeeds.
   */
  String regid;
  /**
   * Screen width in pixels, refreshed in every onCreate.
   */
  public static float widthDevice;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    widthDevice = metrics.widthPixels;
    // get action bar
    mActionBar = getSupportActionBar();
    
    // Hide the icon
    mActionBar.setDisplayShowHomeEnabled(false);
    // Hide the title
    mActionBar.setDisplayShowTitleEnabled(false);
    mActionBar.setDisplayUseLogoEnabled(false);
    mActionBar.setHomeButtonEnabled(false);
    
    // Tab navigation must be on before initTab adds tabs to this bar.
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    setContentView(R.layout.activity_home);
    layout_loading = findViewById(R.id.layout_loading);
    layout_no_internet = findViewById(R.id.layout_no_internet);
    
    // Locate the viewpager in activity_home.xml
    viewPager = (ViewPager) findViewById(R.id.pager);
    
    Constant.screensize = getScreenSize(this);

    // init data
    initTab();

    // set loading
    onLoading();

    // Initialised before the app-link calls below, which use the Facebook SDK.
    FacebookSdk.sdkInitialize(this);

    Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
    if (targetUrl != null) {
      Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
    } else {

      // Reached only when the launching intent carries no app-link target. The completion handler
      // ignores the fetched data, and the log line below runs as soon as the request is started.
      AppLinkData.fetchDeferredAppLinkData(getBaseContext(), new AppLinkData.CompletionHandler() {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        }

      });
      Log.d("Facebook Applinks", "failed");
    }

    // Registration runs asynchronously and ends by posting the profile; see getRegId.
    getRegId();
    MyApplication application = (MyApplication) getApplication();
    // Must be set here, before onResume and onPageSelected send screen views with it.
    mTracker = application.getDefaultTracker();
    GoogleAnalytics.getInstance(this).enableAutoActivityReports(this.getApplication());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with reportActivityStop in onStop for Google Analytics activity reporting.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Empties the shared future, received and friend lists, tells the pager adapter its data
    // changed, returns to the first tab and shows the loading overlay.
    MessageModel.lstFutureMessages = new ArrayList<MessageVO>();
    MessageModel.lstReceiveMessages = new ArrayList<MessageVO>();
    MessageModel.lstMyFriends = new ArrayList<>();

    fragmentAdapter.notifyDataSetChanged();
    mActionBar.setSelectedNavigationItem(0);
    onLoading();
  }

  @Override
  public void onResume() {

    super.onResume();
    // The screen view is sent here alone, once for each time the screen shows.
    mTracker.setScreenName("vn.lanvetra.futurein.MainActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    Log.d("Screen", "vn.lanvetra.futurein.MainActivity");
    // The counter and rated flag are read on every resume, so the prompt decision below uses the
    // latest stored values.
    int send_counter = UserInternalStorage.getSendCounter(this);
    Log.d("send",Integer.toString(send_counter));
    boolean isRated = UserInternalStorage.isRated(this);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Could you rate and tell us about your experiments with this app?");
    builder.setTitle("Rate us!");
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
          // Cancel bumps the stored counter, so this dialog's condition no longer holds at the
          // current count.
          UserInternalStorage.addSendCounter(getApplicationContext());
          dialog.dismiss();
      }
    });
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
          final String appPackageName = "vn.lanvetra.hifutureme";
          Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
          startActivity(browserIntent);
          // Records the rating through UserInternalStorage, whose isRated value gates the prompt.
          UserInternalStorage.rate(getApplicationContext());
        }
      });
    AlertDialog dialog = builder.create();
    // ask for a rating every third counted send, until the user has rated
    if((send_counter - 2)%3 == 0 && !isRated){
      // Java's remainder keeps the sign, so counters 2, 5 and 8 show the dialog. A counter of 0
      // gives -2 and 1 gives -1, and both skip it.
      dialog.show();
    }
  }

  private void initTab() {
    // The fragment order here, the tab order below and the cases in onPageSelected must match,
    // since each uses the same position for a screen.
    fragments = new ArrayList<Fragment>();
    fragments.add(new EmailInFuture());
    fragments.add(new ReceivedEmail());
    fragments.add(new FriendsFragment());
    fragments.add(new MyProfileFragment());

    fragmentAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(fragmentAdapter);
    // Add 4 tabs, specifying the tab's icon and TabListener
    mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.ic_furture).setTabListener(tabListener));
    mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.ic_mail).setTabListener(tabListener));
    mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.ic_friends).setTabListener(tabListener));
    mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.ic_new).setTabListener(tabListener));
    // Swiping selects the matching tab, and tabListener moves the pager when a tab is tapped, so
    // the two stay in step either way.
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        mActionBar.setSelectedNavigationItem(position);
        // Sends a screen view for the page now shown; any position outside 0 to 3 sends nothing.
        switch(position){
          case 0:
            mTracker.setScreenName("vn.lanvetra.hifutureme.EmailInFuture");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("Screen", "vn.lanvetra.hifutureme.EmailInFuture");
            break;
          case 1:
            mTracker.setScreenName("vn.lanvetra.hifutureme.Received");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("Screen", "vn.lanvetra.hifutureme.Received");
            break;
          case 2:
            mTracker.setScreenName("vn.lanvetra.hifutureme.FriendFragment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("Screen", "vn.lanvetra.hifutureme.FriendFragment");
            break;
          case 3:
            mTracker.setScreenName("vn.lanvetra.hifutureme.MyProfileFragments");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("Screen", "vn.lanvetra.hifutureme.MyProfileFragments");
            break;
          default:
            break;
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

//TabListener for the ActionBar.Tab
  private ActionBar.TabListener tabListener = new ActionBar.TabListener() {

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
      // When the given tab is selected, switch to the
      // corresponding page in the ViewPager.
      viewPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

  };

  /**
   * Clears only the future and received lists, leaving friends and the selected tab as they are,
   * then reshows the loading overlay; the View argument is not used.
   */
  public void onTryAgain(View v) {
    // reset data
    MessageModel.lstFutureMessages = new ArrayList<MessageVO>();
    MessageModel.lstReceiveMessages = new ArrayList<MessageVO>();
    
    fragmentAdapter.notifyDataSetChanged();
    onLoading();
  }

  /**
   * Each overlay helper shows one view and hides the other, so loading and no-internet are never
   * both shown by these calls.
   */
  public void noInternet() {
    Util.hideView(layout_loading);
    Util.showView(layout_no_internet);
  }

  public void onLoading() {
    Util.hideView(layout_no_internet);
    Util.showView(layout_loading);
  }

  public void onLoaded() {
    // Calls Util.addFirstMsg only when the future list is non-empty and its first entry is not
    // flagged isFirst. An empty list skips straight to hiding both overlays.
    if (MessageModel.lstFutureMessages.size() != 0 && MessageModel.lstFutureMessages.get(0).isFirst != true) {
      Util.addFirstMsg();
    }
    Util.hideView(layout_no_internet);
    Util.hideView(layout_loading);
  }
  
  public void getRegId(){
    // Registration blocks, so it runs in doInBackground. onPostExecute then calls updateGcmId on
    // the UI thread whether the call succeeded or threw.
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String msg = "";
        try {
          if (gcm == null) {
            // Created on first use and reused by later calls.
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
          }
          // On IOException regid keeps its previous value, null on the first run; a null regid
          // leaves the user's stored id to be sent.
          regid = gcm.register(PROJECT_NUMBER);
          msg = "Device registered, registration ID=" + regid;
        } catch (IOException ex) {
          msg = "Error :" + ex.getMessage();
        }
        return msg;
      }

      @Override
      protected void onPostExecute(String msg) {
        updateGcmId();
      }
    }.execute(null, null, null);
  }

  private void updateGcmId() {
    // Requires Constant.userLocal to be set, since every profile field is read from it.
    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    RequestParams params = new RequestParams();
    params.put("accesstoken", Constant.userLocal.access_token);
    params.put("fid", Constant.userLocal.fid);
    params.put("email", Constant.userLocal.email);
    params.put("name", Constant.userLocal.name);
    params.put("gender", Constant.userLocal.gender);
    params.put("locale", Constant.userLocal.locale);
    params.put("birthday", Constant.userLocal.birthday);
    params.put("device_id", android_id);
    // A null regid keeps the id already held in Constant.userLocal, so one failed registration
    // does not erase a known id.
    if (regid != null) {
      Constant.userLocal.regId = regid;
    }
    params.put("gcm_id", Constant.userLocal.regId);
    
    FutureBookClient.post("/store_user", params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
          // The server's data field becomes the user id, and the updated user, including regId, is
          // then saved locally. A missing data field makes get throw and lands in the catch.
          Constant.userLocal.uid = response.get("data").toString();
          
          UserInternalStorage.store(getApplicationContext(), Constant.userLocal);
        } catch (JSONException e1) {
          e1.printStackTrace();
          Toast.makeText(getBaseContext(), R.string.warning_can_not_login, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onStart() {

      }

      @Override
      public void onFinish() {

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
        // Any HTTP or network failure only shows a toast; the local user is not stored.
        Toast.makeText(getBaseContext(), R.string.warning_connect_internet, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Set by a first back press on the first tab and cleared 2000 ms later by the posted runnable.
   */
  boolean doubleBackToExitPressedOnce = false;

  @Override
  public void onBackPressed() {
    // Back from any other tab first returns to tab 0 instead of leaving.
    if (mActionBar.getSelectedNavigationIndex() != 0) {
      mActionBar.setSelectedNavigationItem(0);
      viewPager.setCurrentItem(0, true);
      return;
    }

    if (doubleBackToExitPressedOnce) {
      super.onBackPressed();
      return;
    }

    this.doubleBackToExitPressedOnce = true;
    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

    // Example: a press at 0 ms sets the flag and a second press before 2000 ms exits. A second
    // press after 2000 ms only shows the toast again.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        doubleBackToExitPressedOnce = false;
      }
    }, 2000);
  }

  private static int getScreenSize(Context context) {
    int screenLayout = context.getResources().getConfiguration().screenLayout;
    // Keep only the size bits.
    screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
    int ret = 0;

    // Maps small, normal, large and xlarge to 1, 2, 3 and 4; undefined or unknown size bits give
    // 0.
    switch (screenLayout) {
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        ret = 3;
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        ret = 2;
        break;
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        ret = 1;
        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        ret = 4;
        break;
      default:
        ret = 0;
        break;
    }

    return ret;
  }
}
