/*
 * Drives one form screen for an after-sale request on a mall order: an exchange, a refund, or,
 * when the refund type is 10, taking goods off the shelf. onCreate reads the order from the
 * launching intent, builds a RefundListAdapter over the edit list and calls onRetry. onRetry's
 * background thread loads the items and reports back through handler with what 0. The refund
 * button starts a second thread that submits the adapter's items and reports with what 3. Picture
 * taps open the picker or the viewer, and their results land in onActivityResult against the item
 * index saved in selectedPosition.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiUrls;
import app.api.MallOrderRequests;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class MallOrderRefundActivity extends NetworkTipsBaseActivity {
	private final String tag = MallOrderRefundActivity.class.getSimpleName();
	String serviceId;
	String dataId;
	/**
	 * Replaced in onCreate by the order_num extra, which, unlike the other string extras, is not
	 * passed through nullToEmpty.
	 */
	String orderNum = "-1";//订单号
	int orderType = 0;//订单类型
	RefundListAdapter refundAdapter;//订单商品列表
	private Dialog dialog5;
	Thread refundThread;
	/**
	 * Index of the item whose pictures were last tapped; while it is -1, onActivityResult ignores
	 * every result.
	 */
	int selectedPosition = -1;
	/**
	 * 0 means exchange, 10 means shelf removal, any other value a refund; it picks the title and
	 * which request each thread makes.
	 */
	int refundType = 1;

	LinearLayout editListLayout;
	RelativeLayout refundFeeView;
	TextView payAllFee,payAllFeeTitle;

	/**
	 * 点击事件
	 *
	 * @param v
	 */
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				Intent help_webview = new Intent();
				help_webview.putExtra("title", "");
				help_webview.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_mall_refund));
				help_webview.setClass(MallOrderRefundActivity.this, EventWebview.class);
				startActivity(help_webview);
				break;
			case R.id.refund_btn:
				// The old dialog is dismissed before a new one replaces the reference, so none is
				// left showing unreachable.
				if (dialog5 != null) {
					dialog5.dismiss();
					dialog5 = null;
				}
				dialog5 = DialogUtil.showTimedWaitDialog(this, "", false);
				// The submit runs off the UI thread; loadRunnable reports its outcome as what 3.
				refundThread = new Thread(loadRunnable);
				refundThread.start();
				break;
			default:
				break;
		}
	}

	/**
	 * Load step started by onRetry; its result arrives as what 0 and fills the adapter list.
	 */
	public Runnable refundRunnable = new Runnable() {
		public void run() {
			try {
				if (refundType == 10) {
					MallOrderRequests.getShelvesParamList(dataId, handler, 0);//物品下架初始化
				} else {
					MallOrderRequests.getMallRefundDetail(dataId, serviceId, orderNum, orderType, refundType, handler, 0);//退款初始化
				}
				refundThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Submit step; the request gets the adapter's current item list, and for refunds also the
	 * selected total.
	 */
	private Runnable loadRunnable = new Runnable() {
		public void run() {
			if (refundType == 10) {
				MallOrderRequests.uploadShelfParam((ArrayList) refundAdapter.refunds, dataId, handler, 3);//物品下架提交
			} else {
				MallOrderRequests.applyForOrderReturn(refundAdapter.refunds, orderNum, refundType, refundAdapter.getSelectedTotal(), handler, 3);//售后申请
			}
			refundThread = null;
		}
	};

	/**
	 * 处理消息
	 *
	 * @param msg
	 */
	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(tag, AppState.currentPageTag + " msg=" + msg.what);
		switch (msg.what) {
			// The list is replaced only when arg1 is 0 and arg2 is 1, but the title and total are
			// refreshed in every case. A failed load therefore shows the previous items; with one
			// item the singular amount title is used.
			case 0:
				if (dialog5 != null) {
					dialog5.dismiss();
					dialog5 = null;
				}

				if (msg.arg1 == 0 && msg.arg2 == 1) {
					if (msg.obj != null) {
						refundAdapter.setRefunds((ArrayList<RefundInfo>) msg.obj);
					}
				}
				payAllFeeTitle.setText(refundAdapter.refunds.size() == 1 ? R.string.refund_amount : R.string.refund_amount_total);
				payAllFee.setText(getString(R.string.rmb_symbol, refundAdapter.getSelectedTotal()));
				break;
			case 1:
				if (dialog5 != null) {
					dialog5.dismiss();
					dialog5 = null;
				}
				if (msg.obj != null) {
					DateTimeUtils.showToastText(MallOrderRefundActivity.this, (String) msg.obj);
				}
				break;
			// Only recomputes the shown total from the adapter's current selection.
			case 2:
				payAllFee.setText(getString(R.string.rmb_symbol, refundAdapter.getSelectedTotal()));
				break;
			case 3:
				if (dialog5 != null) {
					dialog5.dismiss();
					dialog5 = null;
				}
				// An arg1 of 10 marks success: the after-sale list opens, RESULT_OK goes to the
				// caller and this screen closes. Otherwise the server text is shown, or the
				// generic failure text when it is null or empty.
				if (msg.arg1 == 10) {
					DateTimeUtils.showToastResourceShort(MallOrderRefundActivity.this, R.string.mall_order_refund_succ);
					startActivity(new Intent(this, AfterSaleOrderListActivity.class));
					setResult(RESULT_OK);
					finish();
				} else {
					if (msg.obj == null || "".equals((String) msg.obj))
						DateTimeUtils.showToastResourceShort(MallOrderRefundActivity.this, R.string.mall_order_refund_fail);
					else
						DateTimeUtils.showToastText(MallOrderRefundActivity.this, (String) msg.obj);
				}
				break;
		}
	}

	@Override
	public void onRetry() {
		// Each call dismisses the old dialog and starts a fresh load thread, so calling it again
		// reloads the list.
		if (dialog5 != null) {
			dialog5.dismiss();
			dialog5 = null;
		}
		dialog5 = DialogUtil.showWaitDialogWithMessage(this, "");
		refundThread = new Thread(refundRunnable);
		refundThread.start();
	}


	private void showPicturePicker(ArrayList<String> pics) {
		// The picker gets the item's own picture list and a cap of 9, matching the add-slot check
		// in pictureListener; the returned dialog is kept so it can be dismissed later.
		dialog5 = PictureUtils.showPickDialog(this, pics, 9, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results apply to the item at selectedPosition, so a picture tap must have stored that
		// index first.
		if (resultCode == RESULT_OK && data != null && selectedPosition != -1) {
			switch (requestCode) {
				case 1003:
					if (data.getStringArrayListExtra("pic") != null) {
						// The list returned by the viewer replaces the item's pictures wholesale,
						// so the item ends up with exactly that list.
						refundAdapter.refunds.get(selectedPosition).getRefund_pics().clear();
						refundAdapter.refunds.get(selectedPosition).getRefund_pics().addAll(data.getStringArrayListExtra("pic"));
						refundAdapter.picAdapters.get(selectedPosition).notifyDataSetChanged();
					}
					break;
				case 1004:
					// A single path arriving under code 1004 is appended; a missing or blank path
					// is dropped.
					String camp = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
					if (camp.trim().length() > 0) {
						refundAdapter.refunds.get(selectedPosition).getRefund_pics().add(camp);
						refundAdapter.picAdapters.get(selectedPosition).notifyDataSetChanged();
					}
					break;
				default:
					break;
			}

		}
	}

	ItemClickListener pictureListener = new ItemClickListener() {
		@Override
		public void onItemClick(int position, int pos) {
			// position is the picture index within an item, pos the item index; a pos of -1 is
			// ignored.
			if (pos == -1) return;
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//检查sdcard关联状态
				DateTimeUtils.showToastText(MallOrderRefundActivity.this, getString(R.string.confirm_sdcard_exist));
				return;
			}

			selectedPosition = pos;
			// The picker opens when the item has no pictures, or has fewer than 9 and position
			// equals the count, the add slot after the last picture. With 3 pictures, position 3
			// picks and positions 0 to 2 open the viewer.
			if (refundAdapter.refunds.get(selectedPosition).getRefund_pics().size() == 0 ||
					(refundAdapter.refunds.get(selectedPosition).getRefund_pics().size() < 9 && position == refundAdapter.refunds.get(selectedPosition).getRefund_pics().size())) {//选择添加图片
				showPicturePicker(refundAdapter.refunds.get(selectedPosition).getRefund_pics());
			} else {//点击大图
				Intent imageIntent = new Intent(MallOrderRefundActivity.this, PicShowViewPagerActivity.class);
				imageIntent.putExtra("position", position);//索引
				imageIntent.putExtra("f_con", "");
				imageIntent.putStringArrayListExtra("data", refundAdapter.refunds.get(selectedPosition).getRefund_pics());
				// Started with code 1003 so the viewer's returned list replaces this item's
				// pictures.
				startActivityForResult(imageIntent, 1003);
			}
		}
	};

	/**
	 * 创建
	 *
	 * @param savedInstanceState 保留的实例
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.edit_list_scrollview);
		addBottomView(R.layout.mall_order_refund);
		AppState.currentPageTag = tag;
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		Button more = (Button) findViewById(R.id.more);
		more.setBackgroundResource(R.drawable.commoditydetails5);
		more.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		dataId = FormatUtils.nullToEmpty(intent.getStringExtra("data_id"));
		orderNum = intent.getStringExtra("order_num");
		serviceId = FormatUtils.nullToEmpty(intent.getStringExtra("service_id"));
		// Defaults to 351 when absent; only 361 selects the plain refund title below.
		orderType = intent.getIntExtra("order_type", 351);
		refundType = intent.getIntExtra("refund_type", 1);

		editListLayout = (LinearLayout) findViewById(R.id.edit_list_view);
		refundAdapter = new RefundListAdapter(this, pictureListener, orderType, refundType, handler, editListLayout);

		refundFeeView = (RelativeLayout) findViewById(R.id.refund_fee_view);
		payAllFee = (TextView) findViewById(R.id.pay_all_fee);
		payAllFeeTitle = (TextView) findViewById(R.id.pay_all_fee_title);
		payAllFee.setText(getString(R.string.rmb_symbol, "0.00"));

		// An exchange shows no amount, so the fee view is hidden.
		if (refundType == 0) {//申请换货
			title.setText(R.string.mall_apply_change);
			refundFeeView.setVisibility(View.GONE);
		}else if (refundType == 10){//物品下架
			title.setText(R.string.goods_from_the_shelves);
		} else {
			if (orderType == 361) {//申请退款
				title.setText(R.string.mall_apply_refund);
			} else {//申请退款（服务）
				title.setText(R.string.mall_apply_refund_serve);
			}
		}
		// Starts the first load; the wait dialog stays until the handler dismisses it.
		onRetry();//初始化方法 刷新界面
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog5 != null) {
			dialog5.dismiss();
			dialog5 = null;
		}
		refundAdapter.release();//释放资源
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared page tag, which handleCustomMessage logs, is set again each time this screen
		// resumes.
		AppState.currentPageTag = tag;
	}


}
