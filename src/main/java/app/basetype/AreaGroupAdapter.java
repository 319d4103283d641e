/*
 * Stacks AreaInfo groups vertically in a LinearLayout; each group is a titled grid whose cells
 * come from an AreaButtonAdapter over that group's data list. Group views are cached by group
 * code, so later builds reuse the inflated view and holder. clear empties both caches and clears
 * the cache of each removed adapter. Every grid takes its highlighted code from selectedCodes
 * under selectedKey. Button clicks go to the inherited itemListener with the group's position as
 * the group index.
 */
package app.basetype;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class AreaGroupAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;
    /**
     * Key used to look up the current selection in selectedCodes; it starts at 1.
     */
    public int selectedKey = 1;
	public ArrayMap<String, View> gridViews = new ArrayMap<String, View>();
	public ArrayMap<String, AreaButtonAdapter> adapters = new ArrayMap<String, AreaButtonAdapter>();
	/**
	 * Maps an int key to the selected area code string; values are cast to String when read.
	 */
	public SparseArray selectedCodes = new SparseArray();
	int rowHeight;
	public AreaGroupAdapter(LinearLayout rootView, Context context, ItemClickListener listener, Handler handler) {
        super(rootView, context, listener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowHeight = (int)(40.0f * AppState.screenScale);
        // The gap between groups is 5 scaled units, e.g. 15 px at scale 3.
        super.setDivider((int)(5.0f * AppState.screenScale), R.color.lucid);
    }

    @Override
    public void clear() {
        super.clear();
        for (String s : gridViews.keySet()) {
            gridViews.remove(s);
        }
        gridViews.clear();
        // Each removed button adapter has its cache cleared before the map is emptied.
        for (String s : adapters.keySet()) {
            AreaButtonAdapter adapter = adapters.remove(s);
            if(adapter != null)
                adapter.clearCache();
        }
        adapters.clear();
    }

    @Override
    public View createView(Object bean, int position, View convertView) {
        return createGroupView((AreaInfo)bean, position, convertView);
    }

    public View createGroupView(AreaInfo areaInfo, int position, View convertView) {
        if(position >= items.size())
        	return convertView;
    	String code = areaInfo.getCode();
    	// Views are keyed by group code, so two groups with the same code share one inflated grid.
    	View regionView = gridViews.get(code);
    	GridHolder gridHolder;
    	if(regionView == null) {
    		gridHolder = new GridHolder();
    		regionView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.region_select_gridview, null);
    		gridHolder.grid = (SGridView)regionView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.gridview);
    		gridHolder.title = (TextView)regionView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.gridview_title);
            regionView.setTag(gridHolder);
            gridViews.put(code, regionView);
    	} else {
    		gridHolder = (GridHolder)regionView.getTag();
    	}
        String title = areaInfo.getArea_name();
        // An empty group name hides the title row entirely instead of leaving a blank line.
        gridHolder.title.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        AreaButtonAdapter adapter = adapters.get(code);
        if(adapter == null)
        	adapter = new AreaButtonAdapter(context, cn.pelranor.zsyl.R.drawable.lucid, cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_30dp, itemListener, position);
        // A missing entry falls back to "", so AreaButtonAdapter always compares against a
        // non-null string.
        adapter.setSelectedCode(selectedCodes.get(selectedKey) == null ? "" : (String)selectedCodes.get(selectedKey));
        adapter.replaceItems(areaInfo.data, false);
        gridHolder.grid.setAdapter(adapter);
        gridHolder.title.setText(title);
        return regionView;
    }

    /**
     * Stored as the group view's tag so a reused view keeps its grid and title references.
     */
    public class GridHolder {
    	SGridView grid;
    	TextView title;
    }
}
