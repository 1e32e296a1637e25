/*
 * Screen for composing a message that is sent to a server for delivery at a chosen future time,
 * either to a user passed in the launch extras or to a typed email address. onCreate reads the
 * extras, sets the title and address field, computes the allowed window and the first delivery
 * time, and wires a date-time dialog whose choice passes through setFutureTime into the field
 * future and the chooseDate label. The send menu item runs sendMail, which validates the form,
 * reads the delivery time back from that label and posts the Base64-encoded fields with the local
 * user's token through FutureBookClient. A progress dialog stays up until the callback, and an
 * image picker sets the picked image as the content field's background.
 */
package vn.lanvetra.hifutureme;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.UserVO;

public class SendMailToActivity extends Activity {
	/**
	 * Chooses which message BuildConfirmDialog uses; the initial 1 selects the confirmed variant,
	 * 0 the other.
	 */
	private int confirmed = 1;
	/**
	 * Delivery time in milliseconds from the extras; 0, which is also what getLong returns for a
	 * missing key, means none was given.
	 */
	Long timestamp;
	private Button bt_attachImage;
	private Button chooseDate;
	private EditText edt_mailContent;
	private EditText edt_subject;
	private Spinner spn_choosePolicy;
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	AlertDialog DateDialog;
	private ProgressDialog progress;

	AlertDialog alertDialog;
	String email;
	private UserVO receiver;
	/**
	 * When true, the address row is shown and emptied so the user types a recipient.
	 */
	private boolean isEmail = false;

