/*
 * Builds rows by hand instead of through an AdapterView: each setLeads or setMembers call clears
 * contentLayout and inflates one row per person, leads first. Selection lives in selectedMap,
 * keyed by each row's aes key, and checkBoxes holds the boxes of the rows now shown, so select-all
 * compares the map's size with the box count. setEditMode, toggleCheckAll and each box's click
 * listener keep the boxes, the map and checkAll in step. release recycles the loaded pictures and
 * empties the layout.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The leads and then the members of a game team in a LinearLayout. In edit mode each row has a
 * check box; checked rows are kept in selectedMap by their aes key, and the "all" box follows
 * whether every row is checked. A tap on a row reaches the listener (0 a lead, 1 a member; its
 * position).
 */
public class OrderMemberAdapter {
    Context context;
    ItemClickListener listener;
    View manageView;
    CheckBox checkAll;
    LayoutInflater inflater;
    public LinearLayout contentLayout;
    /**
     * Values are always 1, so only the keys matter. Rows with the same aes key, or several without
     * one (all keyed ""), share one entry, so the map can hold fewer entries than there are boxes.
     */
    public HashMap<String, Integer> selectedMap = new HashMap<String, Integer>();
    ArrayList<FriendListInfo> leads = new ArrayList<FriendListInfo>();
    ArrayList<FriendListInfo> members = new ArrayList<FriendListInfo>();
    /**
     * Picture requests that buildRow hands to ImageCache, kept so release can recycle their
     * bitmaps.
     */
    ArrayList imageRequests = new ArrayList();
    /**
     * Boxes of the rows currently shown, cleared and refilled on each render; its size is the row
     * count that select-all compares against.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    boolean editMode = false;

    public OrderMemberAdapter(LinearLayout contentLayout, Context context, ItemClickListener listener, View manageView, CheckBox checkAll) {
        this.contentLayout = contentLayout;
        this.context = context;
        this.listener = listener;
        this.manageView = manageView;
        this.checkAll = checkAll;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Leads are shown before members; reset drops the rows' selection.
     */
    public void setLeads(ArrayList<FriendListInfo> list, boolean reset) {
        leads = list;
        render(reset);
    }

    public void setMembers(ArrayList<FriendListInfo> list, boolean reset) {
        members = list;
        render(reset);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection, so the loop below unchecks every box; entering
        // edit mode keeps what was selected.
        if (!editMode) selectedMap.clear();
        for (CheckBox box : checkBoxes) {
            box.setVisibility(editMode ? View.VISIBLE : View.GONE);
            box.setChecked(selectedMap.get((String) box.getTag()) != null);
        }
        checkAll.setChecked(false);
    }

    /**
     * Checks every row, or clears them all when every row is already checked.
     */
    public void toggleCheckAll() {
        // Example: with 3 rows and 1 selected, all is true and every row becomes selected; with
        // all 3 selected, all is false and the map ends empty.
        boolean all = selectedMap.size() < checkBoxes.size();
        selectedMap.clear();
        for (CheckBox box : checkBoxes) {
            if (all) selectedMap.put((String) box.getTag(), 1);
            box.setChecked(all);
        }
        checkAll.setChecked(all);
    }

    void render(boolean reset) {
        // Without reset the selection survives a redraw, because buildRow rechecks any box whose
        // key is still in selectedMap.
        if (reset) selectedMap.clear();
        contentLayout.removeAllViews();
        checkBoxes.clear();
        // Leads get kind 0 and members kind 1, and each list counts positions from 0, so a
        // listener needs both values to find the person.
        for (int i = 0; i < leads.size(); i++) {
            contentLayout.addView(buildRow(leads.get(i), 0, i));
        }
        for (int i = 0; i < members.size(); i++) {
            contentLayout.addView(buildRow(members.get(i), 1, i));
        }
    }

    View buildRow(final FriendListInfo person, final int kind, final int position) {
        View row = inflater.inflate(R.layout.game_order_member_item, null);
        // A null aes key becomes "", which is also the tag that setEditMode and toggleCheckAll
        // read from the box.
        final String key = FormatUtils.nullToEmpty(person.getAes_key());
        final CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
        box.setTag(key);
        box.setVisibility(editMode ? View.VISIBLE : View.GONE);
        box.setChecked(selectedMap.get(key) != null);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (box.isChecked()) selectedMap.put(key, 1);
                else selectedMap.remove(key);
                // checkAll turns on as soon as the map size reaches the box count, e.g. when the
                // third of three rows is checked.
                checkAll.setChecked(selectedMap.size() == checkBoxes.size());
            }
        });
        checkBoxes.add(box);
        // Icon side is 40 units times AppState.screenScale, e.g. 80 pixels at a scale of 2.
        int size = (int) (40 * AppState.screenScale);
        ImageCache.showPicture(imageRequests, (ImageView) row.findViewById(R.id.icon), person.getTX(), size, size);
        ((TextView) row.findViewById(R.id.name)).setText(FormatUtils.nullToEmpty(person.getGF_NAME()));
        ((TextView) row.findViewById(R.id.type_name)).setText(kind == 0 ? FormatUtils.nullToEmpty(person.getGRQM()) : "");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the kind and the index within that kind's list, not the row's index in the
                // layout.
                listener.onItemClick(kind, position);
            }
        });
        return row;
    }

    public void release() {
        // Recycles the pictures first, then drops the rows and boxes; selectedMap is left as it
        // is.
        ImageCache.recycleBitmaps(imageRequests);
        contentLayout.removeAllViews();
        checkBoxes.clear();
    }
}
