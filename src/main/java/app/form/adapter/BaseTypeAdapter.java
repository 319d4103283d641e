/*
 * Binds a list of strings to rows that show only a title, with the row image always hidden. Rows
 * are inflated once and then recycled through a holder kept in the view tag. A tap on a row sends
 * the handler an empty message whose what is that row's position, so the handler maps it back to
 * the list itself.
 */
package app.form.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class BaseTypeAdapter extends BaseAdapter {

	/**
	 * Raw list whose entries are cast to String in getView, so each entry must be a String.
	 */
	private ArrayList items;
	private LayoutInflater inflater;
	private Handler handler;
	private TypeViewHolder holder;

	public BaseTypeAdapter(Context c, ArrayList data,Handler handler) {
		items = data;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_basetype_show, null);
			holder = new TypeViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_basetype_show);
			holder.image = (MyImageView) convertView.findViewById(R.id.type_img);
			holder.title = (TextView) convertView.findViewById(R.id.type_title);
			convertView.setTag(holder);
		} else {
			holder = (TypeViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so a recycled row never shows an image.
		holder.image.setVisibility(View.GONE);
		holder.title.setText(((String) items.get(position)).toString());
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final and captured per bind, so the listener set on a recycled row
				// replaces its old one and reports the current position.
				handler.sendEmptyMessage(position);
			}
		});
		return convertView;
	}

	private class TypeViewHolder {
		private RelativeLayout layout;
		private MyImageView image;
		private TextView title;
	}
}
