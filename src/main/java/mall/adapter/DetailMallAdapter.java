/*
 * Binds product-detail beans into reusable list rows that show a logo, name, fee and an optional
 * original price with its strike line. The add-to-cart and buy buttons post a message to the
 * shared handler with what set to messageWhat, arg1 set to the row position and arg2 set to 1 or
 * 2. A tap on the row itself opens the item's detail page using its id and the public type field.
 */
package mall.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.holder.ViewHolderBase2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.download.PageNavigator;
import app.text.FormatUtils;

public class DetailMallAdapter extends RecycledViewAdapter {
	private Context context;
	private LayoutInflater inflater;
	Handler handler;
	int messageWhat;
	public int type;

	/**
	 * 产品详情类型适配器
	 * 
	 * @param context 上下文
	 */
	public DetailMallAdapter(Context context, Handler handler, int messageWhat) {
		this.context = context;
		this.handler = handler;
		this.messageWhat = messageWhat;
		// The logo is a square scaled to the screen; for example, a screenScale of 2.0 gives 200
		// by 200 pixels.
		final int imgSize = (int) (100 * AppState.screenScale);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageOptions = new ImageRequest2(imgSize, imgSize).setOriginal(false);
		// The image options share the base adapter's cacheKeys, so loaded logos are tracked by the
		// adapter.
		imageOptions.cacheKeys = cacheKeys;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderBase2 holder;
		View view;
		// A recycled view without a holder tag is treated like no view at all, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			view = inflater.inflate(R.layout.detail_mall_list_item, null);
			holder = new ViewHolderBase2();
			holder.logo = (MyImageView) view.findViewById(R.id.iv_logo);
			holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.content = (TextView) view.findViewById(R.id.tv_fee);
			holder.originalCost = (TextView) view.findViewById(R.id.tv_original_cost);
			holder.line = view.findViewById(R.id.line_original_cost);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolderBase2) convertView.getTag();
		}
		// Positions past the end of items get the bare row with no data bound.
		if (position >= items.size())
			return view;

		final DetailMallBean l = (DetailMallBean) items.get(position);
		final String id = FormatUtils.nullToEmpty(l.id);
		final String name = FormatUtils.nullToEmpty(l.name);
		final String fee = FormatUtils.nullToEmpty(l.fee);
		holder.logo.imageLoader.url(l.logo).build();
		holder.content.setText(fee);
		holder.title.setText(name);

		// 原价栏显示
		String origninalCost = l.original_cost;
		// Both branches set visibility because a recycled row keeps whatever the previous item
		// showed.
		if (origninalCost.length() > 0) {
			holder.originalCost.setText(origninalCost);
			holder.originalCost.setVisibility(ViewGroup.VISIBLE);
			holder.line.setVisibility(ViewGroup.VISIBLE);
		} else {
			holder.originalCost.setVisibility(ViewGroup.GONE);
			holder.line.setVisibility(ViewGroup.GONE);
		}
		
		// The listeners are reattached on every bind, so each one captures the position of the row
		// it now shows.
		view.findViewById(R.id.iv_add_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(messageWhat, position, 1));
			}
		});
		
		view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(messageWhat, position, 2));
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The type field is read when the tap happens, not when the row is bound, so later
				// changes to it still apply.
				PageNavigator.openMallItemDetails(context, id, type);
			}
		});

		return view;
	}
}
