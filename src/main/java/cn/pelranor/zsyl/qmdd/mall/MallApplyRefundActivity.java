/*
 * Lets the user request a return or refund for one order line, then submits it. The order id,
 * order number and refund type arrive in the launching Intent and are stored in one shared
 * refundInfo object. RefundReasonTask fills that object in the background, and the view handlers
 * edit it as the user picks a quantity, a reason, text and pictures. ApplyRefundTask then sends
 * it. Both tasks report back through handleCustomMessage, using the codes 0 and 2 they are started
 * with. requestThread stays set while a task runs so that a second request is refused.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundApplyInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import app.text.FormatUtils;

import app.mall.ProductViewHelper;

import app.mall.loader.ApplyRefundTask;
import app.mall.loader.RefundReasonTask;

import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

/**
 * 商城申请退货/退款
 */
public class MallApplyRefundActivity extends NetworkTipsBaseActivity {

	/**
	 * Non-null while a load or submit task runs; handleCustomMessage clears it, and both onRetry
	 * and the submit button return early while it is set.
	 */
	private Thread requestThread;
	
	/**
	 * Single model shared by the views, the reason adapter and both background tasks.
	 */
	private MallRefundApplyInfo refundInfo = new MallRefundApplyInfo();
	
	private Button bottomButton;

	View mallItemView;
	TextView refundCountNotify,refundCount,refundMoneyNotify,refundMoney,refundContentNum;
	EditText refundContent;
	Button refundReasonButton;
	SGridView refundGridView;
	PopupWindow reasonPopup;
	
	RefundReasonAdapter reasonAdapter;
	PictureGridAdapter picAdapter;
	
