/*
 * Binds rows of a selectable list of vote or praise options, each showing a name, one of two
 * content text views and an adjustable count. A single choice is kept in selectedPos: tapping a
 * row's title area stores that row's position and calls notifyDataSetChanged, so every visible row
 * redraws its check icon. The plus and minus buttons change vote_num on the bound bean itself and
 * refresh only that row's number, so the counts live in the item objects rather than in the
 * adapter.
 */
package cn.pelranor.zsyl.qmdd.rank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class RankVotePraiseAdapter extends RecycledViewAdapter {
    int unselectedIcon = R.drawable.circle_unselected_gray_333333_36x36;
    int selectedIcon = R.drawable.circle_selected_orange_fa6401_36x36;

    Context context;

    /**
     * Position of the chosen row, starting at the first row; it is changed only by the title click
     * handler built in bindView.
     */
    public int selectedPos = 0;
    int itemPadding;

    public RankVotePraiseAdapter(Context context) {
        this.context = context;
        // Scaled and truncated to int, e.g. a screen scale of 1.5 gives 33.
        itemPadding = (int) (22 * AppState.screenScale);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the end of the item list returns the recycled view unbound, which may be
        // null.
        if (position >= items.size())
            return convertView;
        return bindView(convertView, (RankVotePraiseBean) items.get(position), position);
    }

    public View bindView(View rowView, final RankVotePraiseBean bean, final int position) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout once and caches its child views in a ViewHolder kept as
        // the view's tag; a recycled row reuses that holder, so each field below must be set again
        // on every bind.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_rank_vote_select_item, null);
            viewHolder.titleLayout = rowView.findViewById(R.id.ll_title);
            viewHolder.checkIcon = rowView.findViewById(R.id.iv_check);
            viewHolder.titleView = rowView.findViewById(R.id.tv_title);
            viewHolder.contentView = rowView.findViewById(R.id.tv_content);
            viewHolder.content2View = rowView.findViewById(R.id.tv_content2);
            viewHolder.numView = rowView.findViewById(R.id.tv_num);
            viewHolder.decreaseIcon = rowView.findViewById(R.id.iv_decrease);
            viewHolder.increaseIcon = rowView.findViewById(R.id.iv_increase);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.titleView.setText(bean.name);
        // A line value of 2 moves the content into the second text view and blanks the first; any
        // other value uses the first and hides the second, so a recycled row never keeps stale
        // text.
        if (bean.line == 2) {
            viewHolder.contentView.setText("");
            viewHolder.content2View.setText(bean.content);
            viewHolder.content2View.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentView.setText(bean.content);
            viewHolder.content2View.setVisibility(View.GONE);
        }
        viewHolder.numView.setText(String.valueOf(bean.vote_num));

        // With only one option the check is always drawn as selected, whatever selectedPos holds.
        if (items.size() > 1)
            viewHolder.checkIcon.setImageResource(selectedPos == position ? selectedIcon : unselectedIcon);
        else
            viewHolder.checkIcon.setImageResource(selectedIcon);

        // Listeners are rebuilt on every bind so they capture this row's position and bean, not
        // those of the row the view was recycled from.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen skips the redraw.
                if (selectedPos == position)
                    return;
                selectedPos = position;
                notifyDataSetChanged();
            }
        };

        viewHolder.titleLayout.setOnClickListener(onClickListener);

        // A final copy lets the anonymous listeners below reach this row's holder.
        final ViewHolder viewHolderReal = viewHolder;

        viewHolder.increaseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max_num of -1 means no cap; otherwise the count stops at max_num, e.g. with
                // max_num 3 and vote_num 3 a tap leaves it at 3.
                if(bean.max_num == -1 || bean.max_num > bean.vote_num)
                    bean.vote_num++;

                viewHolderReal.numView.setText(String.valueOf(bean.vote_num));
            }
        });

        viewHolder.decreaseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below zero.
                if(bean.vote_num == 0)
                    return;

                bean.vote_num --;
                viewHolderReal.numView.setText(String.valueOf(bean.vote_num));
            }
        });

        return rowView;
    }

    public class ViewHolder {
        public View titleLayout;//标题
        public MyImageView checkIcon;//勾勾
        public TextView titleView;
        public TextView contentView;
        public TextView content2View;
        public TextView numView;
        public MyImageView decreaseIcon;
        public MyImageView increaseIcon;
    }
}
