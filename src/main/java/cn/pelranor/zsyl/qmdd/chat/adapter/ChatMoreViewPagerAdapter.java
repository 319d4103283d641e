/*
 * Builds the pages of a ViewPager of chat actions, each page a GridView filled from the matching
 * entry of pages. createItemView passes the fields from setFaceParams and the handler to a page's
 * adapter. The handler is fixed when that page's adapter is first made, so it must be set before
 * the first page is built. release clears the cached adapters before the base class releases its
 * own state.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ChatMoreBean;
import app.widget.MoreGridAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager of 4-column grids of chat actions (ChatMoreBean); one MoreGridAdapter per page position is cached and reused across page
 * rebuilds.
 */
public class ChatMoreViewPagerAdapter extends BaseAdverPagerAdapter<String> {

    int chatType = 0;
    int account = 0;
    int groupId = 0;
    int spacing;
    String keyword;
    String extra;
    boolean isGroup;
    HashMap<Integer, MoreGridAdapter> pageAdapters = new HashMap<Integer, MoreGridAdapter>();
    /** Handed to each page's grid for the actions that send messages; may stay null. */
    public Handler handler;

    public ArrayList<ArrayList<ChatMoreBean>> pages = new ArrayList<ArrayList<ChatMoreBean>>();

    public ChatMoreViewPagerAdapter(Context context, String keyField, int layoutId, int dotLayoutId) {
        super(context, keyField, layoutId, dotLayoutId);
        // Horizontal grid spacing is this value and vertical spacing is double; for example, scale
        // 2 gives 10 and 20.
        spacing = (int) (AppState.screenScale * 5f);
    }

    public void setFaceParams(int type, int account, int gId, String keyword, String extra, boolean isGroup) {
        this.account = account;
        this.chatType = type;
        this.groupId = gId;
        this.keyword = keyword;
        this.extra = extra;
        this.isGroup = isGroup;
    }

    @Override
    public void release() {
        // Only positions below items.size() are visited. Each cached adapter there is removed from
        // the map and its cache cleared before the base release.
        for (int position = 0; position < items.size(); position++) {
            if (pageAdapters.get(position) != null) {
                MoreGridAdapter item = pageAdapters.remove(position);
                item.clearCache();
            }
        }
        super.release();
    }

    @Override
    public View createItemView(int position) {
        View view = inflater.inflate(R.layout.chat_face_grid, null);
        GridView item = (GridView) view.findViewById(R.id.dou_faces1);
        item.setNumColumns(4);
        item.setHorizontalSpacing(spacing);
        item.setVerticalSpacing(2 * spacing);
        view.setTag(item);

        // A position at or beyond items.size() gets an empty grid with no adapter.
        if (position >= items.size()) return view;

        // 每页复用缓存的Adapter
        MoreGridAdapter pageAdapter = pageAdapters.get(position);
        if (pageAdapter == null) {
            // The handler is read only here, so a handler assigned after this page's adapter
            // exists does not reach it.
            pageAdapter = new MoreGridAdapter(context, handler);
            pageAdapters.put(position, pageAdapter);
        }
        item.setAdapter(pageAdapter);

        // This runs on every rebuild, so the current setFaceParams values and the page list apply
        // even to a reused adapter. pages must hold an entry for each position below items.size().
        pageAdapter.setGroupInfo(groupId, chatType, account, keyword, extra, pages.get(position), isGroup);

        return view;
    }
}
