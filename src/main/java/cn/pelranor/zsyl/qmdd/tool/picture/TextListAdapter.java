/*
 * Shows a plain list of strings, one text line per row, such as the picker options in
 * PictureUtils. Rows come either from a caller's list, used as it is, or from a string-array
 * resource copied into items. getView recycles rows through a holder stored in the view tag.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class TextListAdapter extends RecycledViewAdapter {

    public class TextHolder{
        TextView textView;
    }

    private Context context;
    private LayoutInflater inflater;

    public TextListAdapter(Context context, ArrayList arrayList) {
        // The caller's list becomes items directly, so later changes to it show in the list; it
        // must hold only Strings.
        items = arrayList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TextListAdapter(Context context, int res) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each string in the array resource is appended to items in resource order.
        String[] list = context.getResources().getStringArray(res);
        for(String s: list) {
            items.add(s);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextHolder holder = null;
        if(view == null) {
            view = inflater.inflate(R.layout.dialog_listview_item_text_line, null);
            holder = new TextHolder();
            holder.textView = (TextView) view.findViewById(com.bun.miitmdid.R.id.content);
            // The holder is stored in the row's tag so recycled rows skip the view lookup.
            view.setTag(holder);
        }else{
            holder = (TextHolder) view.getTag();
        }

        String text = (String) items.get(i);
        holder.textView.setText(text);
        return view;
    }
}
