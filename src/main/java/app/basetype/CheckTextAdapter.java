/*
 * Shows a list of strings. Each row, and its delete icon while edit mode is on, posts the row text
 * to a Handler under the message code given at construction. The receiver of that message decides
 * what a tap means. The adapter keeps only the list and the editMode flag, and setEditMode redraws
 * the rows so the delete icons show or hide.
 */
package app.basetype;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.text.FormatUtils;

public class CheckTextAdapter extends RecycledViewAdapter{
    Context context;
    Handler handler;
    public boolean editMode = false;
    int messageWhat;
    private LayoutInflater inflater;

    public CheckTextAdapter(Context context, Handler handler, int messageWhat) {
        super();
        this.context = context;
        this.handler = handler;
        this.messageWhat = messageWhat;
        inflater = LayoutInflater.from(context);
    }






    /**
     * 公用item
     */
    public class CheckTextHolder {
        TextView titleView;
        ImageView deleteView;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        CheckTextHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.normal_check_textview, null);
            holder = new CheckTextHolder();
            holder.titleView = (TextView) v.findViewById(R.id.show_title);
            holder.deleteView = (ImageView) v.findViewById(R.id.iv_del);
            v.setTag(holder);
        } else {
            holder = (CheckTextHolder) v.getTag();
        }
        // The holder is already set up before this check, so for positions past the data the view
        // is returned unbound.
        if (position >= items.size()) return v;
        holder.deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        final String text = FormatUtils.nullToEmpty((String) items.get(position));
        holder.titleView.setText(text);
        // The row and its delete icon share one listener, so a tap on either sends the same
        // message.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(messageWhat, text));
            }
        };
        v.setOnClickListener(onClickListener);
        holder.deleteView.setOnClickListener(onClickListener);
        return v;
    }

    public void setEditMode(boolean mode) {
        // Skips the redraw when the mode has not changed.
        if (editMode == mode) return;
        editMode = mode;
        notifyDataSetChanged();
    }
}
