/*
 * Lists public messages in a vertical RecyclerView, with loading and no-internet overlays and
 * Google Analytics screen reporting. onCreate attaches an adapter to an empty list and calls
 * getPublicMessages. That method shows the loading overlay, sends a GET to /public_messages, and
 * on success parses the data array with Gson into MessageVO objects for the adapter. A request
 * failure or malformed response switches to the no-internet overlay, and onTryAgain then repeats
 * the request.
 */
package vn.lanvetra.hifutureme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.adapter.PublicMessageAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;

public class PublicMessagesActivity extends Activity {
  private List<MessageVO> listPublicMessages;
  private PublicMessageAdapter publicMessageAdapter;
  private View layout_loading;
  private View layout_no_internet;
  private Tracker mTracker;

  /**
   * The list exists before onCreate, so the adapter is built on an empty, non-null list.
   */
  public PublicMessagesActivity() {
    listPublicMessages = new ArrayList<MessageVO>();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_public_message);
    RecyclerView recList = (RecyclerView) findViewById(R.id.plm_public_messages);
    recList.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getBaseContext());
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recList.setLayoutManager(llm);
    layout_loading = findViewById(R.id.layout_loading);
    layout_no_internet = findViewById(R.id.layout_no_internet);

    publicMessageAdapter = new PublicMessageAdapter(getApplicationContext(), listPublicMessages);
    recList.setAdapter(publicMessageAdapter);

    getPublicMessages();

    setupUpButton();
    
    MyApplication application = (MyApplication) getApplication();
    mTracker = application.getDefaultTracker();
    GoogleAnalytics.getInstance(this).enableAutoActivityReports(this.getApplication());
  }

  private void getPublicMessages() {
    onLoading();
    RequestParams params = new RequestParams();
    FutureBookClient.get("/public_messages", params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
          // Only error_code 0 loads messages. Any other code shows a toast, yet onLoaded still
          // hides both overlays.
          if (response.getInt("error_code") == 0) {
            // Its result is discarded, but it throws JSONException when data is missing or not an
            // array. That sends the flow to the catch before any state changes.
            response.getJSONArray("data");
            // Stored in the shared MessageModel, not in this activity.
            MessageModel.currentDate = response.getLong("current_date");

            Type listType = new TypeToken<List<MessageVO>>() {
            }.getType();
            Gson gson = new Gson();

            // Gson reads data's JSON text into a new list that replaces the field, so the adapter
            // is handed the new reference through setData.
            listPublicMessages = gson.fromJson(response.getString("data"), listType);

            publicMessageAdapter.setData(listPublicMessages);
            publicMessageAdapter.notifyDataSetChanged();
          } else {
            Toast.makeText(getBaseContext(), getString(R.string.no_public_messages), Toast.LENGTH_SHORT).show();
          }
          onLoaded();

        } catch (JSONException e) {
          // A missing or mistyped field shows can_not_get_info and leaves the no-internet overlay
          // visible for a retry.
          Toast.makeText(getBaseContext(), getString(R.string.can_not_get_info), Toast.LENGTH_SHORT).show();
          noInternet();
        }

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
        noInternet();
      }
    });
  }

  @SuppressLint("NewApi")
  public void setupUpButton() {
    // getActionBar's result is used directly, so the theme must provide a framework action bar.
    getActionBar().setDisplayHomeAsUpEnabled(true);// show up button
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up button closes this activity instead of navigating to a parent.
        finish();// finish current activity
        break;
    }
    // False is returned in every case, including after finish.
    return false;
  }

  public void onTryAgain(View v) {
    getPublicMessages();
    onLoading();
  }

  public void noInternet() {
    Util.hideView(layout_loading);
    Util.showView(layout_no_internet);
  }

  public void onLoading() {
    Util.hideView(layout_no_internet);
    Util.showView(layout_loading);
  }

  public void onLoaded() {
    Util.hideView(layout_no_internet);
    Util.hideView(layout_loading);
  }
  
  @Override
  public void onStart() {
      super.onStart();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }

  @Override
  public void onResume() {

    super.onResume();
    // Sent on each resume, separately from the automatic activity reports enabled in onCreate.
    mTracker.setScreenName("vn.lanvetra.hifutureme.PublicMessagesActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    Log.d("Screen", "vn.lanvetra.hifutureme.PublicMessagesActivity");
  }
}
