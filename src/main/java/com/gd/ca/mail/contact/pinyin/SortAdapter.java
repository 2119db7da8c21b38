package com.gd.ca.mail.contact.pinyin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gd.ca.mail.R;
import com.gd.ca.mail.contact.ContactsDetailsActivity;
import com.gd.ca.mail.contact.StickyListHeadersAdapter;
import com.gd.ca.mail.thirdview.ContactHeadView;

import java.util.List;

/**
 * Contact rows (letter avatar, name, email and, when selectable, the check state) under headers of
 * their sort letter. Sections are the sort letters' char values. A tap on the avatar opens the
 * contact's details; the adapter's context is the list's activity and reloads it on a change.
 */
public class SortAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	private final Context mContext;
	private final List<SortModel> list;
	private final boolean selectable;

	public SortAdapter(Context mContext, List<SortModel> list, boolean selectable) {
		this.mContext = mContext;
		this.list = list;
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ContactHeadView) view.findViewById(R.id.contact_item_avatar);
			holder.name = (TextView) view.findViewById(R.id.contact_item_name);
			holder.email = (TextView) view.findViewById(R.id.contact_item_email);
			holder.check = (CheckBox) view.findViewById(R.id.contact_item_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SortModel model = list.get(position);
		holder.avatar.filter_textview.setText(model.getName().isEmpty() ? "" : model.getName().substring(0, 1));
		holder.name.setText(model.getName());
		holder.email.setText(model.getEmail());
		holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
		holder.check.setChecked(model.isCheck());
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list's activity reloads the list when the contact changes.
				ContactsDetailsActivity.actionContactsDetail((Activity) mContext, model,
						(ContactsDetailsActivity.ContactRefreshListner) mContext);
			}
		});
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_header, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getSortLetters());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * @return the first row whose sort letter is the char section, or -1 if none is
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	private static class ViewHolder {
		ContactHeadView avatar;
		TextView name;
		TextView email;
		CheckBox check;
	}
}