	/**
	 * calMin and calMax bound the accepted time; future holds the chosen delivery time that the
	 * chooseDate label shows.
	 */
	GregorianCalendar calMin, calMax, future;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_mail_to);

		ActionBar actionbar = getActionBar();

		// getExtras is used without a null check, so the activity relies on being started with
		// extras.
		Bundle bundle = getIntent().getExtras();
		receiver = (UserVO) bundle.getSerializable("receiver");
		isEmail = bundle.getBoolean("toEmail");
		
		
		
		EditText edit_email = (EditText) findViewById(R.id.edit_email);
		// Sending to oneself is detected by email and titled "me"; any other receiver gets the
		// shortened name, and the field is prefilled with that receiver's address.
		if (receiver != null) {
			if (receiver.email.equals(Constant.userLocal.email)) {
				actionbar.setTitle(getString(R.string.title_send_message_to,
						"me"));
				edit_email.setText(Constant.userLocal.email);
			} else {
				actionbar.setTitle(getString(R.string.title_send_message_to,
						Util.subName(receiver.name)));
				edit_email.setText(receiver.email);
			}

		}

		TableRow emailAdr = (TableRow) findViewById(R.id.mailAdr);
		// This runs after the receiver block, so toEmail mode wins and replaces the title and
		// address set above.
		if (isEmail) {
			actionbar.setTitle(getString(R.string.title_send_message_to_email));
			edit_email.setText("");
			emailAdr.setVisibility(View.VISIBLE);
		} else {
			emailAdr.setVisibility(View.GONE);
		}

		timestamp = bundle.getLong("timestamp");

		chooseDate = (Button) findViewById(R.id.bt_choose_date);
		bt_attachImage = (Button) findViewById(R.id.bt_attack_img);
		edt_mailContent = (EditText) findViewById(R.id.edt_content);
		edt_subject = (EditText) findViewById(R.id.edt_subject);
		spn_choosePolicy = (Spinner) findViewById(R.id.sp_policy);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Month indices start at zero and GregorianCalendar is lenient, so month + 1 rolls over:
		// month 11 plus one becomes month 0 of the next year, and day 31 carried into a 30-day
		// month moves to the first of the month after. calMin is thus one month after now and
		// calMax three years after now.
		calMin = new GregorianCalendar(year, month + 1, day, hour, minute);
		calMax = new GregorianCalendar(year + 3, month, day, hour, minute);

		// c is reused, so from here on the fields read from it describe the passed timestamp
		// rather than now.
		if (timestamp != 0) {
			c.setTimeInMillis(timestamp);
		}

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// Default delivery is the passed time, or one month from now when none was given.
		if (timestamp != 0) {
			future = new GregorianCalendar(year, month, day, hour, minute);
		} else {
			future = new GregorianCalendar(year, month + 1, day, hour, minute);
		}
		
		// For a receiver other than the local user, the time is moved one month past c. Example:
		// with a timestamp passed, future becomes that timestamp plus one month; without one, it
		// stays one month after now.
		if (receiver != null) {
			if (!receiver.uid.equals(Constant.userLocal.uid)) {
				future = new GregorianCalendar(year, month + 1, day, hour, minute);
			}
		}

		// Picker start values come from future after the adjustments above.
		int year_dialog = future.get(Calendar.YEAR);
		int month_dialog = future.get(Calendar.MONTH);
		int day_dialog = future.get(Calendar.DAY_OF_MONTH);
		int hour_dialog = future.get(Calendar.HOUR_OF_DAY);
		int minute_dialog = future.get(Calendar.MINUTE);

		chooseDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DateDialog is assigned later in onCreate; a click can only arrive after onCreate
				// returns, so it is set by then.
				DateDialog.show();
			}
		});

		// Needs chooseDate and future already assigned; it writes the first label, which sendMail
		// later parses.
		updateFutureTimeUI();

		final View dialogView = View.inflate(this, R.layout.date_time_picker,
				null);
		DateDialog = new AlertDialog.Builder(SendMailToActivity.this).create();
		DatePicker datePicker = (DatePicker) dialogView
				.findViewById(R.id.date_picker);
		TimePicker timePicker = (TimePicker) dialogView
				.findViewById(R.id.time_picker);
		datePicker.updateDate(year_dialog, month_dialog, day_dialog);
		timePicker.setCurrentHour(hour_dialog);
		timePicker.setCurrentMinute(minute_dialog);

		// The picker bounds only the date; hour and minute are checked against calMin and calMax
		// in setFutureTime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setMaxDate(calMax.getTimeInMillis());
			datePicker.setMinDate(calMin.getTimeInMillis());
		}

		dialogView.findViewById(R.id.date_time_set).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DatePicker datePicker = (DatePicker) dialogView
								.findViewById(R.id.date_picker);
						TimePicker timePicker = (TimePicker) dialogView
								.findViewById(R.id.time_picker);

						// Reads the picker values at click time, so the user's latest changes are
						// used.
						GregorianCalendar calendar_dialog = new GregorianCalendar(
								datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker
										.getCurrentHour(), timePicker
										.getCurrentMinute());
						// setFutureTime may reject the value; the dialog is dismissed either way.
						setFutureTime(calendar_dialog);
						DateDialog.dismiss();
					}
				});

		DateDialog.setView(dialogView);

		BuildConfirmDialog();

		// These labels are compared literally in sendMail to choose the policy number.
		String[] policy = { "Only Me", "Public" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, policy);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_choosePolicy.setAdapter(adapter);
		spn_choosePolicy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		bt_attachImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		setupUpButton();
		// mTracker must be set here because onResume uses it.
		mTracker = ((MyApplication) getApplication()).getDefaultTracker();
		GoogleAnalytics.getInstance(this).enableAutoActivityReports(
				getApplication());
	}

	@SuppressLint("NewApi")
	public void setupUpButton() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint("DefaultLocale")
	private void sendMail() {
		// The delivery time comes from the button label via Util.convertStr2Time rather than from
		// future, so this relies on the label text written by updateFutureTimeUI being readable by
		// convertStr2Time.
		String deliver_on = Long.toString(Util.convertStr2Time(chooseDate
				.getText().toString()));
		String content = edt_mailContent.getText().toString();
		String subject = edt_subject.getText().toString();
		// Checks run subject, content, then address; the first empty or invalid field gets an
		// error and no request is sent.
		if (subject.trim().length() == 0) {
			edt_subject.setError(this
					.getText(R.string.validate_msg_content_required));
			return;
		}

		if (content.trim().length() == 0) {
			edt_mailContent.setError(this
					.getText(R.string.validate_msg_content_required));
			return;
		}
		EditText edit_email = (EditText) findViewById(R.id.edit_email);
		
		// Checked even when the address row is hidden; then the address prefilled from the
		// receiver is what gets validated.
		if (!Patterns.EMAIL_ADDRESS.matcher(edit_email.getText()).matches()) {
			edit_email.setError("Email is required");
			return;
		}

		int policy = 0;
		// "Public" maps to 1; any other selection, here "Only Me", keeps 0.
		if ("Public".equals(spn_choosePolicy.getSelectedItem().toString())) {
			policy = 1;
		}

		RequestParams params = new RequestParams();

		params.put("from_email", Constant.userLocal.email);
		params.put("from_id", Constant.userLocal.uid);
		
		params.put("to_email", edit_email.getText());
		// to_id is sent only when a receiver was passed; sends to a typed address omit it.
		if (receiver != null) {
			params.put("to_id", receiver.uid);
		}
		
		// Subject and content are sent Base64-encoded
		String subject_base64 = null;
		String content_base64 = null;
		
		try {
			subject_base64 = Base64.encodeToString(subject.getBytes("UTF-8"), Base64.DEFAULT);
			content_base64 = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (Exception e) {
		}
		
		params.put("subject", subject_base64);
		params.put("content", content_base64);
		params.put("future_time", deliver_on);
		params.put("policy", Integer.toString(policy));

		// Logged before cert is added, so the access token does not appear in this log line.
		Log.d("Msg content", params.toString());
		params.put("cert", Constant.userLocal.access_token);

		// The progress dialog stays until one of the callbacks below calls hideProgress.
		showProgress();
		FutureBookClient.post("/send", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						hideProgress();
						Toast.makeText(SendMailToActivity.this.getBaseContext(),
								R.string.notice_send_message_success,
								Toast.LENGTH_SHORT).show();
						
						// The send counter grows only on success, before the screen closes.
						UserInternalStorage.addSendCounter(getApplicationContext());
						
						finish();

						Log.d("Send msg", "Success " + response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable t, JSONObject res) {
						// On failure the activity stays open with its input intact, so the user
						// can send again.
						hideProgress();
						Toast.makeText(SendMailToActivity.this.getBaseContext(),
								R.string.notice_send_message_unsuccess,
								Toast.LENGTH_SHORT).show();
						Log.d("Send msg", "Success " + String.valueOf(res));
					}
				});
	}

	private void pickImage() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * Builds, without showing, a dialog that cannot be cancelled by back or outside touch and
	 * stores it in alertDialog; both buttons close it, the negative one through AlertDialog's
	 * default dismissal since its listener is empty.
	 */
	public void BuildConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sending_alert_title);
		String msg = String.format(
				getString(R.string.sending_alert_content_confirmed), "*");
		if (confirmed == 0) {
			msg = String.format(getString(R.string.sending_alert_content), "*");
		}
		builder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.sending_alert_button_view_public,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.sending_alert_button_compose_letter,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});

		alertDialog = builder.create();
	}

	/**
	 * Accepts the picked time only if it is neither before calMin nor after calMax. Otherwise the
	 * previous value is kept. The label is refreshed in both cases.
	 */
	public void setFutureTime(GregorianCalendar futureTime) {
		// before and after compare full instants including hour and minute, so a time exactly
		// equal to calMin or calMax is accepted.
		if (futureTime.before(calMin) || futureTime.after(calMax)) {
			Toast.makeText(
					SendMailToActivity.this,
					"Send date must be at least 30 days into the future.",
					Toast.LENGTH_SHORT).show();
		} else {
			future = futureTime;
		}

		updateFutureTimeUI();
	}

	public void updateFutureTimeUI() {

		// This formatted text is the label that sendMail parses back into milliseconds.
		String fTime = Util.formatDate(future.getTimeInMillis());
		chooseDate.setText(fTime);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the gallery request started by pickImage, and ignores cancelled picks and
		// results without data.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// A provider may give no cursor, no row or no file path column; the content field
			// then keeps its background.
			if (cursor == null) {
				return;
			}
			boolean found = cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null) {
				return;
			}
			// Decodes the picked file into a Drawable and puts it behind the content text.
			Drawable d = Drawable.createFromPath(picturePath);

			edt_mailContent.setBackground(d);
		}
	}

	/**
	 * Each call makes a new dialog and replaces progress, so hideProgress closes only the latest
	 * one and relies on showProgress having run first.
	 */
	public void showProgress() {
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.progress_on_sending);
		progress.show();
	}

	public void hideProgress() {
		progress.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_mail_to, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menuSend:
			sendMail();
			break;
		}
		// Returns false whichever item was handled.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Report the activity start to Analytics; onResume, which always follows, sends the
		// screen view
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mTracker.setScreenName("vn.lanvetra.futurein.SendMailToActivity");
		Log.d("Screen", "vn.lanvetra.futurein.SendmailToActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}
}
