/*
 * Static helpers for views, names and dates, plus routines that read and change the shared lists
 * in MessageModel. Every date formatting and parsing call builds its Locale from
 * Constant.userLocal.locale, so Constant.userLocal must be set first. sortMsg orders a message
 * list by delivery time. addFirstMsg copies a received message into the head of the future list
 * and refreshes EmailInFuture.futureAdapter. toDateExisted and toYearExisted search the future
 * list for a matching day or year.
 */
package vn.lanvetra.hifutureme.util;

import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import vn.lanvetra.hifutureme.adapter.CardMessageAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.fragment.EmailInFuture;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.vo.MessageVO;

public class Util {

    public static int CardViewWidth; //width of single card

    /**
     * GONE also frees the view's layout space, while invisibleView keeps the space and only hides
     * the content.
     */
    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void invisibleView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the last two space-separated words, so "a b c" gives "b c"; a single word comes back
     * unchanged.
     */
    public static String subName(String name) {
        String[] parts = name.split(" ");
        int length = parts.length;
        if (length >= 2) {
            return parts[length - 2] + " " + parts[length - 1];
        }
        return name;
    }


    /**
     * @param current_date
     * @param deliver_date
     * @return
     * convert number of long miliseconds to number of day
     */
    public static int distanceDate(long current_date, long deliver_date) {
        // The division is on longs and truncates toward zero before rounding, so 1.5 days
        // (129600000 ms) gives 1 and -1.5 days gives -1.
        return Math.round((deliver_date - current_date) / DateUtils.DAY_IN_MILLIS);
    }

    public static String formatDate(long timestamp) {
        // Short date plus short time in the user's locale; formatDateSmallScreen below drops the
        // time.
        DateFormat dF = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale(Constant.userLocal.locale));
        return dF.format(new Date(timestamp));
    }

    public static String formatDateSmallScreen(long timestamp) {
        DateFormat dF = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(Constant.userLocal.locale));
        return dF.format(new Date(timestamp));
    }

    public static String getYear(long timestamp) {
        DateFormat df = new SimpleDateFormat("yyyy", new Locale(Constant.userLocal.locale));
        return df.format(new Date(timestamp));
    }

    /**
     *
     * @param timestamp
     *  get month in format "Month, yyyy"
     * @return
     */
    public static String getMonth(long timestamp) {
        // The quoted comma is literal text between the full month name and the four-digit year.
        DateFormat df = new SimpleDateFormat("MMMM',' yyyy", new Locale(Constant.userLocal.locale));
        return df.format(new Date(timestamp));
    }

    /**
     * Expects the same short date-time form that formatDate writes, and returns 0 when parsing
     * fails.
     */
    public static long convertStr2Time (String time) {
        long unixtime = 0;
        try {
            DateFormat dF = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale(Constant.userLocal.locale));
            unixtime = dF.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixtime;
    }

    /**
     * Parses exactly like convertStr2Time, also returning 0 on failure.
     */
    public static long convertStr2TimeInFutureMessage (String time) {
        long unixtime = 0;
        try {
            DateFormat dF = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale(Constant.userLocal.locale));
            unixtime = dF.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixtime;
    }

    /**
     * Current time as milliseconds since the epoch.
     */
    public static long getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Sorts the given list in place, earliest delivery time first, and returns the same list
     * object.
     */
    public static List<MessageVO> sortMsg(List<MessageVO> listMsg){
        Collections.sort(listMsg, new Comparator<MessageVO>() {
            @Override
            public int compare(MessageVO s1, MessageVO s2) {
                Long k1 = s1.to_timestamp;
                Long k2 = s2.to_timestamp;
                return k1.compareTo(k2);
            }
        });
        return listMsg;
    }
    /**
     * @param msg
     * a msg instance will clone from
     */
    public static MessageVO getCloneOfFirstMessage(MessageVO msg) {
        // Copies only the eight content fields, so every display flag starts at its default apart
        // from isFirst.
        MessageVO tmp = new MessageVO(msg.to_timestamp, msg.subject, msg.from_timestamp, msg.content, msg.fid_sender, msg.fid_receiver, msg.sender_name, msg.receiver_name);
        tmp.isFirst = true;
        return tmp;
    }

    /**
     * create message for first sent message to FutureMe
     */
    public static void addFirstMsg() {
        CardMessageAdapter futureAdapter = EmailInFuture.futureAdapter;
        MessageVO tmpMsg = new MessageVO();
        boolean isOk = false;

        Log.d("name", Constant.userLocal.name);
        Log.d("size", Integer.toString(MessageModel.lstReceiveMessages.size()));

        // Walks from the end, so the match taken is the last received message addressed to the
        // user's name.
        for (int i = MessageModel.lstReceiveMessages.size() - 1;i >= 0;i--) {
            tmpMsg = MessageModel.lstReceiveMessages.get(i);

            if (tmpMsg.receiver_name.equals(Constant.userLocal.name))
            {
                isOk = true;
                break;
            }
        }

        // With no match, nothing is added and the adapter is left as it was.
        if (isOk) {
            MessageModel.lstFutureMessages.add(0, getCloneOfFirstMessage(tmpMsg));
            futureAdapter.setData(MessageModel.lstFutureMessages);
            futureAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * @param date
     * @return true if this date already have a message, and otherwise
     */
    public static boolean toDateExisted(GregorianCalendar date) {
        MessageVO tmpMsg = new MessageVO();
        boolean found = false;
        // Both sides pass through the same day-month-year pattern, so times of day are ignored and
        // only the calendar date must match.
        DateFormat df = new SimpleDateFormat("dd MM yyyy", new Locale(Constant.userLocal.locale));

        String checkDate = df.format(date.getTime());
        for (int i = 0;i < MessageModel.lstFutureMessages.size();i++) {
            tmpMsg = MessageModel.lstFutureMessages.get(i);
            String tmpDate = df.format(new Date(tmpMsg.to_timestamp));
            if (checkDate.equals(tmpDate)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     *
     * @param year
     * @return true if this year have a message, and otherwise.
     */
    public static boolean toYearExisted(GregorianCalendar year) {
        // Same search as toDateExisted, but it compares only the year.
        DateFormat df = new SimpleDateFormat("yyyy", new Locale(Constant.userLocal.locale));
        MessageVO tmpMsg =  new MessageVO();
        String checkYear = df.format(year.getTime());
        boolean found = false;

        for (int i = 0;i < MessageModel.lstFutureMessages.size();i++) {
            tmpMsg = MessageModel.lstFutureMessages.get(i);
            String tmpYear = df.format(new Date(tmpMsg.to_timestamp));
            if (checkYear.equals(tmpYear)) {
                found = true;
                break;
            }
        }

        return found;
    }
    /**
     *
     * @param fbBirthday- Normal date format via facebook graph api
     * @return string date in locale format
     */
    public static String convertFacebookBirthdayToUserLocale(String fbBirthday) {
        // SimpleDateFormat is lenient by default, so out-of-range values such as month 13 roll
        // over instead of failing; text that cannot be parsed returns null.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        String formatted = null;
        Date date;
        try {
            date = format.parse(fbBirthday);
        } catch (ParseException e) {
            return formatted;
        }

        DateFormat dF = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(Constant.userLocal.locale));
        formatted = dF.format(date);

        return formatted;
    }
}
