/*
 * Drives a product option panel inside an existing view that starts hidden: attribute rows, price,
 * bean cost, buy-way buttons, quantity and delivery address. show(product) looks up the views on
 * its first call and only rebuilds the attribute rows after that; then it resets the quantity to 1
 * and calls refreshPrices. Picking an attribute, a buy way or a member level writes to the shared
 * product fields sel_bean, buy_type and projectBean, then redraws through refreshPrices. The
 * callback receives (0, 0) after an attribute pick and (0, 1) when OK passes its checks. The owner
 * then calls requestBuy or confirmBuy, and dismissDialog closes the wait dialog.
 */
package app.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.MallAddressSelect;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import app.download.PageNavigator;
import app.image.ImageCache;
import app.mall.loader.MallAddToCartTask;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;
import mall.adapter.ProductAttrGrid;

import java.util.ArrayList;

/**
 * 商品界面弹出框
 */
public class ProductTypePopup implements View.OnClickListener{
	View rootView;
	Dialog dialog;
	Activity activity;
	Resources resources;
	LayoutInflater inflater;
	LayoutInflater attrInflater;
	MallProductInfo product;
	ItemClickListener callback;

	/**
	 * The two colors hold resolved color values for setTextColor, while the two backgrounds hold
	 * drawable resource ids for setBackgroundResource.
	 */
	int blackColor;
	int redColor;
	int redBackground;
	int grayBackground;

	ImageView typeImage;  //参数图片
	TextView typePrice;   //参数价格
	TextView typeBean;    //参数豆豆
	TextView typeContent; //参数内容
	TextView levelText;   //会员标题
	LinearLayout paramContainer; //参数布局
	int popupWidth;

	ArrayList attrList = new ArrayList();  // 缓存图片下载列表
	/**
	 * Only the text watcher writes this, copying the trimmed field text.
	 */
	String selectedCount = "1"; //该商品项所购买的数量
	String defaultPrice;   //该项默认价格

	EditText numInput; //自由输入数量的框	


	View addressLine; //收货地址图标
	View buywayView; //购买方式的布局
	Button addressButton; //收货地址按钮
	Button normalButton;  //普通购买的按钮
	Button levelButton;   //会员购买的按钮
	View levelNoticeView; //会员提示
	TextView soldNumText; //库存件数
	DropDownPopup levelPopup; //会员状态的子项选取
	int imageSize;    //产品图片尺寸
	
	
	/**
	 * Only the close area, the inner panel and the plus/minus buttons are wired here; the rest of
	 * the views are looked up lazily in initViews on the first show.
	 */
	public ProductTypePopup(View view, Activity activity, MallProductInfo product, ItemClickListener callback) {
		this.rootView = view;
		this.activity = activity;
		this.product = product;
		this.callback = callback;
		
		view.setVisibility(View.GONE);
		defaultPrice = "0.00";
		
		resources = activity.getResources();
		blackColor = resources.getColor(R.color.black_1a1a1a);
		redColor = resources.getColor(R.color.red_f24136);
		redBackground = R.drawable.rounded_corners_red_f6d1d8_ffe9f5_3dp;
		grayBackground = R.drawable.rounded_corners_gray_f5f5f5_f7f8fc_3dp;
		
		inflater = LayoutInflater.from(activity);
		view.findViewById(R.id.type_view_out).setOnClickListener(this);
		// type_view has no case in onClick, so a tap inside the panel does nothing and is not
		// taken as a tap on type_view_out, which hides the popup.
		view.findViewById(R.id.type_view).setOnClickListener(this);
		view.findViewById(R.id.num_up).setOnClickListener(this); //数量加1
		view.findViewById(R.id.num_down).setOnClickListener(this);  //数量减1
	}
	
