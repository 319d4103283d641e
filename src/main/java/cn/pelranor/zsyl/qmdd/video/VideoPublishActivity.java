/*
 * Screen for editing and publishing one video: the title, cover, notification choice and
 * visibility range are kept in one shared VideoCommitBean, which the background tasks fill in and
 * send. On creation it reads the optional "id" extra and calls onRetry, whose VideoInfoTask loads
 * the bean; a successful message 0 then binds it to the views. Save, commit, withdraw and delete
 * each start a task under the workThread guard, and their results arrive as handler messages 2 and
 * 6, which clear the guard and refresh the views. The visibility and video pickers report back
 * through onActivityResult, and freshState lets other code trigger a reload by video id.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.VideoCommitTask;
import app.video.task.VideoControlTask;
import app.video.task.VideoInfoTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.base.StreamCallback;
import app.basetype.TypePopupAdapter;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.PermissionUtil;
import app.ui2.VideoThumbnailUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class VideoPublishActivity extends NetworkTipsBaseActivity {

	/**
	 * Used only as the log label in handleCustomMessage.
	 */
	private String tag = VideoPublishActivity.class.getSimpleName();

	/**
	 * Points at the most recently created screen so freshState can reach it; onDestroy clears it
	 * only while it still refers to the screen being destroyed, so a newer screen keeps its
	 * registration.
	 */
	public static StreamCallback activeInstance = null;

	/**
	 * Does nothing when no screen is registered; otherwise onText compares the id and posts
	 * message 4, which runs onRetry on the handler's thread.
	 */
	public static void freshState(String videoId) {
		if (activeInstance != null) {
			activeInstance.onText(videoId);
		}
	}

	TextView noticeTitleView;
	TextView noticeView;
	Button noticeButton;
	Button visibleButton;
	View saveView;
	View withdrawView;
	Button commitButton;
	TextView titleLenView;
	EditText titleEdit;
	MyImageView coverImage;
	TextView stateView;
	Button withdrawButton;

	ImageRequest2 imageLoader;

	/**
	 * Single in-flight guard: while it is non-null, commit, withdraw and retry return early;
	 * handler branches 0, 2 and 6 set it back to null when a task reports.
	 */
	Thread workThread = null;
	TypePopupAdapter noticeAdapter;

	int grayBgRes = R.drawable.rounded_gray_c8c8c8_3dp;
	int orangeBgRes = R.drawable.rounded_orange_ff9936_3dp;

	/**
	 * Recomputed in refreshState; it only picks the orange or gray background of the commit
	 * button, while commitVideo runs its own checks.
	 */
	boolean canCommit;//是否可提交审核
	VideoCommitBean commitBean = new VideoCommitBean();
	int maxTitleLen = 50;
	/**
	 * Cache keys given to the image loader; onDestroy recycles the bitmaps held under these keys.
	 */
	ArrayList selectedPics = new ArrayList<>();
	int addPicRes = R.drawable.add_pic_300x300;
	/**
	 * Keeps the media permission request from checkLogin to once per screen instance, even though
	 * onResume runs that check every time.
	 */
	boolean loginRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.video_publish);
		activeInstance = this;
		TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.video_publish);

		noticeTitleView = findViewById(R.id.tv_notice_title);
		noticeView = findViewById(R.id.tv_notice);
		noticeButton = findViewById(R.id.bt_notice);
		noticeView.setVisibility(View.GONE);
		noticeButton.setVisibility(View.GONE);
		visibleButton = findViewById(R.id.bt_visible);
		saveView = findViewById(R.id.save_v);
		commitButton = findViewById(R.id.video_commit);
		withdrawView = findViewById(R.id.video_withdraw_v);
		titleLenView = findViewById(R.id.title_len);
		titleEdit = findViewById(R.id.et_title);
		// The cover is square, ten spacing units per side, e.g. 80 pixels when spacing is 8.
		int picSize = spacing * 10;
		imageLoader = new ImageRequest2(picSize, picSize).setCacheKeys(selectedPics);
		coverImage = findViewById(R.id.video_pic);
		coverImage.imageLoader = new ImageRequest(this, imageLoader).into(coverImage);

		titleEdit.setText(FormatUtils.nullToEmpty(commitBean.video_title));
		stateView = findViewById(R.id.tv_state);
		withdrawButton = findViewById(R.id.video_withdraw);
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshState();
			}
		});

		// The screen stays in this state until bindData calls showState(0) after a successful
		// load.
		showStateWithMessage(2, "");
		String videoId = getIntent().getStringExtra("id");
		// Without the extra, commitBean.id keeps its initial value and onRetry still runs.
		if (videoId != null) {
			commitBean.id = videoId;
		}

		onRetry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initAndCheck(true)) {
			checkLogin();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (activeInstance == this) {
			activeInstance = null;
		}
		ImageCache.recycleBitmaps(selectedPics);
	}

	/**
	 * Rebuilds every state-dependent view from commitBean and the current title; it runs after
	 * each title edit, after loads, saves and withdrawals, and after a new notification pick.
	 * States 371 and 372 show the notification as fixed text and lock the title, states 0, 721 and
	 * 374 show the save and commit area, and 373 and 1538 offer recommit; any other state shows
	 * the withdraw area but leaves title focus and button text as they were.
	 */
	private void refreshState() {
		noticeTitleView.setText(commitBean.notice_title);
		noticeView.setText(commitBean.notice_name);
		noticeButton.setText(commitBean.notice_name);
		noticeView.setVisibility(View.GONE);
		noticeButton.setVisibility(View.GONE);
		String title = titleEdit.getText().toString().trim();
		int titleLen = title.length();
		titleLenView.setText(getString(R.string.text_max_len, titleLen, maxTitleLen));

		// For example, a title of "  " trims to length 0, so canCommit is false even when a video
		// and a notification are set.
		canCommit = titleLen > 0 && FormatUtils.nullToEmpty(commitBean.video_url).length() > 0 && !commitBean.notice_id.isEmpty();

		//通知处理
		if (commitBean.state == 371 || commitBean.state == 372) {
			noticeView.setVisibility(View.VISIBLE);
		} else {
			noticeButton.setVisibility(View.VISIBLE);
			// An empty name means no notification has been picked, so the prompt text is shown in
			// gray instead.
			if (commitBean.notice_name.isEmpty()) {
				noticeButton.setText(R.string.select_normal_notify);
				noticeButton.setTextColor(getResources().getColor(R.color.gray_909090));
			} else {
				noticeButton.setTextColor(getResources().getColor(R.color.black_333333));
			}
		}

		if (commitBean.state == 0
				|| commitBean.state == 721
				|| commitBean.state == 374) {//可编辑
			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			saveView.setVisibility(View.VISIBLE);
			withdrawView.setVisibility(View.GONE);
			commitButton.setBackgroundResource(canCommit ? orangeBgRes : grayBgRes);
		} else {
			if (commitBean.state == 371
					|| commitBean.state == 372) {
				titleEdit.setFocusable(false);
				titleEdit.setFocusableInTouchMode(false);
				// One button serves both states: it deletes in 372 and withdraws in 371, and
				// LoginClick branches on the same two states.
				withdrawButton.setText(commitBean.state == 372 ? R.string.delete_btn : R.string.withdraw_btn);
			} else if (commitBean.state == 373
					|| commitBean.state == 1538) {
				titleEdit.setFocusable(true);
				titleEdit.setFocusableInTouchMode(true);
				withdrawButton.setText(R.string.recommit_btn);
			}

			saveView.setVisibility(View.GONE);
			withdrawView.setVisibility(View.VISIBLE);
			stateView.setText(commitBean.state_name);
		}
	}

	/**
	 * Runs after a successful load: it pushes the loaded title, cover, state and visibility to the
	 * views, then switches to the content state 0.
	 */
	private void bindData() {
		titleEdit.setText(commitBean.video_title);
		String title = titleEdit.getText().toString().trim();
		int titleLen = title.length();
		titleLenView.setText(getString(R.string.text_max_len, titleLen, maxTitleLen));

		refreshCover();

		refreshState();
		refreshVisibility();
		showState(0);
	}

	/**
	 * Asks for the media permissions only when some are missing and no request has been made yet
	 * from this instance.
	 */
	private void checkLogin() {
		if (PermissionUtil.hasAllPermissions(this, PermissionUtil.getMediaPermissions()))
			return;
		if (loginRequested) return;
		loginRequested = true;
		PermissionUtil.requestMediaPermission(this, false);
	}

	/**
	 * Submits in mode 2 and needs a non-empty trimmed title, a cover path and a video path;
	 * otherwise it shows a toast and starts nothing. The result comes back as message 6, where
	 * arg2 == 2 closes the screen.
	 */
	private void commitVideo() {
		if (workThread != null)
			return;
		// 如果进度对话框已显示则隐藏
		if (dialog != null) {
			dialog.dismiss();
		}

		// The trimmed title is stored before the check so the task sends exactly what was
		// validated.
		commitBean.video_title = titleEdit.getText().toString().trim();
		if (commitBean.video_title.equals("") || FormatUtils.nullToEmpty(commitBean.video_logo).length() == 0 || FormatUtils.nullToEmpty(commitBean.video_url).length() == 0) {
			DateTimeUtils.showToastText(this, getString(R.string.video_edit_notify));
			return;
		}

		dialog = DialogUtil.showProgressDialog(VideoPublishActivity.this, getString(R.string.commit_sudit));
		workThread = new VideoCommitTask(this, commitBean, 2, handler, 6);
		workThread.start();
	}

	/**
	 * Only the values 1 and 3 change the label, matching the two choices of the limit screen; any
	 * other value leaves the previous text.
	 */
	private void refreshVisibility() {
		if (commitBean.show_area == 1) {
			visibleButton.setText(R.string.visible_range_public);
		} else if (commitBean.show_area == 3) {
			visibleButton.setText(R.string.visible_range_private);
		}
	}

	/**
	 * The choice follows video_url, not video_logo: with a video it loads the logo path, without
	 * one it shows the add-picture placeholder with an empty url.
	 */
	private void refreshCover() {
		if (FormatUtils.nullToEmpty(commitBean.video_url).length() > 0) {
			coverImage.imageLoader.url(commitBean.video_logo).build();
		} else {
			coverImage.imageLoader.size(addPicRes).url("").build();
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back://关闭Activity
				closeActivity(false);
				break;
			case R.id.video_commit:
				commitVideo();
				break;
			case R.id.video_save:
				if (dialog != null) {
					dialog.dismiss();
				}

				commitBean.video_title = titleEdit.getText().toString().trim();
				// Save is refused only when title, cover and video are all empty, a looser rule
				// than commit, which needs all three.
				if (commitBean.video_title.equals("") && FormatUtils.nullToEmpty(commitBean.video_logo).length() == 0 && FormatUtils.nullToEmpty(commitBean.video_url).length() == 0) {
					DateTimeUtils.showToastText(this, getString(R.string.video_edit_notify));
					return;
				}

				// Unlike the other actions, this guard also lets a save start when the running
				// thread has been interrupted.
				if (workThread != null && !workThread.isInterrupted()) return;
				dialog = DialogUtil.showProgressDialog(VideoPublishActivity.this, getString(R.string.save_btn));
				workThread = new VideoCommitTask(this, commitBean, 1, handler, 6);
				workThread.start();
				break;
			case R.id.video_withdraw:
				if (workThread != null) return;
				// State 371 withdraws at once, 372 asks for confirmation before sending the same
				// control task, and any other state recommits through commitVideo; control results
				// arrive as message 2.
				if (commitBean.state == 371) {
					if (dialog != null) {
						dialog.dismiss();
					}

					dialog = DialogUtil.showWaitDialogWithMessage(VideoPublishActivity.this, " ");
					workThread = new VideoControlTask(commitBean, handler, 2);
					workThread.start();
				} else if (commitBean.state == 372) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showResDialog(this, R.string.delete_notify, 0, R.string.delete_btn, R.string.cancel_btn
							, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}

									// Checked again because a task, for instance a reload started
									// by freshState, may have begun while the confirmation was
									// showing.
									if (workThread != null) return;
									dialog = DialogUtil.showWaitDialogWithMessage(VideoPublishActivity.this, " ");
									workThread = new VideoControlTask(commitBean, handler, 2);
									workThread.start();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
										dialog = null;
									}
								}
							});
				} else {//重新提交
					commitVideo();
				}
				break;
			case R.id.bt_notice:
				PopupWindow popup = ChannelFactory.showBottomListCancel(this, false);
				popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
				ListView lv = popup.getContentView().findViewById(R.id.listview);
				lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The adapter is built once and reused; each opening reloads its data and
				// selection from the bean.
				if (noticeAdapter == null) {
					noticeAdapter = new TypePopupAdapter(this, -1, commitBean.notice_id);
				}
				noticeAdapter.setData(commitBean.notice_datas, false);
				noticeAdapter.setSelection(-1, commitBean.notice_id);
				lv.setAdapter(noticeAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						popup.dismiss();

						SimpleBean simpleBean = commitBean.notice_datas.get(position);
						// Picking the current notification again changes nothing; a new pick
						// stores id and name and recomputes canCommit through refreshState.
						if (!simpleBean.id.equals(commitBean.notice_id)) {
							commitBean.notice_id = simpleBean.id;
							commitBean.notice_name = simpleBean.name;
							refreshState();
						}
					}
				});
				break;
			case R.id.bt_visible:
				Intent visibleIntent = new Intent(this, VideoPublishLimitActivity.class);
				visibleIntent.putExtra("limit", commitBean.show_area);
				// The id is passed only in states 371 and 372; with an id the limit screen saves
				// the range itself, without one it just returns the choice.
				if (commitBean.state == 371
						|| commitBean.state == 372) {
					visibleIntent.putExtra("id", commitBean.id);
				}
				startActivityForResult(visibleIntent, 1012);
				break;
			case R.id.video_pic:
				Intent intent = new Intent(this, VideoPublishSelActivity.class);
				intent.putExtra("title", titleEdit.getText().toString().trim());
				intent.putExtra("video_path", commitBean.video_url);
				if (commitBean.state == 371
						|| commitBean.state == 372) {
					intent.putExtra("show", 1);
				}
				startActivityForResult(intent, 1049);
				break;
		}
	}

	@Override
	public void handleCustomMessage(final Message msg) {
		AppState.logEvent(tag, msg.what + "   msg=" + msg.arg1 + "," + msg.arg2);
		switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				workThread = null;
				if (msg.arg1 == 0) {
					bindData();
				} else if (msg.arg1 == -100) {
					showState(1);
				} else {
					// Shows the task's text, or a fallback string when the task gave none.
					String text = msg.obj == null ? getString(R.string.link_outtime2) : msg.obj.toString();
					DateTimeUtils.showToastText(this, text);
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				workThread = null;
				if (msg.arg1 == 0) {
					returnResult = true;
					// In state -1 the message gets a dialog that closes the screen on confirm, and
					// the generic toast below is skipped.
					if (commitBean.state == -1) {
						DateTimeUtils.showToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
							@Override
							public void onConfirm(ConfirmDialog dialog) {
								closeActivity(false);
							}

							@Override
							public void onCancel(ConfirmDialog dialog) {

							}
						});
						return;
					}
					refreshState();
				}
				String text = msg.obj == null ? getString(R.string.link_outtime2) : msg.obj.toString();
				DateTimeUtils.showToastText(this, text);
				break;
			case 4://Retry
				onRetry();
				break;
			case 6:
				// On success the progress dialog is first filled to 100; mode 2 then closes the
				// screen before the dismissal below, leaving the dialog to onDestroy.
				workThread = null;
				if (msg.arg1 == 0) {
					returnResult = true;
					DialogUtil.updateProgressDialog(dialog, 100, msg.obj == null ? null : msg.obj.toString());

					if (msg.arg2 == 2) {
						closeActivity(false);//提交成功
						return;
					}
					refreshState();
				}

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				// The toast appears only on failure; on success the text goes into the progress
				// dialog instead.
				if (msg.arg1 != 0) {
					String text2 = msg.obj == null ? getString(R.string.link_outtime2) : msg.obj.toString();
					DateTimeUtils.showToastText(this, text2);
				}
				break;
			case 501:
				// A positive arg1 is taken as a progress value; otherwise only the tip text is
				// updated, and only when there is one.
				if (dialog != null && msg.arg1 > 0) {
					DialogUtil.updateProgressDialog(dialog, msg.arg1, msg.obj != null ? msg.obj.toString() : null);
				} else if (msg.obj != null) {
					DialogUtil.updateProgressTip(dialog, msg.obj.toString());
				}
				break;
		}
	}

	@Override
	public void onText(String videoId) {
		// Called with a non-null id only, since equals is invoked on it.
		if (videoId.equals(commitBean.id)) {
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Reloads the bean under a wait dialog; while any task runs it returns early, so a reload
	 * request arriving during a save is dropped.
	 */
	@Override
	public void onRetry() {
		if (workThread != null)
			return;
		// 如果进度对话框已显示则隐藏
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogUtil.showWaitDialog(this);
		workThread = new VideoInfoTask(commitBean, handler, 0);
		workThread.start();
	}

	/**
	 * Request 1012 brings the visibility range back from the limit screen; 1049 brings a chosen
	 * video path back from the selector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1012) {
				commitBean.show_area = data.getIntExtra("limit", commitBean.show_area);
				refreshVisibility();
			} else if (requestCode == 1049) {
				String path = FormatUtils.nullToEmpty(data.getStringExtra("video"));
				if (path.length() > 0) {
					// For "/a/b.mp4" the cover path becomes "/a/b.jpg"; a path with no dot is
					// ignored.
					int i = path.lastIndexOf(".");
					if (i == -1) return;
					//缩略图与视频同名，扩展名为jpg
					String coverPath = path.substring(0, i) + ".jpg";
					commitBean.video_logo = coverPath;
					// video_logo is set to the jpg path either way; a thumbnail is generated only
					// when that path is not yet valid.
					if (!MediaFileUtils.isValidPath(commitBean.video_logo)) {
						VideoThumbnailUtil.saveVideoThumbnail(path);
					}

					commitBean.video_url = path;
					// A newly picked local file clears video_source_id.
					commitBean.video_source_id = "";
					refreshCover();
					refreshState();
				}
			}
		}
	}

}
