/*
 * Binds score history rows, each showing a bean's name, its time and its score after a "+ "
 * prefix. Rows are recycled through the holder kept in the view's tag.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScore;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;


public class GloryScoreListAdapter extends BaseListAdapter {
    private final LayoutInflater inflater;

    public GloryScoreListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttrViewHolder viewHolder = null;
        if (convertView == null) {
            // 减少findViewById的次数，利用系统已有的viewHolder机制完成.
            viewHolder = new AttrViewHolder();
            // The row is inflated with no parent, so its layout params come from the list when it
            // is attached.
            convertView = inflater.inflate(R.layout.glory_history_item, null);
            viewHolder.text1 = convertView.findViewById(R.id.name);
            viewHolder.text2 = convertView.findViewById(androidx.media.R.id.time);
            viewHolder.text3 = convertView.findViewById(R.id.score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttrViewHolder) convertView.getTag();
        }
        // items must hold GloryScoreBean objects, or the cast throws. Unlike GloryLevelAdapter, no
        // position check is made before get.
        GloryScore.GloryScoreBean bean = (GloryScore.GloryScoreBean) items.get(position);
        viewHolder.text1.setText(bean.name);
        viewHolder.text2.setText(bean.time);
        // A score of 20 is shown as "+ 20".
        viewHolder.text3.setText("+ " + bean.score);
        return convertView;
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView text1, text2, text3;
    }
}
