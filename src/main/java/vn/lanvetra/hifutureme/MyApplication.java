package vn.lanvetra.hifutureme;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class; it holds the one Google Analytics tracker that every screen reports to.
 */
public class MyApplication extends Application {
  private Tracker mTracker;

  /**
   * Made on the first call and returned on every later one.
   */
  synchronized public Tracker getDefaultTracker() {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
    }
    return mTracker;
  }
}
