/*
 * Binds MessageVO items into cards in a RecyclerView. It decodes the Base64 subject and content,
 * fills in sender and receiver names, dates and Facebook profile pictures. Each card shows either
 * a message body or a notification panel, and the panel's button opens SendMailToActivity. Month
 * and year headers are chosen while binding: the adapter remembers which months and years it has
 * already bound and sets header flags on the MessageVO, so the first item bound in each group
 * keeps its header on later rebinds. A layout listener measures the body and toggles a "show more"
 * link, which the holder expands with an animation.
 */
package vn.lanvetra.hifutureme.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.SendMailToActivity;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.ResizeAnimation;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;
import vn.lanvetra.hifutureme.vo.UserVO;

public class CardMessageAdapter extends RecyclerView.Adapter<CardMessageAdapter.CardMessageHolder> {

    private int type;
    private List<MessageVO> list;
    private UserVO user;
    private Context context;
    /**
     * Month and year strings already seen by onBindViewHolder. They live as long as the adapter
     * and setData does not clear them, so which item gets a header depends on the order items are
     * bound.
     */
    private List<String> yearList;
    private List<String> monthList;
    /**
     * The current calendar year as a string, fixed at construction and compared with each
     * message's delivery year.
     */
    private String this_year;
    public CardMessageAdapter(Context context, List<MessageVO> list, UserVO user, int type) {
        this.type = type;
        this.list = list;
        this.user = user;
        this.context = context;
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        this_year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Replaces the list reference only, so callers must notify the adapter afterwards for the
     * RecyclerView to redraw.
     */
    public void setData(List<MessageVO> list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // The list must not be null here, including any list passed to setData.
        return this.list.size();
    }

    @Override
    public void onBindViewHolder(final CardMessageHolder messageHolder, int position) {
        final MessageVO message = this.list.get(position);
        String tmp_content = null;
        String tmp_subject = null;
        // Subject and content are stored as Base64 of UTF-8 text, and any failure is caught. If
        // the subject fails, both stay null; if only the content fails, the subject is still
        // shown.
        try {
            byte[] subject_bytes = Base64.decode(message.subject, Base64.DEFAULT);
            tmp_subject = new String(subject_bytes, "UTF-8");
            byte[] content_bytes = Base64.decode(message.content, Base64.DEFAULT);
            tmp_content = new String(content_bytes, "UTF-8");
        } catch (Exception e){

        }

        messageHolder.title.setText(tmp_subject);
        messageHolder.message.setText(tmp_content);

        messageHolder.name_sender.setText(Util.subName(message.sender_name));
        messageHolder.name_receiver.setText(Util.subName(message.receiver_name));
        // When Constant.screensize is 3 or more, the full date format is used and the send icon is
        // shown. Smaller values use the short format and remove the icon from the layout.
        if (Constant.screensize >= 3){
            messageHolder.cum_date_sent.setText(Util.formatDate(message.from_timestamp));
            messageHolder.cum_date_received.setText(Util.formatDate(message.to_timestamp));
            messageHolder.icon_send.setVisibility(View.VISIBLE);
        } else {
            messageHolder.cum_date_sent.setText(Util.formatDateSmallScreen(message.from_timestamp));
            messageHolder.cum_date_received.setText(Util.formatDateSmallScreen(message.to_timestamp));
            messageHolder.icon_send.setVisibility(View.GONE);
        }

        // Pictures are loaded by the Facebook ids of the sender and the receiver.
        messageHolder.cum_avatar_user.setProfileId(message.fid_sender);


        messageHolder.cum_avatar_receiver.setProfileId(message.fid_receiver);

        // Year and month come from the delivery timestamp, so headers group messages by when they
        // are delivered.
        final String year = Util.getYear(message.to_timestamp);
        final String month = Util.getMonth(message.to_timestamp);

        // Notification items hide the message card and show the notification card instead. Each
        // branch sets both visibilities because one holder is recycled between the two kinds.
        if (message.isNoti){
            messageHolder.main_message.setVisibility(View.GONE);

            messageHolder.main_noti.setVisibility(View.VISIBLE);

            messageHolder.noti_header.setVisibility(View.GONE);

            messageHolder.noti_header.setText(message.notiHeader);
            messageHolder.noti_message.setText(message.notiMessage);
            messageHolder.noti_button.setText(message.notiButton);

            Long nextYear = Util.convertStr2TimeInFutureMessage(messageHolder.cum_date_received.getText().toString());

            // Reads the stored user at click time and keeps it in the adapter's user field. That
            // user is passed as the receiver, together with this item's delivery timestamp.
            messageHolder.noti_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user = UserInternalStorage.read(view.getContext());
                    Intent intent_send_mail = new Intent(view.getContext(), SendMailToActivity.class);
                    intent_send_mail.putExtra("receiver",user);
                    intent_send_mail.putExtra("timestamp",message.to_timestamp);
                    view.getContext().startActivity(intent_send_mail);
                }
            });

        } else {
            messageHolder.main_message.setVisibility(View.VISIBLE);

            messageHolder.main_noti.setVisibility(View.GONE);

        }

        // The first time a month string is bound, the item becomes a month header only if its year
        // is the current year. Example: of two messages delivered in the same month of this year,
        // only the one bound first is marked.
        if (!monthList.contains(month)){
            monthList.add(month);
            if (year.equals(this_year)){
                message.isMonthHeader = true;
            }
        }

        // Because the flags are stored on the MessageVO, the header stays on the same item when it
        // is rebound after scrolling.
        if (message.isMonthHeader){
            messageHolder.month.setText(month);
            messageHolder.month.setVisibility(View.VISIBLE);
        } else {
            messageHolder.month.setVisibility(View.GONE);
        }

        // The first item bound for each year other than the current one becomes a year header.
        // Current-year items rely on month headers instead.
        if (!yearList.contains(year)){
            yearList.add(year);
            if (!year.equals(this_year)){
                message.isYearHeader = true;
            }
        }

        if (message.isYearHeader){
            messageHolder.year.setText(year);
            messageHolder.year.setVisibility(View.VISIBLE);
        } else {
            messageHolder.year.setVisibility(View.GONE);
        }


        // Resets the body to 8 lines and a wrapped height, undoing any expansion a recycled holder
        // got from the show more click.
        messageHolder.message.setMaxLines(8);
        ViewGroup.LayoutParams params = messageHolder.message.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        messageHolder.message.setLayoutParams(params);

        // Uses the flag cached from an earlier measurement so the link appears at once, before the
        // layout pass below confirms it.
        if (message.isShowmore){
            messageHolder.show_more.setVisibility(View.VISIBLE);
        } else {
            messageHolder.show_more.setVisibility(View.GONE);
        }

        // Runs once after the next layout. It removes itself, checks the real line count and
        // stores the result on the message for later binds.
        messageHolder.message.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // API 18 and below only have the older removeGlobalOnLayoutListener name.
                        if (currentapiVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            messageHolder.message.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            messageHolder.message.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        int line_count = messageHolder.message.getLineCount();
                        // More than 8 lines means the body is cut off, so the link is shown.
                        if (line_count > 8) {
                            messageHolder.show_more.setVisibility(View.VISIBLE);
                            message.isShowmore = true;
                        } else {
                            messageHolder.show_more.setVisibility(View.GONE);
                            message.isShowmore = false;
                        }

                    }
                }
        );


        //Check&Set show or hide header month or year
        if (message.isFirst){
            // A first item never shows a month header, even if it was flagged above.
            messageHolder.month.setVisibility(View.GONE);
        }

        // These checks run last so they override the header visibility chosen above. New items
        // hide both headers and show the notification header.
        if (message.isNew){
            messageHolder.year.setVisibility(View.GONE);
            messageHolder.month.setVisibility(View.GONE);
            messageHolder.noti_header.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Inflates card_user_message without attaching it, since RecyclerView adds the view itself.
     * viewType is handed on to the holder.
     */
    @Override
    public CardMessageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_user_message, viewGroup, false);

        return new CardMessageHolder(itemView, viewType);
    }

    /**
     * Looks up each child view of card_user_message once, so binding does not search the view tree
     * again.
     */
    public static class CardMessageHolder extends RecyclerView.ViewHolder {
        protected CardView main_message;
        protected TextView year;
        protected TextView month;
        protected TextView title;
        protected TextView message;
        protected TextView name_sender;
        protected TextView name_receiver;
        protected TextView cum_date_sent;
        protected TextView cum_date_received;
        protected TextView show_more;
        protected ProfilePictureView cum_avatar_user;
        protected ProfilePictureView cum_avatar_receiver;
        protected CardView main_noti;
        protected TextView noti_header;
        protected TextView noti_message;
        protected Button noti_button;
        protected LinearLayout icon_send;
        protected View view;

        public CardMessageHolder(View itemView, int viewType) {
            super(itemView);
            main_message = (CardView) itemView.findViewById(R.id.main_message);
            year = (TextView) itemView.findViewById(R.id.txt_year);
            month = (TextView) itemView.findViewById(R.id.txt_month);
            title = (TextView) itemView.findViewById(R.id.cum_title);
            message = (TextView) itemView.findViewById(R.id.cum_message);
            name_sender = (TextView) itemView.findViewById(R.id.cum_name_sender);
            name_receiver = (TextView) itemView.findViewById(R.id.cum_name_receiver);
            cum_date_sent = (TextView) itemView.findViewById(R.id.cum_date_sent);
            cum_date_received = (TextView) itemView.findViewById(R.id.cum_date_received);
            show_more = (TextView) itemView.findViewById(R.id.show_more);
            cum_avatar_user = (ProfilePictureView) itemView.findViewById(R.id.cum_avatar_user);
            cum_avatar_receiver = (ProfilePictureView) itemView.findViewById(R.id.cum_avatar_receiver);
            main_noti = (CardView) itemView.findViewById(R.id.main_noti);
            noti_header = (TextView) itemView.findViewById(R.id.noti_header);
            noti_message = (TextView) itemView.findViewById(R.id.noti_message);
            noti_button = (Button) itemView.findViewById(R.id.noti_button);
            icon_send = (LinearLayout) itemView.findViewById(R.id.icon_send);

            view = itemView;

            // Hides the link and grows the body to its full text height. Example: 12 lines at 40
            // px each give a target of 480 px. Max lines rise to 500 so the text is not clipped,
            // and the animation runs for 500 ms.
            show_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_more.setVisibility(View.GONE);
                    final int height_in_pixels = message.getLineCount() * message.getLineHeight();

                    ResizeAnimation resizeAnim = new ResizeAnimation(message, height_in_pixels);
                    resizeAnim.setDuration(500);
                    message.setMaxLines(500);
                    message.startAnimation(resizeAnim);
                }
            });
        }



    }
}
