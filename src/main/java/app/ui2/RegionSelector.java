/*
 * Drives a multi-level region picker. A tab strip (RegionTabAdapter) holds the chain of chosen
 * levels and a grouped list (AreaGroupAdapter) shows the areas of the current level. Each level is
 * loaded by a RegionSyncTask that posts what 0 to dataHandler, which replaces the list. Picking an
 * item records it at currentLevel, reports the joined names to the listener and loads the next
 * level while maxLevel allows. The confirm button reports selectedCode and starts again from level
 * 1.
 */
package app.ui2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.basetype.AreaGroupAdapter;
import app.basetype.RegionTabAdapter;
import app.task2.RegionSyncTask;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;

import java.util.ArrayList;

public class RegionSelector {
    private Activity activity;

    LinearLayout regionView, editListView, regionSelectLocationView, regionSelectedView, tabPager;
    Button selectLocationButton;
    public AreaGroupAdapter regionListAdapter;
    RegionTabAdapter tabAdapter;
    public OnRegionSelectedListener listener;
    String selectedCode, nameChain, codeChain;
    /*回调时一并返回的类型*/
    int selectionType = 0;
    /**
     * Passed to every RegionSyncTask and used as the parent code of the first tab.
     */
    String regionType = "41";
    /**
     * Levels start at 1; tab page index p corresponds to level p+1.
     */
    int currentLevel = 1;
    /**
     * A pick descends only while maxLevel > currentLevel, so with the default -1 no pick ever
     * loads a further level.
     */
    int maxLevel = -1;

    public interface OnRegionSelectedListener {
        void onSelected(String result, int type);
    }

    /**
     * Built without a looper, so it runs on the thread that constructs the selector. A missing
     * "province" value makes equals throw; the catch prints the trace, leaving the list replaced
     * but the tab unchanged.
     */
    public Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        regionListAdapter.replaceItems((ArrayList<AreaInfo>) msg.obj, false);
                        if (!msg.getData().getString("province").equals("")) {
                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.setParent_code(msg.getData().getString("province"));
                            tabAdapter.setTab(currentLevel, areaInfo);
                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * parent must contain every view id looked up below. The region view starts hidden, and
     * initViews runs last and starts the first load.
     */
    public RegionSelector(Activity _activity, View parent, OnRegionSelectedListener _listener, int _selectionType, int _maxLevel) {
        activity = _activity;
        listener = _listener;
        selectionType = _selectionType;
        maxLevel = _maxLevel;

        regionView = (LinearLayout) parent.findViewById(R.id.region_view);
        regionView.setVisibility(View.GONE);
        editListView = (LinearLayout) parent.findViewById(R.id.edit_list_view);
        regionSelectLocationView = (LinearLayout) parent.findViewById(R.id.region_select_location);
        selectLocationButton = (Button) parent.findViewById(R.id.select_location);
        regionSelectedView = (LinearLayout) parent.findViewById(R.id.region_selected);
        tabPager = (LinearLayout) parent.findViewById(R.id.tabPager);
        parent.findViewById(R.id.scroll_tab).setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabPager.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        initViews();
    }

    public void release() {
        if (tabAdapter != null)
            tabAdapter.clear();
        if (regionListAdapter != null)
            regionListAdapter.clear();
    }


    public void initViews() {
        regionSelectLocationView.setVisibility(View.GONE);
        regionSelectedView.setVisibility(View.GONE);
        tabAdapter = new RegionTabAdapter(tabPager, activity, currentLevel, new ItemClickListener() {
            @Override
            public void onItemClick(int tabPagePos, int itemPos) {
                // Tapping tab page p returns to level p+1 and clears that tab. Level 1 reloads the
                // root with an empty parent; deeper levels reload using the parent code stored on
                // that tab's item. Example: tapping tab 1 goes to level 2 and reloads the children
                // of item 1's parent code.
                currentLevel = tabPagePos + 1;
                tabAdapter.setTab(currentLevel, null);
                if (currentLevel == 1)
                    new RegionSyncTask(dataHandler, 0, regionType, "").start();
                else
                    new RegionSyncTask(dataHandler, 0, regionType, ((AreaInfo) tabAdapter.items.get(tabPagePos)).getParent_code()).start();
            }
        });
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.setParent_code(regionType);
        tabAdapter.setTab(currentLevel, areaInfo);

        regionListAdapter = new AreaGroupAdapter(editListView, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int childPos, int groupPos) {
                //显示选中的城市
                regionSelectedView.setVisibility(View.VISIBLE);
                // The item is copied field by field, so the tab holds its own AreaInfo.
                // selectedCodes is keyed by level.
                AreaInfo areaInfo = ((AreaInfo) regionListAdapter.items.get(groupPos)).data.get(childPos);
                AreaInfo newAreaInfo = new AreaInfo();
                newAreaInfo.setCode(areaInfo.getCode());
                newAreaInfo.setParent_code(areaInfo.getParent_code());
                newAreaInfo.setArea_name(areaInfo.getArea_name());
                regionListAdapter.selectedCodes.put(currentLevel, newAreaInfo.getCode());
                regionListAdapter.selectedKey = currentLevel;
                tabAdapter.setTab(currentLevel, newAreaInfo);
                notifySelection();
                // Example: with maxLevel 3, a pick at level 1 moves to level 2 and loads the
                // picked code's children. A pick at level 3 stays put and resets the list.
                if (maxLevel > currentLevel) {
                    currentLevel += 1;
                    new RegionSyncTask(dataHandler, 0, regionType, newAreaInfo.getCode()).start();
                } else {
                    regionListAdapter.reset();
                }
            }
        }, dataHandler);

        selectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a listener. Otherwise it reports selectedCode with
                // selectionType, reloads level 1 and turns the button orange.
                if (listener != null) {
                    listener.onSelected(selectedCode, selectionType);
                    currentLevel = 1;
                    tabAdapter.setTab(currentLevel, null);
                    new RegionSyncTask(dataHandler, 0, regionType, "").start();
                    selectLocationButton.setBackgroundResource(R.drawable.rounded_corners_orange_2dp);
                }
            }
        });
        // Initial load of the root level; it runs again on every reset.
        new RegionSyncTask(dataHandler, 0, regionType, "").start();
    }

    public void reset() {
        // Turns the button grey and rebuilds both adapters, which also starts a fresh root load.
        selectLocationButton.setBackgroundResource(R.drawable.rounded_corners_gray_2dp);
        initViews();
    }

    public void setRegionViewShown(int event) {
        // Only event 1 shows the view; any other value hides it.
        regionView.setVisibility(event == 1 ? View.VISIBLE : View.GONE);
    }


    public void notifySelection() {
        // Joins the tab items' names and codes with "|", e.g. tabs A (11) and B (1101) give "A|B"
        // and "11|1101". Only the name chain goes to the listener, and the button turns grey until
        // confirm.
        if (listener == null) return;
        nameChain = "";
        codeChain = "";
        for (AreaInfo info : (ArrayList<AreaInfo>) tabAdapter.items) {
            if (nameChain.length() > 0) {
                nameChain += "|";
                codeChain += "|";
            }
            codeChain += info.getCode();
            nameChain += info.getArea_name();
        }
        listener.onSelected(nameChain, selectionType);
        selectLocationButton.setBackgroundResource(R.drawable.rounded_corners_gray_2dp);
    }


}
