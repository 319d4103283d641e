/*
 * Fills a LinearLayout with one text row per SimpleBean and opens EventWebview on tap, passing the
 * bean's content as url, its name as title and share set to true.
 */
package app.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;

public class WebItemAdapter extends AbstractLinearAdapter {

    private LayoutInflater inflater;
    ItemClickListener listener;

    public WebItemAdapter(LinearLayout rootView, Context context, ItemClickListener listener2) {
        super(rootView, context, listener2);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener2;
    }

    @Override
    public View createView(Object bean, int position, View convertView) {
        return buildItemView((SimpleBean) bean, position, convertView);
    }

    public View buildItemView(final SimpleBean bean, final int position, View convertView) {
        // Out-of-range positions return convertView unchanged.
        if (position >= items.size())
            return convertView;

        TextView nameView;
        // The row's tag holds the title TextView itself, so a recycled row skips the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_basetype_no_img_show, null);
            nameView = convertView.findViewById(R.id.type_title);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        nameView.setText(bean.name);
        // A new listener is set on each bind and captures the current bean, so a recycled row
        // opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", bean.content);
                intent.putExtra("title", (bean).name);
                intent.putExtra("share", true);
                intent.setClass(context, EventWebview.class);
                context.startActivity(intent);
            }
        });
        return convertView;

    }

}