	private void initViews() {
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.mall_refund_apply_title));
		
		mallItemView = findViewById(R.id.mall_mine_detail_product_item);
		refundCountNotify = (TextView) findViewById(R.id.refund_count_notify);
		refundCount = (TextView) findViewById(R.id.refund_count);
		refundMoneyNotify = (TextView) findViewById(R.id.refund_money_notify);
		refundMoney = (TextView) findViewById(R.id.refund_money);
		refundContentNum = (TextView) findViewById(R.id.refund_content_num);
		refundContentNum.setText(getString(R.string.mall_refund_content_num, 0, 200));
		refundContent = (EditText) findViewById(R.id.refund_content);
		// Copies every edit into refund_content so the submit task sends the current text, and
		// updates the "len of 200" counter.
		refundContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				refundInfo.refund_content = refundContent.getText().toString();
                int len = refundInfo.refund_content.length();
                refundContentNum.setText(getString(R.string.mall_refund_content_num, len, 200));
			}
		});
		refundReasonButton = (Button) findViewById(R.id.refund_reason);
		refundGridView = (SGridView) findViewById(R.id.refund_gridview);
		
		// Picture tiles are seven spacing units square; refreshViews resets the image cell to this
		// same size.
		int sizes2 = spacing * 7;
		picAdapter = new PictureGridAdapter(this, new ItemClickListener(){

			@Override
			public void onItemClick(int position, int tag) {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					DateTimeUtils.showToastText(MallApplyRefundActivity.this, getString(R.string.confirm_sdcard_exist));
					return;
				}
				// An index equal to the picture count is the trailing add tile, and with no
				// pictures any tap picks a new one; other taps open the full-screen viewer.
				if (refundInfo.refund_pics.size() == 0 || (refundInfo.refund_pics.size() < 9 && position == refundInfo.refund_pics.size())) {
					dialog = PictureUtils.showPickDialog(MallApplyRefundActivity.this, refundInfo.refund_pics, 5, 0);
				} else {
					Intent intent = new Intent(MallApplyRefundActivity.this, PicShowViewPagerActivity.class);
    	    		intent.putExtra("position", position);
    	    		intent.putExtra("f_con", "");
    	    		intent.putStringArrayListExtra("data",refundInfo.refund_pics);
    	    		// The viewer's result (request 1003) replaces the whole picture list in
    	    		// onActivityResult, so deletions made there take effect.
    	    		startActivityForResult(intent, 1003);
				}
			}
			
		}, 0, refundInfo.refund_pics);
		picAdapter.setItemSize(sizes2);
		picAdapter.setPlaceholderRes(R.drawable.add_gray_210x210);
		picAdapter.setMaxCount(5);
		refundGridView.setColumnWidth(sizes2);
		refundGridView.setAdapter(picAdapter);
		
		((View) findViewById(R.id.layout_bottom_button_wm)).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		bottomButton.setText(R.string.commit_apply);
		bottomButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
		
	}

	/**
	 * Scales postage and unit price by the selected quantity. For example, sel_num 2, post_price
	 * "5" and product_price "30" give sel_post 10, sel_price 60 and a sel_total formatted from 70.
	 */
	private void refreshPrices() {
		refundInfo.sel_post = refundInfo.sel_num * FormatUtils.parseDouble(refundInfo.post_price);
		refundInfo.sel_price = refundInfo.sel_num * FormatUtils.parseDouble(refundInfo.product_price);
		refundInfo.sel_total = FormatUtils.formatDecimal(refundInfo.sel_post + refundInfo.sel_price);
		refundMoneyNotify.setText(getString(R.string.mall_refund_post, FormatUtils.formatDecimal(refundInfo.sel_post)));
		refundMoney.setText(getString(R.string.rmb_symbol, refundInfo.sel_total));
	}
	
	private void refreshViews() {
		// 显示item
        int ico_w = spacing * 82 / 10;
        ProductViewHelper.bindProductItem(this, mallItemView, refundInfo, picAdapter.imageOptions.setCell(ico_w, ico_w), false);
        int sizes2 = spacing * 7;
        picAdapter.imageOptions.setCell(sizes2, sizes2);
        
        // 退货数量
        refundCountNotify.setText(getString(R.string.mall_refund_count_notify, refundInfo.count));
        refundCount.setText(String.valueOf(refundInfo.sel_num));
        refundContentNum.setText(getString(R.string.mall_refund_content_num, 0, 200));
        refreshPrices();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		
		// 初始化界面
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.mall_apply_refund_view);
		addBottomView(R.layout.layout_bottom_button_wm);
		
		Intent intent = getIntent();
		refundInfo.id = intent.getStringExtra("order_id");
		refundInfo.order_num = intent.getStringExtra("order_num");
		refundInfo.refund_type = intent.getIntExtra("refund_type", 1);
		
		initViews();
		onRetry();

	}

	@Override
	public void LoginClick(View v) {
		// Fast repeated taps are dropped before any case runs.
		if (isDoubleClick()) return;
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.bottom_btn:
				// No submission without a chosen reason; sel_id is set only by the reason popup.
				if (refundInfo.sel_id == null) {
					DateTimeUtils.showToastResourceShort(this, R.string.mall_refund_reason_sel_notice);
					return ;
				}
				// Blocks a duplicate submit while the previous request has not reported back.
				if (requestThread != null) return;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        		requestThread = new ApplyRefundTask(refundInfo, handler, 2);
        		requestThread.start();
				break;
			case R.id.close_btn:
				if (reasonPopup != null && reasonPopup.isShowing()) {
					reasonPopup.dismiss();
					reasonPopup = null;
				}
				break;
			case R.id.num_down:
				// Keeps sel_num at 1 or more; prices are recomputed even when the value did not
				// change.
				if (refundInfo.sel_num > 1) {
					refundInfo.sel_num--;
					refundCount.setText(String.valueOf(refundInfo.sel_num));
				}
				refreshPrices();
				break;
			case R.id.num_up:
				if (refundInfo.sel_num < refundInfo.count) {
					refundInfo.sel_num++;
					refundCount.setText(String.valueOf(refundInfo.sel_num));
				}
				refreshPrices();
				break;
			case R.id.refund_reason:
				if (reasonPopup != null && reasonPopup.isShowing()) reasonPopup.dismiss();
				View view = LayoutInflater.from(this).inflate(R.layout.mall_refund_pop_list_option, null);
				View pop_view = view.findViewById(R.id.mall_refund_pop_list_option);
				// Top padding pushes the list toward the bottom of the full-screen popup, leaving
				// about 50 spacing units for it.
				pop_view.setPadding(0, AppState.screenHeight - spacing*50, 0, 0);
				
				reasonPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// A translucent black background dims the page behind the list.
				reasonPopup.setBackgroundDrawable(new ColorDrawable(0x50000000));
				reasonPopup.setOutsideTouchable(false);
				reasonPopup.setFocusable(false);
				reasonPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
				
				reasonPopup.update();
				
				ListView listView = (ListView) reasonPopup.getContentView().findViewById(R.id.listview);
			
				// The adapter is built once with the selection at that time; after that it tracks
				// its own reasonId, which each click updates.
				if (reasonAdapter == null) reasonAdapter = new RefundReasonAdapter(this, refundInfo.sel_id);
				listView.setAdapter(reasonAdapter);
				reasonAdapter.setItems(refundInfo.type, false);
				break;
		}
	}

	// 界面刷新
    @Override
    public void handleCustomMessage(Message msg) {
    	switch (msg.what) {
    		// Result of the reason load from onRetry. arg1 0 fills the page, -100 shows state 1,
    		// and any other value shows state 2 with msg.obj as the text.
    		case 0://产品数据获取
    			if (dialog != null) {
    	    		dialog.dismiss();
    	    		dialog = null;
    	    	}
    			requestThread = null;
    			if (msg.arg1 == 0) {
    				refreshViews();
    				showState(0);
    			} else if (msg.arg1 == -100) {
    				showState(1);
    			} else {
    				showStateWithMessage(2, msg.obj.toString());
    			}
    			break;
    		case 2://申请退款
    			if (dialog != null) {
    	    		dialog.dismiss();
    	    		dialog = null;
    	    	}
    			requestThread = null;
    			// Success needs arg1 0 and a data bundle, which supplies the order number and id
    			// for the detail screen. This screen then closes with RESULT_OK.
    			if (msg.arg1 == 0 && msg.getData() != null) {
    				returnResult = true;
    				Intent intent = new Intent(MallApplyRefundActivity.this, MallRefundDetailActivity.class);
    				intent.putExtra("order_num", msg.getData().getString("order_num"));
    				intent.putExtra("order_id", msg.getData().getString("order_id"));
    				startActivity(intent);
    				setResult(Activity.RESULT_OK);
    				finish();
    			} else {
    				// Falls back to the timeout string when the task sent no message object.
    				DateTimeUtils.showToastObject(this, msg.obj == null ? R.string.link_outtime2 : msg.obj.toString());
    			}
    			break;
    	}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Dismisses a wait dialog left showing when the user returns, for example from the picture
    	// screens.
    	if (dialog != null) dialog.dismiss();
    }
    
    @Override
    public void onRetry() {
    	// Ignored while a task is still running, so repeated retries start only one load.
    	if (requestThread != null) return;
		if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
		
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		requestThread = new RefundReasonTask(refundInfo, handler, 0);
		requestThread.start();
    }

    @Override
	protected boolean closeActivity(boolean isback) {
		if(returnResult)
			setResult(Activity.RESULT_OK);
		if(!isback)
			finish();
		return isback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) results change the pictures.
        if (resultCode != -1) return;
        switch (requestCode){
            case 1003:
                if (data != null && data.getStringArrayListExtra("pic") != null) {
                	refundInfo.refund_pics.clear();
                	refundInfo.refund_pics.addAll(data.getStringArrayListExtra("pic"));
                	picAdapter.notifyDataSetChanged();
                }
                break;
            case 1004: //添加拍照返回
            	// A camera result adds one non-blank path; blank or missing paths are ignored.
            	if(data == null) return;
            	String photoPath = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
    			if(photoPath.trim().length() > 0){
    				refundInfo.refund_pics.add(photoPath);
    				picAdapter.notifyDataSetChanged();
    			}
				break;
        }
    }
    
    // 退货理由
    public class RefundReasonAdapter extends RecycledViewAdapter{
    	private Context context;
    	private String reasonId;

    	public RefundReasonAdapter(Context context, String reasonId) {
    		this.context = context;
    		this.reasonId = reasonId;
    	}

    	public class ViewHolder{
    		public TextView title;
    		public CheckBox checkBox;
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row's ViewHolder from the view tag so recycled rows skip the findViewById
			// lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.mall_refund_popview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_option);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_option);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final SimpleBean bean = (SimpleBean) items.get(position);
			viewHolder.checkBox.setChecked(reasonId != null && reasonId.equals(bean.id));
			viewHolder.title.setText(bean.name);
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the reason already chosen leaves the popup open and changes nothing.
					if (bean.id.equals(refundInfo.sel_id)) return;
					
					refundInfo.sel_id = bean.id;
					reasonId = bean.id;
					refundInfo.sel_name = bean.name;
					refundReasonButton.setText(refundInfo.sel_name);
					
					// Storing the reason before dismissing means the submit button's sel_id check
					// passes afterwards.
					if (reasonPopup != null) reasonPopup.dismiss();
				}
				
			});
			return convertView;
		}
    	
    }

}
