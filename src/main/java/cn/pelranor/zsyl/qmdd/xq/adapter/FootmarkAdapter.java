/*
 * Binds footprint entries from the adapter's items list into list rows, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows the entry's time and content, with
 * null shown as empty text, and the first row gets a different icon from all the others.
 */
package cn.pelranor.zsyl.qmdd.xq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.xq.bean.XqFootInfo;

public class FootmarkAdapter extends RecycledViewAdapter {
	Context context;
	/**
	 * Caches the three child views so that a recycled row skips the findViewById lookups.
	 */
	final class ViewHolder {
        ImageView icon;
        TextView time;
        TextView content;
    }
	public FootmarkAdapter(Context context) {
		this.context=context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.footmark_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);  // 足迹图标
            holder.time = (TextView) convertView.findViewById(R.id.time);       // 足迹时间

            holder.content = (TextView) convertView.findViewById(R.id.content);       // 足迹内容
           
            
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the inflate branch, so this cast
            // only works for rows this adapter created.
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of items returns the row unbound, so it keeps whatever it last
        // showed.
        if (position >= items.size())
            return convertView;
		String fen_time = FormatUtils.nullToEmpty(((XqFootInfo.XqFootBean) items.get(position)).time);
		String fen_content = FormatUtils.nullToEmpty(((XqFootInfo.XqFootBean) items.get(position)).content);
		
		holder.time.setText(fen_time);
		holder.content.setText(fen_content);
		// Both branches set the icon because rows are recycled; a row reused from position 0 would
		// otherwise keep the first-row icon.
		if(position==0){
			holder.icon.setImageResource(R.drawable.profile_r11_c9_s1);
		}else{
			holder.icon.setImageResource(R.drawable.profile_r9_c5_s1_r3_c1_s1);
		}
		RelativeLayout item=(RelativeLayout) convertView.findViewById(R.id.m_Item);
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

}
