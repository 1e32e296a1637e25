/*
 * Lists the user's friends from the shared MessageModel.lstMyFriends list. When that list is
 * empty, getFriends calls /get_friend and appends one UserVO for each returned entry. Tapping a
 * row opens SendMailToActivity with that friend as the receiver. The invite button opens the
 * Facebook app invite dialog when it can be shown.
 */
package vn.lanvetra.hifutureme.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanvetra.hifutureme.MainActivity;
import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.SendMailToActivity;
import vn.lanvetra.hifutureme.adapter.FriendsAdapter;
import vn.lanvetra.hifutureme.database.MessageModel;
import vn.lanvetra.hifutureme.other.Constant;
import vn.lanvetra.hifutureme.util.FutureBookClient;
import vn.lanvetra.hifutureme.vo.UserVO;

public class FriendsFragment extends Fragment {
    private ListView lv_list_friends;
    private Button invite_friend;
    private FriendsAdapter adapter;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base context feeds the adapter and the row-click intent; activities are still
        // started through the fragment's startActivity.
        context = getActivity().getBaseContext();
        View view = inflater.inflate(R.layout.layout_fragment_myfriends, container, false);

        lv_list_friends = (ListView) view.findViewById(R.id.rif_list_of_friend);

        adapter = new FriendsAdapter(context, R.layout.raw_item_friend, MessageModel.lstMyFriends);

        lv_list_friends.setAdapter(adapter);

        // Floating button
        invite_friend = (Button) view.findViewById(R.id.rif_btn_invite_friend);
        invite_friend.setOnClickListener(onclick);
        lv_list_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_send_mail = new Intent(context, SendMailToActivity.class);
                // position indexes the shared list directly, which relies on the adapter showing
                // that same list in the same order.
                intent_send_mail.putExtra("receiver", MessageModel.lstMyFriends.get(position));
                startActivity(intent_send_mail);
            }
        });

        // Fetch only when nothing is cached. If the server returns no friends, the list stays
        // empty and every new view asks again.
        if (MessageModel.lstMyFriends.size() <= 0) {
            getFriends();
        }

        return view;
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("Send", "Click");
            switch (view.getId()) {
                case R.id.rif_btn_invite_friend:
                    // When canShow is false the click does nothing.
                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(Constant.FB_APP_LINK)
                                .setPreviewImageUrl(Constant.FB_PREVIEW_IMAGE_URL)
                                .build();
                        AppInviteDialog.show(getActivity(), content);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getFriends() {
        RequestParams params = new RequestParams();

        // Uses the signed-in user's uid and access token from Constant.userLocal as "id" and
        // "cert".
        params.put("id", Constant.userLocal.uid);
        params.put("cert", Constant.userLocal.access_token);
        FutureBookClient.get("/get_friend", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Log.d("Friend respone", response.toString());

                    if (response.getInt("error_code") == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        // Each entry needs all four string keys. A missing key throws
                        // JSONException midway, and the entries already parsed stay in the shared
                        // list while the adapter is not refreshed.
                        for (int i = 0, length = jsonArray.length(); i < length; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            UserVO user = new UserVO(obj.getString("friendId"), obj.getString("friendFid"), obj.getString("friend_name"), obj.getString("friend_email"));
                            // Appends to the shared list; entries are never replaced or removed
                            // here.
                            MessageModel.lstMyFriends.add(user);
                        }

                        adapter.setData(MessageModel.lstMyFriends);
                        adapter.notifyDataSetChanged();

                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.no_friends), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.can_not_get_friends), Toast.LENGTH_SHORT).show();
                    }
                    Log.d("Friend", "Error");
                }

            }

            // On HTTP failure the host activity must be a MainActivity. A fragment that has left
            // it by then shows nothing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (isAdded()) {
                    ((MainActivity)getActivity()).noInternet();
                }
            }
        });
    }
}
