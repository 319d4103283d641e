package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;
import android.widget.EditText;

import app.rank.VotePostThread;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DialogUtils;

//密码输入  确认
class PasswordConfirmListener implements View.OnClickListener {
	final VoteSelectListener voteSelectListener;
	final int what, votes;
	PasswordConfirmListener(VoteSelectListener voteSelectListener, int what, int votes) {
		this.voteSelectListener = voteSelectListener;
		this.what = what;
		this.votes = votes;
	}
	@Override
	public void onClick(View v) {
		String input = ((EditText)voteSelectListener.itemListener.activity.dialog.findViewById(R.id.edit_pass)).getText().toString();
		if(input.length()<6)
			return;
		voteSelectListener.itemListener.activity.dialog.dismiss();
		voteSelectListener.itemListener.activity.dialog = DialogUtils.showWaitDialog(voteSelectListener.itemListener.activity.activity);
		// Only the MD5 hash of the input is passed to VotePostThread.
		input = Md5Util.md5(input);
		new VotePostThread(what,voteSelectListener.bean.id, voteSelectListener.itemListener.activity.clubId,voteSelectListener.position,votes,input, voteSelectListener.itemListener.activity.handler, 1).start();
		
	}
	
}
