/*
 * Serves names as centred, padded TextView cells in a grid. The caller's handler, not an
 * item-click listener, learns which cell was tapped.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * The service types as cells of a grid; a tap sends the handler what 6 with the type's index.
 */
public class TypePopupAdapter extends BaseAdapter {
    Context context;
    String[] names;
    Handler handler;

    public TypePopupAdapter(Context context, String[] names, Handler handler) {
        this.context = context;
        this.names = names;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled TextView is reused and any other view, or none, is replaced by a new one;
        // that is why padding, gravity and text are set on every call.
        TextView cell = view instanceof TextView ? (TextView) view : new TextView(context);
        // Padding is 10 units times screenScale on each side.
        int padding = (int) (10 * AppState.screenScale);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(names[position]);
        // A fresh listener on each bind keeps the captured position right for a reused cell; arg1
        // is the index into names and arg2 is always 0.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(6, position, 0));
            }
        });
        return cell;
    }
}
