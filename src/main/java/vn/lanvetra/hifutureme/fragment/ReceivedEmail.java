/*
 * Shows the received messages in a vertical list and loads them from the server once. The list is
 * the static MessageModel.lstReceiveMessages, so it outlives this fragment, and a fetch to
 * /approach_messages runs only when that list is empty. On success, the reply's data array
 * replaces the shared list and its current_date goes to MessageModel.currentDate. The adapter is
 * then refreshed, and Util.addFirstMsg may put a copy of a received message at the head of the
 * future list. A nonzero error code or an unreadable reply shows a toast, and a failed request
 * calls MainActivity.noInternet.
 */
package vn.lanvetra.hifutureme.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.MainActivity;
import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.adapter.CardMessageAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.database.TypeMessage;
import vn.lanvetra.hifutureme.database.UserInternalStorage;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.util.Util;
import vn.lanvetra.hifutureme.vo.MessageVO;
import vn.lanvetra.hifutureme.vo.UserVO;

public class ReceivedEmail extends Fragment {

    /**
     * Kept as a field so the request callback can hand it the newly parsed list.
     */
    private CardMessageAdapter messageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored user supplies both the adapter's user and the id and cert sent with the
        // request.
        UserVO user = UserInternalStorage.read(getActivity());
        View view = inflater.inflate(R.layout.layout_fragment_myreceivedemail, container, false);
        RecyclerView recList = (RecyclerView) view.findViewById(R.id.cl_message_received);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The adapter receives the list object current at this moment, so a later reassignment of
        // the static field does not reach it without setData.
        this.messageAdapter = new CardMessageAdapter(getActivity(), MessageModel.lstReceiveMessages, user, TypeMessage.PAST);

        recList.setAdapter(this.messageAdapter);

        // An empty list triggers a fetch, including a list left empty by an earlier reply with no
        // messages, so each new view retries.
        if (MessageModel.lstReceiveMessages.size() == 0) {
            getApproachMessage(user);
        }
        return view;
    }

    private void getApproachMessage(UserVO user) {
        RequestParams params = new RequestParams();
        params.put("id", user.uid);
        params.put("cert", user.access_token);

        FutureBookClient.get("/approach_messages", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("error_code") == 0) {
                        // throws if "data" is not an array
                        response.getJSONArray("data");
                        // Set only after data was confirmed to be an array, so a reply without one
                        // leaves currentDate unchanged.
                        MessageModel.currentDate = response.getLong("current_date");
                        /**parse to get all lstReceiveMessages messages and display it*/
                        final Type listType = new TypeToken<List<MessageVO>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Gson builds a new list, which replaces the shared one rather than
                        // filling it.
                        MessageModel.lstReceiveMessages = gson.fromJson(response.getString("data"), listType);

                        messageAdapter.setData(MessageModel.lstReceiveMessages);
                        messageAdapter.notifyDataSetChanged();

                        // Skipped when the future list is empty or already starts with the clone,
                        // so repeated loads do not stack copies at its head.
                        if (MessageModel.lstFutureMessages.size() != 0 && !MessageModel.lstFutureMessages.get(0).isFirst) {
                            Util.addFirstMsg();
                        }
                    } else if (isAdded()) {
                        // A nonzero error_code leaves the lists untouched, and shows this toast
                        // while the fragment is still on its activity.
                        Toast.makeText(getActivity(), getString(R.string.no_messages), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // The guard is needed because getActivity and getString depend on the fragment
                    // still being attached when the reply arrives.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.can_not_get_info), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // The cast requires this fragment to be hosted by MainActivity. A fragment that has
            // left it by then shows nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                if (isAdded()) {
                    ((MainActivity) getActivity()).noInternet();
                }
            }

        });

    }

}
