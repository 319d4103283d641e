/*
 * Shows a pay-service screen. onCreate finds the receipt-head, name, phone and address views and
 * makes the bill row open GameGetReceipt. onResume fills those views from an address left pending
 * in AppState.mallAddressInfo, consuming it. mianOnClickListener swaps visibility between a detail
 * panel and an open button based on the clicked view's id.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.GameGetReceipt;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class PayServiceActivity extends MyBaseActivity {
	
	public TextView	addressDetailView;
	public TextView nameView;
	public TextView headView;
	public TextView phoneView;
	public RelativeLayout billLayout;
	
	/**
	 * This construction-time value is overwritten in every onResume before it is read.
	 */
	MallAddressInfo mallAddress=AppState.mallAddressInfo;
	// layout
		private RelativeLayout detailLayout = null;
		private RelativeLayout openButtonLayout = null;    

		/* 初始化Layout控件 */
		private void initLayoutViews() {

			// The detail panel is looked up under the id tv1 and must be a RelativeLayout in the
			// layout.
			detailLayout = (RelativeLayout) this.findViewById(R.id.tv1);
			openButtonLayout = (RelativeLayout) this.findViewById(R.id.open);
		}

		public void mianOnClickListener(View v) {

			// The open id shows the detail panel and hides the open button. The close id reverses
			// this. Other ids change nothing.
			switch (v.getId()) {

			case R.id.open: {
				detailLayout.setVisibility(View.VISIBLE);
				openButtonLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.close: {
				detailLayout.setVisibility(View.GONE);
				openButtonLayout.setVisibility(View.VISIBLE);
				break;
			}
			
			default:
				break;
			}
		}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sportdata_apply_paysurvice);
		addressDetailView=(TextView) findViewById(R.id.address_detail);
		nameView=(TextView) findViewById(R.id.name);
		headView=(TextView) findViewById(R.id.head);
		phoneView=(TextView) findViewById(R.id.phone);
		billLayout=(RelativeLayout) findViewById(R.id.bill);
		// Each tap starts a new GameGetReceipt screen.
		billLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Passes the shared AppState.userId to GameGetReceipt under the key "gfid".
				intent.putExtra("gfid", AppState.userId);
				intent.setClass(PayServiceActivity.this, GameGetReceipt.class);
				startActivity(intent);
			}
		});
		// This runs after setContentView, because findViewById finds nothing before the layout is
		// set. The toggle's fields are then ready before any click.
		this.initLayoutViews();
	}
	@Override
	public void onResume() {
		super.onResume();
		// AppState.mallAddressInfo is a one-shot handoff. It is read and cleared, so an address
		// fills the views once. With none pending, the views keep their previous text.
		mallAddress=AppState.mallAddressInfo;
		AppState.mallAddressInfo=null;
		if(mallAddress!=null){
			// Each of these four values is written straight into its view.
			String head=mallAddress.getReceipt_head();
			String name=mallAddress.getConsignee();
			String phone=mallAddress.getPhone_mob();
			String address=mallAddress.getAddress();
			headView.setText(head);
			nameView.setText(name);
			phoneView.setText(phone);
			addressDetailView.setText(address);
		}
	}
	
}
