/*
 * Lays out home-page news sections as list rows, each holding a section name, a see-all button and
 * a nested SListView of that section's news. For each section, bindItemView takes an inner
 * RealTimeInfoAdapter from adapterMap by the section id, or else builds one with click state shown
 * and caching disabled. It then fills that adapter with the section's datas. Tapping a nested row
 * opens EventDetailActivity, and the see-all button opens RTInfoSectorActivity with the section's
 * id and name.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoSectorActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.HomeRealTimeInfoItem;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SListView;

import java.util.HashMap;

public class HomeRealTimeInfoAdapter extends RecycledViewAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Raw map from section id to that section's inner RealTimeInfoAdapter. It is only read here.
     */
    HashMap adapterMap = new HashMap();

    public HomeRealTimeInfoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }


    private View bindItemView(View v, final HomeRealTimeInfoItem item, int position) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.realtime_home_item, null);

            holder.typeNameView = (TextView) v.findViewById(R.id.type_name);
            holder.toAllView = (ImageView) v.findViewById(R.id.to_all);
            holder.listView = (SListView) v.findViewById(R.id.listview);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();


        holder.typeNameView.setText(item.name);
        RealTimeInfoAdapter l;
        // A new inner adapter shows read/unread title colours and has its caching turned off.
        if (adapterMap.get(item.id) == null) {
            l = new RealTimeInfoAdapter(context,true);
            l.disableCaching();
        }
        else
            l = (RealTimeInfoAdapter) adapterMap.get(item.id);
        holder.listView.setAdapter(l);
        // The nested list is refilled from item.datas on every bind, so a recycled row shows the
        // current section.
        l.replaceItems(item.datas, false);
        // Listeners are replaced on each bind so that they capture the section now shown in the
        // row.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, EventDetailActivity.class);
                intent.putExtra("id",item.id);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        holder.toAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("sector_id",item.id);
                intent.putExtra("sector_name", item.name);
                intent.setClass(context, RTInfoSectorActivity.class);
                context.startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position beyond the item list gives back convertView unchanged.
        if (position >= items.size())
            return convertView;
        final HomeRealTimeInfoItem item = (HomeRealTimeInfoItem) items.get(position);
        return bindItemView(convertView, item, position);
    }

    public class ViewHolder {
        TextView typeNameView;
        ImageView toAllView;
        SListView listView;
    }
}
