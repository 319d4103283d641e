/*
 * Builds and keeps up to date one row of selectable option chips for a product attribute, one chip
 * for each value of product.attr_array at attrIndex, laid out in a LineWrapLayout. Each chip's
 * state comes from attr_map, looked up with a key that joins every attribute's current selection
 * by "/" with this chip's value put in its own slot. The first attribute also counts a value as
 * available when any combination with it has stock. The selection lives in the shared AttrBean
 * fields sel_pos and sel_name and in product.sel_bean, so grids for different attributes of one
 * product affect each other, and a click may change the other attribute's selection and refresh
 * that grid through its adapter2.
 */
package mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 *	商品属性 相当于一个表格 属性 元素	
 *   attr
 */
public class ProductAttrGrid {
	/** item属性*/
	SparseArray attrViews = new SparseArray();
	/** 元素item间隔 */
	int itemPadding ;
	/** item 最小宽度和最大宽度*/
	int minItemWidth , maxItemWidth ;
	/** item的高度*/
	int itemHeight ;
	/**容器*/
	LineWrapLayout container ;
	Context context;
	/** 属性的位置*/
	int attrIndex ;
	/** 商品数据 */
	MallProductInfo product ;
	/**点击事件*/
	ItemClickListener listener;
	/** 选中的文字颜色 */
	int selectedTextColor  ;
	/** 没有选中的文字颜色 */
	int textColor ;
	/** 不能选择的文字的颜色 */
	int disabledTextColor ;
	/**选中时背景*/
	int selectedBackground = R.drawable.rounded_corners_red_f6d1d8_ffe9f5_3dp;
	/**非选中的背景*/
	int unselectedBackground = R.drawable.rounded_corners_gray_f5f5f5_f7f8fc_3dp;
	/** 用于计算文字宽度*/
	Paint textPaint ;
	/**
	 * Dimensions are design sizes scaled by AppState.screenScale, while maxItemWidth is used as
	 * given. buildItems runs last because it needs every field above, and it adds the chips to the
	 * container at once.
	 */
	public ProductAttrGrid(int attrIndex, LineWrapLayout container, Context context, MallProductInfo product,
			ItemClickListener listener, int maxItemWidth) {
		this.attrIndex = attrIndex;
		this.container = container;
		this.context = context;
		this.product = product;
		this.listener = listener;
		this.maxItemWidth = maxItemWidth;
		itemPadding = (int) (10 * AppState.screenScale);
		minItemWidth = (int) (50 * AppState.screenScale);
		itemHeight = (int) (26 * AppState.screenScale);
		selectedTextColor = context.getResources().getColor(R.color.red_f24136);
		textColor = context.getResources().getColor(R.color.black_1a1a1a);
		disabledTextColor = context.getResources().getColor(R.color.gray_c6c9dd);
		buildItems();
	}

