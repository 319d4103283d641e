/*
 * Shows groups as rows with an icon, the name, a letter header where each run of one initial
 * starts, and a check mark when selecting is on. getView binds each row and sets a click handler
 * that changes two structures together: selectedMap, keyed by group id, and the caller's
 * selectedFriends list, in which a group entry has ZT -1. The SectionIndexer methods let a letter
 * bar jump to the first row whose initial starts with a given letter. Headers and section lookups
 * only line up when the rows come sorted by initial.
 */
package cn.pelranor.zsyl.qmdd.sj.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Groups (sorted by initial) to send a message to. When canSelect, a tap toggles the group in the
 * caller's selectedFriends, as a FriendListInfo whose ZT is -1 (the mark of a group there), up to
 * total entries (-1 no limit), and marks it in selectedMap by group id; every tap is then reported
 * to the listener as (group id, position).
 */
public class GroupSelectAdapter extends BaseListAdapter<Crowd_List> implements SectionIndexer {
    public Context context;
    /**
     * A group counts as checked when get(id) is not null. Only the click handler here adds entries
     * (value 1) and removes them. A caller that edits selectedFriends on its own has to update
     * this map as well, or the check marks will not match the list.
     */
    public SparseArray selectedMap = new SparseArray();
    /**
     * The cap applies to the size of the whole selectedFriends list, friends included. For
     * example, with total 9 and 9 entries already in the list, tapping an unchecked group adds
     * nothing.
     */
    int total;
    /**
     * This is the caller's own list, changed in place, so the caller sees each tap's result
     * without a callback.
     */
    ArrayList<FriendListInfo> selectedFriends;
    boolean canSelect;
    ItemClickListener listener;
    int checkedIcon = R.drawable.gx_orange_60x60;
    int uncheckedIcon = R.drawable.circular_border_gray_dddddd_20x20;

    /** handler: the screen's; images arrive through ImageRequest, so nothing is posted to it. */
    public GroupSelectAdapter(Context context, Handler handler, int total, ArrayList<FriendListInfo> selectedFriends, boolean canSelect, ItemClickListener listener) {
        this.context = context;
        this.total = total;
        this.selectedFriends = selectedFriends;
        this.canSelect = canSelect;
        this.listener = listener;
        // A 50-unit square scaled by the screen: screenScale 2 gives 100 px. The cast drops any
        // fraction. cacheKeys collects the loaded keys so that release can recycle them.
        int iconSize = (int) (50 * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, iconSize, iconSize).setCacheKeys(cacheKeys);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan. The section is matched as a char code against the upper-cased first
        // letter, so initial "a" matches section 'A' (65). Gives -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String initial = items.get(i).getInitial();
            if (initial != null && initial.length() > 0 && initial.toUpperCase().charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the initial's first character as stored, with no upper-casing.
        // It needs a non-empty initial.
        return items.get(position).getInitial().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels. The indexer works on char codes alone.
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. The image loader is attached once
        // per view and reused each time the row is rebound.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xq_mind_tree_list_item, null);
            MyImageView icon = (MyImageView) view.findViewById(R.id.ivIcon);
            icon.imageLoader = new ImageRequest(context, imageOptions).into(icon);
        }
        final Crowd_List group = items.get(position);
        // Final because the click handler below captures it to switch this row's icon directly.
        final ImageView checkView = (ImageView) view.findViewById(R.id.selct_member);
        TextView initialView = (TextView) view.findViewById(R.id.friend_py);
        ((MyImageView) view.findViewById(R.id.ivIcon)).imageLoader.resource(group.getName()).url(group.getBASE_IMG()).build();
        ((TextView) view.findViewById(R.id.friend_nc)).setText(group.getName());
        // The second text line is not used for groups.
        view.findViewById(R.id.tvText2).setVisibility(View.GONE);
        // A header on the first row and wherever the initial changes.
        String initial = String.valueOf(group.getInitial());
        // String.valueOf turns a null initial into "null" instead of throwing. Example: initials
        // A, A, B put headers on rows 0 and 2 only.
        boolean header = position == 0 || !initial.equals(String.valueOf(items.get(position - 1).getInitial()));
        initialView.setVisibility(header ? View.VISIBLE : View.GONE);
        initialView.setText(initial);
        checkView.setVisibility(canSelect ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled row does not keep the check mark of the group it showed
        // before.
        checkView.setImageResource(selectedMap.get(group.getId()) != null ? checkedIcon : uncheckedIcon);
        // The handler is replaced on each bind so it captures this row's group and position.
        view.findViewById(R.id.xq_mind_tree_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSelect) {
                    // Unchecking removes the map entry and the first list entry with ZT -1 and
                    // this GF_ID. The ZT test stops a friend whose id equals the group id from
                    // being removed.
                    if (selectedMap.get(group.getId()) != null) {
                        selectedMap.remove(group.getId());
                        for (int i = 0; i < selectedFriends.size(); i++) {
                            if (selectedFriends.get(i).getZT() == -1 && selectedFriends.get(i).getGF_ID() == group.getId()) {
                                selectedFriends.remove(i);
                                break;
                            }
                        }
                        checkView.setImageResource(uncheckedIcon);
                    } else if (total == -1 || selectedFriends.size() < total) {
                        FriendListInfo info = new FriendListInfo();
                        info.setGF_ID(group.getId());
                        info.setGF_NAME(group.getName());
                        // GF_ACCOUNT carries the group's number and TX its image, so the group
                        // looks like a friend entry to whoever reads the list.
                        info.setGF_ACCOUNT(group.getNum());
                        info.setTX(group.getBASE_IMG());
                        info.setZT(-1);
                        selectedFriends.add(info);
                        selectedMap.put(group.getId(), 1);
                        checkView.setImageResource(checkedIcon);
                    }
                }
                // Runs on every tap, even with selecting off or when the cap blocked the add. The
                // call alone does not say whether anything changed.
                if (listener != null) listener.onItemClick(group.getId(), position);
            }
        });
        return view;
    }
}