	/**
	 * The address views must be found before buildAttrViews runs, because buildAttrViews calls
	 * refreshAddress, which uses addressButton and addressLine.
	 */
	private void initViews() {
		typeImage = (ImageView)rootView.findViewById(R.id.goods_type_img);
		typePrice = (TextView)rootView.findViewById(R.id.goods_type_price);
		typeBean =(TextView)rootView.findViewById(R.id.goods_type_bean);
		typeBean.setText("");
		typeContent =(TextView)rootView.findViewById(R.id.goods_type_content);
		levelText = (TextView)rootView.findViewById(R.id.goods_level);
		imageSize = (int) (100 * AppState.screenScale);
		//获取到收货地址图标，并设置点击事件
		addressLine =rootView.findViewById(R.id.line_address);
		addressButton = (Button)rootView.findViewById(R.id.bt_address);
		normalButton = (Button)rootView.findViewById(R.id.buyway_normal_name);
		levelButton = (Button)rootView.findViewById(R.id.buyway_level_name);
		levelNoticeView = rootView.findViewById(R.id.buyway_level_notice);
		addressButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		levelButton.setOnClickListener(this);
		levelNoticeView.setOnClickListener(this);

		rootView.findViewById(R.id.bt_ok).setOnClickListener(this);

		numInput = (EditText)rootView.findViewById(R.id.goods_buy_num);  //数量输入框
		soldNumText = (TextView)rootView.findViewById(R.id.product_shold_num);
		buywayView = rootView.findViewById(R.id.buyway_view);
		// Attribute rows wrap their option chips within the screen width minus a 40-unit scaled
		// margin.
		popupWidth = AppState.screenWidth - (int)(40 * AppState.screenScale);
		
		paramContainer =(LinearLayout)rootView.findViewById(R.id.param_linear);
		attrInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //服务的创建
		buildAttrViews();
		numInput.setSelection(numInput.getText().length());//光标自动定位在文字最后面
		
		numInput.addTextChangedListener(new TextChangeWatcher());
	}

	/**
	 *  弹出会员级别的选择框
	 */
	@SuppressWarnings("deprecation")
	private void showLevelPopup() {
		// With no member projects the error toast shows and nothing else happens. With exactly one
		// project no popup opens either; only two or more open the chooser.
		if(product.project.size() == 0)
			DateTimeUtils.showErrorToast(activity, product.level_buy_notify2);

		
		if(product.project.size() > 1) {
    		int dh = (int)(AppState.screenScale * 10);
    		int w = dh * 12;
    		
			// The popup sits one dh left of the button and just below it. With scale 2 (dh 20, w
			// 240), a 720-wide screen and the button at x 600, x starts at 580; 580 + 240 exceeds
			// 720, so x becomes 720 - 240 - 20 = 460.
			int x = DateTimeUtils.getViewX(levelButton) - dh;
			if(x + w > AppState.screenWidth) //选项框超出屏幕右边时，左移其位置
				x =  AppState.screenWidth - w - dh;
			int y = DateTimeUtils.getViewY(levelButton) + levelButton.getHeight();
			levelPopup = new DropDownPopup(activity, product.project, -1, null, new AdapterView.OnItemClickListener() {

				/**
				 * 切换商品会员级别显示
				 */
				@Override
				public void onItemClick(AdapterView adapter, View view, int position,
						long id) {
					int member_id = product.project.get(position).member_project_id;
					// A redraw happens only when the member project id changes; choosing any
					// project also forces buy_type to 2.
					if(product.projectBean == null || member_id != product.projectBean.member_project_id) {
						product.projectBean = product.project.get(position);
						product.buy_type = 2;
						refreshPrices();//切换
					}
					
					levelPopup.dismiss();
					levelPopup = null;
				}
			}, x, y, w, dh / 5);
		}
	}

