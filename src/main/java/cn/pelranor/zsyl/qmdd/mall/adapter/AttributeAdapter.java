/*
 * Binds SimpleParam entries to name and value rows for a product's specification list. getView
 * either reuses a recycled row, whose ViewHolder is stored as its tag, or inflates a new row and
 * stores one, then fills both text views from the item at the requested position.
 */
package cn.pelranor.zsyl.qmdd.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * 商品规格适配器
 */
public class AttributeAdapter extends RecycledViewAdapter
{
    private LayoutInflater inflater;

    public AttributeAdapter(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a freshly inflated row gets a new holder; a recycled row must carry the holder set
        // as its tag when it was created, or the cast below fails.
        ViewHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.mall_attribute_listitem, null);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.valueView = (TextView)convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // A position at or beyond items.size() returns the row without touching its text, so a
        // recycled row keeps whatever name and value it showed before.
        if(position >= items.size())
            return convertView;
        holder.nameView.setText(((SimpleParam)items.get(position)).name);
        holder.valueView.setText(((SimpleParam)items.get(position)).value);

        return convertView;
    }

    public class ViewHolder
    {
        TextView nameView;
        TextView valueView;
    }
}
