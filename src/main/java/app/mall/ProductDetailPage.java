/*
 * Shows a product's message as a grid header above a two-column grid of its similar products. The
 * constructor builds the whole grid at once, and dismissDialog releases the adapter's cache.
 */
package app.mall;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.HeaderGridView;

import mall.adapter.MallListAdapter;

public class ProductDetailPage extends BaseLayoutHelper {
	MallListAdapter adapter;
	MallProductInfo product;
	
	public ProductDetailPage(Activity activity, MallProductInfo product) {
		super(activity, R.layout.normal_headgridview);
		
		this.product = product;
		initGrid();
	}
	
	@Override
	public void onMessage(Message msg) {
		
	}

	@Override
	public void dismissDialog() {
		super.dismissDialog();
		// Setting adapter to null makes a second dismissDialog call skip clearCache.
		if(adapter != null) {
			adapter.clearCache();
			adapter = null;
		}
	}
	

	protected void initGrid() {
		HeaderGridView grid = (HeaderGridView)findView(R.id.normal_gridview);

		grid.setNumColumns(2);
		// The same scaled gap serves as horizontal and vertical spacing and is passed to the
		// adapter, so cell width and gaps stay consistent.
		int spacing =  (int)(14 * AppState.screenScale);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		
		inflater = LayoutInflater.from(activity);
		View header = inflater.inflate(R.layout.mall_product_detail_none, null);
		grid.addHeaderView(header);
		TextView none = (TextView)header.findViewById(R.id.mall_none);
		none.setText(product.msg);
		
		// Three gaps are subtracted (left edge, middle, right edge) before halving. With
		// screenWidth 720 and scale 2, spacing is 28 and each cell is (720 - 84) / 2 = 318.
		int width = (AppState.screenWidth - spacing * 3) / 2;
		adapter = new MallListAdapter(activity, width, handler, 0, spacing, spacing);
		grid.setAdapter(adapter);
		adapter.setData(product.similar);
	}
}
