package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import app.basetype.BaseTypeFormAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;

/**
 * The form of BaseTypeFormAdapter, whose row taps reach an OnItemActionListener (parent position,
 * position), with the answer of the address screen written into an address row.
 */
public class EditListAdapter extends BaseTypeFormAdapter {

    public EditListAdapter(LinearLayout container, Context context, final OnItemActionListener listener) {
        super(container, context, new ItemClickListener() {
            @Override
            public void onItemClick(int parentPos, int pos) {
                listener.onItemAction(parentPos, pos);
            }
        });
    }

    /**
     * Keeps the picked area, detailed address and position (lat_lng) on the row.
     */
    public void setAddressResult(Intent data, int position) {
        if (position < 0 || position >= items.size()) return;
        BaseTypeInforBean item = (BaseTypeInforBean) items.get(position);
        item.setAddr_area(data.getStringExtra("area"));
        item.setAddr_detail(data.getStringExtra("address"));
        item.setAddr_lat_lng(data.getStringExtra("lat_lng"));
    }

    /**
     * Shows the address text on the row and keeps the value that is sent.
     */
    public void setAddress(String text, String value, int position) {
        if (position < 0 || position >= items.size()) return;
        BaseTypeInforBean item = (BaseTypeInforBean) items.get(position);
        item.setTitle(text);
        item.setString_id(value);
        refreshItem(position);
    }
}
