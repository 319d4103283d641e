/*
 * Lets the user pick a region one level at a time and returns the chosen path to the caller as
 * result extras. onCreate reads a preset path and selection limits from the Intent; initViews then
 * builds a tab strip with one tab per level (RegionTabAdapter) and a grouped list for the current
 * level (AreaGroupAdapter). Picking a list item goes through selectArea, which either ends the
 * path or opens a deeper tab and starts an AreaInfoLoader for it. Tapping a tab rewinds to that
 * level and reloads its list, and handleCustomMessage puts each loaded list on screen.
 * currentLevel, parentCode and requesting are shared by all of these steps.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.ui2.ItemClickListener;

import app.basetype.AreaGroupAdapter;
import app.basetype.RegionTabAdapter;

import app.text.FormatUtils;
import app.text.TextHelper;

import app.task2.AreaInfoLoader;
import app.task2.RegionSyncTask;

public class RegionSelectActivity extends NetworkTipsBaseActivity {
	/**
	 * Text colours for the confirm button: selectedColor shows that confirming will work,
	 * unselectedColor that it will not; both are read in onCreate before initViews needs them.
	 */
	private int selectedColor;
	private int unselectedColor;
	Button selectLocationButton;
	Button moreButton;// 更多按钮
	LinearLayout editListView, regionSelectLayout, regionSelectedLayout;
	ArrayList<String> areaNames,areaCodes;
	String parentCode,areaCode,areaStr;
	/**
	 * currentLevel is the level whose list is showing and starts at parentType. selectType caps
	 * how deep a pick may go, with -1 for no cap. A nonzero selectNone lets confirm work without a
	 * final pick.
	 */
	int currentLevel = 1, parentType, selectType = -1, selectNone = 0,parentPos = 0; // parentType为父级区域级别
	public AreaGroupAdapter regionAdapter;
	public String TAG = RegionSelectActivity.class.getSimpleName();
	/**
	 * Levels from the sel_set extra at which confirming is allowed; only the keys are checked.
	 */
	HashMap<Integer, Integer> selectedSet = new HashMap<Integer, Integer>();
	RegionTabAdapter tabAdapter;
	LinearLayout tabContainer;
	/**
	 * Set once a pick ends the path, which enables confirm; cleared when a deeper level opens or a
	 * tab within the cap is tapped.
	 */
	boolean requesting = false;
	
	@Override
	public void LoginClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			this.finish();
		} else if (id == R.id.select_location) {
			Intent intent = new Intent();
			intent.putExtra("parent_pos", parentPos);
            intent.putExtra("area_code", areaCode);
            intent.putExtra("area_str", areaStr);
			this.setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.more) {
			// Confirm is ignored unless select_none is nonzero, a final pick has been made, or the
			// current level is listed in sel_set.
			if (selectNone == 0 && !requesting
					&& (selectedSet.size() == 0 || selectedSet.size() > 0 && selectedSet.get(currentLevel) == null))
				return;
			StringBuffer regions = new StringBuffer();
			StringBuffer codes = new StringBuffer();
			StringBuffer names = new StringBuffer();
			// Joins each tab's region code, code and name into three '|'-separated strings; a path
			// A then B gives area_code "A|B". The separator test looks only at codes, so all three
			// strings get it at the same points.
			Iterator<?> it = tabAdapter.items.iterator();
			while (it.hasNext()) {
				AreaInfo area = (AreaInfo)it.next();
				if (codes.length() > 0) {
					regions.append("|");
					names.append("|");
					codes.append("|");
				}
				regions.append(area.region_code);
				codes.append(area.getCode());
				names.append(area.getArea_name());
			}
			Intent intent = new Intent();
			intent.putExtra("parent_pos", parentPos);
			intent.putExtra("region_code", regions.toString());
			intent.putExtra("area_code", codes.toString());
			intent.putExtra("area_str", names.toString());
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	public void initViews() {
		String titleStr = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		TextView titleTV = this.findViewById(androidx.media.R.id.title);
		if (titleStr.length() == 0) 
			titleTV.setText(R.string.serve_region);
		else
			titleTV.setText(titleStr);
		moreButton = this.findViewById(R.id.more);
		moreButton.setText(R.string.ok_btn);
		moreButton.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
		moreButton.setTextColor(selectNone > 0 ? selectedColor : unselectedColor);
		moreButton.setTextAppearance(this,cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		moreButton.setPadding(15, 10, 15, 10);
		moreButton.setVisibility(View.VISIBLE);		
		editListView = this.findViewById(R.id.edit_list_view);
		regionSelectLayout = this.findViewById(R.id.region_select_location);
		selectLocationButton = this.findViewById(R.id.select_location);
		regionSelectedLayout = this.findViewById(R.id.region_selected);
		tabContainer = this.findViewById(R.id.tabPager);
		regionSelectLayout.setVisibility(View.GONE);
		regionSelectedLayout.setVisibility(View.GONE);
		HorizontalScrollView scrollView = this.findViewById(R.id.scroll_tab);
		scrollView.setBackgroundColor(this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		tabContainer.setBackgroundColor(this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		tabAdapter = new RegionTabAdapter(tabContainer,this,parentType,new ItemClickListener() {
			@Override
			public void onItemClick(int position, int select) {
				// Tapping tab position p rewinds to level parentType + p; that tab is emptied and
				// its selected code dropped, so the list is shown again for a new pick.
				currentLevel = parentType + position;
				tabAdapter.setTab(currentLevel,null);
				regionAdapter.selectedCodes.remove(currentLevel);
				if (selectType == -1 || selectType >= currentLevel) {
					requesting = false;
					moreButton.setTextColor(selectNone > 1 ? selectedColor : unselectedColor);
				}
				// Level 0 loads under parent code "0". Level 1 keeps parentCode when the picker
				// started at level 1, and otherwise takes the tab's parent code. Deeper levels
				// pass the tab's parent code as a second key after parentCode.
				if (currentLevel == 0) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialogWithMessage(RegionSelectActivity.this, "");
					parentCode = "0";
					new AreaInfoLoader(handler,0,parentCode,"").start();
				}	else if (currentLevel == 1) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialogWithMessage(RegionSelectActivity.this, "");
					parentCode = parentType == 1 ? parentCode : ((AreaInfo) tabAdapter.items.get(position)).getParent_code();
					new AreaInfoLoader(handler,0,parentCode,"").start();
				} else {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogUtil.showWaitDialogWithMessage(RegionSelectActivity.this, "");
					new AreaInfoLoader(handler,0,parentCode,((AreaInfo) tabAdapter.items.get(position)).getParent_code()).start();
				}
			}
		});
		AreaInfo area = new AreaInfo();
		area.setParent_code(parentCode);

		tabAdapter.setTab(currentLevel,area);
		regionAdapter = new AreaGroupAdapter(editListView, this,new ItemClickListener() {
			@Override
			public void onItemClick(int position, int group) {
				regionSelectedLayout.setVisibility(View.VISIBLE);
				AreaInfo area = ((AreaInfo) regionAdapter.items.get(group)).data.get(position);
				selectArea(area,true);
			}			
		}, this.handler);
		this.showState(0);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Without a preset path a RegionSyncTask fetches the first list; otherwise the preset path
        // is replayed level by level.
        if (areaCodes.size() == 0 || areaNames.size() == 0) {
            RegionSyncTask syncTask = new RegionSyncTask(handler, 0, parentCode, "");
            syncTask.start();
        } else {
            regionSelectedLayout.setVisibility(View.VISIBLE);
            for (int i = 0, size = areaCodes.size(); i < size; i++) {
				// Code i sits at level parentType + i under the code before it: with parentType 1
				// and codes [A, B], A is at level 1 under parentCode and B at level 2 under A.
				// Count "1" makes selectArea treat each code as having children.
				currentLevel = parentType + i;
				AreaInfo areaInfo = new AreaInfo();
				areaInfo.setCode(areaCodes.get(i));
				areaInfo.setParent_code(i == 0 ? parentCode : areaCodes.get(i - 1));
				areaInfo.setArea_name(i < areaNames.size() ? areaNames.get(i) : "");
				areaInfo.setCount("1");
				if (currentLevel == 0) {
					parentCode = areaInfo.getCode();
				}
				if (selectType == -1 || (parentType + i) <= selectType) {
					// Codes past selectType are skipped, and only the last code passes resetLast,
					// so only that code opens the next level or ends the path.
					selectArea(areaInfo,i == (size - 1));
				}
			}
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Object obj = msg.obj;
            if (obj != null) {
                regionAdapter.replaceItems((ArrayList<?>) obj,false);
                // With no preset path held, the current tab's parent code comes from the reply's
                // province value, or from country when province is empty. While a preset path is
                // still held, the first reply only clears it, so later replies take the first
                // branch.
                if (areaCodes.size() == 0) {
                    if (msg.getData().getString("province").equals("")) {
                        AreaInfo area = new AreaInfo();
                        area.setParent_code(msg.getData().getString("country"));
                        tabAdapter.setTab(this.currentLevel, area);
                    } else {
                        AreaInfo area = new AreaInfo();
                        area.setParent_code(msg.getData().getString("province"));
                        tabAdapter.setTab(this.currentLevel, area);
                    }
                } else {
					areaCodes.clear();
					areaNames.clear();
				}
			}
		}
	}
	
	@Override
	public void onRetry() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addHeadView(R.layout.header_view_gzh);
		this.addHeadView(R.layout.region_select_location);
		this.addHeadView(R.layout.region_selected);
		this.setContentLayout(R.layout.edit_list_scrollview);
		String regionStr = FormatUtils.nullToEmpty(this.getIntent().getStringExtra("area_str"));
		areaNames = TextHelper.splitToList(regionStr, "\\|",true);
		regionStr = FormatUtils.nullToEmpty(this.getIntent().getStringExtra("area_code"));
		areaCodes = TextHelper.splitToList(regionStr, "\\|",true);
		// The first tab's level comes from parent_type, which defaults to 1.
		currentLevel = parentType = this.getIntent().getIntExtra("parent_type",1);
		selectType = this.getIntent().getIntExtra("select_type", -1);
		selectNone = this.getIntent().getIntExtra("select_none",0);
		parentPos = this.getIntent().getIntExtra("parent_pos",0);
		regionStr = FormatUtils.nullToEmpty(this.getIntent().getStringExtra("sel_set"));
		// sel_set is a comma list of levels: "2,3" marks levels 2 and 3 as confirmable, and empty
		// entries are skipped.
		ArrayList<String> selList = TextHelper.splitToList(regionStr, ",", true);
		Iterator<?> it = selList.iterator();
		while (it.hasNext()) {
			String level = (String)it.next();
			if (level.length() > 0)
				selectedSet.put(FormatUtils.parseInt(level),1);
		}
		selList.clear();
        // Both lists are prepared here, before initViews reads them.
        AreaDao.resolveAreaPath(areaNames,areaCodes,parentType);
		// parentCode and both colours must be set before initViews, which builds the first tab
		// and the button colour from them.
		parentCode = parentType == 0 ? "0" : "41";
		selectedColor = this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		unselectedColor = this.getResources().getColor(R.color.gray_808080);
		this.initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (regionAdapter != null)
			regionAdapter.clear();
		if (tabAdapter != null)
			tabAdapter.clear();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		regionSelectLayout.getVisibility();
	}

	private void selectArea(AreaInfo area,boolean resetLast) {
		// A copy of the picked area, not the list's own object, goes into the tab and into the
		// selected-code map under currentLevel.
		AreaInfo nullArea = new AreaInfo();
		nullArea.setCode(area.getCode());
		nullArea.setParent_code(area.getParent_code());
		nullArea.setArea_name(area.getArea_name());
		nullArea.region_code = area.region_code;
		regionAdapter.selectedCodes.put(currentLevel,nullArea.getCode());
		regionAdapter.selectedKey = currentLevel;
		tabAdapter.setTab(currentLevel, nullArea);
		if (resetLast) {
			int newLevel = currentLevel + 1;
			// The path ends when the next level would pass selectType or the area has no children.
			// With selectType 2 and currentLevel 2, newLevel is 3, so the path stops; a count of
			// "0" stops it at any level.
			if ((selectType != -1 && selectType < newLevel) || FormatUtils.parseInt(area.getCount()) <= 0) {
				requesting = true;
				moreButton.setTextColor(selectedColor);
				// If the list is empty while the area still has children, the current level is
				// loaded again so the pick can be changed; otherwise the cached list is shown
				// again.
				if (regionAdapter.items.size() == 0 && FormatUtils.parseInt(area.getCount()) > 0) {
					if (currentLevel <= 1) {
						parentCode = parentType == 0 ? nullArea.getParent_code() : parentCode;
						new AreaInfoLoader(handler,0,parentCode,"").start();
					} else {
						new AreaInfoLoader(handler,0,parentCode,nullArea.getParent_code()).start();
					}
				} else { // 把缓存区域列表重置成 显示状态
					regionAdapter.reset();
				}
			} else {
				// Otherwise a new empty tab opens one level deeper, with the picked code as its
				// parent. For levels 0 and 1 that code becomes parentCode, but only when
				// parentType is 0; deeper levels pass it as the second key.
				currentLevel = newLevel;
				AreaInfo newArea = new AreaInfo();
				newArea.setParent_code(area.getCode());
				tabAdapter.setTab(currentLevel,newArea);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                if (currentLevel <= 1) {
					parentCode = parentType == 0 ? nullArea.getCode() : parentCode;
					new AreaInfoLoader(handler,0,parentCode,"").start();
				} else {
					new AreaInfoLoader(handler,0,parentCode,nullArea.getCode()).start();
				}
				requesting = false;
				// The new level can be confirmed at once only when select_none is above 1 or the
				// level is in sel_set.
				if (selectNone > 1 || selectedSet.get(currentLevel) != null)
					moreButton.setTextColor(this.selectedColor);
				else
					moreButton.setTextColor(this.unselectedColor);
			}
		}
	}
}
