/*
 * Shows the current user's future messages as cards in a RecyclerView, backed by the shared
 * MessageModel.lstFutureMessages list. When that list is empty, getFutureMessage asks the server,
 * replaces the shared list, merges in reminder cards from addNotification and pushes the result
 * into the static futureAdapter. Both the cached path and the network path then call
 * MainActivity.onLoaded, so the host activity must be a MainActivity. The buttons open
 * SendMailToActivity, addressed to the user or to an email, or switch the host pager to the
 * friends page.
 */
package vn.lanvetra.hifutureme.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.MainActivity;
import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.SendMailToActivity;
import vn.lanvetra.hifutureme.adapter.CardMessageAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.database.TypeMessage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;
import vn.lanvetra.hifutureme.vo.UserVO;

public class EmailInFuture extends Fragment {
    private RecyclerView recList;
    /**
     * Static so that the static getFutureMessage can refresh it. It holds the adapter of the most
     * recently created view, and it must be assigned before a getFutureMessage callback runs, or
     * that callback dereferences null.
     */
    public static CardMessageAdapter futureAdapter;
    private PopupWindow popupwindow_obj;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_fragment_emailinfurture, container, false);
        recList = (RecyclerView) view.findViewById(R.id.cl_message_future);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The adapter starts on the shared list object; getFutureMessage later swaps that object,
        // which is why it calls setData rather than only notifying.
        futureAdapter = new CardMessageAdapter(getActivity(), MessageModel.lstFutureMessages, Constant.userLocal, TypeMessage.FUTURE);
        recList.setAdapter(futureAdapter);

        // An empty list means nothing has been loaded yet, so fetch. Otherwise the cached cards
        // are shown and loading is reported done at once. After a fetch the list holds at least
        // the reminder cards unless every milestone already has a message, so later views usually
        // skip the request.
        if (MessageModel.lstFutureMessages.size() == 0) {
            getFutureMessage(Constant.userLocal, getActivity());
        } else {
            ((MainActivity) getActivity()).onLoaded();
        }

        //region write message
        TextView button_write = (TextView) view.findViewById(R.id.txt_write);
        button_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_send_mail = new Intent(getActivity(), SendMailToActivity.class);
                // Writing to yourself: the current user is passed as the receiver.
                intent_send_mail.putExtra("receiver", Constant.userLocal);
                startActivity(intent_send_mail);
            }
        });
        //endregion
        //button box
        Button button_me = (Button) view.findViewById(R.id.button_me);
        button_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_send_mail = new Intent(getActivity(), SendMailToActivity.class);
                intent_send_mail.putExtra("receiver", Constant.userLocal);
                startActivity(intent_send_mail);
            }
        });
        Button button_friend = (Button) view.findViewById(R.id.button_friend);
        button_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
                // Jumps to pager page 2 with smooth scrolling; this index has to follow the page
                // order set up by the host activity.
                viewPager.setCurrentItem(2, true);
            }
        });
        Button button_email = (Button) view.findViewById(R.id.button_email);
        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_send_mail = new Intent(getActivity(), SendMailToActivity.class);
                // Sends a "toEmail" flag instead of a receiver, so no recipient is preselected.
                intent_send_mail.putExtra("toEmail", true);
                startActivity(intent_send_mail);
            }
        });

        return view;
    }

    /**
     * Requests /future_messages with the user's uid as "id" and access token as "cert". context
     * must be a MainActivity, since both callbacks cast it. On error_code 0 the shared list is
     * replaced by the parsed data plus reminder cards. Any other code keeps the current list, adds
     * reminders and the welcome card, and shows a toast. Success and JSON errors end with
     * onLoaded, and HTTP failure with noInternet.
     */
    public static void getFutureMessage(final UserVO user, final Context context) {
        RequestParams params = new RequestParams();

        params.put("id", user.uid);
        params.put("cert", user.access_token);
        FutureBookClient.get("/future_messages", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("error_code") == 0) {
                        // The returned array is discarded; the call only throws JSONException when
                        // "data" is missing or not an array, which jumps to the catch before any
                        // shared state changes.
                        response.getJSONArray("data");

                        // Keeps the server-supplied date in the shared model for other screens.
                        MessageModel.currentDate = response.getLong("current_date");
                        Type listType = new TypeToken<List<MessageVO>>() {
                        }.getType();
                        Gson gson = new Gson();

                        // Gson parses the "data" text again into a new List<MessageVO>; the
                        // anonymous TypeToken subclass carries the generic element type that a
                        // plain List.class would lose.
                        MessageModel.lstFutureMessages = gson.fromJson(response.getString("data"), listType);
                        // Passing false adds only the milestone reminders, not the welcome card.
                        MessageModel.lstFutureMessages = addNotification(MessageModel.lstFutureMessages, false);

                        futureAdapter.setData(MessageModel.lstFutureMessages);
                        futureAdapter.notifyDataSetChanged();
                        Log.d("Data", response.toString());
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_messages), Toast.LENGTH_SHORT).show();
                        // addNotification mutates and returns the same shared list, so the cards
                        // are added to MessageModel.lstFutureMessages itself, welcome card
                        // included.
                        futureAdapter.setData(addNotification(MessageModel.lstFutureMessages, true));
                        futureAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Only a toast is shown on malformed JSON; onLoaded still runs below, so
                    // loading always ends on a success response.
                    Toast.makeText(context, context.getString(R.string.can_not_get_info), Toast.LENGTH_SHORT).show();
                }

                ((MainActivity) context).onLoaded();

            }

            // On HTTP failure only noInternet is called, not onLoaded.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                ((MainActivity)context).noInternet();
            }
        });
    }

    /**
     * Adds reminder cards for upcoming milestones that have no message yet,
     * and a welcome card at the top when isNew is set.
     */
    public static List<MessageVO> addNotification(List<MessageVO> listMsg, boolean isNew) {
        // Every card takes its dates from this single device-local moment. millisC is used as each
        // card's creation time, and year, month, day, hour and minute anchor the milestones. For
        // example, now = 10 Mar 2015 14:25.
        Calendar c = Calendar.getInstance();
        Long millisC = c.getTimeInMillis();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        //region Next Year
        GregorianCalendar nextNewYear = new GregorianCalendar(year + 1, Calendar.JANUARY, 1, 0, 0);

        // The new-year card is added only when Util.toDateExisted finds no message at that date;
        // for the example moment the target is 1 Jan 2016 00:00.
        if (!Util.toDateExisted(nextNewYear)) {
            MessageVO notiNewYear = new MessageVO(nextNewYear.getTimeInMillis(), "New year message", millisC, "", "", "", "", "");
            notiNewYear.isNoti = true;
            notiNewYear.notiHeader = "Next Year Is Ahead";
            notiNewYear.notiMessage = "Do you have any goal that must be accomplished next year?";
            notiNewYear.notiButton = "Say something to new year";
            notiNewYear.notiTime = nextNewYear.getTimeInMillis();
            listMsg.add(notiNewYear);
        }
        //endregion

        //region next 5 years later

        GregorianCalendar next5Year = new GregorianCalendar(year + 5, month, day, hour, minute);
        // Same month, day, hour and minute five years ahead, e.g. 10 Mar 2020 14:25. The calendar
        // is lenient, so 29 Feb 2016 becomes 1 Mar 2021. The card is skipped when
        // Util.toYearExisted reports a message for that target.
        if (!Util.toYearExisted(next5Year)) {
            MessageVO noti5Year = new MessageVO(next5Year.getTimeInMillis(), "5 year message", millisC, "", "", "", "", "");
            noti5Year.isNoti = true;
            noti5Year.notiHeader = "5 Year Is Short";
            noti5Year.notiMessage = "How do you imagine yourself after 5 years?";
            noti5Year.notiButton = "Send a message to 5 years later";
            noti5Year.notiTime = nextNewYear.getTimeInMillis();

            listMsg.add(noti5Year);
        }
        //endregion

        //region next 10 years later
        GregorianCalendar next10Year = new GregorianCalendar(year + 10, month, day, hour, minute);
        // Ten years ahead with the same fields; for the example moment the target is 10 Mar 2025
        // 14:25.
        if (!Util.toYearExisted(next10Year)) {
            MessageVO noti10Year = new MessageVO(next10Year.getTimeInMillis(), "10 year message", millisC, "", "", "", "", "");
            noti10Year.isNoti = true;
            noti10Year.notiHeader = "A Long 10-Year-Road";
            noti10Year.notiMessage = "Do you hope that what you plan today will be real in the future?";
            noti10Year.notiButton = "Send a message to 10 years later";
            noti10Year.notiTime = nextNewYear.getTimeInMillis();

            listMsg.add(noti10Year);
        }
        //endregion

        //region next 20 years later
        GregorianCalendar next20Year = new GregorianCalendar(year + 20, month, day, hour, minute);
        // Twenty years ahead with the same fields; for the example moment the target is 10 Mar
        // 2035 14:25.
        if (!Util.toYearExisted(next20Year)) {
            MessageVO noti20Year = new MessageVO(next20Year.getTimeInMillis(), "20 year message", millisC, "", "", "", "", "");
            noti20Year.isNoti = true;
            noti20Year.notiHeader = "Would Future Be Wonderful?";
            noti20Year.notiMessage = "What do you imagine this world will be in the next 20 years?";
            noti20Year.notiButton = "Send a message to 20 years later";
            noti20Year.notiTime = nextNewYear.getTimeInMillis();

            listMsg.add(noti20Year);
        }
        //endregion

        //sort msg time
        Util.sortMsg(listMsg);

        // Welcome card when the user has no messages yet
        if (isNew) {
            // month + 1 is 12 in December, and the lenient calendar rolls that into January of the
            // next year, e.g. 15 Dec 2015 becomes 15 Jan 2016.
            GregorianCalendar firstTime = new GregorianCalendar(year, month + 1, day, hour, minute);
            MessageVO notiFirstTime = new MessageVO(firstTime.getTimeInMillis(), "firsttime", millisC, "", "", "", "", "");
            notiFirstTime.isNoti = true;
            notiFirstTime.notiHeader = "WELCOME TO FUTUREBOOK!";
            notiFirstTime.notiMessage = "FutureBook is where you can write messages and send it to you and your friends into the future.";
            notiFirstTime.notiButton = "Write a future message";
            notiFirstTime.notiTime = nextNewYear.getTimeInMillis();
            notiFirstTime.isNew = true;
            // Inserted after sorting, at index 0, so the welcome card always sits on top whatever
            // its time.
            listMsg.add(0, notiFirstTime);
        }

        // Returns the same list it was given, now mutated; callers that assign the result get back
        // the same list object they passed in.
        return listMsg;
    }

    /**
     * applyDimension multiplies by the screen density and Math.round gives the nearest int, e.g.
     * 16 dp at density 2.0 is 32 px, and at 1.5 is 24 px.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }
}
