/*
 * Shows a list of UserVO friends, one row per friend: a Facebook profile picture looked up by fid,
 * and the name. getCount and getView both read the adapter's own friends field, and setData
 * replaces that field. The superclass keeps the list passed to the constructor.
 */
package vn.lanvetra.hifutureme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;

import java.util.List;

import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.vo.UserVO;

/**
 * One row a friend: picture by Facebook id and name, reusing convertView through a Holder.
 */
public class FriendsAdapter extends ArrayAdapter<UserVO> {
    private List<UserVO> friends;
    private int resource;
    private Context context;

    public FriendsAdapter(Context context, int resource, List<UserVO> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.friends = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for a position in it.
        return friends == null ? 0 : friends.size();
    }

    public void setData(List<UserVO> friends) {
        this.friends = friends;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle. Its Holder is stored as
            // the view's tag, so a recycled row skips the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(resource, null);
            holder = new Holder();
            holder.avatar = (ProfilePictureView) convertView.findViewById(R.id.rif_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.rif_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // position is below getCount, so it indexes the same friends list that getCount measured.
        UserVO friend = friends.get(position);
        holder.name.setText(friend.name);
        holder.avatar.setProfileId(friend.fid);
        return convertView;
    }

    private class Holder {
        ProfilePictureView avatar;
        TextView name;
    }
}