	/**
	 * 在另一个属性中选中第一个与当前值组合有货的值
	 */
	private boolean selectFromOtherAttr(String caluePerson){
		// Assumes exactly two attributes, with keys always ordered first value then second, so the
		// given value is the key prefix for attrIndex 0 and the suffix otherwise. Returns false,
		// with nothing changed, when no value of the other attribute has stock with it.
		if(attrIndex == 0){
			MallProductInfo.AttrBean attrBean = product.attr_array.get(1);
			int count = attrBean.datas.size();
			for (int i = 0; i < count; i++) {
				String value = attrBean.datas.get(i);
				String key = caluePerson + "/"+ value;
				MallProductInfo.ProductBean productBean = product.attr_map.get(key);
				if(stockState(productBean) == 1){
					attrBean.sel_pos = i;
					attrBean.sel_name = value;
					product.sel_bean = productBean;
					attrBean.adapter2.refreshItems();
					return true;
				}
			}
		}else{
			MallProductInfo.AttrBean attrBean = product.attr_array.get(0);
			int count = attrBean.datas.size();
			for (int i = 0; i < count; i++) {
				String value = attrBean.datas.get(i);
				String key = value + "/" + caluePerson;
				MallProductInfo.ProductBean productBean = product.attr_map.get(key);
				if(stockState(productBean) == 1){
					attrBean.sel_pos = i;
					attrBean.sel_name = value;
					product.sel_bean = productBean;
					attrBean.adapter2.refreshItems();
					return true;
				}
			}
		}
		return false;
	}
	private void buildItems(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MallProductInfo.AttrBean attrBean = product.attr_array.get(attrIndex);
		final int count = attrBean.datas.size();
		for (int i = 0; i < count; i++) {
			View convertView = inflater.inflate(R.layout.mall_product_attr_pop_arrt_item_sel, null);
			AttrViewHolder holder = new AttrViewHolder();
			holder.attrText = (TextView)convertView.findViewById(R.id.attr);
			holder.soldOutText = (TextView)convertView.findViewById(R.id.attr_soldout);
			final int position = i ;
			final String attrValue = attrBean.datas.get(position);
			// The measuring Paint takes the text size of the first inflated label and is reused
			// for every chip and by refreshItems.
			if(textPaint == null){
				textPaint = new Paint();
				textPaint.setTextSize(holder.attrText.getTextSize());
			}
			String key = buildSelectionKey(attrValue);
			MallProductInfo.ProductBean productBean = findProduct(key);
			int stockCode = stockState(productBean) ;
			// For the first attribute, a value with no in-stock exact match takes its total from
			// countInventory, so any positive sum over the other attribute still shows it as
			// selectable.
			if(attrIndex == 0 && stockCode != 1){
				stockCode = countInventory(attrValue);
			}
			// Width is the text width plus three paddings, clamped to the limits; e.g. at scale 1
			// a 12 px label gives 42, which is raised to the 50 minimum. The minimum check runs
			// last, so it wins when maxItemWidth is smaller.
			int width = (int) (textPaint.measureText(attrValue) + itemPadding * 3);
			if(width > maxItemWidth){
				width = maxItemWidth;
			}
			if(width < minItemWidth){
				width = minItemWidth;
			}
			convertView.setLayoutParams(new ViewGroup.LayoutParams(width, itemHeight));
			holder.attrText.setText(attrValue);
			holder.soldOutText.setVisibility(View.GONE);
			if(stockCode > 0 ){
				if(attrBean.sel_pos == position){
					holder.attrText.setTextColor(selectedTextColor);
					holder.attrText.setBackgroundResource(selectedBackground);
				}else{
					holder.attrText.setTextColor(textColor);
					holder.attrText.setBackgroundResource(unselectedBackground);
				}
			}else{
				//没有库存情况
				holder.attrText.setTextColor(disabledTextColor);
				holder.attrText.setBackgroundResource(unselectedBackground);
				holder.soldOutText.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the chip that is already selected does nothing.
					if(attrBean.sel_pos == position)return;
					String key = buildSelectionKey(attrValue);
					MallProductInfo.ProductBean productBean = findProduct(key);
					int stockCode = stockState(productBean);
					//第一个属性按与所有第二属性组合的库存总数判断能否选择
					int available = attrIndex == 0 && stockCode != 1 ? countInventory(attrValue) : stockCode;
					if(available > 0){
						// An in-stock exact combination is selected directly. Otherwise, with two
						// attributes, the value is selected for a trial so the other attribute can
						// move to a value that has stock with it; if there is none, the old
						// selection is restored and the click ends with no refresh and no
						// callback. With any other attribute count the selection stays as it was,
						// but the refresh and the callback still run.
						if(stockCode == 1){
							attrBean.sel_pos = position;
							attrBean.sel_name = attrValue;
							product.sel_bean = productBean;
						}else{
							if(product.attr_array.size() == 2){
								int oldPosition = attrBean.sel_pos;
								String oldSelectionName = attrBean.sel_name;
								attrBean.sel_pos = position;
								attrBean.sel_name = attrValue;
								if(!selectFromOtherAttr(attrValue)){
									attrBean.sel_pos = oldPosition;
									attrBean.sel_name = oldSelectionName;
									return ;
								}
							}
						}
						//改变选中的文字
						refreshItems();
						if(listener != null ){
							listener.onItemClick(position,attrIndex);
						}
					}
				}
			});
			attrViews.put(position, holder);		
			container.addView(convertView);
		}
	}
	public MallProductInfo.ProductBean findProduct(String key){
		//从产品中获取产品 key为各属性值以/连接
		return product.attr_map.get(key);
	}
	/**
	 * Joins the selections in attribute order, e.g. with selections Red and M, the second
	 * attribute's grid called with L gives "Red/L". A null sel_name is appended as the text null,
	 * as StringBuilder does.
	 */
	public String buildSelectionKey(String value){
		StringBuilder str = new StringBuilder();
		int count = product.attr_array.size();
		for (int i = 0; i < count; i++) {
			String sName = i == attrIndex ? value : product.attr_array.get(i).sel_name;
			if(str.length() > 0){
				str.append("/");
			}
			str.append(sName);
		}
		return str.toString();
	}
	/**
	 * With several attributes, sums the inventory of itemName paired with each value of the second
	 * attribute, cutting the builder back to the prefix after each lookup, and missing
	 * combinations add 0; e.g. Red/S 2, Red/M absent and Red/L 0 give 2. With one attribute, the
	 * value alone is the key.
	 */
	public int countInventory(String itemName ){
		int inventory = 0;
		StringBuilder str = new StringBuilder();
		if(product.attr_array.size() > 1){
			str.append(itemName).append("/");
			int oldLen = str.length();
			for (String data : product.attr_array.get(1).datas) {
				str.append(data);
				String key = str.toString();
				MallProductInfo.ProductBean productBean =product.attr_map.get(key);
				inventory += productBean == null ? 0 : productBean.inventory;
				str.delete(oldLen, str.length());
			}
		}else {
			MallProductInfo.ProductBean productBean = product.attr_map.get(itemName);
			inventory = productBean != null ? productBean.inventory : 0 ;
		}
		return inventory;
	}
	/**
	 * 库存状态
	 * @param productBean 商品
	 * @return int 1 有货  0 无货 -1 无记录
	 */
	public int stockState(MallProductInfo.ProductBean productBean){
		// A record whose inventory is zero or negative gives 0.
		return productBean != null && productBean.inventory > 0 ? 1 : (productBean != null ?  0 : -1);
	}
	/**
	 * 刷新item当前状态
	 */
	public void refreshItems(){
		// Repaints every chip against the current selections of all attributes, which another grid
		// may have changed, with the same stock rules as buildItems.
		MallProductInfo.AttrBean attrBean = product.attr_array.get(attrIndex);
		int count = attrBean.datas.size();
		for (int i = 0; i < count; i++) {
			String attrValue = attrBean.datas.get(i);
			AttrViewHolder holder = (AttrViewHolder) attrViews.get(i);
			//对应的产品
			String key = buildSelectionKey(attrValue);
			MallProductInfo.ProductBean productBean= findProduct(key);
			int stockCode = stockState(productBean);
			if(attrIndex == 0 &&  stockCode!= 1){
				stockCode = countInventory(attrValue);
			}
			// Width is worked out again only when a chip's text differs from its value, and the
			// new layout params go on the label itself rather than on the chip's root view.
			if(!holder.attrText.getText().toString().equals(attrValue)){
				int width = (int) (textPaint.measureText(attrValue) + itemPadding * 3);
				if(width > maxItemWidth){
					width = maxItemWidth;
				}
				if(width < minItemWidth){
					width = minItemWidth;
				}
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, itemHeight);
				holder.attrText.setLayoutParams(lp);
				holder.attrText.setText(attrValue);
			}
			holder.soldOutText.setVisibility(View.GONE);
			if(stockCode > 0){
				if(attrBean.sel_pos == i){
					holder.attrText.setTextColor(selectedTextColor);
					holder.attrText.setBackgroundResource(selectedBackground);
				}else{
					holder.attrText.setTextColor(textColor);
					holder.attrText.setBackgroundResource(unselectedBackground);
				}
			}else{
				holder.attrText.setTextColor(disabledTextColor);
				holder.attrText.setBackgroundResource(unselectedBackground);
				holder.soldOutText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Label and sold-out badge of one chip.
	 */
	static class AttrViewHolder {
		TextView attrText, soldOutText;
	}
}
