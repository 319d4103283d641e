/*
 * Lets the user trade points for beans at the rate passed in from IntegralActivity. initData
 * parses the credit, beans and usable credit extras and loads the cost table from resources. It
 * hands the table and the per-bean rate to ExchangeAdapter together with the handler. The handler
 * shows the table (what 0), records a selection from the adapter (what 1) and applies an exchange
 * result (what 2). Confirming the dialog starts an ExchangeTask with the chosen cost and rate.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class IntegralExchangeActivity extends MyBaseActivity {
	private TextView titleView;
	private TextView allCreditView;
	private GridView gridView;
	/**
	 * credit / beans, in integer division, is the points cost of one bean; selectedIndex indexes
	 * exchangeCosts and starts at 0.
	 */
	private int credit, beans,selectedIndex,usableCredit;
	private TextView integralView,beanView;
	private ArrayList<Integer> values;
	private int[] exchangeCosts;
	private ExchangeAdapter adapter;
	private Thread exchangeTask;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					adapter.setData(values);
					break;
				case 1:
					// arg1 is the index of the chosen entry; e.g. credit 100, beans 10 and a cost
					// of 5 show 50 points and 5 beans.
					selectedIndex = msg.arg1;
					integralView.setText(exchangeCosts[selectedIndex]*
							(credit / beans)+"");
					beanView.setText(exchangeCosts[selectedIndex]+"");
					break;
				case 2:
					if (dialog!= null) {
						dialog.dismiss();
						dialog = null;
					}
					// arg1 0 marks success: the points spent are subtracted from the local usable
					// credit, which is not fetched again.
					if (msg.arg1 == 0) {
						usableCredit -= exchangeCosts[selectedIndex]*
								(credit / beans);
						allCreditView.setText("*当前兑换积分" + usableCredit);
					}
					// obj, when set, carries the text shown as a toast.
					if (msg.obj != null) DateTimeUtils.showToastObject(IntegralExchangeActivity.this, msg.obj.toString());
					// Cleared once the result arrives.
					exchangeTask = null;
					break;
			}
		}
	};

	private void initData() {
		Intent intent = getIntent();
		// Missing or empty extras fall back to 0 credit, 1 bean and 0 usable credit, so the
		// divisions below have a nonzero divisor when the beans extra is absent.
		if (!TextUtils.isEmpty(intent.getStringExtra("credit")))
			credit = Integer.parseInt(intent.getStringExtra("credit"));
		else credit = 0;
		if (!TextUtils.isEmpty(intent.getStringExtra("beans")))
			beans = Integer.parseInt(intent.getStringExtra("beans"));
		else beans = 1;

		if (!TextUtils.isEmpty(intent.getStringExtra("usable_credit")))
			usableCredit = Integer.parseInt(intent.getStringExtra("usable_credit"));
		else usableCredit = 0;
		allCreditView.setText("*当前兑换积分" + usableCredit);

		// The preview starts on entry 0, matching the initial selectedIndex; the array is indexed
		// at 0 without a length check.
		exchangeCosts = getResources().getIntArray(R.array.integral_exchange);
		integralView.setText("" + exchangeCosts[0]*(credit / beans));
		beanView.setText("" + exchangeCosts[0]);
		values=new ArrayList<>();
		for (int i=0;i<exchangeCosts.length;i++){
			values.add(exchangeCosts[i]);
		}
		adapter = new ExchangeAdapter(this,handler,credit / beans);
		gridView.setAdapter(adapter);
		// Handled by case 0, which gives the copied costs to the adapter.
		handler.sendEmptyMessage(0);
	}

	private void bindViews() {
		titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		titleView.setText("");
		gridView = (GridView) findViewById(R.id.gv_list);
		integralView = (TextView) findViewById(R.id.tv_integral);
		beanView = (TextView) findViewById(R.id.tv_bean);
		allCreditView = (TextView) findViewById(R.id.all_credit);
	}

	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back:
				finish();
				break;
			case R.id.gift_exchange:
				// Type 2 is chosen when the selected cost in points exceeds usable credit, else
				// type 0; e.g. a cost of 50 against 30 usable gives 2. No break follows, so
				// control falls into default.
				showExchangeDialog(exchangeCosts[selectedIndex]
						*(credit / beans)>usableCredit?2:0);
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_exchange_activity);
		bindViews();
		initData();
	}
	private void showExchangeDialog(final int type){
		String buttonString="",title="",content="";
		// Close is the default button text; type 0 replaces it.
		buttonString=getString(R.string.close);
		switch (type){
			case 0:
				title="";
				content="";
				buttonString="";
				break;
			case 1:
				title="";
				content="";
				break;
			case 2:
				title="";
				content="";
				break;
			case 3:
				title="";
				content="";
				break;
		}
		dialog = DialogUtil.showNormalDialog(this,
				title, content, buttonString,"", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only type 0 starts an exchange: the confirm dialog is replaced by a
						// progress dialog, which the handler's case 2 dismisses.
						dialog.dismiss();
						dialog = null;
						if (type==0){
							dialog = DialogUtil.showProgressDialog(IntegralExchangeActivity.this,
									"");
							exchangeTask = new ExchangeTask(exchangeCosts[selectedIndex]*
									(credit / beans), exchangeCosts[selectedIndex],handler,2);
							exchangeTask.start();
						}

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
					}
				});
	}
}
