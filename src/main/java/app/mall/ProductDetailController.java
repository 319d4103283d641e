/*
 * Loads a product's details in the background and then shows an attribute popup inside the given
 * container. The constructor and changeProduct call loadProduct, which shows a wait dialog on the
 * owner and starts a ProductDetailTask that posts message 9 to the main-thread handler. On success
 * with attributes the popup is shown, and its confirm action either confirms a buy or requests one
 * that reports back as message 53. The owner's dialog field is shared, so each step dismisses it
 * before replacing or clearing it.
 */
package app.mall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.mall.loader.ProductDetailTask;
import app.ui2.ItemClickListener;

public class ProductDetailController {
	public Thread		loadThread;
	MallProductInfo		productInfo	= new MallProductInfo();
	Activity			activity;
	BaseLayoutHelper	owner;
	ProductTypePopup	attrPopup;
	public RelativeLayout container;

	public ProductDetailController(BaseLayoutHelper owner, String proId, boolean isBuy, RelativeLayout container) {
		this.owner = owner;
		activity = owner.activity;
		productInfo.resetId(proId);
		productInfo.from_gfid = AppState.userId;
		productInfo.isBuy = isBuy;
		this.container = container;
		loadProduct();
	}

	private void showAttrPopup() {
		if (attrPopup == null) {
			// The popup view is inflated and added once, then reused with the current product data
			// on every show.
			View v = owner.inflater.inflate(R.layout.mall_product_attr_pop, null);
			container.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			attrPopup = new ProductTypePopup(v, activity, productInfo, new ItemClickListener() {
				@Override
				public void onItemClick(int index, int fromIndex) {
					// Only fromIndex 1 acts; isBuy chooses between an immediate buy and a request
					// answered by message 53.
					if (fromIndex == 1) {
						if (productInfo.isBuy)
							attrPopup.confirmBuy();
						else
							attrPopup.requestBuy(handler, 53);
					}
				}
			});
		}
		attrPopup.show(productInfo);
	}

	public void loadProduct() {
		// Repeat calls are ignored while a load runs; the handler clears loadThread on message 9.
		if (loadThread != null)
			return;
		if (owner.dialog != null) {
			owner.dialog.dismiss();
			owner.dialog = null;
		}
		owner.dialog = DialogUtil.showWaitDialog(activity);
		loadThread = new ProductDetailTask(productInfo, handler, 9);
		loadThread.start();
	}


	public void changeProduct(String proId, boolean isBuy) {
		productInfo.isBuy = isBuy;
		// The same id with loaded attributes reuses the data; a different id resets the info and
		// reloads.
		if (proId.equals(productInfo.id) && !productInfo.attr_array.isEmpty())
			showAttrPopup();
		else {
			productInfo.resetId(proId);
			loadProduct();
		}
	}
	
	public void setAddress(MallAddressInfo bean) {
		productInfo.addressInfo = bean;
		if (attrPopup != null) attrPopup.refreshAddress();
	}

	Handler	handler	= new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							try {
								switch (msg.what) {
									case 9:
										if (owner.dialog != null) {
											owner.dialog.dismiss();
											owner.dialog = null;
										}
										loadThread = null;
										// Any other outcome shows msg.obj as a toast.
										if (msg.arg1 == 0 && productInfo.attr_array.size() > 0) {
											showAttrPopup();
										} else {
											DateTimeUtils.showErrorToast(activity, msg.obj.toString());
										}
										break;
									case 53:
										if (attrPopup != null)
											attrPopup.dismissDialog();
										if (owner.dialog != null) {
											owner.dialog.dismiss();
											owner.dialog = null;
										}
										// The cart is flagged as changed only when arg1 is 0, but
										// msg.obj is toasted in either case.
										if (msg.arg1 == 0)
											AppState.cartChanged = true;
										DateTimeUtils.showErrorToast(activity, msg.obj.toString());
										break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
}
