/*
 * Lists UserFields rows in an ArrayAdapter, each showing a field name beside its value in a
 * read-only EditText. Rows are reused through a holder stored as the view tag.
 */
package vn.lanvetra.hifutureme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import vn.lanvetra.hifutureme.R;
import vn.lanvetra.hifutureme.vo.UserFields;

public class ProfileInfoAdapter extends ArrayAdapter<UserFields>{
	private List<UserFields> infoVOs;
	private int resource;
	private Context context;

	/**
	 * Leaves the list null, so getCount reports 0 until setData supplies one.
	 */
	public ProfileInfoAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		this.resource = resource;
	}

	public ProfileInfoAdapter(Context context, int resource, List<UserFields> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.infoVOs = items;

	}

	@Override
	public int getCount() {
		return infoVOs == null ? 0 : infoVOs.size();
	}

	/**
	 * Replaces the list only, so call notifyDataSetChanged afterwards to refresh the rows.
	 */
	public void setData(List<UserFields> infoVOs) {
		this.infoVOs = infoVOs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when no recycled view is offered. Its holder is stored as the
		// tag and read back on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource,null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.data = (EditText) convertView.findViewById(R.id.data);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserFields userInfoVO = infoVOs.get(position);
		holder.title.setText(userInfoVO.name);
		holder.data.setText(userInfoVO.val);
		// Unfocusable so the value can be shown but not edited.
		holder.data.setFocusable(false);
		return convertView;
	}

	private class Holder {
		TextView title;
		EditText data;
	}
}
