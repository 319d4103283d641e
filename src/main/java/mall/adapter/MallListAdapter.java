/*
 * Shows product beans either as a single-column list, when layoutMode is 1, or as a two-column
 * grid for any other value. In grid mode the count is rounded up to an even number, and the extra
 * cell is drawn as an invisible placeholder so the last row keeps its shape. A tap on a product
 * opens it through PageNavigator. When a logo image is recycled, message 49 is sent to the
 * handler. setLayoutMode switches between the two layouts and refreshes the list.
 */
package mall.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallHolder;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.download.PageNavigator;
import app.text.FormatUtils;

public class MallListAdapter extends RecycledViewAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 1 selects the list layout; any other value selects the grid layout and the padded count.
	 */
	public int layoutMode=0;
	
	int itemSize;
	/**
	 * Spacing applied to the left column's left edge and the right column's right edge when
	 * layoutMode is 0.
	 */
	int spacingLeft, spacingRight;
	Handler handler;
	
	public MallListAdapter(Context context, int itemSize, Handler handler, int layoutMode) {
		this(context, itemSize, handler, layoutMode, 0, 0);
	}
	public MallListAdapter(Context context, int itemSize, Handler handler, int layoutMode, int spacingLeft, int spacingRight) {
		this.context = context;
		this.handler = handler;
		this.layoutMode = layoutMode;
		this.itemSize = itemSize;
		this.spacingLeft = spacingLeft;
		this.spacingRight = spacingRight;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageOptions = new ImageRequest2(itemSize, itemSize).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	@Override
	public int getCount() {
		// In grid mode an odd count gets one more cell: 5 items report 6, while 4 items report 4.
		if (layoutMode == 1)
			return super.getCount();
		
		// Grid mode pads an odd count so the last row is complete
		return items!=null?(items.size()+items.size()%2):0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MallHolder holder;
		View view;
		// The base adapter's view takes the place of the recycled view, and a new row is inflated
		// when it is null or has no holder tag.
		convertView  = super.getView(position, convertView, parent);
		if (convertView == null || convertView.getTag() == null) {
			view = inflater.inflate(layoutMode == 1 ? R.layout.mall_list_item : R.layout.mall_grid_item, null);
			holder = new MallHolder();
			holder.logo = (MyImageView) view.findViewById(R.id.iv_logo);
			holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.content = (TextView) view.findViewById(R.id.tv_fee);
			holder.mall_item_saled = (TextView)view.findViewById(R.id.tv_sale);
			holder.mall_item_rates = (TextView)view.findViewById(R.id.tv_original_cost);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MallHolder) convertView.getTag();
		}
		if (position >= items.size()) {
			if(layoutMode == 1 ){
				return view;
			}
			// Invisible placeholder cell filling the last grid row
			if (position == items.size() && (position)%2 == 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
				holder.logo.setLayoutParams(params);
				holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);				
				if (spacingRight > 0) 
					view.setPadding(0, 0, spacingRight, 0);
				view.setVisibility(View.INVISIBLE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
			return view;
		}

		// A recycled placeholder would otherwise stay invisible when reused for a real item.
		view.setVisibility(View.VISIBLE);
		final MallBean l = (MallBean) items.get(position);
		final String id = FormatUtils.nullToEmpty(l.id);
		final String title = FormatUtils.nullToEmpty(l.name);
		final String fee = FormatUtils.nullToEmpty(l.fee);
		final String saled = FormatUtils.nullToEmpty(l.saled);
		// Only layoutMode 0 sizes the logo square; an even position is in the left column and an
		// odd one in the right.
		if (layoutMode == 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			holder.logo.setLayoutParams(params);
			holder.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (spacingLeft > 0 && position % 2 == 0) {
				view.setPadding(spacingLeft, 0, 0, 0);
			} else if (spacingRight > 0 && position % 2 == 1) {
				view.setPadding(0, 0, spacingRight, 0);
			}
		}
		holder.content.setText(fee);
		holder.title.setText(title);
		holder.mall_item_saled.setText(context.getString(R.string.mall_saled_num_str, saled));
		// The old price is cleared first, so a recycled row never shows the previous item's price.
		holder.mall_item_rates.setText("");
		if (l.original_cost.length() > 0) {
			holder.mall_item_rates.setText(l.original_cost);
		}
		holder.logo.imageLoader.url(l.logo).build();
		// Every bound logo reports its recycling to recycleListener.
		holder.logo.setonRecycleListener(recycleListener);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.openMallItem(context, id);
			}
		});

		return view;
	}

	/**
	 * Resets the mode and asks the list to redraw with the new count and layout.
	 */
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
		notifyDataSetChanged();
	}

	MyImageView.OnRecycleListener recycleListener = new MyImageView.OnRecycleListener() {
		@Override
		public void onRecycled() {
			// Requires a non-null handler; 49 is the only signal sent, with no row data attached.
			handler.sendEmptyMessage(49);
		}
	};

	
}
