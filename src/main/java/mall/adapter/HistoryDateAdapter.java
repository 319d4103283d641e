/*
 * Lists browsing-history entries grouped by date. Each row shows the date and a nested grid whose
 * items a per-row HistoryItemAdapter draws. getView records each row's item adapter in
 * dateAdapters, keyed by the date string, so that selectAll and setEditMode can push changes into
 * grids already on screen. Selection lives in each bean's sel flag, which is shared with the item
 * adapters. isAllSelected, selectAll and setEditMode write the count into summaryText, and
 * getSelectedIds joins the selected ids into one string.
 */
package mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HistoryDateAdapter extends RecycledViewAdapter {
    private Context context;
    MallProductHistoryInfo history;
    private LayoutInflater inflater;
    TextView summaryText;
    private SelectCallback listener;

    public boolean editMode = false;
    /**
     * Maps a date string to the item adapter last bound to it. Rows are recycled, so one adapter
     * can stay registered under several earlier dates, and a date appears here only once its row
     * has been bound.
     */
    public HashMap dateAdapters = new HashMap();

    public class DateViewHolder {
        TextView dateText;
        SGridView grid;
        HistoryItemAdapter itemAdapter;
    }

    public HistoryDateAdapter(Context context, MallProductHistoryInfo history, TextView summaryText, SelectCallback listener) {
        this.context = context;
        this.history = history;
        this.summaryText = summaryText;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DateViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_product_history_date_item, null);
            holder = new DateViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.grid = (SGridView)convertView.findViewById(R.id.gridview);

            // Each inflated row gets its own item adapter, created once and kept with the view
            // through recycling; it shares this adapter's listener so item taps reach the same
            // callback.
            holder.itemAdapter = new HistoryItemAdapter(context, listener);
            holder.grid.setAdapter(holder.itemAdapter);
            convertView.setTag(holder);
        } else holder = (DateViewHolder)convertView.getTag();
        // Positions past the end of items return the row without binding any data.
        if (position >= items.size()) return convertView;

        final MallProductHistoryInfo.MallProductHistoryDate date = (MallProductHistoryInfo.MallProductHistoryDate)items.get(position);
        holder.dateText.setText(date.date);
        // Registered on every bind so that later selectAll or setEditMode calls can refresh this
        // grid in place.
        dateAdapters.put(date.date, holder.itemAdapter);
        holder.itemAdapter.setData(date.datas, false);
        // Reapplied on every bind so that a recycled row picks up the current mode.
        holder.itemAdapter.setEditMode(editMode);
        return convertView;
    }

    /**
     * Returns true only when every bean under every date has sel set, and also when there are no
     * beans. history.selAll is cleared at the first unselected bean but is never set back to true
     * here. The summary shows the selected count against history.total, e.g. 3 and 10.
     */
    public boolean isAllSelected() {
        boolean all = true;
        int selCount = 0;
        for(MallProductHistoryInfo.MallProductHistoryDate date : (ArrayList<MallProductHistoryInfo.MallProductHistoryDate>)items) {
            for(MallProductHistoryInfo.MallProductHistoryBean bean : date.datas) {
                if(bean.sel) selCount ++;
                else {
                    history.selAll = false;
                    all = false;
                }
            }
        }
        summaryText.setText(context.getString(R.string.mall_history_del_sel, selCount, history.total));
        return all;
    }

    /**
     * Sets every bean's sel to b, so the count is the total number of beans when b is true and 0
     * otherwise. Only dates that already have a registered adapter get their grid redrawn.
     */
    public void selectAll(boolean b) {
        int selCount = 0;
        for(MallProductHistoryInfo.MallProductHistoryDate date : (ArrayList<MallProductHistoryInfo.MallProductHistoryDate>)items) {
            for(MallProductHistoryInfo.MallProductHistoryBean bean : date.datas) {
                bean.sel = b;
                if(b) selCount ++;
            }
            if(dateAdapters.get(date.date) != null) {
                ((HistoryItemAdapter)dateAdapters.get(date.date)).notifyDataSetChanged();
            }
        }
        summaryText.setText(context.getString(R.string.mall_history_del_sel, selCount, history.total));
    }

    /**
     * For example, selected ids 5 and 9 give "5,9". When nothing is selected the result is empty.
     */
    public String getSelectedIds() {
        StringBuffer buff = new StringBuffer();
        for(MallProductHistoryInfo.MallProductHistoryDate date : (ArrayList<MallProductHistoryInfo.MallProductHistoryDate>)items) {
            for(MallProductHistoryInfo.MallProductHistoryBean bean : date.datas) {
                if(bean.sel) {
                    if(buff.length() > 0) buff.append(",");
                    buff.append(bean.id);
                }
            }
        }
        return buff.toString();
    }

    /**
     * Leaving edit mode clears every bean's sel and switches off edit mode in the adapters
     * registered under current dates. Entering edit mode switches every registered adapter, keeps
     * the existing sel flags and resets the summary count to zero.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if(!editMode) {
            for(MallProductHistoryInfo.MallProductHistoryDate date : (ArrayList<MallProductHistoryInfo.MallProductHistoryDate>)items) {
                for(MallProductHistoryInfo.MallProductHistoryBean bean : date.datas) bean.sel = false;
                if(dateAdapters.get(date.date) != null) {
                    ((HistoryItemAdapter)dateAdapters.get(date.date)).setEditMode(editMode);
                }
            }
        } else {
            Iterator iter = dateAdapters.keySet().iterator();
            while(iter.hasNext()) {
                HistoryItemAdapter adapter = (HistoryItemAdapter)dateAdapters.get(iter.next());
                if(adapter != null) adapter.setEditMode(editMode);
            }
            summaryText.setText(context.getString(R.string.mall_history_del_sel, 0, history.total));
        }
    }
}
