/*
 * Lets the user send a request to join a crowd: it shows the crowd's name and icon from intent
 * extras, counts the characters typed into the message, and starts a CrowdJoinRequest thread when
 * send is tapped. initViews must run before readIntentExtras, because fillCrowdInfo uses the views
 * and the image loader that initViews creates. applyThread blocks a second send until
 * handleCustomMessage clears it on message 0.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.crowd.sync.CrowdJoinRequest;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class CrowdApplyActivity extends NetworkTipsBaseActivity {
	private EditText inputEdit;
	private TextView textLengthView;
	private MyImageView userIcon;
	private TextView crowdNameView;
	private int crowdId;
	private String crowdName;
	private String crowdIcon;
	/**
	 * Non-null from a send until its message 0 is handled.
	 */
	Thread applyThread;
	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back: 
				finish();
				break;
			case R.id.btn_send :
				// Repeated taps are ignored while a request is pending.
				if(applyThread!=null)
					return;
				if (dialog != null) {
					dialog.dismiss();
					dialog=null;
				}
				dialog=DialogUtil.showWaitDialogWithMessage(this," ");
				// The typed message is sent as it stands, and an empty one is allowed.
				String etext=inputEdit.getText().toString();
				applyThread=new CrowdJoinRequest(crowdId,crowdName,etext,handler,0);
				applyThread.start();
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if(msg.what==0){
			if (dialog != null) {
				dialog.dismiss();
				dialog=null;
			}
			// Clears the guard so the user can send again; only arg1 0 closes the screen, while
			// any other value leaves it open after the toast.
			applyThread=null;
			DateTimeUtils.showErrorToast(this,msg.obj.toString());
			if(msg.arg1==0)
				finish();
		}
	}

	@Override
	public void onRetry() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.friends_apply);
		initViews();
		readIntentExtras();
		isCloseAllowed(true);
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		TextView title= (TextView) findViewById(R.id.title);
		title.setText(R.string.group_apply);
		userIcon = (MyImageView)findViewById(R.id.user_icon);
		// Icon edge is 66 times the screen scale, e.g. 66 × 1.5 = 99 pixels.
		int iconSize=(int)(66*AppState.screenScale);
		ImageRequest2 options=new ImageRequest2(AppState.icCachePath,"",iconSize,iconSize);
		userIcon.imageLoader=new ImageRequest(this,options).into(userIcon);
		inputEdit=(EditText)findViewById(R.id.et_text);
		textLengthView=(TextView)findViewById(R.id.et_text_len);
		textLengthView.setText(getString(R.string.friend_apply_msg_num, 0));
		inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Counts the whole text again on each change, so typing "hi" shows 2.
            	textLengthView.setText(getString(R.string.friend_apply_msg_num,inputEdit.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		crowdNameView=(TextView)findViewById(R.id.uesr_name);
		// Crowds have no account line, so it is hidden.
		findViewById(R.id.uesr_account).setVisibility(View.GONE);
		
	}
	
	/**
	 * 填充详细信息
	 */
	public void fillCrowdInfo(){
		crowdNameView.setText(crowdName);
		userIcon.imageLoader.resource(crowdName).url(crowdIcon).build();
	}

	private void readIntentExtras(){
		// A missing crowd_id becomes 0.
		crowdId=getIntent().getIntExtra("crowd_id",0);
		crowdName=getIntent().getStringExtra("crowd_name");
		crowdIcon=getIntent().getStringExtra("crowd_icon");
		fillCrowdInfo();
	}
}