	/**
	 * 根据所选规格刷新图片、价格和购买方式
	 */
	private void refreshPrices() {
		// Without a selected spec there is nothing to price, so the panel keeps its previous
		// contents.
		if(product == null || product.sel_bean == null)
			return;
		
		ImageCache.showPicture(attrList, typeImage, product.sel_bean.product_ico, imageSize, imageSize);
		String s = activity.getString(R.string.product_sel_attr, product.sel_bean.attr_show);
		typeContent.setText(s);
		levelText.setVisibility(product.buy_type == 2 ? View.VISIBLE : View.GONE);
		s = activity.getString(R.string.product_level_show, product.sel_bean.level_discount);
		levelText.setText(s);

		// Entries in buy_array with id 1 give the normal price; any other id counts as the level
		// price, and lastBuyType records the last such id. A price counts only if
		// sel_bean.buy_price has an entry for that id, and buy_type_name ends as the name of the
		// last entry that had one.
		MallBuyPrice normalPrice = null;
		MallBuyPrice levelPrice = null;
		int lastBuyType = 0;
		for(SimpleBean simpleBean : product.buy_array) {
			int buyType = FormatUtils.parseInt(simpleBean.id);
			if(buyType == 1) {
				if(product.sel_bean.buy_price.get(buyType) != null) {
					product.buy_type_name = simpleBean.name;
					normalButton.setText(simpleBean.name);
					normalPrice = product.sel_bean.buy_price.get(buyType);
				}
				
			} else {
				if(product.sel_bean.buy_price.get(buyType) != null) {
					product.buy_type_name = simpleBean.name;
					levelPrice = product.sel_bean.buy_price.get(buyType);
					levelButton.setText(activity.getString(R.string.product_level_price_bean, product.projectBean == null ? "" : product.projectBean.member_project_name, product.sel_bean.level_discount, levelPrice.getPrice(), levelPrice.getBean()));
				}
				lastBuyType = buyType;
			}
		}

		// The two rules move buy_type to a way that has a price. Example: ids 1 and 2 with only
		// price 2 present and buy_type 1, so normalPrice is null, levelPrice is set, and buy_type
		// becomes 2.
		if(product.buy_type == 1 && normalPrice == null && levelPrice != null)
			product.buy_type = lastBuyType;
		if(product.buy_type == lastBuyType && levelPrice == null && normalPrice != null)
			product.buy_type = 1;

		// Only the level price shows a bean cost; if neither price matches buy_type, both texts
		// are cleared.
		if(product.buy_type == 1 && normalPrice != null) {
			typePrice.setText(normalPrice.getPrice());
			typeBean.setText("");
		} else if(product.buy_type == lastBuyType && levelPrice != null) {
			typePrice.setText(levelPrice.getPrice());
			typeBean.setText(activity.getString(R.string.product_show_bean, FormatUtils.parseInt(levelPrice.getBean())));
		} else {
			typePrice.setText("");
			typeBean.setText("");
		}

		normalButton.setVisibility(View.VISIBLE);
		levelButton.setVisibility(View.VISIBLE);
		levelNoticeView.setVisibility(View.VISIBLE);
		// With other than two prices, only the button for the current buy way stays visible; the
		// level notice hides together with the level button.
		if(product.sel_bean.buy_price.size() != 2) {
			if(product.buy_type == lastBuyType) {
				normalButton.setVisibility(View.GONE);
			} else {
				levelButton.setVisibility(View.GONE);
				levelNoticeView.setVisibility(View.GONE);
			}
		}
		// -1 keeps buy_type as it is and only restyles the two buttons to match it.
		selectBuyType(-1);
		
		soldNumText.setText(HtmlUtils.fromHtml(activity.getString(R.string.product_shold_num_, product.sel_bean.inventory)));
	}
	
	/**
	 * Each entry of attr_array becomes one titled row, and the row index i tells ProductAttrGrid
	 * which attribute it controls.
	 */
	private void buildAttrViews() {
		if(paramContainer.getChildCount() > 0)
			paramContainer.removeAllViews();
		
		refreshAddress();
		
		int i = 0;
		for(MallProductInfo.AttrBean attr : product.attr_array) {
			View view = attrInflater.inflate(R.layout.mall_product_attr_pop_attr, null);
			TextView title = (TextView)view.findViewById(R.id.param_title);
			LineWrapLayout line = (LineWrapLayout)view.findViewById(R.id.param_line_view);
			title.setText(attr.name);
			new ProductAttrGrid(i, line, activity, product, new ItemClickListener() {

				@Override
				public void onItemClick(int m, int n) {
					refreshPrices();
					if(callback != null)
						callback.onItemClick(0, 0);
				}
				
			}, popupWidth);
			paramContainer.addView(view);
			i++;
		}
	}
	
	/**
	 * The early return means passing the current value does nothing, not even a restyle. A real
	 * value is stored into product.buy_type first.
	 */
	private void selectBuyType(int buyType) {
		if(buyType == product.buy_type)
			return;
		if(buyType != -1)
			product.buy_type = buyType;
		
		if(product.buy_type == 1) {
			normalButton.setTextColor(redColor);
			normalButton.setBackgroundResource(redBackground);
			levelButton.setTextColor(blackColor);
			levelButton.setBackgroundResource(grayBackground);
		} else {
			normalButton.setTextColor(blackColor);
			normalButton.setBackgroundResource(grayBackground);
			levelButton.setTextColor(redColor);
			levelButton.setBackgroundResource(redBackground);
		}
	}
	
