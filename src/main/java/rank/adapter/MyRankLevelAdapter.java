/*
 * Builds one row per MyRankItem for a level strip inside a LinearLayout handed to the
 * AbstractLinearAdapter base class. Each row shows the item's name joined with its score, and its
 * rank number. createView casts each item and passes it to getLevelView, which checks the position
 * and then calls bindLevelView to inflate a new row or reuse a holder.
 */
package rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class MyRankLevelAdapter extends AbstractLinearAdapter {

    public MyRankLevelAdapter(LinearLayout layout, Context context, ItemClickListener callback) {
        super(layout, context, callback);
        // Sets a default divider of 5 scaled units in the lucid colour. A caller can set it again
        // afterwards, as MyRankAdapter does.
        setDivider((int) (5 * AppState.screenScale), R.color.lucid);
    }

    @Override
    public View createView(Object item, int position, View convertView) {
        MyRankBean.MyRankItem _item = (MyRankBean.MyRankItem) item;
        return getLevelView(_item, position, convertView);
    }

    public View getLevelView(MyRankBean.MyRankItem item, int position, View convertView) {

        // A position past the item list returns convertView unchanged.
        if (position >= items.size()) {
            return convertView;
        }

        convertView = bindLevelView(convertView, item,position);

        return convertView;
    }


    public View bindLevelView(View convertView, final MyRankBean.MyRankItem item,final int position) {

        View itemView;
        final LevelHolder holder;
        if (convertView == null) {
            holder = new LevelHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.rank_mine_level_item, null);
            holder.scoreText = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_score);
            holder.rankNoText = (TextView) itemView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_rank_no);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (LevelHolder) itemView.getTag();
        }

        // Name and score are joined with no separator, so name "Level" with score 85 shows as
        // "Level85". rank_no is converted to a String because setText with an int would be read as
        // a resource id.
        holder.scoreText.setText(item.name+item.score);
        holder.rankNoText.setText(String.valueOf(item.rank_no));

        return itemView;
    }


    public class LevelHolder {

        public TextView scoreText;
        public TextView rankNoText;

    }


}
