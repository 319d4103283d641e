/*
 * Shopping cart screen that loads the cart in the background, lists its groups through
 * CartAdapter, and keeps group and overall totals in step with the user's selection. Background
 * runnables and loader tasks do network and calculation work off the UI thread. They report back
 * by posting numbered messages to the handler, and handleCustomMessage dispatches those on the UI
 * thread. workThread doubles as a busy marker: onRetry and message 10 do nothing while it is set,
 * and the task paths clear it when their work or result is done. A manage mode switches the bottom
 * button from checkout to deleting the selected items. Checkout passes a JSON of the items plus
 * the totals to the order confirmation screen, and the cart reloads when that screen returns OK.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.MallOrderRequests;
import app.image.ImageCache;
import app.mall.loader.CartLoader;
import app.mall.loader.CartSyncTask;
import app.mall.loader.DeleteCartItemTask;
import app.mall.loader.MallAddToCartTask;
import app.mall.loader.ProductDetailTask;
import app.task.ReloadThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import mall.adapter.CartAdapter;

import java.util.ArrayList;

public class MallCartActivity extends NetworkTipsBaseActivity {
	private final String logTag = MallCartActivity.class.getSimpleName();
	/**
	 * Current background worker, or null when idle; onRetry and message 10 use it to refuse
	 * starting a second load or delete.
	 */
	Thread workThread;
	String titleText;
	MallCarInfo cartInfo = new MallCarInfo();
	View feeView;
	Button payButton;
	CartAdapter cartAdapter;
	ListView listView;
	Button manageButton;
	/**
	 * Static flag read in onResume: when true, the next resume clears it and reloads the cart
	 * through onRetry; onCreate sets it so the first resume loads.
	 */
	public static boolean resumeRefresh;
	TextView totalFeeText;
	/**
	 * Running totals as strings, filled by recalcTask and reset by deleteTask; settleOrDelete
	 * forwards them as intent extras.
	 */
	String totalFee = "0.00";
	int beanTotal = 0;
	TextView totalPostageText;
	String postageTotal = "0.00";
	String goodsTotal = "0.00";
	View bottomBar;
	CheckBox selectAllCheckBox;
	int orangeColor;
	int grayColor;

	/**
	 * Cart item whose spec is being edited; set by message 8 and cleared once a changed spec is
	 * submitted.
	 */
	MallCarInfo.MallCarBean selectedBean;
	MallProductInfo productInfo = new MallProductInfo();
	MallBuyPanel productAttrPanel;

	// 商品选择后台线程任务
	public Runnable recalcTask = new Runnable() {
		@Override
		public void run() {
			double total_postage = 0;
			double total = 0;
			double total_goods = 0;
			int total_bean = 0;
			boolean unsel = false;
			for (int k = 0; k < cartAdapter.items.size(); k++) {
				SimpleArrayMap m = buildGroupSummary(k);
				cartAdapter.items.get(k).goods_fee = (String) m.get("goods");
				cartAdapter.items.get(k).postage_fee = (String) m.get("postage");
				cartAdapter.items.get(k).goods_bean = (String) m.get("bean");
				total_goods += FormatUtils.parseDouble((String) m.get("goods"));
				total_postage += FormatUtils.parseDouble((String) m.get("postage"));
				total_bean += FormatUtils.parseInt((String) m.get("bean"));
				// A group counts as selected only when its summary reports "0", meaning at least
				// one counted item is selected and none is unselected.
				cartAdapter.items.get(k).select = ((String) m.get("selected")).equals("0");
				if (cartAdapter.items.get(k).select == false) {
					unsel = true;
				}
			}
			total = total_postage + total_goods;

			// 通知所有商品总价更新
			totalFee = "" + total;
			goodsTotal = "" + total_goods;
			postageTotal = "" + total_postage;
			beanTotal = total_bean;
			handler.sendMessage(handler.obtainMessage(1, cartInfo.datas));
			// arg1 carries the bean total and obj the formatted total; arg2 becomes 1 below when
			// any group is not fully selected, so message 3 unchecks select-all.
			Message message = handler.obtainMessage(3, total_bean, 0, FormatUtils.formatDecimalString("" + total));
			if (unsel) {
				message.arg2 = 1;
			}
			handler.sendMessage(message);

			// Clears the busy marker so onRetry and message 10 can start new work.
			workThread = null;
		}
	};

	/**
	 * Deletes the selected items in manage mode: copies the selection into delete flags, sends the
	 * flagged car ids to the server, then prunes them locally and publishes the pruned list with
	 * message 1, or posts message 7 with an error text.
	 */
	public Runnable deleteTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (manageMode) {
					syncDeleteFlags();
					// Only the outer list is copied; the group objects inside it are the adapter's
					// own, so removing goods below changes them directly.
					ArrayList<MallCarInfo.MallCarClub> info = new ArrayList<>();
					info.addAll(cartAdapter.items);
					String string = null;
					// Walks groups and items from the end, so ids are joined in reverse, for
					// example a single group holding c1 and c2 yields "c2,c1".
					for (int i = info.size() - 1; i >= 0; i--) {
						for (int j = info.get(i).goods.size() - 1; j >= 0; j--) {
							if (info.get(i).goods.get(j).delete) {
								if (string == null)
									string = info.get(i).goods.get(j).car_id;
								else
									string += "," + info.get(i).goods.get(j).car_id;
							}
						}
					}
					boolean ret = MallOrderRequests.deleteCarItem(string);

					// Rechecked after the blocking request: if manage mode was switched off
					// meanwhile, the task waits 500 ms and posts 6, which closes the screen.
					if (manageMode) {
						if (ret) {
							// Iterates backwards so remove(j) and remove(i) do not shift indexes
							// still to be visited.
							for (int i = info.size() - 1; i >= 0; i--) {
								for (int j = info.get(i).goods.size() - 1; j >= 0; j--) {
									if (info.get(i).goods.get(j).delete) {
										info.get(i).goods.remove(j);
									}
								}
								// A group is dropped when all its items are gone or when its own
								// delete flag was set, which syncDeleteFlags copies from the
								// group's select state.
								if (info.get(i).goods.size() == 0 || info.get(i).delete) {
									info.remove(i);
								}
							}
							AppState.cartChanged = true;
							cartInfo.datas = info;
							handler.sendMessage(handler.obtainMessage(1, info));
						} else {
							handler.sendMessage(handler.obtainMessage(7, getString(R.string.delete_mall_failure)));
						}
					} else {
						Thread.sleep(500);
						handler.sendEmptyMessage(6);
					}
				}

				// Totals are zeroed on every path; the next recalculation fills them again.
				totalFee = "0.00";
				goodsTotal = "0.00";
				postageTotal = "0.00";
				beanTotal = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			workThread = null;
		}
	};

	/**
	 * Computes one group's totals over the selected items and returns them as formatted strings
	 * under "goods", "postage" and "bean", plus "selected". Each counted item also gets
	 * ship_amount (price times quantity) and total_sales (that plus its own postage). For example,
	 * price "12.50", quantity 2 and postage "3" give 25 and 28. Postage is summed per item, not
	 * per group.
	 */
	public ArrayMap buildGroupSummary(int pos) {
		ArrayList<MallCarInfo.MallCarBean> items = cartAdapter.items.get(pos).goods;
		ArrayMap ret = new ArrayMap();
		double price = 0;
		double post = 0;
		int bean = 0;
		boolean unsel = false;
		int selnum = 0;
		for (int j = 0; j < items.size(); j++) {
			MallCarInfo.MallCarBean item = items.get(j);
			// Outside manage mode, items with nothing available are skipped entirely, so they
			// neither add to totals nor make the group unselected; in manage mode they are counted
			// so they can be picked for deletion.
			if (cartAdapter.availableCount(item) <= 0 && manageMode == false) {
				continue;
			}

			int num = item.num;
			int nb = item.beans * num;
			double g = num * FormatUtils.parseDouble(item.product_price);
			double p = FormatUtils.parseDouble(item.getSale_post());

			// 重新计算单件商品的金额与合计
			cartAdapter.items.get(pos).goods.get(j).ship_amount = FormatUtils.formatDecimalString("" + g);
			cartAdapter.items.get(pos).goods.get(j).total_sales = FormatUtils.formatDecimalString("" + (g + p));

			if (item.sel) {
				post += p;
				price += g;
				bean += nb;
				selnum += 1;
			} else {
				unsel = true;
			}
		}

		ret.put("postage", FormatUtils.formatDecimalString("" + post));
		ret.put("goods", FormatUtils.formatDecimalString("" + price));
		ret.put("bean", "" + bean);
		// "0" means fully selected; an empty group, or one whose items were all skipped, reports
		// "1".
		ret.put("selected", selnum == 0 ? "1" : (unsel ? "1" : "0"));

		return ret;
	}

	/**
	 * True when any group flag or any item's sel flag is set; used to block checkout or delete
	 * with nothing chosen.
	 */
	public boolean hasSelectedItems() {
		int ret = cartAdapter.items.size();
		boolean selected = false;

		for (int pos = 0; pos < ret; pos++) {
			if (cartAdapter.items.get(pos).select) {
				selected = true;
				break;
			} else {
				ArrayList<MallCarInfo.MallCarBean> items = cartAdapter.items.get(pos).goods;
				int length = items.size();
				for (int i = 0; i < length; i++) {
					if (items.get(i).sel) {
						selected = true;
						break;
					}
				}
			}
		}

		return selected;
	}

	/**
	 * Shows a wait dialog, which message 3 dismisses, and starts recalcTask on a new thread.
	 */
	public void refreshSelection() {
		AppState.logEvent(logTag, "goods_select_changed");
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		workThread = new Thread(recalcTask);
		workThread.start();
	}

	/**
	 * Copies the group select and item sel flags into the delete flags, which deleteTask reads to
	 * pick what to remove.
	 */
	public void syncDeleteFlags() {
		for (int j = 0; j < cartAdapter.items.size(); j++) {
			boolean s = cartAdapter.items.get(j).select;
			cartAdapter.items.get(j).delete = s;
			for (int i = 0, len = cartAdapter.items.get(j).goods.size(); i < len; i++) {
				s = cartAdapter.items.get(j).goods.get(i).sel;
				cartAdapter.items.get(j).goods.get(i).delete = s;
			}
		}
	}

	/**
	 * False shows checkout, true shows delete; it also changes which items buildGroupSummary
	 * counts.
	 */
	boolean manageMode = false;

	/**
	 * Binds the views and keeps the manage button and bottom bar hidden until a load finds items.
	 * It sets resumeRefresh so that onResume performs the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn);
		setContentLayout(R.layout.mall_car);
		titleText = getString(R.string.shopping_trolley);
		((TextView) findViewById(androidx.media.R.id.title)).setText(titleText);
		manageButton = (Button) findViewById(R.id.more);
		manageButton.setText(R.string.manage_btn);
		manageButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		bottomBar = findViewById(R.id.car_bottom);
		bottomBar.setVisibility(View.GONE);
		totalFeeText = (TextView) findViewById(R.id.total_fee);
		totalPostageText = (TextView) findViewById(R.id.total_postage);
		payButton = (Button) findViewById(R.id.buy_delete);
		payButton.setText(R.string.mall_car_pay);
		feeView = findViewById(R.id.mall_fee);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		selectAllCheckBox.setChecked(false);
		orangeColor = getResources().getColor(R.color.orange_ff7e00);
		grayColor = getResources().getColor(R.color.gray_808080);

		cartAdapter = new CartAdapter(this, handler);
		listView.setAdapter(cartAdapter);

		totalFeeText.setText(getString(R.string.rmb_symbol, totalFee));
		// totalFee is still "0.00" here, so the postage label starts empty.
		if (FormatUtils.parseDouble(totalFee) > 0) {
			totalPostageText.setText(getString(R.string.rmb_symbol, postageTotal));
		} else {
			totalPostageText.setText("");
		}

		resumeRefresh = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cartAdapter != null) {
			cartAdapter.clearCache();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeRefresh) {
			resumeRefresh = false;
			onRetry();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each time the screen stops, the current items are handed to CartSyncTask.
		new CartSyncTask(cartAdapter.items).start();
	}

	/**
	 * Runs when the spec panel's confirm is pressed. An unchanged spec and purpose does nothing,
	 * and an out-of-stock choice only shows a toast. Otherwise the panel closes and
	 * MallAddToCartTask submits the new choice, replying with message 53.
	 */
	private void checkProductSelection() {
		if (selectedBean != null && productInfo.id.equals(selectedBean.fx_product_id) && productInfo != null && productInfo.sel_bean != null) {
			// 规格未修改
			if (productInfo.sel_bean.id.equals(selectedBean.fx_product_id) && productInfo.buy_type == selectedBean.purpose) {
				return;
			}
			// 规格修改后判断库存是否足够
			if (productInfo.sel_bean.inventory <= 0) {
				DateTimeUtils.showErrorToast(this, getString(R.string.sorry_sold_out));
				return;
			}
			selectedBean = null;
			productAttrPanel.hide();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogUtil.showTimedWaitDialog(this, "", false);
			(new MallAddToCartTask(productInfo, handler, 53)).start();
		}
	}

	/**
	 * In manage mode, starts deleteTask after checking that something is selected. Otherwise it
	 * builds the order JSON and opens the confirmation screen with request code 1021, which
	 * onActivityResult watches for.
	 */
	private void settleOrDelete() {
		if (manageMode) {
			// 判断已选商品
			if (!hasSelectedItems()) {
				DateTimeUtils.showToastResourceShort(this, R.string.gfmall_car_no_selected_delete);
				return;
			}
			dialog = DialogUtil.showTimedWaitDialog(this, "", false);
			workThread = new Thread(deleteTask);
			workThread.start();
		} else {
			if (!hasSelectedItems()) {
				DateTimeUtils.showToastResourceShort(this, R.string.gfmall_car_no_selected_buy);
				return;
			}

			if (AppState.reloadCount > 0) {
				new ReloadThread().start();
			}

			String json = MallOrderRequests.buildCarJson(cartAdapter.items, 1, false);
			// A null JSON ends checkout silently with no toast.
			if (json == null) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(this, OrderConfirmDetailActivity.class);
			intent.putExtra("products_json", json);
			intent.putExtra("total_fee", totalFee);
			intent.putExtra("goods_total_fee", goodsTotal);
			intent.putExtra("total_postage", postageTotal);
			intent.putExtra("total_bean", "" + beanTotal);
			startActivityForResult(intent, 1021);
		}
	}

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.select_all: {
				// The new state is the inverse of the checkbox and is pushed to every group and
				// item. The recalculation then sets the checkbox again from its arg2.
				boolean state = !selectAllCheckBox.isChecked();
				for (int j = 0; j < cartAdapter.items.size(); j++) {
					cartAdapter.items.get(j).select = state;
					for (int i = 0; i < cartAdapter.items.get(j).goods.size(); i++) {
						cartAdapter.items.get(j).goods.get(i).sel = state;
					}
				}
				selectAllCheckBox.setChecked(state);
				cartAdapter.notifyDataSetChanged();
				refreshSelection();
				break;
			}
			// Toggling mode recalculates because buildGroupSummary treats unavailable items
			// differently in each mode.
			case R.id.more:
				if (!manageMode) {
					manageButton.setText(R.string.complete_btn);
					feeView.setVisibility(View.GONE);
					payButton.setText(R.string.delete_btn);
					payButton.setBackgroundColor(orangeColor);
					manageMode = true;
				} else {
					manageMode = false;
					manageButton.setText(R.string.manage_btn);
					feeView.setVisibility(View.VISIBLE);
					payButton.setText(R.string.mall_car_pay);
					payButton.setBackgroundColor(orangeColor);
				}
				cartAdapter.setSelectable(manageMode);
				refreshSelection();
				break;
			case R.id.buy_delete:
				if (dialog != null) {
					dialog.dismiss();
				}
				settleOrDelete();
				break;
			case R.id.type_view_out:
				productAttrPanel.hide();
				break;
		}
	}

	/**
	 * Dispatches the numbered results posted by the tasks and adapter; for most codes arg1 0 means
	 * success and obj carries data or an error text.
	 */
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			// 商品规格加载完成
			case 9: {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				workThread = null;
				if (msg.arg1 == 0) {
					if (productAttrPanel == null) {
						View pitem = inflater.inflate(R.layout.mall_product_detail_attr, null);
						baseLayout.addView(pitem, new RelativeLayout.LayoutParams(-1, -1));
						productAttrPanel = new MallBuyPanel(pitem, this, productInfo, new ItemClickListener() {
							@Override
							public void onItemClick(int pos, int value) {
								if (value == 2) {
									checkProductSelection();
								}
							}
						});
						productAttrPanel.setButtonLabels(R.string.ok_btn, 0);
					}
					productInfo.buy_type = selectedBean.purpose;
					productAttrPanel.bind(productInfo);
				} else {
					DateTimeUtils.showErrorToast(this, msg.obj.toString());
				}
				break;
			}
			// 点击商品修改规格
			case 8: {
				selectedBean = cartAdapter.items.get(msg.arg1).goods.get(msg.arg2);
				if (selectedBean == null) {
					return;
				}
				productInfo.resetId(selectedBean.fx_product_id, selectedBean.car_id, selectedBean.num);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showWaitDialog(this);
				workThread = new ProductDetailTask(productInfo, handler, 9);
				workThread.start();
				break;
			}
			// 购物车数据加载完成
			case 0: {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0) {
					cartAdapter.setData(cartInfo.datas);
					refreshSelection();
					if (cartAdapter.items.size() > 0) {
						manageButton.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						showState(0);
					} else {
						manageMode = false;
						manageButton.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						showStateWithMessage(2, msg.obj.toString());
					}
				} else {
					showState(1);
				}
				workThread = null;
				break;
			}
			// 更新合计金额
			case 3: {
				showState(0);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (cartAdapter.items.size() > 0 && msg.obj != null) {
					String str = totalFee = (String) msg.obj;
					totalFeeText.setText(getString(R.string.rmb_symbol, str));
					beanTotal = msg.arg1;
					if (beanTotal > 0) {
						totalFeeText.setText(getString(R.string.rmb_symbol_bean_space, totalFee, String.valueOf(beanTotal)));
					}
					if (FormatUtils.parseDouble(postageTotal) > 0) {
						totalPostageText.setText(getString(R.string.rmb_symbol, postageTotal));
					} else {
						totalPostageText.setText(cartInfo.none_postage_fee);
					}
				}
				if (msg.arg2 == 1) {
					selectAllCheckBox.setChecked(false);
				} else {
					selectAllCheckBox.setChecked(true);
				}
				break;
			}
			// 刷新列表
			case 1:
				showState(0);
				if (dialog != null) {
					dialog.dismiss();
				}
				if (msg.obj != null) {
					cartAdapter.setData(cartInfo.datas);
				} else {
					cartAdapter.clear();
				}
				if (cartAdapter.items.size() > 0) {
					manageButton.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				} else {
					manageMode = false;
					manageButton.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
				}
				break;
			case 2:
				refreshSelection();
				break;
			case 6:
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
				break;
			case 4:
				onRetry();
				break;
			case 5:
				showState(0);
				cartAdapter.refresh();
				break;
			case 7:
				if (dialog != null) {
					dialog.dismiss();
				}
				DateTimeUtils.showToastText(this, (String) msg.obj);
				break;
			// 修改规格结果
			case 53: {
				if (msg.arg1 == 0) {
					AppState.cartChanged = true;
					onRetry();
				} else {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					DateTimeUtils.showErrorToast(this, msg.obj.toString());
				}
				break;
			}
			// 删除失效商品
			case 10: {
				if (workThread != null) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
				String id = cartInfo.disabled_id;
				int pos = -1;
				if (msg.obj != null && msg.obj instanceof String) {
					id = msg.obj.toString();
					pos = msg.arg2;
				}
				workThread = new DeleteCartItemTask(id, pos, handler, 11);
				workThread.start();
				break;
			}
			// 失效商品删除结果
			case 11: {
				if (dialog != null) {
					dialog.dismiss();
				}
				workThread = null;

				DateTimeUtils.showErrorToast(this, msg.obj.toString());
				if (msg.arg1 == 0) {
					AppState.cartChanged = true;
					showState(0);
					int index = cartAdapter.items.size() - 1;
					if (msg.arg2 == -1) {
						cartAdapter.items.remove(index);
					} else if (cartAdapter.items.get(index).goods.size() > msg.arg2) {
						cartAdapter.items.get(index).goods.remove(msg.arg2);
					}
					cartAdapter.notifyDataSetChanged();
					if (cartAdapter.items.size() == 0) {
						manageMode = false;
						manageButton.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					}
				}
				break;
			}
			// 图片加载完成
			case 16: {
				// The bitmap is set only while the view's tag still equals the url, so a recycled
				// row does not show another item's image.
				if (msg.arg1 == 10) {
					ImageView imageView = (ImageView) msg.obj;
					String url = msg.getData().getString("url");
					if (imageView != null && imageView.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
						imageView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
					}
				}
				break;
			}
		}
	}

	/**
	 * Does nothing while a worker is running. Otherwise it clears select-all and starts
	 * CartLoader, whose result arrives as message 0.
	 */
	@Override
	public void onRetry() {
		if (workThread != null) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		selectAllCheckBox.setChecked(false);

		workThread = new CartLoader(cartInfo, handler, 0);
		workThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the checkout launched with 1021 reloads the cart.
		if (requestCode != 1021 || resultCode != Activity.RESULT_OK) {
			return;
		}
		// 刷新界面
		returnResult = true;
		onRetry();
	}
}
