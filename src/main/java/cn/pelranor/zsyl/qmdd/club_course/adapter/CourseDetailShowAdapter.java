/*
 * Binds a list of SimpleBean name/content pairs to rows of a two-text layout. getView inflates the
 * row once and caches its two TextViews in an AttrViewHolder kept as the view's tag. When a view
 * is reused, it reads the holder back from the tag and sets the item's name and content.
 */
package cn.pelranor.zsyl.qmdd.club_course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class CourseDetailShowAdapter extends RecycledViewAdapter{

	private Context context;
	private LayoutInflater inflater;
	public CourseDetailShowAdapter(Context c){
		context = c;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the end of items returns the recycled view unchanged, which is null when
        // none was passed, instead of failing in items.get.
        if(position >= items.size())
            return convertView;
		AttrViewHolder vh = null;
		final SimpleBean item = (SimpleBean) items.get(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.course_detail_showitem, null);
			vh = new AttrViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.item_name);
			vh.content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(vh);
		}else{
			vh = (AttrViewHolder) convertView.getTag();
		}
		vh.name.setText(item.name);
		vh.content.setText(item.content);
        return convertView;
    }

	static class AttrViewHolder {
		TextView name, content;
	}
}
