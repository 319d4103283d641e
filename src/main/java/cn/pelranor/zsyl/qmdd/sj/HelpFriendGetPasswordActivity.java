/*
 * Shows an invite on the shared invite layout and lets the user accept it or open the inviting
 * club's profile. onCreate reads the invite's state from ChatDao by message id and takes the
 * invite details from the "info" extra. showInviteInfo then maps the state to the buttons that are
 * shown. Agreeing starts a KeyCheckThread, which is given the inherited handler; in that handler,
 * codes 0 and 1 record the invite as agreed or refused.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.InviteInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.task.KeyCheckThread;

import app.text.FormatUtils;

public class HelpFriendGetPasswordActivity extends InviteBaseActivity
{
	InviteInfo inviteInfo;
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null) dialog.dismiss();
			if(msg.arg1==0)
			{
				showInviteInfo();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void LoginClick(View v)
	{
		int id = v.getId();
		if(id == R.id.back)
		{
			finish();
		} else if(id == R.id.agree) {
			if(dialog!=null) dialog.dismiss();
			// Any earlier dialog is dismissed first, so only one wait dialog is ever on screen.
			dialog = DialogUtil.showTimedWaitDialog(this,"",false);
			new KeyCheckThread(inviteInfo.getProject_id(),handler).start();
		} else if(id == R.id.to_club) {
			Intent intent = new Intent();
			// The club id is stored as text; it is parsed to an int and passed as "gfid".
			intent.putExtra("gfid", FormatUtils.parseInt(inviteInfo.getClub_id()));
			intent.setClass(HelpFriendGetPasswordActivity.this, FUserInfoActivity.class);
			startActivity(intent);
		}
	}
	public void showInviteInfo()
	{
		titleView.setText(inviteInfo.getMember_type());
		contentView.setText(inviteInfo.getAppend_buf());
		clubButton.setText(inviteInfo.getClub_name());
		// States 0 and 3 both count as still open and show the agree button. Otherwise 5 shows
		// invalid, 1 shows agreed, and every other value shows refused.
		if(inviteState == 0 || inviteState == 3) {
			agreeButton.setVisibility(View.VISIBLE);
			refuseButton.setVisibility(View.GONE);
		} else {
			agreeButton.setVisibility(View.GONE);
			if(inviteState == 5) {
				refuseButton.setText(R.string.invite_already_invalid);
			} else if(inviteState == 1) {
				refuseButton.setText(R.string.invite_already_agreed);
			} else {
				refuseButton.setText(R.string.invite_already_refused);
			}
			refuseButton.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		inviteState = intent.getIntExtra("invite_type", 0);
		messageId = intent.getStringExtra("Message_idrow");
		// The stored read state replaces the "invite_type" extra read just above.
		inviteState = ChatDao.getNotifyReadState(messageId);
		// A state of 0 is saved as 3 in the database, but the local value stays 0; showInviteInfo
		// treats both values the same way.
		if(inviteState == 0)
		{
			ChatDao.updateInviteNotify(messageId, 3);
		}
		inviteInfo = (InviteInfo) intent.getParcelableExtra("info");
		showInviteInfo();
	}
}
