/*
 * Fills a LinearLayout with service sites through AbstractLinearAdapter. Each site row has a name
 * label and a nested container whose dates are laid out by a SiteDateAdapter. Sub-adapters are
 * created lazily for each position and cached in subAdapters. Every one of them receives the same
 * selectedDates map, plus the maxCount and selectTip values current at its creation. clear and
 * replaceItems discard the cached sub-adapters, while reset only forwards to each one.
 */
package app.ddy.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * 服务地点及其日期列表的适配器
 */
public class ServeSiteAdapter extends AbstractLinearAdapter {

    /**
     * Cached SiteDateAdapter instances, keyed by the site position they were created for.
     */
    public SparseArray subAdapters = new SparseArray();
    int textStyle;
    int textColor;
    int highlightColor;


    /**
     * One map shared by reference with every sub-adapter.
     */
    public ArrayMap selectedDates = new ArrayMap();

    /**
     * The default limit, used until setMaxCount is called.
     */
    int maxCount = 4;
    public int itemWidth10;
    public int itemHeight9;
    public int padding = (int) (5 * AppState.screenScale);
    String selectTip;

    public ServeSiteAdapter(LinearLayout view, Context context, int itemWidth10, int itemHeight9, ItemClickListener listener) {
        super(view, context, listener);
        this.itemWidth10 = itemWidth10;
        this.itemHeight9 = itemHeight9;
        this.textStyle = R.style.textsize_24px;
        this.dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        this.dividerWidth = (int) (1 * AppState.screenScale);
        this.textColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        this.highlightColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
    }

    /**
     * 创建view
     */
    @Override
    public View createView(Object item, int position, View convertView) {
        return getSiteView((DdyDetailInfo.SiteBean) item, position, convertView);
    }

    @Override
    public void clear() {
        super.clear();
        // Each cached sub-adapter is cleared before the cache itself is emptied.
        for (int i = 0, count = subAdapters.size(); i < count; i++) {
            if (subAdapters.get(i) != null) {
                ((SiteDateAdapter) subAdapters.get(i)).clear();
            }
        }
        subAdapters.clear();
    }

    @Override
    public void reset() {
        // Unlike clear, this keeps the cached sub-adapters and only resets each of them.
        for (int i = 0, count = subAdapters.size(); i < count; i++) {
            if (subAdapters.get(i) != null) {
                ((SiteDateAdapter) subAdapters.get(i)).reset();
            }
        }
    }

    @Override
    public void replaceItems(ArrayList items, boolean isNotify) {
        // Clearing first stops sub-adapters built for old positions from being reused with new
        // sites.
        clear();
        super.replaceItems(items, isNotify);
    }


    /**
     * 根据数据显示服务地点view
     */
    public View getSiteView(DdyDetailInfo.SiteBean item, int position, View convertView) {
        SiteHolder holder;
        View view;
        if (convertView == null) {
            holder = new SiteHolder();
            view = LayoutInflater.from(context).inflate(R.layout.serve_detail_date_linear_item, null);
            holder.name = (TextView) view.findViewById(R.id.site_name);
            holder.name.setLayoutParams(new LinearLayout.LayoutParams(itemWidth10, itemHeight9));
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setTextAppearance(context, textStyle);
            // The name label is hidden at creation; its text is still set on every bind but stays
            // invisible.
            holder.name.setVisibility(View.GONE);

            holder.container = (LinearLayout) view.findViewById(R.id.serve_detail_date_linear_item);
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth10, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SiteHolder) view.getTag();
        }
        if (position >= items.size()) return view;
        SiteDateAdapter subAdapter = (SiteDateAdapter) subAdapters.get(position);
        holder.name.setText(((DdyDetailInfo.SiteBean) items.get(position)).name);
        if (subAdapter == null) {
            // A sub-adapter is built the first time a position is bound, using that row's
            // container. maxCount and selectTip are passed by value at that moment, so later
            // setMaxCount calls do not reach sub-adapters already cached.
            subAdapter = new SiteDateAdapter(holder.container, context, itemWidth10, itemHeight9, itemListener, position, selectedDates, maxCount, selectTip);
            subAdapters.put(position, subAdapter);
        }
        // The site's dates are reloaded into the sub-adapter on every bind, without notifying.
        subAdapter.replaceItems(item.datas, false);

        return view;
    }

    public void setMaxCount(int count, String selectTip) {
        this.maxCount = count;
        // A null or empty tip falls back to the serve_sel_max string formatted with count; for
        // example, count 3 with a null tip uses that message with 3.
        this.selectTip = FormatUtils.nullToEmpty(selectTip).length() > 0 ? selectTip : context.getString(R.string.serve_sel_max, count);
    }


    final class SiteHolder {
        TextView name;
        LinearLayout container;
    }

}
