/*
 * Lists group labels, each row showing the label name and its member names. Rows reuse inflated
 * views through a tag holder. Tapping a row's target view opens a friend-picker screen for a
 * result, carrying the label and the row position. Tapping the row itself reports that position to
 * the listener, if one was given.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.xq.XqFsLimitSelFriendActivity;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import app.ui2.ItemClickListener;

public class LimitSelAdapter extends RecycledViewAdapter {

	private final LayoutInflater inflater;
	Context context;
	ItemClickListener listener;

	public LimitSelAdapter(Context context, ItemClickListener listener) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= items.size())
			return convertView;
		// A view without a holder tag is inflated again like a fresh one, so a view tagged with
		// something else is never cast to LabelHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.xqfs_limit_item_adapter, null);
			holder = new LabelHolder();
			holder.labelName = (TextView) convertView.findViewById(R.id.lable_name);
			holder.labelMember = (TextView) convertView.findViewById(R.id.lable_member);
			convertView.setTag(holder);
		} else {
			holder = (LabelHolder) convertView.getTag();
		}
		final XqfsLimitLableBean label = (XqfsLimitLableBean) items.get(position);
		String lableName = label.getGroup_name();
		holder.labelName.setText(lableName);
		// An empty group name hides the name view, so the row shows only its members.
		holder.labelName.setVisibility(lableName.length() > 0 ? View.VISIBLE : View.GONE);
		holder.labelMember.setText(label.getMember_name());
		// Both click listeners are set again on every bind, because the label and position they
		// capture change when a view is recycled for another row.
		convertView.findViewById(R.id.lable_to).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the constructor's context to be an Activity; the picker's result
				// comes back to it under request code 1022.
				Intent intentLable = new Intent(context, XqFsLimitSelFriendActivity.class);
				intentLable.putExtra("lable", label);
				intentLable.putExtra("sel_pos", position);
				((Activity) context).startActivityForResult(intentLable, 1022);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Both arguments carry the same row position.
					listener.onItemClick(position, position);
				}
			}
		});
		return convertView;
	}
	
	public class LabelHolder {
		TextView labelName;
		TextView labelMember;
	}

	/**
	 * A single holder field is shared by all rows and only holds whichever row was bound last, so
	 * getView uses it as a working variable.
	 */
	private LabelHolder holder;

}
