/*
 * Shows the user's asset page. On creation it opens a wait dialog and starts a background thread
 * that calls PersonalApi.getMyFund and stores the three returned strings in fields. It then posts
 * message 40 with arg1 3 to the handler, which copies the values into the email, sports-bean and
 * overdue views. Row taps go through LoginClick, and the first onResume of each instance shows the
 * wallet guide dialog.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.api.PersonalApi;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class MyAssetsActivity extends MyBaseActivity{

    TextView overdueView;
    Thread loadThread;
    private String bandingEmail;
    private String sportsBean;
    private String overdueDate;
    private TextView bandingEmailView;
    private TextView sportsBeanView;
    private Intent intent;
    private Dialog loadingDialog;
    private final String logTag = "MyAssetsActivity";
    /**
     * needsLoad starts true and is cleared on the first onResume, so the guide dialog appears once
     * per activity instance rather than on every return to the page.
     */
    boolean loading = false,needsLoad = true;
    private Runnable loadRunnable = new Runnable() {
        public void run() {
            // Runs off the main thread and also hands the handler to the call. The result array is
            // read by position: bound email, then overdue date, then sports-bean count.
            String[] rs = PersonalApi.getMyFund(handler);
            // On a null result no message is posted, so the views keep their layout text; the wait
            // dialog is still dismissed below.
            if (rs != null) {
                bandingEmail = rs[0];
                overdueDate = rs[1];
                sportsBean = rs[2];
                Message msg = handler.obtainMessage();
                msg.what = 40;
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadThread = null;
        }
    };

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
            break;
        case R.id.sports_bean:
            intent = new Intent();
            intent.setClass(MyAssetsActivity.this, MyBeanActivity.class);
            startActivity(intent);
            break;
        case R.id.wallet_balance:
            // The balance, card and bank-card rows open nothing; each only shows the no_open
            // toast.
            DateTimeUtils.showToastResourceShort(MyAssetsActivity.this, R.string.no_open);
            break;
        case R.id.wallet_card:
            DateTimeUtils.showToastResourceShort(MyAssetsActivity.this, R.string.no_open);
            break;
        case R.id.my_bank_card:
            DateTimeUtils.showToastResourceShort(MyAssetsActivity.this, R.string.no_open);
            break;
        case R.id.wallet_detail:
            intent = new Intent();
            // The bill screen receives the current user id under the key "gfid".
            intent.putExtra("gfid",AppState.userId);
            intent.setClass(MyAssetsActivity.this, PersonalBillActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_wallet);
        // Added to AppState.activityStack here and removed again in onDestroy.
        AppState.activityStack.add(this);
		AppState.currentPageTag = "MyAssetsActivity";
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.my_assets);
        bandingEmailView = (TextView) findViewById(R.id.banding_email);
        sportsBeanView = (TextView) findViewById(R.id.tv_sports_bean);
        overdueView = (TextView) findViewById(R.id.card_overdue);
        loadingDialog = DialogUtil.showWaitDialogWithMessage(MyAssetsActivity.this, "");
        new Thread(loadRunnable).start();
	}
	
	/**
	 * Case 1 shows the link_outtime3 toast and closes the page, and cases 0 and 2 clear the
	 * overdue text. Case 40 with arg1 2 clears it and shows the link_outtime toast. This file
	 * itself only sends 40 with arg1 3.
	 */
	public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(loadThread != null)
                loadThread.interrupt();
            try {
                switch (msg.what) {
                case 2:
                    overdueView.setText("");
                    break;
                case 1:
                    DateTimeUtils.showToastResource(MyAssetsActivity.this, R.string.link_outtime3);
                    finish();
                    break;
                case 0:
                    overdueView.setText("");
                    break;
                case 40:
                    switch (msg.arg1) {
                    case 3:
                        bandingEmailView.setText(bandingEmail);
                        sportsBeanView.setText(sportsBean);
                        // An overdue date that is null or the string "0" leaves the prompt empty.
                        // Any other value, such as "5", is inserted into the overdue_prompt format
                        // string.
                        if (overdueDate == null || overdueDate.equals("0")) {
                            overdueView.setText("");
                        } else {
                            overdueView.setText(String.format(getString(R.string.overdue_prompt),overdueDate));
                        }

                        break;
                    case 2:
                        overdueView.setText("");
                        DateTimeUtils.showToastText(MyAssetsActivity.this, getString(R.string.link_outtime));
                        break;
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception localException) {
            }
        }
    };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppState.activityStack.remove(this);
		System.gc();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = "MyAssetsActivity";
        if(needsLoad) {
            needsLoad = false;
            DialogUtil.showWalletGuideDialog(this);
        }
	}
}
