/*
 * Runs the form for a member applying to join a club. onCreate puts club_id and club_name into a
 * MemberJoinClubInfo, builds the form, then calls onRetry, which starts MemberJoinClubLoader on a
 * worker thread. Both the loader and the submit thread report back through handler to
 * handleCustomMessage, using what 0 for the form load and what 1 for the submission. The worker
 * field serves as a busy flag: it is set when a thread starts, cleared when its message arrives,
 * and checked before any new thread starts, so only one load or submit runs at a time.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.loader.ApplyJoinClubThread;

import app.club.MemberJoinClubLoader;

import app.ui2.ItemClickListener;

import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;

import app.adapter2.OptionSelectAdapter;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MemberBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;

public class MemberJoinClubActivity extends NetworkTipsBaseActivity {
	/**
	 * Filled by the loader thread (form rows, rules, project options) and read by the UI and the
	 * submit thread.
	 */
	MemberJoinClubInfo info = new MemberJoinClubInfo();
	BaseTypeFormAdapter editListAdapter;
	LinearLayout editListLayout;
	OptionSelectAdapter projectAdapter;
	Thread worker;
	PopupWindow popupWindow;
	/**
	 * Index of the form row whose image picker is open; onActivityResult writes the returned
	 * images into this row.
	 */
	int pendingImagePosition;

	@Override
	public void LoginClick(View v) {
		if(v.getId() == R.id.back) {
			finish();
		} else if(v.getId() == R.id.more) {
			Intent intent = new Intent();
			// nullToEmpty passes empty strings to the web page when the rule name or URL has not
			// been loaded.
			intent.putExtra("title", FormatUtils.nullToEmpty(info.rule_name));
			intent.putExtra("url", FormatUtils.nullToEmpty(info.rule_url));
			intent.setClass(this, EventWebview.class);
			startActivity(intent);
		}
	}
	@Override
	public void handleCustomMessage(Message msg) {
		if(dialog != null) dialog.dismiss();
		// Clearing worker here lets the next load or submit start.
		worker = null;
		
		if(msg.what == 0) {// 加载申请表单
			// The form rows are replaced only when arg1 is 0 and the loader produced at least one
			// row; otherwise the current form stays.
			if((msg.arg1 == 0) && (info.array.size() > 0)) editListAdapter.replaceItems(info.array, false);
		} else if(msg.what == 1) {// 提交申请
			// Success needs arg1 0 and arg2 1; the screen then opens the application detail for
			// the returned invite_id and closes.
			if((msg.arg1 == 0) && (msg.arg2 == 1)) {
				Bundle bundle = msg.getData();
				if(bundle != null) {
					// 查看提交详情
					Intent intent = new Intent(this,MemberBandClubStateDetailActivity.class);
					intent.putExtra("invite_id", bundle.getString("invite_id"));
					startActivity(intent);
				}
				finish();
			}else if(msg.obj!=null) {
				DateTimeUtils.showToastText(this, (String)msg.obj);
			}else {
				DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
			}
		}
	}

	@Override
	public void onRetry() {
		// A running load or submit makes retry a no-op, so repeated taps cannot start loaders in
		// parallel.
		if(worker != null) return;
		if(dialog != null) dialog.dismiss();
		dialog = DialogUtil.showWaitDialog(this);

		// Code 0 routes this loader's result into the form-load branch of handleCustomMessage.
		worker = new MemberJoinClubLoader(info, handler, 0);
		worker.start();
	}

	private void initEditList() {
		editListLayout = (LinearLayout) findViewById(R.id.edit_list_view);
		editListAdapter = new BaseTypeFormAdapter(editListLayout, this, new ItemClickListener() {
			@Override
			public void onItemClick(int num, int position) {
				BaseTypeInforBean item = (BaseTypeInforBean)editListAdapter.items.get(position);
				// The row's state picks the action: 32 submits, 6 opens the project picker, and
				// 104 opens the image picker.
				switch(item.getState()) {
				case 32:// 提交按钮
					if(worker != null) return;
					if(dialog != null) dialog.dismiss();
					// When validation fails, the switch ends with no wait dialog shown and no
					// thread started.
					if(!BaseTypeUtil.validate(MemberJoinClubActivity.this,
							editListAdapter.items))
						break;

					dialog = DialogUtil.showWaitDialog(MemberJoinClubActivity.this);
					worker = new ApplyJoinClubThread(info, handler, 1);
					worker.start();
					break;
				case 6:// 选择项目
					// Only the project_id row opens the project picker.
					if(!(item.getType_key().equals("project_id")))
						break;
					if(info.project_array.size() == 0) {
						DateTimeUtils.showErrorToast(MemberJoinClubActivity.this, info.project_none_notify);
						break;
					}
					if((popupWindow !=null) && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					popupWindow = ChannelFactory.showBottomOptionList(MemberJoinClubActivity.this, item.getType_notify());
					ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
					// The option adapter is built once, reused for later pickers, and refilled
					// from info.project_array each time.
					if(projectAdapter == null) {
						projectAdapter = new OptionSelectAdapter(MemberJoinClubActivity.this, new ItemClickListener() {
							@Override
							public void onItemClick(int arg0, int arg1) {
								BaseTypeBean picked = projectAdapter.selectedItem;

								// Only ids above 0 change the selection; picking the id the row
								// already holds, say 5 when the row shows 5, just closes the
								// popup.
								if(picked.getId() > 0) {
									if(picked.getId() ==
											((BaseTypeInforBean)
													editListAdapter.items.get(
															position)).getType_id()) {
										popupWindow.dismiss();
										return;
									}
									info.project = picked;
									editListAdapter.setTypeIdAndTitle(picked.id, picked.title, position);
								}

								popupWindow.dismiss();
							}
						});
					}
					listView.setAdapter(projectAdapter);
					projectAdapter.replaceItems(info.project_array, false);
					// Hiding the middle line and the right button leaves the left button as the
					// only way to close the popup.
					popupWindow.getContentView().findViewById(R.id.mid_line).setVisibility(View.GONE);
					popupWindow.getContentView().findViewById(R.id.right_btn).setVisibility(View.GONE);

					View button = popupWindow.getContentView().findViewById(R.id.left_btn);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							popupWindow.dismiss();
						}
					});
					break;
				case 104:// 选择图片
					// The row is recorded before the picker opens, because the result comes back
					// later in onActivityResult.
					pendingImagePosition = position;
					PictureUtils.showPickDialog(MemberJoinClubActivity.this, item.getImgs(), 1, 0);
					break;
				}
			}
		});

		editListAdapter.rightAligned = false;
		// The sizes scale with the screen; at screenScale 2 the row is 208, the margin 40 and the
		// divider 1 pixel, while at scale 1 the divider rounds down to 0.
		int itemHeight = (int)(104f*AppState.screenScale);
		int dividerMargin = (int)(20f*AppState.screenScale);
		editListAdapter.setLayoutOptions(itemHeight, dividerMargin, R.string.must_input_red);
		int dividerHeight = (int)(0.5*AppState.screenScale);
		editListAdapter.setDividerWithMargins(dividerHeight, R.color.gray_f3f3f3, dividerMargin, dividerMargin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);

		// Results apply only on RESULT_OK and only when the stored row index still exists in the
		// form.
		if((resultCode == RESULT_OK) && (pendingImagePosition < editListAdapter.items.size())) {
			switch(requestCode) {
			// A returned list of paths replaces all images of the row, and the row is redrawn.
			case 1003:
				ArrayList<String> list = imageReturnIntent.getStringArrayListExtra("pic");
				if(list != null) {
					((BaseTypeInforBean)editListAdapter.items.get(pendingImagePosition)).getImgs().clear();
					((BaseTypeInforBean)editListAdapter.items.get(pendingImagePosition)).getImgs().addAll(list);
					editListAdapter.refreshItem(pendingImagePosition);
				}
				break;
			case 1004:
				// A single returned path is used only when it is non-blank after trimming, and it
				// replaces the row's images with that one.
				String path = FormatUtils.nullToEmpty(imageReturnIntent.getStringExtra("pic"));
				if(path.trim().length()>0) {
					((BaseTypeInforBean)editListAdapter.items.get(pendingImagePosition)).getImgs().clear();
					((BaseTypeInforBean)editListAdapter.items.get(pendingImagePosition)).getImgs().add(path);
					editListAdapter.refreshItem(pendingImagePosition);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginAllowed = false;
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.edit_list_scrollview);

		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(R.string.member_apply_join_club);
		title.setGravity(Gravity.CENTER);
		Button button = (Button)findViewById(R.id.more);
		// The header's more button is given text and shown; tapping it opens the club's rule page.
		styleButton(button,
				cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.black_1a1a1a, R.style.textsize_42px, R.string.club_detail_servant_join_notify);
		button.setVisibility(View.VISIBLE);

		// The club ids have to be in info before onRetry starts the loader that sends them.
		info.club_id = getIntent().getStringExtra("club_id");
		info.club_name = getIntent().getStringExtra("club_name");

		// The form adapter is built before the first load, because handleCustomMessage writes the
		// loaded rows into it.
		initEditList();
		onRetry();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
