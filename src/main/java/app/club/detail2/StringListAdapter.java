/*
 * Shows a list of strings as plain single-line rows, one text view per row. Each row's look is
 * fixed once, when its layout is inflated; recycled rows get only new text.
 */
package app.club.detail2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class StringListAdapter extends RecycledViewAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	
	int itemMinHeight;

	public StringListAdapter(Context context, ArrayList list){
		this.items = list;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Minimum row height is 40 units scaled to the screen, e.g. 80 px at a scale of 2. The
		// left padding is derived from it.
		itemMinHeight = (int)(40 * AppState.screenScale);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView text = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.normal_textview, null);
			text = (TextView)convertView.findViewById(R.id.normal_textview);
			
			text.setMinWidth(AppState.screenWidth);
			text.setMinHeight(itemMinHeight);
			text.setTextAppearance(context, R.style.textsize_42px);
			// Integer math gives a left padding of 14/40 of the row height, e.g. 80 * 14 / 40 = 28
			// px.
			text.setPadding(itemMinHeight * 14/40, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
			
			// The tag holds the text view, so recycled rows skip findViewById.
			convertView.setTag(text);
		}
		else{
			text = (TextView)convertView.getTag();
		}
		
		// Positions past the list keep the row's old text instead of throwing.
		if(position >= items.size())
			return convertView;
		
		text.setText((String)items.get(position));
		
		return convertView;
	}
}
