/*
 * Builds one page per reward group, each page being a grid of that group's gifts, and passes the
 * gift details and the selection callback to every grid. Grid adapters are kept per group id, so a
 * page created again for the same group reuses its adapter and only receives fresh data.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardBean;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;

import java.util.HashMap;

public class LiveGiftViewPagerAdapter extends BaseAdverPagerAdapter<LiveRewardBean> {
    HashMap giftMap;// 礼物信息
	LiveGiftPanel.OnRewardSelectedListener callback;

    HashMap<String, LiveGiftGridAdapter> adaptersById = new HashMap<>();
    public LiveGiftViewPagerAdapter(Context context, int itemWidth, int itemHeight, HashMap giftMap, LiveGiftPanel.OnRewardSelectedListener callback) {
        super(context, "", itemWidth, itemHeight);
        this.giftMap = giftMap;
		this.callback = callback;
    }

    @Override
    public View createItemView(int position) {
		View item = inflater.inflate(R.layout.live_gift_grid, null);
        GridView grid = (GridView)item.findViewById(R.id.gift_grid);
        // The grid is stored as the page's tag so it can be reached from the page view later.
        item.setTag(grid);
        // A position with no group yields an empty grid page.
        if (position >= items.size()) {
            return item;
        }
        String id = items.get(position).id;
        // Reusing the cached adapter keeps one adapter per group id for as long as this pager
        // lives, until release.
        LiveGiftGridAdapter adapter = adaptersById.get(id);
        if (adapter == null) {
            adapter = new LiveGiftGridAdapter(context, giftMap, callback);
            adaptersById.put(id, adapter);
        }
        adapter.setData(items.get(position).gift_data, false);
        grid.setAdapter(adapter);
		return item;
    }

    @Override
    public void release() {
        // Releases every cached adapter, including those for ids no longer in the current items,
        // and does so before the base release.
        for (LiveGiftGridAdapter cached : adaptersById.values()) {
            cached.release();
        }
        adaptersById.clear();
        super.release();
    }
}
