/*
 * Renders home menu entries as image-only items in an AbstractLinearAdapter container. Each item's
 * picture loads at a fixed, scaled square size, and taps are reported to the item listener by
 * position.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * Home menu image item adapter
 */
public class HomeMenuImageAdapter extends AbstractLinearAdapter {


	int imageSize;
	private LayoutInflater inflater;

	public HomeMenuImageAdapter(LinearLayout container, Context context, ItemClickListener listener) {
		super(container, context, listener);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are requested 40 scaled pixels square, e.g. 80 by 80 at screenScale 2.
		imageSize = (int) (40 * AppState.screenScale);
	}

	@Override
	public View createView(Object item, int position, View recycleView) {
		return bindImageItem((HomeMenuBean) item, position, recycleView);
	}

	public View bindImageItem(HomeMenuBean item, final int position,
			View recycleView) {
		// Positions past the list return the given view unchanged, which is null when called from
		// renderFrom.
		if (position >= items.size()) return recycleView;
		View view = recycleView;
		ImageHolder holder;
		if (view == null) {
			holder = new ImageHolder();
			view = inflater.inflate(R.layout.home_menu_img_item, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.item_img);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		// 首页业务菜单
		String imgUrl = FormatUtils
				.nullToEmpty(((HomeMenuBean) items.get(position)).img);

				// The load is recorded in pendingLoads, so clear can recycle its bitmap; img_res
				// is passed along with the URL.
				ImageCache.showPictureSized(pendingLoads, holder.imageView,
						imgUrl, imageSize, imageSize, item.img_res);
		holder.imageView.setContentDescription(((HomeMenuBean) items.get(position)).name);
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first argument is always 0 here, so only the position distinguishes taps.
				if (itemListener != null)
					itemListener.onItemClick(0, position);
			}
		});

		return view;
	}

	public class ImageHolder {
		ImageView imageView;
	};
}