	/**
	 * Returns false with no selected spec or no stock, and true once the add-to-cart task starts.
	 * The popup hides, and the wait dialog stays open until dismissDialog or another dialog
	 * replaces it.
	 */
	public boolean requestBuy(Handler handler, int what) {
		if(product != null && product.sel_bean != null) {
			int num = product.sel_bean.inventory;
			if(num <= 0) {
				DateTimeUtils.showErrorToast(activity, activity.getString(R.string.sorry_sold_out));
				return false;
			}
			hide();

			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogUtil.showTimedWaitDialog(activity, "", false);
			new MallAddToCartTask(product, handler, what).start();
			return true;
		}
		return false;
	}
	
	/**
	 * The checks run in order: empty json_attr, no stock (a missing sel_bean counts as zero), then
	 * bean balance. Only if all pass does the order page open and the popup hide.
	 */
	public void confirmBuy() {
		if(product == null || product.json_attr.size() == 0){
			DateTimeUtils.showToastResource(activity, R.string.sorry_product_abnormal);
			return;
		}

		MallProductInfo.ProductBean sel_bean = product.sel_bean;
		int inventory = sel_bean == null ? 0 : sel_bean.inventory;
		if(inventory <= 0) {
			DateTimeUtils.showToastResource(activity, R.string.sorry_sold_out);
			return;
		}
		// The price is looked up under the current buy_type; refreshPrices is what keeps buy_type
		// pointing at a way that has a price.
		MallBuyPrice mallBuyPrice = sel_bean.buy_price.get(product.buy_type);
		int buy_count = product.sel_bean.buy_count;
		// The needed beans are per-item beans times quantity: bean "30" with buy_count 2 needs 60,
		// so a balance of 50 stops here with a toast. A zero result skips the balance check.
		int sb = FormatUtils.parseInt(mallBuyPrice.getBean()) * buy_count;
		if(sb > 0 && sb > FormatUtils.parseInt(AppState.beanBalance)){
			DateTimeUtils.showToastResource(activity, R.string.gfmall_car_no_bean);
			return;
		}

		// The member project id is 0 for a normal buy; any other buy way reads projectBean's id.
		PageNavigator.openSubmitOrder(activity, product.sel_bean.id, product.sel_bean.buy_count, product.buy_type, product.buy_type == 1 ? 0 : product.projectBean.member_project_id, mallBuyPrice.getLevel_id(), product.from_gfid);
		hide();
	}
	
	public void hide() {
		rootView.setVisibility(View.GONE);
	}
	
	public void dismissDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Whether typeImage is null tells whether the views have been looked up, so initViews runs
	 * once per instance.
	 */
	public void show(MallProductInfo product) {
		this.product = product;
		if(typeImage == null)
			initViews();
		else
			buildAttrViews();
		// Setting "1" goes through the text watcher, which copies it into sel_bean.buy_count
		// before refreshPrices runs.
		numInput.setText("1");  //请求重置
		refreshPrices();
		
		rootView.setVisibility(View.VISIBLE);
	}
	

