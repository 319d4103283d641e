/*
 * Lists SimpleBean entries in a LinearLayout as plain title rows. Tapping a row opens EventWebview
 * with the bean's content as the URL, its name as the title, and sharing turned on.
 */
package app.game2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

public class SimpleBeanAdapter extends AbstractLinearAdapter{
	private LayoutInflater inflater;
	ItemClickListener itemListener2;
	
	public SimpleBeanAdapter(LinearLayout linearLayout, Context context, ItemClickListener l) {
		super(linearLayout, context,l);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The listener is also kept in this field, alongside the one handed to the base class.
		this.itemListener2=l;
	}

	@Override
	public View createView(Object item, int position,final View convertView) {
		return bindItem((SimpleBean)item,position, convertView);
	}
	
	

	public  View bindItem( final SimpleBean bean,final int position, View convertView){
		// Positions beyond the list return the given view unchanged, which is null when no view is
		// being reused.
		if (position >= items.size()) return convertView;
		TextView nameView;
		if (convertView == null) {
    		convertView = inflater.inflate(R.layout.item_basetype_no_img_show, null);
    		nameView = (TextView) convertView.findViewById(R.id.type_title);
    		// The tag holds the TextView directly, since the row has only that one child to
    		// update.
    		convertView.setTag(nameView);
    	} else  {
    		nameView = (TextView) convertView.getTag();
        }
		nameView.setText(bean.name);
		// The listener is set again on every bind, so a reused view opens the page of its current
		// bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("url", bean.content);
					intent.putExtra("title", bean.name);
					intent.putExtra("share", true);
					intent.setClass(context, EventWebview.class);
					context.startActivity(intent);
			}
		});
		return convertView;
	}

}
