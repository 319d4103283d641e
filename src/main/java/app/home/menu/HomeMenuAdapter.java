/*
 * Fills a grid of HomeMenuBean entries, each with an icon, a title and, depending on menuType, a
 * count, dot or label badge. menuType picks the row layout and which badge views are found: 0 gets
 * all three, 1 and 2 get none, and above 2 gets only the count. Each inflated row gets its own
 * image loader built from the shared imageOptions, and a throttled click hands the bean to
 * HomeMenuNavigator.dispatchMenuClick. setItemSize has to run before rows are inflated, because
 * the text style and icon size are applied only when a row view is first created.
 */
package app.home.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.HomeMenuNavigator;

public class HomeMenuAdapter extends RecycledViewAdapter<HomeMenuBean> {

	public class ViewHolder {
		MyImageView icon;
		TextView title;
		TextView numText;
		TextView upText;
		ImageView notifyIcon;
	}

	private Context context;
	LinearLayout.LayoutParams itemLayoutParams;
	int textStyle;
    int titleColor;
    int menuType = 0;
    boolean fromHome = false;
    /**
     * Resizes icons to size by size through imageOptions.setCell and picks the title style. A
     * style of 0 or less falls back to textsize_42px when menuType is above 1, and to
     * textsize_36px otherwise.
     */
    public void setItemSize(int size,int style) {
    	imageOptions.setCell(size, size);
    	itemLayoutParams = new LinearLayout.LayoutParams(imageOptions.cellX,imageOptions.cellY);
    	if(style <= 0) {
    		if (menuType > 1)
    			style = R.style.textsize_42px;
    		else
    			style = R.style.textsize_36px;
    	}
    	textStyle = style;
    }
    private final LayoutInflater inflater;
	public HomeMenuAdapter(Context context, ImageRequest2 imageOptions, int menuType) {
		this(context,imageOptions, menuType, false);
	}
	
	public HomeMenuAdapter(Context context, ImageRequest2 imageOptions, int menuType, boolean fromHome) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menuType = menuType;
		// Default icon edge of 22 scaled pixels, used when setItemSize is never called; in that
		// case textStyle stays 0.
		int itemSize = (int) (22 * AppState.screenScale);
		itemLayoutParams = new LinearLayout.LayoutParams(itemSize,itemSize);
		this.fromHome = fromHome;
		titleColor = context.getResources().getColor(R.color.black_1a1a1a);
		// Without caller options the adapter builds its own, tied to its cacheKeys. With caller
		// options it keeps the same object, so setItemSize's setCell changes it for every holder
		// of that reference.
		if(imageOptions == null)
			imageOptions = new ImageRequest2(itemSize,itemSize).setCacheKeys(cacheKeys);
		this.imageOptions = imageOptions;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			int layoutId;
			if(menuType == 1)
				layoutId = R.layout.personal_litle_item;
			else if (menuType > 1)
				layoutId = R.layout.item_basetype_show;
			else 
				layoutId = R.layout.personal_item;
			view = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(menuType > 1?R.id.type_title:R.id.tv_title);
			holder.title.setTextColor(titleColor);
			holder.icon = (MyImageView) view.findViewById(menuType > 1?R.id.type_img:R.id.iv_icon);
			holder.icon.setLayoutParams(itemLayoutParams);
			// Each row keeps one loader bound to its icon; later binds only swap the url and
			// rebuild it.
			holder.icon.imageLoader = new ImageRequest(context, imageOptions).into(holder.icon);
			if(menuType == 0) {
				holder.numText = (TextView) view.findViewById(R.id.tv_num);
				holder.notifyIcon = (ImageView) view.findViewById(R.id.tv_notify);
				holder.upText = (TextView) view.findViewById(R.id.tv_lh_up);
			} else if (menuType > 2) {
				holder.numText = (TextView) view.findViewById(R.id.type_num);
			}
			holder.title.setTextAppearance(context, textStyle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.title.setText(items.get(position).name);
		String img = items.get(position).img;
		int msgTotal = items.get(position).msg_total;
		int menu_id = FormatUtils.parseInt(items.get(position).id);	
		// For menuType above 2 the count badge shows only when msg_total is positive: 3 shows "3",
		// and 0 hides the badge.
		if(menuType > 2) {
			holder.numText.setVisibility(msgTotal > 0 ? View.VISIBLE : View.GONE);
			holder.numText.setText(String.valueOf(msgTotal));
		}
		holder.icon.imageLoader.url(img).build();
		// badge kind depends on the menu id: a count, a dot or an "up" label
		if (menuType == 0){
			if (menu_id == 56 || menu_id == 80 || menu_id == 34) {
				holder.numText.setVisibility(msgTotal > 0?View.VISIBLE:View.GONE);
				holder.numText.setText(String.valueOf(msgTotal));
			} else if (menu_id == 57 || menu_id == 58 || menu_id == 81 || menu_id == 82) {
				holder.notifyIcon.setVisibility(msgTotal > 0?View.VISIBLE:View.GONE);
			} else if (menu_id == 54) {
				holder.upText.setVisibility(msgTotal > 0?View.VISIBLE:View.GONE);
			} else if (menu_id == 117 || menu_id == 40) {
				holder.notifyIcon.setVisibility(msgTotal > 0?View.VISIBLE:View.GONE);			    
            }
        }
		// The clickable view id differs by layout. context must be an Activity, since the click
		// casts it to one.
		view.findViewById(menuType > 1?R.id.item_basetype_show:R.id.item).setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				HomeMenuNavigator.dispatchMenuClick((Activity)context, cacheKeys, items.get(position), null, null, fromHome);
			}
		});
		return view;
	}
}
