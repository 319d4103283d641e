/*
 * Shows the evaluation a user left for one service order. onCreate reads order_num, builds the
 * views and starts a DdyEvaluateDetailLoader that fills the shared evaluateInfo and posts message
 * 0; a non-null msg.obj counts as success and runs bindData, otherwise state 1 is shown. onRetry
 * repeats the load behind a fresh wait dialog, and onDestroy releases both adapters and interrupts
 * the loader.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ddy.task.DdyEvaluateDetailLoader;
import app.image.ImageCache;
import app.order.MarkRatingAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyEvaluateDetailInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * 评价详情界面
 */
public class MyDdyEvaluateDetailActivity extends NetworkTipsBaseActivity {
	private final String TAG = MyDdyEvaluateDetailActivity.class.getSimpleName();

	TextView orderTypeView;
	Button clubNameButton;
	MyImageView logoView;
	TextView serviceNameView, serviceTypeView, serviceContentView;
	/**
	 * Side length for the logo and each grid picture, six times the base spacing, set in onCreate.
	 */
	int picWidth;

	LinearLayout markLayout;
	TextView evaluateInfoView, evaluateTimeView;
	GridView picGrid;

	MarkRatingAdapter markListView;
	PictureGridAdapter picAdapter;
	Thread loadThread;

	/**
	 * Filled by the loader thread and read by bindData only after message 0; the grid adapter is
	 * given its evaluate_pics list at creation.
	 */
	MyDdyEvaluateDetailInfo evaluateInfo = new MyDdyEvaluateDetailInfo();

	ItemClickListener picClickListener = new ItemClickListener(){
		@Override
		public void onItemClick(int id, int position) {
			// The viewer opens only when external storage reports "mounted"; otherwise a toast is
			// shown and nothing starts.
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				DateTimeUtils.showToastText(MyDdyEvaluateDetailActivity.this, getString(R.string.confirm_sdcard_exist));
				return;
			}
			Intent intent = new Intent(MyDdyEvaluateDetailActivity.this, PicShowViewPagerActivity.class);
			// The starting picture comes from the id argument; the viewer gets the whole
			// evaluate_pics list.
			intent.putExtra("position", id);
			intent.putExtra("f_con", "");
			intent.putStringArrayListExtra("data", evaluateInfo.evaluate_pics);
			startActivityForResult(intent, 1003);
		}
	};

	String orderNum, serviceDataId;

	private void bindData() {
		orderTypeView.setText(evaluateInfo.order_type_name);
		clubNameButton.setText(evaluateInfo.club_name);
		serviceNameView.setText(evaluateInfo.service_name);
		serviceTypeView.setText(evaluateInfo.service_type);
		serviceContentView.setText(HtmlUtils.fromHtml(evaluateInfo.service_content));
		// A new MarkRatingAdapter is built on each bind and fills markLayout from mark_array; the
		// logo load is queued on its pendingLoads list, so it must exist before the next line.
		markListView = new MarkRatingAdapter(markLayout, this, evaluateInfo.mark_array); //加载评价列表

		ImageCache.showPictureSized(markListView.pendingLoads, logoView, evaluateInfo.service_pic, picWidth, picWidth, 0);
		evaluateInfoView.setText(evaluateInfo.evaluate_info);
		// The grid adapter was built before the load; setItems hands it the loaded pictures.
		picAdapter.setItems(evaluateInfo.evaluate_pics);
		evaluateTimeView.setText(evaluateInfo.evaluate_time);
	}

	@Override
	public void LoginClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.service_view:
			intent = new Intent(this, DdyDetailActivity.class);
			intent.putExtra("service_code", evaluateInfo.id);
			intent.putExtra("t_typeid", evaluateInfo.t_typeid);
			startActivity(intent);
			break;
		case R.id.type_club_name:
			intent = new Intent();
			intent.putExtra("club_id", evaluateInfo.club_id);
			intent.putExtra("club_name", evaluateInfo.club_name);
			intent.putExtra("project_id", evaluateInfo.project_id);
			intent.setClass(this, ClubDetailActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + msg.what);
		switch (msg.what) {
		case 0:
			if (dialog != null) dialog.dismiss();
			// Success is judged by msg.obj being non-null, not by arg1.
			if (msg.obj != null) {
				showState(0);
				bindData();
			} else {
				showState(1);
			}

			break;
		}
	}

	@Override
	public void onRetry() {
		// Any open dialog is closed first so only one wait dialog is tracked in the shared field.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		// Each call starts a new loader thread and keeps only the latest in loadThread, which
		// onDestroy interrupts.
		loadThread = new DdyEvaluateDetailLoader(evaluateInfo, orderNum, handler, 0);
		loadThread.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { //定义视图、接收参数
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.ddy_mine_server_apply_evaluate);

		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_evaluate);
		findViewById(R.id.more).setVisibility(View.GONE);

		Intent intent = getIntent();
		orderNum = intent.getStringExtra("order_num");
		serviceDataId = FormatUtils.nullToEmpty(intent.getStringExtra("gf_service_data_id"));

		// 加载产品信息
		orderTypeView = (TextView) findViewById(R.id.order_type_name);
		clubNameButton = (Button) findViewById(R.id.type_club_name);
		logoView = (MyImageView) findViewById(R.id.ddy_logo);
		serviceNameView = (TextView) findViewById(R.id.ddy_title);
		serviceTypeView = (TextView) findViewById(R.id.ddy_type);
		serviceContentView = (TextView) findViewById(R.id.ddy_content);
		picWidth = spacing * 6;

		// The evaluation section lives in a ViewStub, so its views exist only after inflate() and
		// are looked up on the returned view.
		View showview = ((ViewStub) findViewById(R.id.showview)).inflate(); // 显示相应的评价内容
		markLayout = (LinearLayout) showview.findViewById(R.id.mark_listview);
		evaluateInfoView = (TextView) showview.findViewById(R.id.order_evaluate_show);
		picGrid = (GridView) showview.findViewById(R.id.evaluate_pic_grid);
		picAdapter = new PictureGridAdapter(this, picClickListener, 0, evaluateInfo.evaluate_pics);
		picAdapter.setShowAddButton(false);
		picAdapter.setItemSize(picWidth);
        picGrid.setColumnWidth(picWidth);
		picGrid.setAdapter(picAdapter);
		evaluateTimeView = (TextView) showview.findViewById(R.id.evaluate_time);

		dialog = DialogUtil.showWaitDialog(this);
		// The first load and onRetry are both keyed by order_num.
		loadThread = new DdyEvaluateDetailLoader(evaluateInfo, orderNum, handler, 0);
		loadThread.start();

		// Shows state 2 until message 0 switches it to 0 or 1.
		showStateWithMessage(2, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base class teardown; the loader is interrupted only if still set and not
		// already interrupted.
		if (markListView != null) {
			markListView.clear();
			markListView = null;
		}
		if (picAdapter != null) {
			picAdapter.clearCache();
			picAdapter = null;
		}
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
		}
	}

}
