/*
 * Shows each MessageVO in a card_first_message card, setting its subject and content text exactly
 * as stored, with no decoding.
 */
package vn.lanvetra.hifutureme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.vo.MessageVO;

public class MailCardAdapter extends RecyclerView.Adapter<MailCardAdapter.MailCardHolder> {

    private List<MessageVO> list;

    public MailCardAdapter(List<MessageVO> messages){
        this.list = messages;
    }

    /**
     * Swaps the list reference without notifying, so call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    public void setData(List<MessageVO> list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, including any list passed to setData.
        return this.list.size();
    }

    @Override
    public void onBindViewHolder(final MailCardHolder messageHolder, int position) {
        MessageVO message = this.list.get(position);
        messageHolder.title.setText(message.subject);
        messageHolder.message.setText(message.content);
    }

    @Override
    public MailCardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates without attaching, since RecyclerView adds the card itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_first_message, viewGroup, false);

        return new MailCardHolder(itemView);
    }

    /**
     * Holds the title, message and write-mail button views found once in card_first_message.
     */
    public static class MailCardHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView message;
        protected Button btn_write_mail;

        public MailCardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.cev_title);
            message = (TextView) itemView.findViewById(R.id.cev_message);
            btn_write_mail = (Button) itemView.findViewById(R.id.cev_btn_write_mail);
        }
    }
}
