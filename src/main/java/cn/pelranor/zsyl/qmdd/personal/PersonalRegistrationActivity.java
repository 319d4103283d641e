/*
 * Shows and edits a project's registration fields as a form. onCreate parses the field list from a
 * template string and getRealJson, indexes each field key in the adapter's keyMap, then starts
 * RegistrationLoadTask, which reports back as message 0. The header edit button toggles edit mode
 * and, while editing, saves through RegistrationUpdateTask, which reports as message 1; tapping
 * the form's submit row takes the same save path. Picture and region pickers return through
 * onActivityResult, which writes into the adapter item at the stored row position.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.credit.BaseTypeInputAdapter;
import app.basetype.BaseTypeUtil;
import app.personal.RegistrationLoadTask;
import app.personal.RegistrationUpdateTask;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class PersonalRegistrationActivity extends NetworkTipsBaseActivity {
	private final String logTag = PersonalRegistrationActivity.class.getSimpleName();
	TextView titleView;
	View backView;
	Button editButton,cancelButton;
	RegistrationLoadTask loadTask;
	BaseTypeInputAdapter listAdapter;
	/**
	 * True while the form is being edited; setEditMode is the only place in this class that
	 * changes it.
	 */
	boolean editing = false;
	int projectId;
	/**
	 * Holds the last loaded or saved values; leaving edit mode redisplays it, so unsaved edits
	 * held by the adapter are dropped.
	 */
	ArrayList dataList = new ArrayList();

	@Override
	protected boolean closeActivity(boolean isQuit) {
		// While editing, Back only leaves edit mode and returns false without closing. In this
		// class returnResult is set only after a successful save, so the caller sees RESULT_OK
		// only then.
		if(editing){ setEditMode(false); return false; }
		if(returnResult) setResult(RESULT_OK);
		if(!isQuit) finish();
		return isQuit;
	}

	@Override public void LoginClick(View view) { switch (view.getId()) {
		case R.id.back: closeActivity(false);break;
		case R.id.btn_back:if(editing)setEditMode(false);break;
		case R.id.btn_more:
			if(editing){ //save data
				if(dialog!=null) dialog.dismiss();
				dialog = DialogUtil.showWaitDialogWithMessage(this,"");
				new RegistrationUpdateTask(dataList,handler, 1).start();
			} else setEditMode(true);
			break; } }

	private void setEditMode(boolean flag){
		// A call with flag false, or any call while already editing, goes to view mode; only flag
		// true from view mode enters editing. The adapter's setEditModeAndRefresh receives the
		// opposite value of editing.
		if(editing||!flag){
			editing = false; backView.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE); editButton.setText(R.string.edit);
			((BaseTypeInputAdapter)listAdapter).replaceItems(dataList,false);
			((BaseTypeInputAdapter)listAdapter).setEditModeAndRefresh(true); hideKeyboard(this);
		} else {
			editing = true; backView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE); editButton.setText(R.string.save_btn);
			((BaseTypeInputAdapter)listAdapter).setEditModeAndRefresh(false); }
	}

	@Override
	public void handleCustomMessage(Message msg) { AppState.logEvent(logTag, logTag + " mag-> " + msg.what);
		// Only message 0 (load) and message 1 (save) are handled; either counts as a success when
		// arg1 is 0 and arg2 is 1.
		if(msg.what!=0&&msg.what!=1) return;
		if(msg.what==0){
			if(dialog!=null) dialog.dismiss();
			// dataList was handed to the load task, so on success it is redisplayed; otherwise
			// msg.obj is shown as the error text.
			if(msg.arg1==0&&msg.arg2==1) {
				((BaseTypeInputAdapter) listAdapter).replaceItems(dataList,false);
			} else { DateTimeUtils.showToastText(this, msg.obj.toString()); }
			loadTask = null;
			return;
		}
		if (dialog != null) dialog.dismiss();
		// Saved values are copied from the adapter into dataList before setEditMode(false),
		// because leaving edit mode redisplays dataList and would otherwise bring back the old
		// values.
		if (msg.arg1 == 0&&msg.arg2==1) { dataList.clear();
			dataList.addAll(((BaseTypeInputAdapter)listAdapter).items); returnResult = true; setEditMode(false);
		}
		DateTimeUtils.showToastText(this, (String) msg.obj);
		loadTask = null;
	}

	@Override
	public void onRetry() {
	}

	/**
	 * Row index of the picture field whose picker is open; set when a picture row is tapped and
	 * read when the picture result returns.
	 */
	private int currentPos = 0;

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) { super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode != RESULT_OK){
			return;
		}

		switch (requestCode){
			case 1004: //单张图片
				String photopath = FormatUtils.nullToEmpty(intent.getStringExtra("pic"));
				// A non-blank path replaces all pictures of that row with just this one; a blank
				// path leaves them unchanged.
				if(photopath.trim().length()>0){
					((BaseTypeInforBean)((BaseTypeInputAdapter)listAdapter).items.get(currentPos)).getImgs().clear();
					((BaseTypeInforBean)((BaseTypeInputAdapter)listAdapter).items.get(currentPos)).getImgs().add(photopath);
					listAdapter.refreshItem(currentPos);
				}
				break;
			case 1003: //图片列表
				// The returned list replaces the row's pictures entirely; a missing list keeps the
				// current ones.
				if(intent.getStringArrayListExtra("pic")!=null) {
					((BaseTypeInforBean) ((BaseTypeInputAdapter) listAdapter).items.get(currentPos)).getImgs().clear();
					((BaseTypeInforBean) ((BaseTypeInputAdapter) listAdapter).items.get(currentPos)).getImgs().addAll(intent.getStringArrayListExtra("pic"));
					listAdapter.refreshItem(currentPos);
				}
				break;
			case 1011: ///选择地区
				if(intent!=null){
					// parent_pos is the row index sent with the region request; -1 means it is
					// absent and nothing changes.
					int parentPos = intent.getIntExtra("parent_pos", -1);
					if(parentPos==-1) break;
					String area = intent.getStringExtra("area_str");
					area = area.replace(getString(R.string.separate),""); //去除中间文字
					((BaseTypeInforBean) ((BaseTypeInputAdapter) listAdapter).items.get(parentPos)).setTitle(area);
					((BaseTypeInputAdapter)listAdapter).refreshItem(parentPos);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_btn);
		setContentLayout(R.layout.edit_list_scrollview);
		titleView = (TextView)findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
		String real_name = getIntent().getStringExtra("apply_title");
		projectId = getIntent().getIntExtra("project_id", 0);
		if(title != null) titleView.setText(title); else titleView.setText(R.string.refistration_datas);

		backView = findViewById(R.id.back);
		cancelButton = findViewById(R.id.btn_back);
		styleButton(cancelButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, cn.pelranor.zsyl.qmdd.zxing.R.color.black,
				cn.pelranor.zsyl.qmdd.zxing.R.style.view_title,R.string.cancel_btn);
		editButton = findViewById(R.id.btn_more);
		styleButton(editButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, cn.pelranor.zsyl.qmdd.zxing.R.color.black,
				cn.pelranor.zsyl.qmdd.zxing.R.style.view_title,R.string.edit);
		editButton.setVisibility(View.VISIBLE);

		LinearLayout view = (LinearLayout) findViewById(R.id.edit_list_view);
		listAdapter = new BaseTypeInputAdapter(view,this, new ItemClickListener() {
			@Override public void onItemClick(int tag, int pos) { BaseTypeInforBean info =
						(BaseTypeInforBean) ((BaseTypeInputAdapter)listAdapter).items.get(pos);
				int state = info.getState();
				// When the adapter is in edit mode, the state is converted through EditToShowState
				// before the checks below compare it.
				if (((BaseTypeInputAdapter)listAdapter).editMode) state = BaseTypeBean.EditToShowState(state);
				String key = info.getType_key();
				if (state == 32) { //提交数据
					if(dialog!=null) dialog.dismiss();
					dialog = DialogUtil.showWaitDialogWithMessage(PersonalRegistrationActivity.this,"");
					new RegistrationUpdateTask(dataList, handler, 1).start();
				} else if (key.equals("registration_area")) { //报名地区
					Intent intent = new Intent();
					intent.putExtra("area_str", "");
					intent.putExtra("area_code", "");
					intent.putExtra("parent_code", "0");
					intent.putExtra("parent_type", 0);
					intent.putExtra("select_type", 2);
					// parent_pos travels with the request so that onActivityResult can find the
					// tapped row again.
					intent.putExtra("parent_pos", pos);
					intent.setClass(PersonalRegistrationActivity.this, RegionSelectActivity.class);
					startActivityForResult(intent, 1011);
				} else if (state == 104) { //图片
					currentPos = pos;
					PictureUtils.showPickDialog(PersonalRegistrationActivity.this,
							((BaseTypeInforBean)((BaseTypeInputAdapter)listAdapter).
									items.get(pos)).getImgs(), 1, 0);
				}
			}
		});

		// The field list comes from the template resource combined with getRealJson(projectId);
		// projectId is 0 when the "project_id" extra is missing.
		int idx = 0; dataList = BaseTypeUtil.parseBaseTypes(
				getString(R.string.refistration_json), getRealJson(projectId));

		// Builds keyMap from each field key to its index in dataList, in parse order. The template
		// must contain a "real_name" key, since its index is unboxed from keyMap right after this
		// loop.
		for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
			BaseTypeInforBean info = (BaseTypeInforBean) iterator.next();
			String key = info.getType_key();
			((BaseTypeInputAdapter) listAdapter).keyMap.put(key, idx); idx++;
			// The state 32 row takes its title from the "apply_title" extra, empty when absent,
			// and is skipped before setOptional; every other row is set optional 1.
			if(info.getState()==32) {
				info.setType_title(FormatUtils.nullToEmpty(real_name));
				info.setHide_set(true);
				((BaseTypeInputAdapter)listAdapter).setHideEnabled(false);
				continue;
			}
			info.setOptional(1);}
		((BaseTypeInforBean) dataList.get((Integer) ((BaseTypeInputAdapter) listAdapter).keyMap.get("real_name"))).setHide_set(true);
		((BaseTypeInputAdapter)listAdapter).setHideEnabled(true);
		((BaseTypeInputAdapter)listAdapter).replaceItems(dataList,false);
		// The wait dialog stays until message 0 dismisses it.
		dialog = DialogUtil.showWaitDialog(this);
		loadTask = new RegistrationLoadTask(dataList,projectId,handler,0);
		loadTask.start();
	}

	@Override
	protected void onDestroy() { super.onDestroy(); }
	/**
	 * Hides the soft keyboard for the activity's window; nothing happens before the decor view
	 * exists or while it has no window token.
	 */
	public void hideKeyboard(Activity context) { if (context == null) return;
		View view = context.getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) { ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0); } }
}
