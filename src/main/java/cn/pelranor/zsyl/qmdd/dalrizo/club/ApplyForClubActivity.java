/*
 * Shows a club application form whose rows come from the server, lets the user fill each row
 * through pickers, popups and other activities, and then submits it, saves it as a draft or keeps
 * it locally. onCreate builds the header and calls initViews, which creates the SettledClubForm
 * with a click listener that dispatches on each row's state and then calls onRetry to start
 * loading the form into clubInfo. Worker threads report to handleCustomMessage through handler,
 * keyed by message what values 0 to 3, and workThread marks a running thread. Results from
 * launched activities return to onActivityResult by request code and are written into
 * editListAdapter.items, using currentItemIndex or the returned row position. closeActivity uses
 * buildSubmitParams to compare the form with the locally stored copy and asks whether to keep it.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.AgreementActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.adapter.OptionContentItemAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.adapter.OptionSelMoreItemAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledClubInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.api.JsonBeanUtil;
import app.dalrizo.network.ApplyFormTask;
import app.dalrizo.network.ClubApplyThread;
import app.dalrizo.network.ClubInfoThread;
import app.dalrizo.SettledClubForm;
import app.basetype.BaseTypeUtil;
import app.adapter2.OptionSelectAdapter;
import app.ui2.ItemClickListener;
import app.ui2.JsonMapList;
import app.text.FormatUtils;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyForClubActivity extends NetworkTipsBaseActivity{
	/**
	 * Row in editListAdapter.items waiting for a picture; set before a picker opens in row states
	 * 8, 111 and 104, and read in onActivityResult for 1003 and 1004.
	 */
	public int currentItemIndex = 0;
	/**
	 * Picture slot inside a state-111 row; set only by that row's click and used to place the
	 * returned picture.
	 */
	public int currentImageIndex = 0;
	/**
	 * Set to true by buildSubmitParams when any field differs from the stored copy; only
	 * closeActivity sets it back to false.
	 */
	private boolean dataChanged = false;
	TextView titleView;
	Button moreButton;

	public LinearLayout editListView;
	/**
	 * Owns the row list items that every handler, the click listener and buildSubmitParams read
	 * and change.
	 */
	SettledClubForm editListAdapter;
	OptionSelectAdapter singleSelectAdapter;
	OptionContentItemAdapter contentAdapter;
	OptionSelMoreItemAdapter multiSelectAdapter;
	/**
	 * The one bottom option list; any open one is dismissed before a new one is shown.
	 */
	PopupWindow popupWindow;
	/**
	 * Form state shared with the adapter and every worker thread; the load fills title, rule,
	 * datas and typeist_map, and row choices write club_type and individual_enterprise_id back.
	 */
	SettledClubInfo clubInfo = new SettledClubInfo();

	/**
	 * Non-null while a load, submit or draft-save thread runs; onRetry does nothing while it is
	 * set, and handler cases 0, 1 and 3 clear it.
	 */
	public Thread workThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set while the base class runs; it is
		// also the key for the locally stored form data.
		className = ApplyForClubActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		clubInfo.tag = className;
		addHeadView(R.layout.header_view_right_btn);
		setContentLayout(R.layout.edit_list_scrollview);
		initViews();
	}

	/**
	 * With a nonzero club_type and show_state -1 or 1583, closing goes through save prompts;
	 * otherwise the base class decides. After any dialog it returns false and finishing is left to
	 * the dialog buttons or the draft-save reply.
	 */
	@Override
	protected boolean closeActivity(boolean isShowDialog) {
		if(clubInfo.club_type != 0 && (clubInfo.show_state == -1 || clubInfo.show_state == 1583)){
			if(clubInfo.apply_id.length() > 0) {
				dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_data_ask),
                        getString(R.string.save_btn), getString(R.string.dont_save_btn), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null)
                                    dialog.dismiss();
                                // only_save is set on the shared clubInfo before the thread
                                // starts; the thread answers with what 3, and that case finishes
                                // the activity only on success.
                                clubInfo.only_save = true;
                                dialog = DialogUtil.showWaitDialogWithMessage(ApplyForClubActivity.this, "");
                                workThread = new ClubApplyThread(clubInfo, editListAdapter.items, handler, 3);
                                workThread.start();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null)
                                    dialog.dismiss();
                                finish();
                            }
                        });
            }
            else{
                // Must run before the dataChanged test because it is what sets dataChanged; it
                // returns an empty string unless dataChanged is true.
                final String a=buildSubmitParams();
                if (!dataChanged){
                    // Nothing changed: with isShowDialog false the activity finishes and false is
                    // returned; with true nothing is closed and true goes back to the caller.
                    if (!isShowDialog){
                        finish();
                    }
                    return isShowDialog;
                }
                // Cleared before prompting so a later close compares again instead of reusing this
                // result.
                dataChanged=false;
                dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_prompt),
                        getString(R.string.retain_btn), getString(R.string.delete_btn), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog!=null)
                                    dialog.dismiss();
                                // a is final and captured when the dialog opens, so the saved JSON
                                // is the snapshot taken then, not later edits.
                                saveUserField(a,className,"");
                                finish();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveUserData(className, "");
                                if (dialog!=null)
                                    dialog.dismiss();
                                finish();
                            }
                        });
            }
		}
		else{
			// Forms that are not in an editable apply state close through the base behaviour.
			return super.closeActivity(isShowDialog);
		}
		return false;
	}
	@Override
	public void LoginClick(View v) {
		// Back runs closeActivity(false), so unchanged data finishes at once; more opens the rule
		// page with the name and url from the loaded form.
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.more:
				Intent intent = new Intent();
				intent.putExtra("title", clubInfo.rule_name);
				intent.putExtra("url", clubInfo.rule_url);
				intent.setClass(this, EventWebview.class);
				startActivity(intent);
				break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {//根据上面发送过去的请求吗来区别
            case 1003:
                if (data.getStringArrayListExtra("pic") != null) {
                    // State-111 rows keep pictures by slot, so a result goes to currentImageIndex
                    // and "" fills an empty slot 0. Examples: [] with slot 1 gives ["", pic]; [a]
                    // with slot 0 gives [pic]; [a] with slot 1 gives [a, pic]; two or more replace
                    // the slot.
                    if (editListAdapter.items.get(currentItemIndex).getState() == 111) {
                        ArrayList<String> oldData = editListAdapter.items.get(currentItemIndex).getImgs();
                        String pic = data.getStringArrayListExtra("pic").get(0);
                        if (oldData.size() == 0) {
                            if (currentImageIndex == 1) oldData.add("");
                            oldData.add(pic);
                        } else if (oldData.size() == 1) {
                            if (currentImageIndex == 0) oldData.set(0, pic);
                            else oldData.add(pic);
                        } else if (oldData.size() >= 2) {
                            oldData.set(currentImageIndex, pic);
                        }
                    } else {
                        // Other rows take the viewer's whole returned list in place of the old
                        // one.
                        editListAdapter.items.get(currentItemIndex).getImgs().clear();
                        editListAdapter.items.get(currentItemIndex).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    }
                    // Redraws only the changed row.
                    editListAdapter.refreshItem(currentItemIndex);
                }
                break;
            case 1004:{
                // A missing pic extra becomes empty, and blank values leave the row unchanged.
                String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                // Defaults to 1 when absent; a count of 1 clears the row first so it holds only
                // this picture, any other count appends it.
                int selCount=data.getIntExtra("total_sel",1);
                if (pic.trim().length()>0) {
                    if (editListAdapter.items.get(currentItemIndex).getState() == 111) {
                        ArrayList<String> oldData = editListAdapter.items.get(currentItemIndex).getImgs();
                        if (oldData.size() == 0) {
                            if (currentImageIndex == 1) oldData.add("");
                            oldData.add(pic);
                        } else if (oldData.size() == 1) {
                            if (currentImageIndex == 0) oldData.set(0, pic);
                            else oldData.add(pic);
                        } else if (oldData.size() >= 2) {
                            oldData.set(currentImageIndex, pic);
                        }
                    } else {
                        if (selCount==1)
                            editListAdapter.items.get(currentItemIndex).getImgs().clear();
                        editListAdapter.items.get(currentItemIndex).getImgs().add(pic);
                    }
                    editListAdapter.refreshItem(currentItemIndex);
                }
            }
                break;
            case 1011:
                if (data!=null) {
                    // parent_pos is the row position sent with the region request; -1 means it was
                    // not returned.
                    int position = data.getIntExtra("parent_pos", -1);
                    if (position != -1) {
                        // Codes come back separated by "|" and are stored comma-separated, e.g.
                        // "11|1101" becomes "11,1101".
                        String newAreaCode = data.getStringExtra("area_code").replace("|", ",");
                        ArrayList<String> nameList = TextHelper.splitToList(data.getStringExtra("area_str"), getString(R.string.split_separate),false);
                        StringBuffer newNameString = new StringBuffer();
                        int length = nameList.size();
                        // Each name is followed by one space, so names "A" and "B" give the title
                        // "A B " with a trailing space.
                        for (int i = 0; i < length; i++) {
                            newNameString.append(nameList.get(i));
                            newNameString.append(" ");
                        }
                        editListAdapter.setImgAndTitle(newNameString.toString(), newAreaCode, position);
                    }
                }
                break;
            case 1014:
                // Unlike 1011, the returned position is used without a -1 test.
                int position = data.getIntExtra("parent_pos", -1);
                // Sets the row title to the project names and replaces the row's image list, which
                // holds the ids for this row, with the returned project ids.
                editListAdapter.items.get(position).setTitle(data.getStringExtra("project_name"));
                editListAdapter.items.get(position).getImgs().clear();
                editListAdapter.items.get(position).getImgs().addAll(data.getStringArrayListExtra("project_id"));
                editListAdapter.refreshItem(position);
                break;
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Each adapter is checked for null because the option adapters are created only when their
		// popup first opens.
		if(editListAdapter != null){
			editListAdapter.clear();
		}
		if(singleSelectAdapter != null){
			singleSelectAdapter.clearCache();
		}
		if(contentAdapter != null){
			contentAdapter.clearCache();
		}
		if(multiSelectAdapter != null){
			multiSelectAdapter.clearCache();
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
        AppState.logEvent(className, className + " mag-> " + msg.what);
        switch (msg.what) {
            case 0:// 读取表单对象
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    titleView.setText(clubInfo.title);
                    moreButton.setText(clubInfo.rule_name);
                    moreButton.setVisibility(View.VISIBLE);
                    editListAdapter.setInputWidth(clubInfo.iwidth);// 从服务器获取的列表宽度
                    // Clearing before adding keeps a repeated load from doubling the rows.
                    editListAdapter.clear(); editListAdapter.addItems(clubInfo.datas);
                }
                if (dialog != null)
                    dialog.dismiss();
                // Runs after failures too, so a load that leaves no rows selects state 1.
                if (editListAdapter.items.size() > 0) {
                    showState(0);
                } else {
                    showState(1);
                }
                // Lets onRetry start another load.
                workThread = null;
                break;
            case 1:// 提交表单调用的返回
                workThread = null;
                if (dialog != null)
                    dialog.dismiss();
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    Intent intent = (Intent) msg.obj;
                    // With show_state 1538 the thread's intent goes back to the caller as the
                    // result; otherwise the stored copy under className is replaced with an empty
                    // value and the thread's intent opens the detail activity.
                    if (clubInfo.show_state == 1538) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        saveUserData(className, "");
                        intent.setClass(this, ClubApplyStateDetailActivity.class);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // On failure obj, when present, is the message text to show.
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                    }
                }
                break;
            case 2:
                // The lookup thread is never stored in workThread, so nothing is cleared here.
                if (dialog != null)
                    dialog.dismiss();
                if (msg.arg1 == 0 && msg.obj != null) {
                    // arg2 carries position + 1 from the row state 110 click, so the lookup text
                    // fills the row after the tapped one.
                    editListAdapter.setImgAndTitle(msg.obj.toString(), "", msg.arg2);
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.get_notice_fail);
                    }
                }
                break;
            case 3:// 保存草稿
                workThread = null;
                if (dialog != null)
                    dialog.dismiss();
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    setResult(RESULT_OK, (Intent) msg.obj);
                    finish();
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                    }
                }
                break;
        }
	}

    @Override
    public void onRetry() {
        // Prevents a second load while any tracked thread runs.
        if (workThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Any earlier dialog is dismissed first so only the wait dialog stays up; the load replies
        // with what 0.
        dialog = DialogUtil.showWaitDialog(this);
        workThread = new ApplyFormTask(clubInfo, handler, 0);
        workThread.start();
    }

	public void initViews() {
        moreButton = (Button) findViewById(R.id.more);
		// Hidden until a successful load gives it the rule name.
		moreButton.setVisibility(View.GONE);
		styleButton(moreButton, R.color.lucid, R.color.black, R.style.view_title, R.string.settled_rule);
		// Read into clubInfo before the load starts; state defaults to -1 and a missing apply_id
		// becomes empty, which closeActivity uses to choose the prompt.
		clubInfo.show_state = getIntent().getIntExtra("state", -1);
		clubInfo.apply_id = FormatUtils.nullToEmpty(getIntent().getStringExtra("apply_id"));
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.settled_in_club_apply_base);
		titleView.setGravity(Gravity.CENTER);
		editListView = (LinearLayout) findViewById(R.id.edit_list_view);
		editListAdapter = new SettledClubForm(editListView, this, new ItemClickListener() {
			@Override
			public void onItemClick(int pictureIndex, int position) {
				BaseTypeInforBean baseTypeInforBean;
				int state;
				baseTypeInforBean = editListAdapter.items.get(position);
				// In edit mode the stored state is mapped with EditToShowState, so the switch
				// below always works on display states.
				if (editListAdapter.editMode) {
					state = BaseTypeBean.EditToShowState(baseTypeInforBean.getState());
				} else {
					state = baseTypeInforBean.getState();
				}
				String jsonKey = baseTypeInforBean.getType_key();
				switch (state) {
					case 8:
						// Picture rows need mounted external storage; otherwise a toast shows and
						// nothing opens.
						if (!"mounted".equals(Environment.getExternalStorageState())) {
							DateTimeUtils.showToastText(ApplyForClubActivity.this, ApplyForClubActivity.this.getString(R.string.confirm_sdcard_exist));
							return;
						}
						currentItemIndex = position;
						// Tapping the slot just past the last picture adds one; tapping an
						// existing one opens the viewer. With two pictures, index 2 opens the pick
						// dialog and index 0 opens the viewer, which returns 1003.
						if (position != -1 && pictureIndex != -1 && pictureIndex == baseTypeInforBean.getImgs().size()) {
							PictureUtils.showPickDialog(ApplyForClubActivity.this,baseTypeInforBean.getImgs(), 2,pictureIndex);
						}else{
							Intent intent = new Intent();
							intent.putExtra("position", pictureIndex);
							intent.putExtra("f_con", "");
							intent.putStringArrayListExtra("data", baseTypeInforBean.getImgs());
							intent.setClass(ApplyForClubActivity.this, PicShowViewPagerActivity.class);
							startActivityForResult(intent, 1003);
						}
						break;
					case 11:
						Intent intent = new Intent();
						// Region selection opens with no preset, and the row position goes back as
						// parent_pos for request 1011.
						intent.putExtra("area_str", "");
						intent.putExtra("area_code",  "");
						intent.putExtra("parent_code", "0");
						intent.putExtra("parent_type", 1);
						intent.putExtra("select_type", 3);
						intent.putExtra("parent_pos", position);
						intent.setClass(ApplyForClubActivity.this, RegionSelectActivity.class);
						startActivityForResult(intent, 1011);
						break;
					case 32:
						if (dialog != null)
							dialog.dismiss();
						// Submits only when the rows pass validation; the reply arrives as what 1.
						if (BaseTypeUtil.validate(ApplyForClubActivity.this, editListAdapter.items)) {
							dialog = DialogUtil.showWaitDialogWithMessage(ApplyForClubActivity.this, "");
							workThread = new ClubApplyThread(clubInfo, editListAdapter.items, handler, 1);
							workThread.start();
						}
						break;
					case 110:
						// A title shorter than 10 characters starts no lookup and shows no dialog.
						if (baseTypeInforBean.getTitle().length() < 10) {
							return;
						}
						if (dialog != null)
							dialog.dismiss();
						dialog = DialogUtil.showWaitDialogWithMessage(ApplyForClubActivity.this, "");
						// position + 1 is passed so the reply in case 2 targets the following row.
						new ClubInfoThread(baseTypeInforBean.getTitle(), position + 1, handler, 2).start();
						break;
					// Both states open the same agreement page, using the form's agreement_url and
					// the row's field title.
					case 108:
					case 109:
						intent = new Intent(ApplyForClubActivity.this, AgreementActivity.class);
						intent.putExtra("state", 1);
						intent.putExtra("url", clubInfo.agreement_url);
						intent.putExtra("title", baseTypeInforBean.getType_title());
						startActivity(intent);
						break;
					case 36: {
						// The project field opens the project picker with the ids held in the
						// row's image list; the reply arrives as 1014.
						if (jsonKey.equals("project_id")) {
							intent = new Intent();
							intent.putExtra("parent_pos", position);
							intent.putExtra("project_id", baseTypeInforBean.getImgs());
							intent.setClass(ApplyForClubActivity.this, ClubProjectActivity.class);
							startActivityForResult(intent, 1014);
							break;
						}
						// Runs when the popup's confirm button is pressed and applies the choice
						// according to the row's field key.
						OnClickListener rClickListener = new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (jsonKey.equals("club_type")) {
									// selectedId is an index into contentAdapter.items; a negative
									// value means nothing is chosen and the row stays as it is.
									if (contentAdapter.selectedId >= 0) {
										BaseTypeBean bb = contentAdapter.items.get(contentAdapter.selectedId);
										if (!bb.getString_id().equals(baseTypeInforBean.getString_id())) {
											baseTypeInforBean.setString_id(bb.getString_id());
											// The chosen id must have exactly two parts split on
											// "-", e.g. "3-7" sets club_type 3 and
											// individual_enterprise_id 7; any other shape leaves
											// both unchanged.
											ArrayList<String> sl = TextHelper.splitToList(baseTypeInforBean.getString_id(), "-", true);
											if (sl.size() == 2) {
												clubInfo.club_type = FormatUtils.parseInt(sl.get(0));
												clubInfo.individual_enterprise_id = FormatUtils.parseInt(sl.get(1));
											}
											editListAdapter.setTypeIdAndTitle(contentAdapter.selectedId, bb.getTitle(), position);
											// reset is called only when the type really changed.
											editListAdapter.reset();
										}
									}
								} else if (jsonKey.equals("business_scope")) {
									ArrayList<String> selectedIds = new ArrayList<String>();
									StringBuffer selectedNames = new StringBuffer();
									// Ids go into the row's image list and titles into its title,
									// both in keySet order; titles A and B with ids 3 and 5 give
									// the title "A、B" and the list ["3","5"].
									Iterator it = multiSelectAdapter.selectedItems.keySet().iterator();
									while (it.hasNext()) {
										// The separator goes before every name except the first,
										// using the ids collected so far as the count.
										if (selectedIds.size() > 0) {
											selectedNames.append("、");
										}
										String key = (String) it.next();
										selectedIds.add(String.valueOf(multiSelectAdapter.selectedItems.get(key).id));
										selectedNames.append(multiSelectAdapter.selectedItems.get(key).title);
									}
									baseTypeInforBean.setTitle(selectedNames.toString());
									baseTypeInforBean.getImgs().clear();
									baseTypeInforBean.getImgs().addAll(selectedIds);
									editListAdapter.refreshItem(position);
								} else {
									BaseTypeBean bb = singleSelectAdapter.selectedItem;
									int id = bb.getId();
									// Only a positive id that differs from the row's current one
									// is applied.
									if (id > 0 && id != baseTypeInforBean.getType_id()) {
										editListAdapter.setTypeIdAndTitle(id, bb.getTitle(), position);
									}
								}
								popupWindow.dismiss();
							}
						};
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// The popup heading is the row's notify text followed by its title with
						// every "*" removed.
						popupWindow = ChannelFactory.showBottomOptionList(ApplyForClubActivity.this, baseTypeInforBean.getType_notify() + baseTypeInforBean.getType_title().replace("*", ""));
						ListView lv = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
						if (jsonKey.equals("club_type")) {
							// contentAdapter and multiSelectAdapter get their data only when first
							// created, so later popups reuse that first list; singleSelectAdapter
							// is reloaded on each open because different keys share it.
							if (contentAdapter == null) {
								contentAdapter = new OptionContentItemAdapter(ApplyForClubActivity.this);
								contentAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
							}
							contentAdapter.selectedId = baseTypeInforBean.getType_id();
							lv.setAdapter(contentAdapter);
						} else {
							if (state == 36) {
								if (multiSelectAdapter == null) {
									multiSelectAdapter = new OptionSelMoreItemAdapter(ApplyForClubActivity.this);
									multiSelectAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
								}
								// Marks the ids already stored on the row as selected before the
								// list is shown.
								multiSelectAdapter.restoreSelection(baseTypeInforBean.getImgs());
								lv.setAdapter(multiSelectAdapter);
							} else {
								if (singleSelectAdapter == null) {
									singleSelectAdapter = new OptionSelectAdapter(ApplyForClubActivity.this, null, baseTypeInforBean.getType_id());
								}
								singleSelectAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
								lv.setAdapter(singleSelectAdapter);
							}
						}
						popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(rClickListener);
						popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
							}
						});
						break;
					}
					case 33:
						// Only the individual_enterprise field copies its type id into clubInfo
						// and resets the adapter; other state-33 rows do nothing here.
						if (jsonKey.equals("individual_enterprise")) {
							clubInfo.individual_enterprise_id = baseTypeInforBean.getType_id();
							editListAdapter.reset();
						}
						break;
                    case 111:
                        // Row and slot are recorded before the pick dialog because the result only
                        // returns through onActivityResult.
                        currentItemIndex = position;
                        currentImageIndex = pictureIndex;
                        PictureUtils.showPickDialog(ApplyForClubActivity.this, null, 1,0);
                        break;
					case 104:
						currentItemIndex = position;
						PictureUtils.showPickDialog(ApplyForClubActivity.this, baseTypeInforBean.getImgs(), 1, 0);
						break;
					case 6:
						// Same behaviour as state 36, with the confirm handling written inline.
						if (jsonKey.equals("project_id")) {
							intent = new Intent();
							intent.putExtra("parent_pos", position);
							intent.putExtra("project_id", baseTypeInforBean.getImgs());
							intent.setClass(ApplyForClubActivity.this, ClubProjectActivity.class);
							startActivityForResult(intent, 1014);
						} else {
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							popupWindow = ChannelFactory.showBottomOptionList(ApplyForClubActivity.this, baseTypeInforBean.getType_notify() + baseTypeInforBean.getType_title().replace("*", ""));
							ListView lv = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
							if (jsonKey.equals("club_type")) {
								if (contentAdapter == null) {
									contentAdapter = new OptionContentItemAdapter(ApplyForClubActivity.this);
									contentAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
								}
								contentAdapter.selectedId = baseTypeInforBean.getType_id();
								lv.setAdapter(contentAdapter);
							} else if (state == 36) {
								if (multiSelectAdapter == null) {
									multiSelectAdapter = new OptionSelMoreItemAdapter(ApplyForClubActivity.this);
									multiSelectAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
								}
								multiSelectAdapter.restoreSelection(baseTypeInforBean.getImgs());
								lv.setAdapter(multiSelectAdapter);
							} else {
								if (singleSelectAdapter == null) {
									singleSelectAdapter = new OptionSelectAdapter(ApplyForClubActivity.this, null, baseTypeInforBean.getType_id());
								}
								singleSelectAdapter.setDataList(clubInfo.typeist_map.get(jsonKey), false);
								lv.setAdapter(singleSelectAdapter);
							}
							popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (jsonKey.equals("club_type")) {
										if (contentAdapter.selectedId >= 0) {
											BaseTypeBean bb = contentAdapter.items.get(contentAdapter.selectedId);
											if (!bb.getString_id().equals(baseTypeInforBean.getString_id())) {
												// Splits the newly chosen id before storing it on
												// the row; the result is the same as the state-36
												// handling.
												ArrayList<String> sl = TextHelper.splitToList(bb.getString_id(), "-",true);
												if (sl.size() == 2) {
													clubInfo.club_type = FormatUtils.parseInt(sl.get(0));
													clubInfo.individual_enterprise_id = FormatUtils.parseInt(sl.get(1));
												}
												baseTypeInforBean.setString_id(bb.getString_id());
												editListAdapter.setTypeIdAndTitle(contentAdapter.selectedId, bb.getTitle(), position);
												editListAdapter.reset();
											}
										}
									} else if (jsonKey.equals("business_scope")) {
										ArrayList<String> selectedIds = new ArrayList<String>();
										StringBuffer selectedNames = new StringBuffer();
										Iterator it = multiSelectAdapter.selectedItems.keySet().iterator();
										while (it.hasNext()) {
											if (selectedIds.size() > 0) {
												selectedNames.append("、");
											}
											String key = (String) it.next();
											selectedIds.add(String.valueOf(multiSelectAdapter.selectedItems.get(key).id));
											selectedNames.append(multiSelectAdapter.selectedItems.get(key).title);
										}
										baseTypeInforBean.setTitle(selectedNames.toString());
										baseTypeInforBean.getImgs().clear();
										baseTypeInforBean.getImgs().addAll(selectedIds);
										editListAdapter.refreshItem(position);
									} else {
										BaseTypeBean bb = singleSelectAdapter.selectedItem;
										int id = bb.getId();
										if (id > 0 && id != baseTypeInforBean.getType_id()) {
											editListAdapter.setTypeIdAndTitle(id, bb.getTitle(), position);
										}
									}
									popupWindow.dismiss();
								}
							});
							popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});
						}
						break;
				}
			}
		}, clubInfo);
		// Starts the first load only after the adapter exists, since handler case 0 writes into
		// it.
		onRetry();
	}

	/**
	 * Builds one JSON object of the form's values for local storage and checks each against the
	 * first object in the array stored under className; a non-empty value that differs sets
	 * dataChanged. Returns that JSON when dataChanged is true, otherwise "".
	 */
	public String buildSubmitParams() {
		ArrayList<BaseTypeInforBean> data = new ArrayList();
		data.addAll(editListAdapter.items);
		String saveUserInfo = getUserData(className, "");
		JSONObject lastUserInfo = null;
		JSONArray userInfoList = JsonBeanUtil.parseJsonArray(saveUserInfo);
		// Only the first stored object is compared; when there is none, lastUserInfo stays null
		// and any non-empty value counts as a change.
		if (userInfoList != null && userInfoList.length() > 0) {
			lastUserInfo = JsonBeanUtil.getJsonObjectAt(userInfoList, 0);
		}
		int clubType = clubInfo.club_type;
		int individual_enterprise = clubInfo.individual_enterprise_id;
		JsonMapList jsonApplyMap = new JsonMapList();
		for (BaseTypeInforBean baseTypeInforBean : data) {
			int state = baseTypeInforBean.getState();
			int typeId = baseTypeInforBean.type_no;
			// Skips states 32, 0 and 109 and some type_no values by club type. With clubType 8,
			// 189 is skipped and 403 or 404 is skipped unless it equals individual_enterprise, so
			// with individual_enterprise 403 row 404 is dropped and 403 kept; with clubType 189,
			// rows 8 and 403 are skipped.
			if ((state == 32 || (clubType == 8 && typeId == 189)
					|| (clubType == 189 && (typeId == 8 || typeId == 403))
					|| (clubType == 8 && (typeId == 403 || typeId == 404) && individual_enterprise != typeId)
					|| state == 0 || state == 109)) {
				continue;
			}
			if(state == 7){
				jsonApplyMap.put2(baseTypeInforBean.getType_key(), baseTypeInforBean.getImg(), 0);
				if (baseTypeInforBean.getImg().length() > 0 && (lastUserInfo == null || !JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(baseTypeInforBean.getImg()))) {
					dataChanged = true;
				}
			}
			else if(state == 8 || state == 111 ||
                    state==104) {
				// Pictures are joined with commas and checked against getImgsStr from the stored
				// copy.
				String imgsStr = TextHelper.joinList(baseTypeInforBean.getImgs(),",");
				jsonApplyMap.put2(baseTypeInforBean.getType_key(), imgsStr, 0);
				if (imgsStr.length() > 0 && (lastUserInfo == null || !JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(baseTypeInforBean.getImgsStr()))) {
					dataChanged = true;
				}
			}else if(state==33) {
				// Only a positive type id can count as a change; the id and its title are both
				// written, under key and key + "_name".
				if (baseTypeInforBean.getType_id() > 0) {
					if (!(lastUserInfo != null && JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(String.valueOf(baseTypeInforBean.getType_id()))))
						dataChanged = true;
				}
				jsonApplyMap.put2(baseTypeInforBean.getType_key(),String.valueOf(baseTypeInforBean.getType_id()), 0);
				jsonApplyMap.put2(baseTypeInforBean.getType_key() + "_name", baseTypeInforBean.getTitle(), 0);
			}
			else if(state==36){
				jsonApplyMap.put2(baseTypeInforBean.getType_key(),TextHelper.joinList(baseTypeInforBean.getImgs(),","), 0);
				jsonApplyMap.put2(baseTypeInforBean.getType_key()+"_name",baseTypeInforBean.getTitle(), 0);
			}
			else if(state==6){
				if (baseTypeInforBean.getType_id() > 0) {
					if (!(lastUserInfo != null && JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(String.valueOf(baseTypeInforBean.getType_id()))))
						dataChanged = true;
				}
				// Project rows keep their ids in the image list, so the comparison uses the ids
				// string.
				if(baseTypeInforBean.getType_key().equals("project_id")){
					if (baseTypeInforBean.getImgsStr().length() > 0 && (lastUserInfo == null ||
							!JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(baseTypeInforBean.getImgsStr()))) {
						dataChanged = true;
					}
					jsonApplyMap.put2(baseTypeInforBean.getType_key(),TextHelper.joinList(baseTypeInforBean.getImgs(),","), 0);
					jsonApplyMap.put2(baseTypeInforBean.getType_key()+"_name",baseTypeInforBean.getTitle(), 0);
				}
				else{
					jsonApplyMap.put2(baseTypeInforBean.getType_key(),String.valueOf(baseTypeInforBean.getType_id()), 0);
					jsonApplyMap.put2(baseTypeInforBean.getType_key() + "_name", baseTypeInforBean.getTitle(), 0);
				}
			}
			else if (state==11){
				// The key without "_code" receives the region names and the key itself the codes,
				// e.g. "area_code" gives "area" and "area_code".
				jsonApplyMap.put2(baseTypeInforBean.getType_key().replace("_code",""), String.valueOf(baseTypeInforBean.getTitle()), 0);
				jsonApplyMap.put2(baseTypeInforBean.getType_key(), baseTypeInforBean.getImg(), 0);
			}
			else if (state==28){
				// The end date goes under key + "_max" only when date_end_none is 0; date rows
				// never set dataChanged.
				jsonApplyMap.put2(baseTypeInforBean.getType_key(), String.valueOf(baseTypeInforBean.min_date), 0);
				if(baseTypeInforBean.date_end_none == 0)
					jsonApplyMap.put2(baseTypeInforBean.getType_key()+"_max", baseTypeInforBean.max_date, 0);
			}
			else {
				if (baseTypeInforBean.getTitle().length() > 0 && (lastUserInfo == null || !JsonBeanUtil.getString(lastUserInfo, baseTypeInforBean.getType_key()).equals(baseTypeInforBean.getTitle()))) {
					dataChanged = true;
				}
				jsonApplyMap.put2(baseTypeInforBean.getType_key(), baseTypeInforBean.getTitle(), 0);
			}
		}
		// Both values come from clubInfo as read before the loop and are added for every call.
		jsonApplyMap.put2("club_type", String.valueOf(clubType), 0);
		jsonApplyMap.put2("individual_enterprise", String.valueOf(individual_enterprise), 0);

		// dataChanged is never cleared here, so once any call sets it, later calls return JSON
		// until closeActivity clears it.
		return dataChanged?jsonApplyMap.getJsonAt(0):"";
	}
}
