/*
 * Shows one group's information screen and lets the user act on it. onCreate takes the group id
 * and onRetry starts CrowdInfoThread. The thread's reply reaches handleCustomMessage, which calls
 * refreshViews to inflate the non-member layout (admin -1) or the member layout. LoginClick turns
 * clicks into dialogs, other screens or background threads, and their replies also come back as
 * handler messages that update crowd and the views. A picked image goes through onActivityResult
 * (1003 or 1004), then cropping (1005), then message 2. workThread keeps info loads and delete
 * requests from overlapping, and cachedPaths collects bitmap cache keys that are recycled in
 * onDestroy.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.contacts.CrowdView;

import app.image.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui2.ChatShare;
import app.ui2.ImageActionMenu;
import app.ui2.SelectCallback;

import app.crowd.sync.CrowdInfoThread;
import app.crowd.sync.DeleteCrowdThread;
import app.crowd.sync.EditCrowdThread;
import app.crowd.sync.SetCrowdDisturbThread;
import app.crowd.sync.SetCrowdMemberNameThread;

import app.report.task.ApplyReportThread;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class GroupInformation extends NetworkTipsBaseActivity {
	final String TAG = GroupInformation.class.getSimpleName();

	View infoView;//群信息布局
	/**
	 * Message code passed to SetCrowdDisturbThread and matched in handleCustomMessage; it is final
	 * so it can be used as a case label.
	 */
	final int notifyWhat=7;
	/**
	 * Only the id is set in onCreate; admin -1 selects the non-member layout, and admin 2 unlocks
	 * rename, icon change and dissolve.
	 */
	Crowd_List crowd;

	MyImageView ivIcon;
	/**
	 * Cleared only in handleCustomMessage cases 5 and 0; the disturb, rename and card threads are
	 * not stored here, so they are not guarded.
	 */
	Thread workThread;//工作线程，非null时不再发起新请求

	View notMemberView;//未加入用户信息布局
	Button btnAdd;
	CheckBox optSilent;
	MyImageView ivNameTo;
	TextView tvName;
	TextView tvMemberNum;
	TextView tvMemberNich;
	/**
	 * Bitmap cache keys shared with imageLoader (setCacheKeys) and the QR code path; every key is
	 * recycled in onDestroy.
	 */
	ArrayList cachedPaths = new ArrayList();
	ImageRequest2 imageLoader;
	/**
	 * Stays 100 until the member branch of refreshViews recomputes it from the screen width.
	 */
	int qrSize = 100;//二维码尺寸

	/**
	 * Creates an empty group up front so onCreate can set its id before the first load.
	 */
	public GroupInformation(){
		this.crowd = new Crowd_List();
	}

	/**
	 * Each layout sits in a ViewStub and is inflated only on first use, because a ViewStub can be
	 * inflated once; later calls only switch visibility. The shared widget fields are re-pointed
	 * to the layout just inflated.
	 */
	private void refreshViews(){
		if(this.crowd.admin == -1){
			if(infoView != null){
				infoView.setVisibility(View.GONE);
			}
			if(notMemberView == null){
				ViewStub mem_view_stub = (ViewStub)findViewById(R.id.view_not_member);
				this.notMemberView = mem_view_stub.inflate();
				ivIcon = notMemberView.findViewById(R.id.iv_icon);
				// Wraps the shared imageLoader and binds it to ivIcon; updateAvatar relies on this
				// being set first.
				ivIcon.imageLoader = new ImageRequest(this, imageLoader).into(ivIcon);
				tvName = notMemberView.findViewById(R.id.tv_name);
				tvMemberNum = notMemberView.findViewById(R.id.tv_member_num);
				// Found from the activity root rather than the inflated layout, so the same button
				// serves both states and only its label changes.
				btnAdd = findViewById(R.id.add);
				btnAdd.setText(R.string.group_apply);
			}else{
				notMemberView.setVisibility(View.VISIBLE);
			}
			updateAvatar();
			tvName.setText(this.crowd.getName());
			tvMemberNum.setText(getString(R.string.group_member_number, "" + this.crowd.getBASE_NNT()));
		}else{
			if(notMemberView != null){
				notMemberView.setVisibility(View.GONE);
			}
			if(infoView == null){
				final ViewStub infor_view_stub = (ViewStub)findViewById(R.id.view_infor);
				this.infoView = infor_view_stub.inflate();
				ivIcon = this.infoView.findViewById(R.id.iv_icon);
				ivIcon.imageLoader = new ImageRequest(this, imageLoader).into(ivIcon);
				ivNameTo = this.infoView.findViewById(R.id.iv_name_to);
				tvName = this.infoView.findViewById(R.id.tv_name);
				tvMemberNum = this.infoView.findViewById(R.id.tv_member_num);
				tvMemberNich = this.infoView.findViewById(R.id.tv_member_nich);
				optSilent = infoView.findViewById(R.id.opt_silent);
				btnAdd = findViewById(R.id.add);
			}else{
				infoView.setVisibility(View.VISIBLE);
			}
			// Example: screenWidth 1080 and screenScale 3 give 1080 - 294 = 786 pixels.
			qrSize = AppState.screenWidth - (int)(98F * AppState.screenScale);
			updateAvatar();
			ivNameTo.setVisibility(this.crowd.admin == 2 ? View.VISIBLE : View.GONE);
			tvName.setText(this.crowd.getName());
			tvMemberNum.setText(getString(R.string.group_member_number, "" + this.crowd.getBASE_NNT()));
			tvMemberNich.setText(this.crowd.member_nich);
			optSilent.setChecked(this.crowd.receive_notice == 1);
			// The click on this button is handled in the add case of LoginClick, which repeats the
			// same admin test.
			btnAdd.setText(this.crowd.admin == 2 ? R.string.group_dissolve : R.string.group_quit);
		}
	}

	@Override
	protected boolean closeActivity(boolean result) {
		// returnResult is set in case 46 after a rename; the new name goes back as "noteName" only
		// when it is non-empty.
		if(returnResult && FormatUtils.nullToEmpty(crowd.getName()).length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("noteName", crowd.getName());
			setResult(RESULT_OK, intent);
		}
		// With false this method finishes the activity itself; with true the caller decides and
		// gets the value back.
		if(!result){
			finish();
		}
		return result;
	}

	@Override
	public void LoginClick(View v){
		// While the group has no image URL, every click except back is ignored.
		if((crowd != null && crowd.getBASE_IMG()!=null) || v.getId() == R.id.back){
			switch (v.getId()) {
				case R.id.back:
					closeActivity(false);
					break;
				case R.id.add:
					if (dialog != null) dialog.dismiss();
					// A non-member goes to the apply screen. A member confirms first, and
					// DeleteCrowdThread gets flag 1 when admin is 2 and 0 otherwise.
					if (this.crowd.admin == -1){
						//此处申请
						Intent intent = new Intent(this, CrowdApplyActivity.class);
						intent.putExtra("crowd_id", crowd.getId());
						intent.putExtra("crowd_name", crowd.getName());
						intent.putExtra("crowd_icon", crowd.getBASE_IMG());
						startActivity(intent);
					}else {
						// Blocks a second delete while a load or delete thread is still running;
						// case 0 clears it.
						if (workThread != null){
							return;
						}
						final String title = getString(R.string.group_dissolve_notify);
						dialog = DialogUtil.showNormalDialog(this, (crowd.admin == 2) ? title : getString(R.string.group_quit_notify),
								"", getString(R.string.ok_btn), getString(R.string.cancel_btn), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										dialog = DialogUtil.showWaitDialogWithMessage(GroupInformation.this, "");
										workThread = new DeleteCrowdThread(crowd.getId(), (crowd.admin == 2 ? 1 : 0), handler, 0);
										workThread.start();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
					break;
				case R.id.iv_icon:
					// Only admin 2 may change the icon, and only with external storage mounted;
					// the picked image comes back through onActivityResult.
					if(crowd.admin == 2) {
						if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							DateTimeUtils.showErrorToast(this, getString(R.string.insertSDcard_please));
							return;
						}
						if (dialog != null) dialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putInt("icon", 1);
						dialog = PictureUtils.showPickDialogFull(this, null, 1, 0,null, bundle);
					} break;

				case R.id.btn_share://分享
					// Share payload: type, name, card text, image URL and group id, handed to
					// ChatShare to show a share sheet.
					java.util.HashMap<String, String> map = new HashMap<>();
					map.put("type_id", String.valueOf(crowd.share_type));
					map.put("title", crowd.getName());
					map.put("content", getString(R.string.group_card));
					map.put("pic", crowd.getBASE_IMG());
					map.put("id", String.valueOf(crowd.getId()));
					taskHelper = ChatShare.newShareTask(this, map);
					taskHelper.showSheet(true);
					break;
				case R.id.v_name:
					if (crowd == null) break;
					if (crowd.admin == 2) {
						if (dialog != null) dialog.dismiss();
						dialog = DialogUtil.showEditCallbackDialog(this, getString(R.string.group_name), crowd.getName(),
							new SelectCallback() {
								@Override
								public void onSelected(int position, String text) {
									// The other callbacks keep the interface defaults; only
									// onTextSelected acts.
									SelectCallback.super.onSelected(position, text);
								}

								@Override
								public void onTextSelected(String text) {
									// Handled by case 2, which starts EditCrowdThread with arg1 as
									// the update type.
									Message msg = handler.obtainMessage(2, text);
									msg.arg1 = 1;//1修改群名，2修改群头像（本地头像），3修改群背景
									handler.sendMessage(msg);
								}

								@Override
								public void onIndexSelected(int position) {
									SelectCallback.super.onIndexSelected(position);
								}

								@Override
								public void onPairSelected(String first, String second) {
									SelectCallback.super.onPairSelected(first, second);
								}
							});
					} break;
				case R.id.view_member_nich:
					// Non-members have no card name to edit.
					if (crowd == null || crowd.admin == -1) return;
					if (dialog != null) dialog.dismiss();
					dialog = DialogUtil.showEditCallbackDialog(this, getString(R.string.group_my_card), crowd.member_nich, new SelectCallback() {
						@Override
						public void onSelected(int position, String text) {
							SelectCallback.super.onSelected(position, text);
						}

						@Override
						public void onTextSelected(String text) {
							// Handled by case 3, which starts SetCrowdMemberNameThread.
							Message msg = handler.obtainMessage(3, text);
							handler.sendMessage(msg);
						}

						@Override
						public void onIndexSelected(int position) {
							SelectCallback.super.onIndexSelected(position);
						}

						@Override
						public void onPairSelected(String first, String second) {
							SelectCallback.super.onPairSelected(first, second);
						}
					});
					break;
				case R.id.opt_silent:
					// A CheckBox toggles itself on click, so a double click resets it to the
					// stored state and sends no request; the stored state changes only in the
					// notifyWhat reply.
					if(isDoubleClick()) {
						optSilent.setChecked(crowd.receive_notice == 1);
						break;
					}
					// 1 becomes 0, and any other value becomes 1.
					int receive_notice = crowd.receive_notice == 1 ? 0 : 1;
					SetCrowdDisturbThread disturbThread = new SetCrowdDisturbThread(crowd.getId(), receive_notice, handler, notifyWhat);
					disturbThread.start();
					break;
				case R.id.btn_report:
					ApplyReportThread.startReportActivity(this, crowd.report_type, String.valueOf(crowd.getId()), crowd.getName());
					break;

				case R.id.view_ewm:
					if(dialog != null) dialog.dismiss();
					if(crowd == null) break;
					int size = qrSize;
					int logoSize = (int)(50F * AppState.screenScale);
					// The share query string is the bitmap cache key for lookup; a newly built QR
					// code is stored under the key plus "_", which is added to cachedPaths so
					// onDestroy recycles it.
					String eStr = ChatShare.buildShareQueryWithCreator("20", String.valueOf(crowd.getId()), crowd.getName(), crowd.getBASE_IMG(),String.valueOf(crowd.getBASE_CREATE_GFID()));
					Bitmap bmpImg = (Bitmap)ImageCache.bitmapCache.get(eStr);
					Bitmap bmpL = null;
					String qrCacheKey = eStr + "_";
					if(bmpImg == null || bmpImg.isRecycled()) {
						//缓存
						bmpL= ImageCache.getLocalBitmap(R.drawable.qmfw_a_1080_r10_c4_s3, "qmfw_a_1080_r10_c4_s3");
						bmpImg = ImageActionMenu.createQrWithLogo(eStr, size, bmpL);
						cachedPaths.add(qrCacheKey);
						ImageCache.bitmapCache.put(qrCacheKey, bmpImg);
					}
					// The card dialog opens only with a usable bitmap.
					if(bmpImg != null && !bmpImg.isRecycled()) {
						dialog = DialogUtil.showMyCardDialog(this, bmpImg, size, crowd.getName(), "", getString(R.string.group_add_card_info));
					}//挂载队列中
					// When eStr is not cached, the card's logo and QR views are handed to
					// ImageCache.display together with the group image URL and logoSize.
					if(!ImageCache.isCached(eStr)){
						ImageView ivLogo = dialog.findViewById(R.id.ewm_card_logo);
						ImageView ivImg = dialog.findViewById(R.id.ewm_card);
						ImageCache.display(cachedPaths, crowd.getBASE_IMG(), AppState.cachePath, 0, ivLogo, logoSize, ivImg, eStr);
					}
					break;

				case R.id.view_member:
					if(crowd == null || crowd.admin == -1) break;
					// Request 1021 makes onActivityResult re-read the member count from ChatDao
					// when this screen returns with RESULT_OK.
					Intent intent = new Intent(this, GroupMemberActivity.class);
					intent.putExtra("crowd_id", this.crowd.getId());
					intent.putExtra("crowd_name", this.crowd.getName());
					intent.putExtra("manager", this.crowd.admin);
					intent.putExtra("gfid", AppState.userId);
					startActivityForResult(intent, 1021);
					break;
			}
		}
	}

	@Override
	public void handleCustomMessage(Message msg)
	{
		// Throughout the replies, arg1 0 means success.
		switch(msg.what) {
			// On success arg2 holds the new setting; on failure the checkbox falls back to the
			// stored value.
			case notifyWhat:
				if(msg.arg1==0){
					this.crowd.receive_notice = msg.arg2;
					optSilent.setChecked(this.crowd.receive_notice == 1);
					DateTimeUtils.showToastResource(this, this.crowd.receive_notice == 1 ? R.string.open_already : R.string.close_already);
				} else {
					optSilent.setChecked(this.crowd.receive_notice == 1);
				} break;
			// On success obj is the new card name; it is stored with setBASE_MARK and shown at
			// once.
			case 45: {//保存群昵称
				if(dialog != null){
					dialog.dismiss();
				} if (msg.arg1 == 0) {
					if(crowd != null){
						crowd.setBASE_MARK((String)msg.obj);
					}
					tvMemberNich.setText(msg.obj.toString());
					DateTimeUtils.showToastResourceShort(this, R.string.group_member_name_change_succ);
				} else {
					if(msg.obj != null){
						DateTimeUtils.showToastText(this, msg.obj.toString());
					}else{
						DateTimeUtils.showToastResourceShort(this, R.string.group_member_name_change_fail);
					}
				}
				break;
			}
			// Cases 3 and 2 are local messages from the edit dialogs and the crop result; each
			// starts its network thread behind a wait dialog.
			case 3: {
				if(dialog != null) dialog.dismiss();
				dialog = DialogUtil.showTimedWaitDialog(this, "", false);
				new SetCrowdMemberNameThread(msg.obj.toString(), crowd.getId(), handler).start();
				break;
			}
			case 2: {
				if(dialog != null) dialog.dismiss();
				int uType = msg.arg1;
				dialog = DialogUtil.showTimedWaitDialog(this, "", false);
				new EditCrowdThread(msg.obj.toString(), crowd.getId(), uType, handler).start();
				break;
			}
			// Info load reply: 0 draws the views, -100 shows state 1, and anything else shows
			// state 2 with obj as the message. workThread is cleared on every branch so onRetry
			// can run again.
			case 5:
				if (dialog != null) dialog.dismiss();
				if(msg.arg1==0){
					refreshViews();
				}else if(msg.arg1==-100){
					showState(1);
				}else {
					showStateWithMessage(2, msg.obj.toString());
				} workThread = null;
				break;
			case 4:
				if(dialog != null) dialog.dismiss();
				break;
			// Delete or quit reply: a toast is shown in every case, and workThread is cleared even
			// on failure so the user can try again. On success the chat is removed, the list is
			// refreshed and the screen closes.
			case 0:
				if(dialog != null) dialog.dismiss();
				if(msg.obj != null) {
					DateTimeUtils.showToastText(this, msg.obj.toString());
				}else {
					DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
				} workThread = null;
				if(msg.arg1==0) {
					ChatActivity.DelMember(1, crowd.getId());
					CrowdView.refreshActive();
					finish();
				} break;
			// Edit reply: the toast text comes from the "msg" data when it is non-empty. On
			// success arg2 1 is a rename, which also sets returnResult for closeActivity, and 2 is
			// a new image URL.
			case 46:
				if(dialog != null){
					dialog.dismiss();
				} if(msg.getData() != null && msg.getData().getString("msg", "").length()>0) {
					DateTimeUtils.showToastText(this, msg.getData().getString("msg"));
				}else {
					DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
				}
				if(msg.arg1 == 0){
					if (msg.arg2 == 1) {
						returnResult = true;
						crowd.setName(msg.obj.toString());
						tvName.setText(crowd.getName());
						// updateAvatar also passes the name, so an avatar that has not loaded yet
						// is rebuilt with the new name.
						if(!ivIcon.imageLoader.isLoaded()) updateAvatar();
					}else if (msg.arg2 == 2) {//普通头像
						crowd.setBASE_IMG(msg.obj.toString());
						updateAvatar();
					}
					CrowdView.refreshActive();
				} break;
			// Sets the bitmap only when the view's tag still equals the url, so a view reused for
			// another url keeps its own image.
			case 16: {
				if(msg.arg1 == 10){
					ImageView ivQr = (ImageView) msg.obj;
					String qrUrl = msg.getData().getString("url");
					if(ivQr != null && ivQr.getTag().equals(qrUrl)){
						Bitmap bmpImg = (Bitmap)ImageCache.bitmapCache.get(qrUrl);
						if(bmpImg != null) ivQr.setImageBitmap(bmpImg);
					}
				} break;
			}
		}
	}

	/**
	 * Does nothing while a thread is running; otherwise it swaps any dialog for a wait dialog and
	 * loads the info into this crowd object.
	 */
	@Override
	public void onRetry() {
		if(workThread != null) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		workThread = new CrowdInfoThread(this.crowd, handler, 5);
		workThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored for every request code.
		if(resultCode != this.RESULT_OK || data==null){
			return;
		}
		switch(requestCode){
			case 1003:
			{
				String picPath = "";
				if (data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
					picPath = data.getStringArrayListExtra("pic").get(0);
				}
				if (picPath.length() > 0) {
					Intent intent = new Intent();
					intent.putExtras(data.getExtras());
					intent.setClass(this, PictrueShotActivity.class);
					intent.putExtra("pic", picPath);
					// An icon_bg of 1 asks for a 1080x510 background crop; otherwise the crop is a
					// square as wide as the screen.
					if (data.getIntExtra("icon_bg", 0) == 1) {
						intent.putExtra("shot_w", 1080);
						intent.putExtra("shot_h", 510);
						intent.putExtra("shot_show", 1);
						intent.putExtra("title", getString(R.string.crowd_bg_change));
					} else {
						intent.putExtra("shot_w", AppState.screenWidth);
						intent.putExtra("shot_h", AppState.screenWidth);
						intent.putExtra("shot_show", 1);
						intent.putExtra("title", getString(R.string.icon_change));
					}
					startActivityForResult(intent, 1005);
				}
			} break;
			case 1004:
			{
				// Request 1004 delivers one "pic" string instead of a list, and a blank path is
				// ignored.
				String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
				if (pic.trim().length() > 0) {
					Intent intent = new Intent();
					intent.putExtras(data.getExtras());
					intent.setClass(this, PictrueShotActivity.class);
					intent.putExtra("pic", pic);
					if (data.getIntExtra("icon_bg", 0) == 1) {
						intent.putExtra("shot_w", 1080);
						intent.putExtra("shot_h", 510);
						intent.putExtra("shot_show", 1);
						intent.putExtra("title", getString(R.string.crowd_bg_change));
					} else {
						intent.putExtra("shot_w", AppState.screenWidth);
						intent.putExtra("shot_h", AppState.screenWidth);
						intent.putExtra("shot_show", 0);
						intent.putExtra("shot_show", 1);
						intent.putExtra("title", getString(R.string.icon_change));
					}
					startActivityForResult(intent, 1005);
				}
			} break;
			case 1005: {//裁剪回调
				final String cutPath = FormatUtils.nullToEmpty(data.getStringExtra("pic_cut"));
				// With no cropped path nothing is uploaded; otherwise message 2 uses arg1 3 for a
				// background and 2 for an icon.
				if (!cutPath.equals("")) {
					dialog = DialogUtil.showWaitDialogWithMessage(GroupInformation.this, getString(R.string.upload_please));
					Message msg = handler.obtainMessage(2);
					msg.arg1 = data.getIntExtra("icon_bg", 0) == 1 ? 3 : 2;
					msg.obj = cutPath;
					handler.sendMessage(msg);
				} break;
			}
			case 1021://成员数量
			{int memberCount = ChatDao.getCrowdMemberCount(this, crowd.getId());
				crowd.setBASE_NNT(memberCount);
				tvMemberNum.setText(getString(R.string.group_member_number, "" + crowd.getBASE_NNT()));
				break;}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.sj_crowd_information);
		TextView title =(TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.group_information);

		Intent intent = getIntent();
		// A missing extra gives id 0.
		crowd.setId(intent.getIntExtra("crowd_id", 0));
		// Avatar edge in pixels; screenScale 3 gives 198.
		int sw = (int)(66F * AppState.screenScale);
		this.imageLoader = new ImageRequest2(AppState.icCachePath, "", sw, sw).setCacheKeys(cachedPaths);
		// Starts the first info load.
		onRetry();
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmaps under every key gathered by imageLoader and the QR code path.
		if(cachedPaths.size() > 0){
			ImageCache.recycleBitmaps(cachedPaths);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(AppState.exitApp) finish();
		// Admin is re-read from the local store on each resume, and views are redrawn here only
		// for members; the non-member layout waits for the load reply in case 5.
		this.crowd.admin = ChatDao.getMemberAdmin(this, this.crowd.getId());
		if(this.crowd.admin != -1) {
			refreshViews();
		}
	}

	/**
	 * Needs ivIcon and its imageLoader from refreshViews; it passes the group name and image URL
	 * to the request.
	 */
	public void updateAvatar(){
		ivIcon.imageLoader.resource(crowd.getName()).url(crowd.getBASE_IMG()).build();
	}
}
