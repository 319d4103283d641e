/*
 * Lists DdyBean entries, each showing a logo, name, level badge image, HTML level text, address
 * and project-name tags. Tapping a row opens DdyDetailActivity for result with request code 1040.
 * Each view holder keeps its own image loaders and reuses them with new URLs on every bind. The
 * badge is resized when its size is known so its height matches one line of the level text while
 * keeping its aspect ratio.
 */
package cn.pelranor.zsyl.qmdd.ddy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.basetype.TextLabelAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import app.text.TextHelper;

public class DdyListAdapter extends RecycledViewAdapter {
	private Context context;
    /**
     * Pixel sizes are scaled from design units by AppState.screenScale; the tags are 35 by 18
     * units.
     */
    int spacingPx, tagWidthPx, tagHeightPx;
	ImageRequest2 levelOptions;
    public DdyListAdapter(Context context) {
    	this.context = context;
    	spacingPx = (int) (10 * AppState.screenScale);
        tagWidthPx = (int) (35 * AppState.screenScale);
        tagHeightPx = (int) (18 * AppState.screenScale);
    	// The logo is requested at 110 by 73 scaled units and not at original size. The level
    	// badge uses height 12, width 0 and original size. Both option sets share the base
    	// adapter's cacheKeys, so all images this adapter loads are tracked in one place.
    	imageOptions = new ImageRequest2((int) (110 * AppState.screenScale), (int) (73 * AppState.screenScale)).setOriginal(false);
        levelOptions = new ImageRequest2(0, (int) (12 * AppState.screenScale)).setOriginal(true);
        imageOptions.cacheKeys = levelOptions.cacheKeys = cacheKeys;
    }

    private class ListItemViewHolder {
        MyImageView logoView, levelView;
        TextView nameView, levelTextView, addressView;
        TextLabelAdapter projectTags;
        LinearLayout projectLayout;
    }

	public View getView(final int itemPosition, View convertView, ViewGroup arg2) {
		ListItemViewHolder holder = null;
		// Each new row gets loaders bound to its own image views. Binding later only changes the
		// URL and calls build().
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ddy_list_item, null);
            holder = new ListItemViewHolder();
			holder.logoView = (MyImageView) convertView.findViewById(R.id.logo);
			holder.logoView.imageLoader = new ImageRequest(context, imageOptions).
                    into(holder.logoView);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.levelView = (MyImageView) convertView.findViewById(R.id.item_level_img);
            holder.levelView.imageLoader = new ImageRequest(context, levelOptions).
                    into(holder.levelView);
            // A final copy is needed so the anonymous callback can reach this row's views.
            final ListItemViewHolder itemHolder = holder;
            holder.levelView.imageLoader.setCallback(new ImageRequest.RequestCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                }

                // Scales the badge to the level text's line height and keeps the ratio. Example: a
                // 48x24 image with a line height of 18 gives width 48 * 18 / 24 = 36.
                // levelTextView is assigned below, and that is enough because the callback only
                // reads it once the image size arrives.
                @Override
                public void onSize(int width, int height) {
                    int newHeight = itemHolder.levelTextView.getLineHeight();
                    int newWidth = width * newHeight / height;
                    itemHolder.levelView.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
                }
            });
            holder.levelTextView = (TextView) convertView.findViewById(R.id.item_content1);
            holder.projectLayout = (LinearLayout) convertView.findViewById(R.id.project_name);
            holder.projectTags = new TextLabelAdapter(holder.projectLayout, context);
            holder.projectTags.setStyle(tagWidthPx, tagHeightPx, R.color.blue_538cff, R.drawable.rounded_corners_blue_0089ff_3dp, R.style.textsize_33px);
			holder.addressView = (TextView) convertView.findViewById(R.id.item_content3);
			convertView.setTag(holder);
		} else {
            holder = (ListItemViewHolder) convertView.getTag();
		}
        // Positions past the end of items return the view without rebinding.
        if (itemPosition < items.size()) {
            final DdyBean bean = (DdyBean) items.get(itemPosition);
            holder.logoView.imageLoader.url(bean.logo).build();
            holder.nameView.setText(bean.name);
            holder.levelView.imageLoader.url(bean.level_logo).build();
            // The level field holds HTML and is rendered through HtmlUtils.fromHtml.
            holder.levelTextView.setText(HtmlUtils.fromHtml(bean.level));
            holder.addressView.setText(bean.address);
            // project_name is a comma-separated string split into one tag per entry.
            holder.projectTags.setItems(TextHelper.splitToList(bean.project_name, ",", true));
            // The listener is replaced on every bind so it captures the bean now shown in this
            // recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// nid is sent as "service_code". The context must be an Activity, because the
					// cast below is needed to start it for result.
					Intent intent = new Intent(context, DdyDetailActivity.class);
					intent.putExtra("service_code", bean.nid);
					intent.putExtra("t_typeid", bean.t_typeid);
					((Activity) context).startActivityForResult(intent, 1040);
				}
			});
        }
		return convertView;
    }
}
