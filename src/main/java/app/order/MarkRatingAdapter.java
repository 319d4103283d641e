/*
 * Lists rating categories in a LinearLayout, one row per MarkTypeBean with a title, a RatingBar
 * and a label for the chosen score. In editable mode the user picks whole stars, the score is
 * written back into the bean, and the label is looked up in mark_datas by score. In read-only mode
 * the stored score and its name are only displayed.
 */
package app.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

import app.basetype.AbstractLinearAdapter;

public class MarkRatingAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;
    private boolean editable = true;

    /**
     * Editable form: takes the list as items, sets a zero-size divider and renders at once.
     */
    public MarkRatingAdapter(LinearLayout layout, Context context, ArrayList markArray) {
        super(layout, context, null);
        items = markArray;
        super.setDivider(0, R.color.lucid);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        render();
    }


    /**
     * Sets the mode only. Unlike the other constructor, it assigns no items and does not call
     * render.
     */
    public MarkRatingAdapter(LinearLayout layout, Context context,boolean isEdit) {
        super(layout, context, null);
        editable=isEdit;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View createView(Object item, int position, View view) {
        return bindMarkView((MarkTypeBean)item, position, view);
    }

    public class MarkViewHolder {
        TextView titleView;
        TextView showView;
        RatingBar ratingBar;
    }
    public View bindMarkView(final MarkTypeBean item, final int position, View view) {
        // Every call inflates a new row and ignores the passed view, so each holder belongs to
        // exactly one row.
        final MarkViewHolder holder = new MarkViewHolder();
        View rowView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.order_discuss_mark_list_item, null);
        holder.showView = rowView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.discusss_show);
        holder.titleView = rowView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.discusss_title);
        holder.ratingBar = rowView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.ratingBar);
        // Read-only bars act as indicators and ignore clicks.
        holder.ratingBar.setIsIndicator(!editable);
        holder.ratingBar.setClickable(editable);
        rowView.setTag(holder);

        if(position >= items.size()) return rowView;
        if(editable) {
            holder.titleView.setText(HtmlUtils.fromHtml(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.must_input_red_, item.mark_name)));
            // mark_datas is read at index set_score here and at each new score below, so it needs
            // an entry for every score up to max_score.
            holder.ratingBar.setNumStars(item.max_score);
            holder.ratingBar.setRating(item.set_score);
            holder.ratingBar.setStepSize(1);
            holder.showView.setText(item.mark_datas.get(item.set_score));
            holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float ratingCount, boolean fromUser) {
                    // A rating of zero is not kept: it is reset to one star. For example, clearing
                    // the bar leaves set_score at 1 and shows mark_datas entry 1.
                    if (ratingCount <= 0) {
                        ratingCount = 1;
                        holder.ratingBar.setRating(ratingCount);
                    }
                    // The score is stored in the list element at this position, which is the item
                    // bound to this row.
                    int score = ((MarkTypeBean) items.get(position)).set_score = (int) ratingCount;
                    holder.showView.setText(item.mark_datas.get(score));
                }
            });
        }else{
            holder.titleView.setText(item.mark_name);
            holder.ratingBar.setRating(item.set_score);
            holder.showView.setText(item.set_score_name);
        }
            return rowView;
    }
}
