/*
 * Shows a vote screen for one person and project. Identity, project, game and vote-window values
 * come from the launching intent. initViews fills the labels, sizes the progress bar and label
 * offset from the vote counts, and starts the avatar load. The vote button opens a password
 * dialog. Its cancel_view click reads the password, swaps in a wait dialog and runs
 * ScoreRequest.vote on a worker thread with voteHandler as the callback. voteHandler closes
 * whichever dialog is in the dialog field and shows a toast, and a success there sets voteSuccess,
 * which makes closeActivity return RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.gfofficial;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.api.ScoreRequest;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class VoteActivity extends MyBaseActivity {
	/******************* 常量 *******************/
	private final String tag = VoteActivity.class.getSimpleName();
	/******************* 属性 *******************/
	MyImageView iconView;
	ImageView beanImage, shortMsgImage;
	TextView nickView, gfNumView, projectView, voteNumView, voteNumAddView, voteNotifyView;
	ProgressBar progressBar;
	RelativeLayout voteNumLayout;
	/******************* 变量 *******************/
	private Thread thread;
	// 被投票人资料
	int gfid;
	String gfNum;
	String gfName;
	String icon;
	// 项目信息
	int projectId;
	String project;
	// 投票界面类型
	private int type;
	// 投票编号
	String arrangeId;
	String gameId;
	String gameDataId;
	String teamId;
	int gamePlayerId;
	int gameMode;

	// 投票时间
	String voteStart;
	String voteEnd;

	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Both start at 0 and nothing here assigns them again, so the bar and label are drawn from
	 * zero counts.
	 */
	int voteNum = 0; //当前此人得票数
	int voteBefore = 0; //一共领先票数
	/**
	 * Holds the password dialog first and then the wait dialog. The handler dismisses whichever
	 * one is current.
	 */
	private Dialog dialog;
    private String password;
    /**
     * Set only by handler case 0 on success, and read by closeActivity to choose the result.
     */
    boolean voteSuccess = false;
	/*********************** 通用代码 ***********************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_layout);

		Intent intent = getIntent();
		gfid = intent.getIntExtra("gfid", 0);
		gfNum = intent.getStringExtra("gfnum");
		gfName = intent.getStringExtra("gfname");
		icon = intent.getStringExtra("icon");

		projectId = intent.getIntExtra("project_id", 0);
		project = intent.getStringExtra("project");

		type = intent.getIntExtra("type", 0);
		arrangeId = FormatUtils.nullToEmpty(intent.getStringExtra("arrange_id"));
		gameId = FormatUtils.nullToEmpty(intent.getStringExtra("game_id"));
		gameDataId = FormatUtils.nullToEmpty(intent.getStringExtra("game_data_id"));
		teamId = FormatUtils.nullToEmpty(intent.getStringExtra("team_id"));
		gamePlayerId = intent.getIntExtra("game_player_id",0);
		gameMode = intent.getIntExtra("game_mode",0);
		voteStart = FormatUtils.nullToEmpty(intent.getStringExtra("vote_start"));
		voteEnd = FormatUtils.nullToEmpty(intent.getStringExtra("vote_end"));
		initViews();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = tag;
	}

	private void initViews() {
		((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.vote_title);

		iconView = (MyImageView) findViewById(cn.pelranor.zsyl.R.id.icon);
		beanImage = (ImageView) findViewById(R.id.bean_img);
		shortMsgImage = (ImageView) findViewById(R.id.short_msg_img);
		nickView = (TextView) findViewById(R.id.nich);
		gfNumView = (TextView) findViewById(R.id.gf_num);
		projectView = (TextView) findViewById(R.id.project);

		voteNumView = (TextView) findViewById(R.id.vote_num);
		voteNumAddView = (TextView) findViewById(R.id.vote_num_add);
		voteNotifyView = (TextView) findViewById(R.id.vote_notify);
		progressBar = (ProgressBar) findViewById(R.id.vote_progress);

		voteNumLayout = (RelativeLayout) findViewById(R.id.vote_num_view);

		voteNumAddView.setVisibility(View.GONE);

		nickView.setText(getString(R.string.rank_vote_gf_name, gfName));
		gfNumView.setText(getString(R.string.rank_vote_gf_account, gfNum));
		projectView.setText(getString(R.string.rank_vote_project_name, project));
		voteNumView.setText(voteNum + "");

		voteNotifyView.setText(getString(R.string.rank_vote_before,String.valueOf(voteBefore)));
		// Type 4 hides the account line and shows the bare name in place of the formatted one.
		if(type == 4){
			gfNumView.setVisibility(View.INVISIBLE);
			if(gameMode == 1){

			}
            nickView.setText(gfName);
		}

		// The bar's maximum has a floor of 10, so the scale stays readable with few votes. With
		// voteNum 3 and voteBefore 2, max is 10 and progress is 3.
		int max = voteNum + voteBefore;
		if (max < 10)
			max = 10;
		progressBar.setMax(max);
		progressBar.setProgress(voteNum);

		// Left padding moves the count label in step with the bar. Multiplying before dividing
		// keeps integer division from rounding to 0: at width 1080, scale 3, voteNum 3 and max 10,
		// (1080-390)*3/10 = 207.
		int width = (AppState.screenWidth - (int) (130 * AppState.screenScale)) * voteNum / max;
		voteNumLayout.setPadding(width, 0, 0, 0);

		if(voteNum == 0) {
			voteNumView.setVisibility(View.GONE);
		}
		// imageUrls is passed to each cache call and later to recycleBitmaps in onDestroy.
		beanImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageUrls, R.drawable.ranking_a3_r3_c4, "ranking_a3_r3_c4"));
		shortMsgImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageUrls, R.drawable.ranking_a3_r5_c2, "ranking_a3_r5_c2"));

		int size = (int) (110 * AppState.screenScale);
		// voteHandler is passed along with the view. Its case 16 is the branch that puts a loaded
		// avatar from ImageCache.bitmapCache into a view.
		ImageCache.loadCover(imageUrls, icon, voteHandler, iconView, size, size, 0, false);

	}

	@Override
	protected boolean closeActivity(boolean opt) {
		if (voteSuccess)
			setResult(RESULT_OK);
		if (!opt)
			finish();
		return opt;
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.vote_bean_btn:

			dialog = DialogUtil.showEditDialogWithPassword(VoteActivity.this, "请支付密码", "", "","取消","确定", true);
			// The ok_view click only dismisses, and no vote is sent.
			dialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			//输入密码确定
			dialog.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					password = ((EditText)dialog.findViewById(R.id.edit_pass)).getText().toString();
					dialog.dismiss();
					// The wait dialog replaces the password dialog in the same field, so the
					// handler's dismiss closes it when the vote result arrives.
					dialog = DialogUtil.showTimedWaitDialog(VoteActivity.this, "", true);
					thread = new Thread(voteRunnable);
					thread.start();
				}
			});
			break;
		}
	}

	/**
	 * 投票线程
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread. The outcome is reported back through voteHandler, not
			// returned here.
			ScoreRequest.vote(password,gfid, projectId, type, gameId, gameDataId, arrangeId, teamId,0,voteHandler);
			thread = null;
		}
	};
	/**
	 * 投票异步
	 * 
	 */
	private Handler voteHandler = new Handler() {
		// Built on the main thread, so the toasts and dialog calls below run there. Exceptions in
		// any branch are caught and dropped.
		@Override
		public void handleMessage(Message msg) {
			AppState.logEvent(tag, msg.what + "   page=" + tag);

			try {
				switch (msg.what) {
				/** 投票结果 */
				case 0:
					if (dialog != null)
						dialog.dismiss();
					// arg1 0 marks success. Otherwise the message object's text is shown, or the
					// generic failure string when there is none.
					if (msg.arg1 == 0) {
						voteSuccess = true;
						DateTimeUtils.showToastObject(VoteActivity.this, R.string.vote_success);
					} else {
						if(msg.obj != null)
							DateTimeUtils.showToastObject(VoteActivity.this, msg.obj.toString());
						else
							DateTimeUtils.showToastObject(VoteActivity.this, R.string.vote_fail);
					}
					break;

				/** 提示消息 */
				case 1:
					if (dialog != null)
						dialog.dismiss();
					if (msg.obj != null) {
						DateTimeUtils.showToastObject(VoteActivity.this, (String) msg.obj);
					}
					break;

				/**
				 * 头像图片加载完成
				 */
				case 16:
					// Sets the bitmap only when the view's tag still equals this url, so a view
					// since given another url is left alone.
					if (msg.arg1 == 10) {
						ImageView img = (ImageView) msg.obj;
						Bundle data = msg.getData();
						String imageUrl = data.getString("url");
						if (img != null && img.getTag().equals(imageUrl) && img != null
								&& img.getTag().equals(imageUrl)) {
							if (ImageCache.bitmapCache.get(imageUrl) != null) {
								img.setImageBitmap(ImageCache.bitmapCache.get(imageUrl));
							}
						}
					}
					break;

				case 2: //参加投票
					if (dialog != null)
						dialog.dismiss();
					// Unlike case 0, success here shows a toast but does not set voteSuccess, so
					// closing still returns no RESULT_OK.
					if (msg.arg1 == 0) {
						DateTimeUtils.showToastObject(VoteActivity.this, "投票成功");
					}else {
						DateTimeUtils.showToastObject(VoteActivity.this,(String)msg.obj);
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmaps gathered in imageUrls while the screen is torn down.
		ImageCache.recycleBitmaps(imageUrls);
	}
}
