package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.game.bean.GameResultsDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import java.util.ArrayList;

/**
 * One row per round of a team's results. Each row lays its cells side by side, every cell as wide
 * as its weight times the screen width over the info's total weight, like the column titles.
 */
public class GameResultsDetailAdapter extends BaseListAdapter<GameResultsDetailInfo.GameResultsDetailBean> {
    Context context;
    GameResultsDetailInfo info;

    public GameResultsDetailAdapter(Context context, GameResultsDetailInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) return convertView;
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int rowHeight = (int) (35 * AppState.screenScale);
        fillCells(row, items.get(position).show, (float) AppState.screenWidth / (float) info.total_weight, rowHeight, 0);
        return row;
    }

    /** Replaces the row's cells with one centred text per item, sized by its weight. */
    static void fillCells(LinearLayout row, ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> cells, float weightRatio, int height, int textColor) {
        row.removeAllViews();
        for (GameResultsDetailInfo.GameShowItemWeightBean cell : cells) {
            TextView text = new TextView(row.getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setText(cell.name);
            if (textColor != 0) text.setTextColor(textColor);
            row.addView(text, new LinearLayout.LayoutParams((int) (cell.weight * weightRatio), height));
        }
    }

    /** The column titles shown above the rows, inside the given layout. */
    public static class TitleHeaderView {
        LinearLayout row;
        int height, textColor;
        float weightRatio = 1;

        public TitleHeaderView(LinearLayout parent, Context context, int height, int textColor) {
            this.height = height;
            this.textColor = textColor;
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        public void setWeightRatio(float weightRatio) {
            this.weightRatio = weightRatio;
        }

        public void setTitles(ArrayList<GameResultsDetailInfo.GameShowItemWeightBean> titles) {
            fillCells(row, titles, weightRatio, height, textColor);
        }
    }
}
