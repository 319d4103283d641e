/*
 * Supplies text rows for a dialog list, from a string list or a string-array resource. Each row is
 * inflated from dialog_listview_item and reused through a ViewHolder, and minimum height, text
 * style and gravity are applied only when a row is first created.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;

public class DialogListAdapter extends RecycledViewAdapter {
	private LayoutInflater inflater;
	private Context context;
	int minHeight;
	int textStyle = R.style.textsize_42px;
	int gravity = Gravity.LEFT;

	public class ViewHolder {
        TextView textView;
	}
	
	public DialogListAdapter(Context context, ArrayList<String> list) {
		this.items = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Default minimum height is 47 scaled by AppState.screenScale; the four-argument
        // constructor uses minHeight unscaled.
        minHeight = (int) (47 * AppState.screenScale);
    }

	public DialogListAdapter(Context context, ArrayList<String> list, int minHeight, int textStyle) {
		this.items = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.minHeight = minHeight;
        this.textStyle = textStyle;
    }

	public DialogListAdapter(Context context, int id) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		minHeight = (int) (47 * AppState.screenScale);
		// Appends to the items list the base class provides, since this constructor assigns none.
		for(String s : context.getResources().getStringArray(id)) {
			items.add(s);
		}
	}

	/**
	 * Affects only rows created afterwards; reused rows keep the gravity they were inflated with.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {//如果缓存convertView为空，则需要创建View
            convertView = inflater.inflate(R.layout.dialog_listview_item, null);
            holder = new ViewHolder();//创建一个ViewHolder
            holder.textView = (TextView) convertView.findViewById(R.id.content);
			holder.textView.setMinHeight(this.minHeight);
			// Vertical centering is always kept and combined with the chosen horizontal gravity.
			holder.textView.setGravity(Gravity.CENTER_VERTICAL|gravity);
			holder.textView.setTextAppearance(context, textStyle);
            //将holder与convertView进行关联
			convertView.setTag(holder);
		}else {
			//直接获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		
		String temp = (String) items.get(position);
        holder.textView.setText(temp);
		return convertView;
	}
}
