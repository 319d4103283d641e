/*
 * Renders BaseTypeBean titles as tappable labels and highlights the one at selectedPosition; the
 * style type given at construction sets how they look. The constructor picks backgrounds, colors
 * and sizes once. getView reuses inflated rows through the view tag and restyles them on every
 * call. A click does not change the selection itself: it reports the position and filterId to the
 * listener, and the caller decides when to call setSelectedPosition, which redraws the list.
 */
package app.basetype;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

/**
 * 分类小标题的adapter
 */
public class BaseTypeTitleAdapter extends RecycledViewAdapter{
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    int selectedPosition = -1;
    int selectedColor;
    int normalColor;
    int normalBackground;
    int selectedBackground;
    int filterId;
    Context context;
    public ItemClickListener listener;
    int titleHeight = 0;
    int padding;
    int type = 0;
    public BaseTypeTitleAdapter(Context context, int type, ItemClickListener listener, int filterId) {
        super();
        this.context = context;
        this.type = type;
        // Type 1 uses the 30dp rounded drawables and every other type the 2dp ones. Types 2 and 3
        // then replace both with plain colors, and only type 3 gets a distinct selected
        // background.
        normalBackground = type == 1 ? R.drawable.rounded_corners_gray_30dp:R.drawable.rounded_corners_gray_2dp;
        selectedBackground = type == 1 ? R.drawable.rounded_corners_orange_30dp:R.drawable.rounded_corners_orange_2dp;
        if(type == 2 || type == 3){
            normalBackground = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
            selectedBackground  = type == 3 ?cn.pelranor.zsyl.qmdd.zxing.R.color.light_orange:cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        }
        this.listener = listener;
        this.filterId = filterId;
        normalColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        selectedColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        titleHeight = (int)(35 * AppState.screenScale);
        // About one screen-scale unit, rounded to the nearest pixel; scale 2.0 gives 2 px and
        // scale 1.5 also gives 2 px.
        padding = (int)(AppState.screenScale + 0.5);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // For positions past the data, the recycled view is returned unchanged, and that view may
        // be null.
        if (position >= items.size()) return v;
        TextView view;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_basetype_little_title, null);
            view = (TextView)v.findViewById(R.id.type_title);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHeight));

            // Types 0 and 1 pad the left with the small padding; types 2 and 3 indent by the full
            // title height.
            int left = type < 2 ? padding : titleHeight ;
            view.setPadding(left , padding, padding,  padding);
            v.setTag(view);
        } else {
            view = (TextView)v.getTag();
        }
        String title = FormatUtils.nullToEmpty(((BaseTypeBean) items.get(position)).getTitle());
        view.setBackgroundResource(selectedPosition == position ? selectedBackground : normalBackground);

        view.setText(title);
        view.setTextColor(selectedPosition == position ? selectedColor : normalColor);
        if(type < 2){
            view.setGravity(Gravity.CENTER);
            // Longer titles get smaller text: more than 8 characters uses the 24px style, 6 to 8
            // uses 30px, and anything shorter uses 36px.
            view.setTextAppearance(context, title.length() > 8 ? R.style.textsize_24px : (title.length() > 5 ? R.style.textsize_30px : R.style.textsize_36px));
        }else{
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextAppearance(context, R.style.textsize_36px);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterId is read at click time, so a later setFilterId changes what existing
                // rows report.
                listener.onItemClick(position, filterId);
            }
        });
        return v;
    }



    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

}
