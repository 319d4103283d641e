/*
 * Keeps the row of category tabs on top of AbstractLinearAdapter. setData rebuilds indexMap and
 * picks selectedIndex, then replaces the items. createView colours each title by comparing its
 * position with selectedIndex at bind time, so a new selectedIndex shows only once the rows are
 * bound again.
 */
package cn.pelranor.zsyl.qmdd.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.basetype.AbstractLinearAdapter;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

/**
 * The category tabs of VideoActivity. indexMap maps a category id to its tab index; the tab of
 * the id given at creation starts selected (else the first). A tap reports the tab's id and
 * index to the listener.
 */
public class VideoTabAdapter extends AbstractLinearAdapter<VideoTabInfo> {
    /**
     * Points to the base class's items list as it was when this field was initialised.
     */
    public ArrayList<VideoTabInfo> tabs = items;
    public HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    public int selectedIndex = 0;
    int selectedId;
    OnItemActionListener listener;
    int selectedColor, normalColor;

    public VideoTabAdapter(LinearLayout container, Context context, OnItemActionListener listener, int selectedId) {
        super(container, context, null);
        this.listener = listener;
        this.selectedId = selectedId;
        // Tab height is 44 scaled by the screen scale, for example 132 px at scale 3.
        itemHeight = (int) (AppState.screenScale * 44);
        selectedColor = context.getResources().getColor(R.color.red_FE5100);
        normalColor = context.getResources().getColor(R.color.black_1a1a1a);
    }

    public void setItemStyle(int dividerWidth, int dividerColor, int marginLeft, int marginRight) {
        setDividerWithMargins(dividerWidth, dividerColor, marginLeft, marginRight);
    }

    public void setData(ArrayList<VideoTabInfo> list) {
        // Clearing and resetting first means a second call leaves no stale ids, and when
        // selectedId is not in the list the first tab stays selected.
        indexMap.clear();
        selectedIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            indexMap.put(list.get(i).id, i);
            // With duplicate ids the later index wins, both in indexMap and for selectedIndex.
            if (list.get(i).id == selectedId) selectedIndex = i;
        }
        // A new list is handed on, so later changes to the caller's list do not reach the adapter.
        replaceItems(new ArrayList<VideoTabInfo>(list), true);
    }

    @Override
    public View createView(Object item, final int position, View convertView) {
        final VideoTabInfo tab = (VideoTabInfo) item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_state_mode_item, null);
            // The divider is hidden only on inflation; recycled views keep it hidden.
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
        }
        TextView title = convertView.findViewById(androidx.media.R.id.title);
        title.setText(tab.name);
        // The colour is set on every bind because views are reused between positions.
        title.setTextColor(position == selectedIndex ? selectedColor : normalColor);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the id and position are the ones captured when the row
                // was bound.
                if (listener != null) listener.onItemAction(tab.id, position);
            }
        });
        return convertView;
    }

    /**
     * Calls the base class's clear.
     */
    public void release() {
        clear();
    }
}
