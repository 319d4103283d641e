/*
 * List adapter that shows each item as plain text in a single TextView row, reusing row views
 * through the view tag.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class DetailBillAdapter extends RecycledViewAdapter {

    private LayoutInflater inflater;	// 创建View与对象绑定

    public DetailBillAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //绘制Item的布局
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.normal_textview, null);
            textView = convertView.findViewById(R.id.normal_textview);
            // The tag holds the TextView itself rather than a holder object.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        // 显示文本内容
        textView.setText((CharSequence)items.get(position));

        return convertView;
    }
}
