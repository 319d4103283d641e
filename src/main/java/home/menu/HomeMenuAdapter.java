/*
 * Builds fixed-size, image-only tiles for home menu beans inside a linear container, with the base
 * adapter calling createView for each item. Each tile's container takes the item width and height,
 * and its square logo takes the smaller of the two. The image comes from one of two places, both
 * of which are given the inherited pendingLoads. With localImage set, it is a bundled bitmap
 * looked up by the bean's numeric id. Otherwise it is loaded from the bean's img value through
 * ImageCache.
 */
package home.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

import app.basetype.AbstractLinearAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.holder.ViewHolderBase;

public class HomeMenuAdapter extends AbstractLinearAdapter {
	boolean localImage;
	int itemWidth3,itemHeight3, logoSize, logoPadding;

	public HomeMenuAdapter(LinearLayout container, Context context, boolean localImage, int itemWidth3, int itemHeight3) {
		super(container, context, null);
		this.localImage = localImage;
		this.itemWidth3 = itemWidth3;
		this.itemHeight3 = itemHeight3;
		// The logo is a square whose side is the smaller tile dimension, so it always fits inside
		// the tile. For example, 120 by 90 gives a 90 by 90 logo.
		logoSize = itemWidth3 > itemHeight3 ? itemHeight3 : itemWidth3;
		logoPadding = 0;
	}

	@Override
	public View createView(Object object, int position, View convertView) {
		return bindView((HomeMenuBean) object, position, convertView);
	}

	public View bindView(final HomeMenuBean bean, final int position, View convertView) {
		ViewHolderBase holder;
		// Sizing, padding and scale type are applied only when the view is first inflated. A
		// reused view keeps its setup through the tagged holder, so size fields changed later only
		// affect newly inflated tiles.
		if (convertView == null) {
			holder = new ViewHolderBase();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_img_text, null);
			holder.title = convertView.findViewById(androidx.media.R.id.title);
			// The title is hidden, so each tile shows only its image.
			holder.title.setVisibility(View.GONE);
			holder.logo = convertView.findViewById(R.id.img);
			LinearLayout container = convertView.findViewById(R.id.serve_home_type_item);
			container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth3, itemHeight3));
			holder.logo.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
			holder.logo.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
			// CENTER_INSIDE shrinks a larger image to fit without cropping and never enlarges a
			// smaller one.
			holder.logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderBase) convertView.getTag();
		}
		holder.logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		if (localImage) {
			int id = FormatUtils.parseInt(bean.id);
			holder.logo.setImageBitmap(ImageCache.getResourceBitmap(pendingLoads, id));
		} else {
			// The remote image is requested at itemWidth3 for both width and height, not at
			// logoSize.
			ImageCache.showPicture(pendingLoads, holder.logo, bean.img, itemWidth3, itemWidth3);
		}
		return convertView;
	}
}
