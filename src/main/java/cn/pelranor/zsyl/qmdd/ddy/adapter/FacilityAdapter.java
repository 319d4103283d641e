/*
 * Shows SimpleBean items as rows with a name and a square icon 20 scaled units wide. Icons are
 * loaded through image requests that share the base adapter's cacheKeys. Null names and logos are
 * shown as empty text and an empty URL.
 */
package cn.pelranor.zsyl.qmdd.ddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class FacilityAdapter extends RecycledViewAdapter {
	Context context;

	public FacilityAdapter(Context context) {
		this.context = context;
        int widthPx = (int) (20 * AppState.screenScale);
		imageOptions = new ImageRequest2(widthPx, widthPx).setOriginal(false);
		// Sharing the base cacheKeys keeps this adapter's icons tracked in the same set as the
		// rest of the base adapter.
		imageOptions.cacheKeys = cacheKeys;
	}

	private class FacilityViewHolder {
        TextView titleView;
        MyImageView iconView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// An out-of-range position returns convertView untouched, which may be null.
		if (position < items.size()) {
	        FacilityViewHolder holder = null;
            View retView = convertView;
	        if (retView == null) {
	            holder = new FacilityViewHolder();
	            retView = LayoutInflater.from(context).inflate(R.layout.serve_facility_item, null);
                holder.titleView = (TextView) retView.findViewById(androidx.media.R.id.title);
                holder.iconView = (MyImageView) retView.findViewById(R.id.img);
	            retView.setTag(holder);
	        } else {
	            holder = (FacilityViewHolder) retView.getTag();
	        }
	        if (position < items.size()) {
	        	// nullToEmpty turns a null name or logo into an empty string before it reaches
	        	// setText or the image request.
	        	String titleString = FormatUtils.nullToEmpty(((SimpleBean) items.get(position)).name);
                String logoString = FormatUtils.nullToEmpty(((SimpleBean) items.get(position)).logo);
                holder.titleView.setText(titleString);
                // Unlike adapters that keep a loader in the holder, a new ImageRequest is built on
                // every bind and pointed at the recycled icon view.
                new ImageRequest(context, imageOptions).into(holder.iconView).url(logoString).build();
	        }
	        return retView;
		}
		return convertView;
	}
}
