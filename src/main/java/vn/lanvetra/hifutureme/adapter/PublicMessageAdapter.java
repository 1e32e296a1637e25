/*
 * Binds public MessageVO letters into raw_public_message rows. It decodes the Base64 subject and
 * content, then builds a sentence giving how long the letter was delayed and its delivery date.
 * The delay comes from the calendar years and months of the sent and delivery timestamps. It is
 * inserted, with the formatted date, into the public_letter_day_sent string resource.
 */
package vn.lanvetra.hifutureme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.vo.MessageVO;

public class PublicMessageAdapter extends RecyclerView.Adapter<PublicMessageAdapter.PMCardHolder> {

    private List<MessageVO> list;
    private Context context;

    public PublicMessageAdapter(Context context, List<MessageVO> messages){
        this.list = messages;
        this.context = context;
    }

    /**
     * Replaces the list reference only, so callers must notify the adapter to redraw.
     */
    public void setData(List<MessageVO> list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public void onBindViewHolder(PMCardHolder messageHolder, int position) {
        MessageVO message = this.list.get(position);
        String tmp_content = null;
        String tmp_subject = null;
        // A decode failure is caught and leaves the failed text, and any text after it, null, so
        // those views show nothing.
        try {
            byte[] subject_bytes = Base64.decode(message.subject, Base64.DEFAULT);
            tmp_subject = new String(subject_bytes, "UTF-8");
            byte[] content_bytes = Base64.decode(message.content, Base64.DEFAULT);
            tmp_content = new String(content_bytes, "UTF-8");
        } catch (Exception e){

        }
        messageHolder.title.setText(tmp_subject);
        messageHolder.message.setText(tmp_content);

        // Stays empty unless both timestamps are positive, leaving the date line blank.
        String textSent = "";


        /***
         * calculate day sent is delay_time
         */
        Long send_on = message.from_timestamp;
        Long deliver_on = message.to_timestamp;
        if (send_on > 0 && deliver_on > 0){
            GregorianCalendar send_on_cal = new GregorianCalendar();
            send_on_cal.setTimeInMillis(send_on);
            GregorianCalendar deliver_on_cal = new GregorianCalendar();
            deliver_on_cal.setTimeInMillis(deliver_on);

            String text_delay;
            int create_year = send_on_cal.get(Calendar.YEAR);
            int create_month = send_on_cal.get(Calendar.MONTH);
            int deliver_year = deliver_on_cal.get(Calendar.YEAR);
            int deliver_month = deliver_on_cal.get(Calendar.MONTH);
            // In the same year the delay is the month difference; Calendar months count from zero,
            // which cancels out. Example: sent in month 2 and delivered in month 8 gives "6
            // months". The next calendar year always reads "1 year" whatever the months, and later
            // years give the year difference, such as "3 years".
            if (deliver_year == create_year){
                int month =  deliver_month - create_month;
                text_delay = month + " months";
            }else if(deliver_year == (create_year+1)){
                text_delay = "1 year";
            } else {
                int year = deliver_year - create_year;
                text_delay = year + " years";
            }

            // The delivery date is formatted for the device locale with the year shown. It is then
            // passed as the second format argument, after the delay text.
            String deliver_date = DateUtils.formatDateTime(context, deliver_on_cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR);
            textSent = String.format(context.getText(R.string.public_letter_day_sent).toString(), text_delay, deliver_date);
        }

        messageHolder.date_send.setText(textSent);
    }

    @Override
    public PMCardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates without attaching, since RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.raw_public_message, viewGroup, false);

        return new PMCardHolder(itemView);
    }

    public static class PMCardHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView message;
        protected TextView date_send;

        public PMCardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.cpm_title);
            message = (TextView) itemView.findViewById(R.id.cpm_message);
            date_send = (TextView) itemView.findViewById(R.id.cpm_date);
        }
    }
}
