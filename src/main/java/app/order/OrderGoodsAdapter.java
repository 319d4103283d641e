/*
 * Shows the goods of one order in a list, choosing row layout, text and tap action from the order
 * type given at construction. Each position's row is inflated once and kept in viewCache, so later
 * calls for that position return the same view and only rebind its data; convertView is never
 * used. Tapping a row logs an event under pageName and then opens the goods, a training detail or
 * a mall item depending on the type. Type 3 rows open nothing.
 */
package app.order;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderDetailGoodsInfo;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import app.download.PageNavigator;
import app.image.ImageCache;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List goods = new ArrayList();
    /**
     * Passed to ImageCache.showPicture on every bind.
     */
    public ArrayList imageCache =  new ArrayList();
	/**
	 * Rows keyed by position. Entries are never removed, so new data at an existing position
	 * reuses the old row.
	 */
	private SparseArray viewCache;
	private String pageName;
	/**
	 * Fixed for the adapter's lifetime, so cached rows always match the current type. The
	 * customize and service holder fields are set only in type 3 rows, which is the only branch
	 * that reads them.
	 */
	int orderType = 0;
	/**
	 * While this stays 0, tapping the service area of a type 3 row only shows a no-custom toast.
	 */
	int customState = 0;
	int extraState = 0;

	public OrderGoodsAdapter(Context context, String pageName, List goods, int orderType) {
		viewCache = new SparseArray();
		this.pageName = pageName;
		this.goods = goods;
		this.context = context;
		this.orderType = orderType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	/**
	 * Returns no item and an id of 0 for every position; getView reads goods directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		// This cache lookup takes the place of the usual convertView reuse.
		View view = (View) viewCache.get(position);
		if (view == null) {
			holder = new GoodsViewHolder();
			// Types 0 to 2 use the goods layout, and type 3 uses the service layout with its extra
			// customize and service views.
			if (orderType != 3){
				view = inflater.inflate(R.layout.mall_order_goods_list_item, null);
				holder.itemLayout = (RelativeLayout) view.findViewById(R.id.mall_order_goods_list_item);
			} else if (orderType == 3) {
				view = inflater.inflate(R.layout.mall_order_serve_list_item, null);
				holder.serviceLayout = (LinearLayout) view.findViewById(R.id.customer_service);
				holder.customizeLayout = (RelativeLayout) view.findViewById(R.id.serve_customize_view);
				holder.customizeLayout.setVisibility(View.GONE);
				holder.customizeTitleView = (TextView) view.findViewById(R.id.serve_customize_title);
				holder.customizeOtherView = (TextView) view.findViewById(R.id.serve_customize_other);
				holder.itemLayout = (RelativeLayout) view.findViewById(R.id.mall_order_serve_list_item);
			}
			holder.titleView = (TextView) view.findViewById(R.id.order_title);
			holder.image = (ImageView) view.findViewById(R.id.order_img);
			holder.goodsNumView = (TextView) view.findViewById(R.id.order_goods_num); //商品的价格
			holder.paramsView = (TextView) view.findViewById(R.id.order_params);
			view.setTag(holder);
			viewCache.put(position, view);

		} else {
			holder = (GoodsViewHolder) view.getTag();
		}
		// Out-of-range positions return the cached or new row without filling it.
		if (position >= goods.size()) return view;
		String pic = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getPic());
		String goods_name = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getGoods_name());
		final String goods_id = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getGoods_id());
		String price = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getPrice());
		String num = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getNum());
		String param = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getParam());
		// 定制信息
		final String project_name = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getProject_name());
		final int buy_way = ((MallOrderDetailGoodsInfo)goods.get(position)).getBuy_way();
		((MallOrderDetailGoodsInfo)goods.get(position)).getLh_use();
		final String goods_price = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getBeans());
		// 供应商信息
		final String supplier_id = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getSupplier_id());
		final String supplier_name = FormatUtils.nullToEmpty(((MallOrderDetailGoodsInfo)goods.get(position)).getSupplier_name());
		
		// Thumbnail edge of 100 scaled pixels.
		int image_size = (int) (100 * AppState.screenScale);
		ImageCache.showPicture(imageCache, holder.image, pic, image_size, image_size);
		holder.titleView.setText(goods_name);
		if (orderType == 2){
			// Price and count share one text inside the currency format. For example, price 9.9
			// and num 2 give "9.9", a tab, then "x2".
			holder.goodsNumView.setText(context.getString(R.string.rmb_symbol, price + "\tx" + num));
			holder.goodsNumView.setVisibility(View.VISIBLE);
			holder.paramsView.setText(context.getString(R.string.mall_car_params, param));
		} else if (orderType == 3){
			holder.paramsView.setText(TextHelper.fromHtml(param));
			holder.customizeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			holder.serviceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (customState == 0) {
						DateTimeUtils.showToastResourceShort(context, R.string.no_custom);
					}
				}
			});
		}

		// goods_id is captured per bind, while orderType is read at click time. Type 1 passes the
		// id as the "id" extra to TrainDetailActivity.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.logEvent(pageName,"click goods");
				Intent intent = new Intent();
				switch (orderType) {
				case 0:
					PageNavigator.openActivityDetails(context, goods_id, 0);
					break;
				case 1:
					intent.putExtra("id", goods_id);
					intent.setClass(context, TrainDetailActivity.class);
					context.startActivity(intent);
					break;
				case 2:
					PageNavigator.openMallItem(context, goods_id);
					break;
				case 3:
					break;
				}
			}
		});

		return view;
	}

	public class GoodsViewHolder {
		TextView goodsNumView;
		ImageView image;
		TextView titleView; //商品名称
		TextView paramsView;
		LinearLayout serviceLayout;
		RelativeLayout customizeLayout;
		TextView customizeTitleView;
		TextView customizeOtherView;
		RelativeLayout itemLayout;
	}

}
