/*
 * Fills a linear layout with one title row per SimpleBean. Tapping a row opens EventWebview with
 * the bean's content as the url extra, its name as the title and sharing enabled. The base class
 * calls createView, which casts each item and hands it to bindItem.
 */
package app.train.ui;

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

public class BaseTypeAdapter extends AbstractLinearAdapter {

    private LayoutInflater inflater;
    ItemClickListener clickListener;

    public BaseTypeAdapter(LinearLayout layout, Context context, ItemClickListener listener) {
        super(layout, context, listener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = listener;
    }

    @Override
    public View createView(Object item, int position, View view) {

        return bindItem((SimpleBean) item, position, view);
    }

    public View bindItem(final SimpleBean item, int position, View view) {
        // Positions past the end of items return the given view unchanged, which may be null.
        if (position >= items.size()) {
            return view;
        }
        TextView titleText;
        // A new row is inflated only when no view is offered for reuse; the title TextView is kept
        // as the tag so reused rows skip the lookup.
        if (view == null) {
            view = inflater.inflate(R.layout.item_basetype_no_img_show, null);
            titleText = (TextView) view.findViewById(R.id.type_title);
            view.setTag(titleText);
        } else {
            titleText = (TextView) view.getTag();
        }
        titleText.setText(item.name);
        // The listener is replaced on every bind so a reused row opens the bean it now shows, not
        // the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", item.content);
                intent.putExtra("title", ((SimpleBean) item).name);
                intent.putExtra("share", true);
                intent.setClass(context, EventWebview.class);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