	/**
	 * 刷新收货地址
	 */
	public void refreshAddress() {
		// Depends on the views from initViews, so it can only run after the first show. An address
		// counts as chosen only when it exists and its id is non-empty.
		if(product.isBuy) {
			addressButton.setVisibility(View.VISIBLE);
			addressLine.setVisibility(View.VISIBLE);
			if(product.addressInfo == null || FormatUtils.nullToEmpty(product.addressInfo.getAddr_id()).length() == 0)
				addressButton.setText(R.string.mall_address_show_none);
			else
				addressButton.setText(activity.getString(R.string.mall_address_show, product.addressInfo.getConsignee(), product.addressInfo.getPhone_mob(), product.addressInfo.getAddress()));
		} else {
			addressButton.setVisibility(View.GONE);
			addressLine.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.bt_address: {
			Intent intent = new Intent(activity, MallAddressSelect.class);
			intent.putExtra("address_id", product.addressInfo == null ? null : product.addressInfo.getAddr_id());
			
			// Android delivers the picked address to the activity's onActivityResult under request
			// code 1016.
			activity.startActivityForResult(intent, 1016);
			break;
		}
		
		case R.id.bt_ok: {
			// A purchase that needs delivery stops here with a toast until an address is chosen.
			if(product.isBuy && (product.addressInfo == null || FormatUtils.nullToEmpty(product.addressInfo.getAddr_id()).length() == 0)) {
				DateTimeUtils.showErrorToast(activity, product.address_notify);
				return;
			}

			// A level buy without a chosen member project opens the project chooser instead of
			// going on, so the callback fires only once a project is set.
			if(product.buy_type == 2) {
				if(product.projectBean == null) {
					showLevelPopup();
					return;
				}
			}

			if(callback != null)
				callback.onItemClick(0, 1);
			break;
		}
		
		case R.id.buyway_normal_name: {
			product.buy_type = 1;
			refreshPrices();
			break;
		}
		
		case R.id.buyway_level_name: {
			// Mirrors showLevelPopup, except the empty case returns early. With a single project,
			// the tap changes nothing.
			if(product.project.size() == 0) {
				DateTimeUtils.showErrorToast(activity, product.level_buy_notify2);
				return;
			}

			
			if(product.project.size() > 1) {
	    		int dh = (int)(AppState.screenScale * 10);
	    		int w = dh * 12;
	    		
				int x = DateTimeUtils.getViewX(levelButton) - dh;
				if(x + w > AppState.screenWidth) //选项框超出屏幕右边时，左移其位置
					x =  AppState.screenWidth - w - dh;
				int y = DateTimeUtils.getViewY(levelButton) + levelButton.getHeight();
				levelPopup = new DropDownPopup(activity, product.project, -1, null, new AdapterView.OnItemClickListener() {
	
					/**
					 * 切换商品会员级别显示
					 */
					@SuppressWarnings("deprecation")
					@Override
					public void onItemClick(AdapterView adapter, View view,
							int position, long id) {
						int member_id = product.project.get(position).member_project_id;
						if(product.projectBean == null || member_id != product.projectBean.member_project_id) {
							product.projectBean = product.project.get(position);
							product.buy_type = 2;
							refreshPrices();//切换
						}
						
						levelPopup.dismiss();
						levelPopup = null;
					}
				}, x, y, w, dh / 5);
			}
			break;
		}
		// Any open dialog is dismissed first so that only one dialog field is live at a time.
		case R.id.buyway_level_notice: {
			if(dialog != null)
				dialog.dismiss();
			
			dialog = DialogUtil.showOkDialog(activity, product.level_price_notify, "", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;
				}
				
			});
			// The OK dialog's notify text is then set again as rendered HTML and aligned left.
			TextView notify = (TextView)dialog.findViewById(R.id.notify);
			notify.setText(Html.fromHtml(product.level_price_notify));
			notify.setGravity(Gravity.LEFT);
			break;
		}

		// Plus counts up only while the typed count is below stock: with inventory 3 and the field
		// at "3", nothing changes.
		case R.id.num_up: {
			if(product.sel_bean == null)
				return;
			int inventory = product.sel_bean.inventory;
			int count = FormatUtils.parseInt(numInput.getText().toString().trim());
			if(inventory > count) {
				product.sel_bean.buy_count = ++count;
				numInput.setText(count + "");
			}
			break;
		}
		// Minus never goes below 1.
		case R.id.num_down: {
			if(product.sel_bean == null)
				return;
			int c = FormatUtils.parseInt(numInput.getText().toString().trim());
			if(c > 1) {
				product.sel_bean.buy_count = --c;
				numInput.setText(c + "");
			}
			break;
		}

		case R.id.type_view_out:
			hide();
			break;
		}
	}
	
	/**
	 * Keeps the quantity field within stock while the user types, and copies the result into
	 * sel_bean.buy_count after each change.
	 */
	public class TextChangeWatcher implements TextWatcher {
		@Override	
		public void afterTextChanged(Editable editable) {
			if(product.sel_bean == null)
				return;
			selectedCount = numInput.getText().toString().trim();
			product.sel_bean.buy_count = FormatUtils.parseInt(selectedCount);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each setText here triggers this watcher again with the corrected text. With stock 5,
			// typing "8" becomes "5", "05" becomes "5", and "0" or empty becomes "1". With no
			// stock, any positive value is forced to "0".
			if(product.sel_bean == null)
				return;
			String value = s.toString().trim();
			int inventory = product.sel_bean.inventory;
			if(inventory > 0) {
				if(value.equals("0") || value.equals(""))
					numInput.setText("1");
				else if(value.length() > 1 && value.substring(0, 1).equals("0"))
					numInput.setText(value.substring(1, value.length()));			

				if(FormatUtils.parseInt(value) > inventory)
					numInput.setText("" + inventory);
				numInput.setSelection(numInput.getText().length());
			} else {
				if(FormatUtils.parseInt(value) > 0)
					numInput.setText("0");
			}			
		}
	}

}
