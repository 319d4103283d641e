/*
 * Lays out refund specs as tags in a wrapping layout and keeps one as selected.
 * setSelectedProductId has to come before setParams, which matches each bean's ret_product_id
 * against it to choose the starting selection. A tap puts the tapped bean in selectedParam,
 * rebuilds the tags through refresh and reports the position to the listener.
 */
package app.order;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.basetype.AbstractLineWrapAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.RefundParamBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

/**
 * Shows the specs a refunded item can be returned as, one tag each in a wrapping row. A tap
 * makes that spec the pending selection (selectedParam); the picker's OK button stores it.
 */
public class RefundParamAdapter extends AbstractLineWrapAdapter {
    ItemClickListener listener;
    public RefundParamBean selectedParam;
    String selectedProductId;
    int textColor;
    int selectedColor;
    /**
     * Measures titles at 12 times the screen scale in pixels to work out each tag's width.
     */
    final Paint textPaint = new Paint();
    final int padding;

    public RefundParamAdapter(Context context, ItemClickListener listener, LineWrapLayout rootView) {
        super(rootView, context);
        this.listener = listener;
        textColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.darkorange);
        textPaint.setTextSize(12.0f * AppState.screenScale);
        padding = (int) (5.0f * AppState.screenScale);
    }

    /** The spec already stored on the item, shown selected; null when none is stored. */
    public void setSelectedProductId(String productId) {
        selectedProductId = productId;
    }

    public void setParams(ArrayList<RefundParamBean> params) {
        selectedParam = null;
        // The last matching bean wins; with no match, or no stored id, nothing starts selected.
        for (RefundParamBean bean : params) {
            if (bean.ret_product_id != null && bean.ret_product_id.equals(selectedProductId)) {
                selectedParam = bean;
            }
        }
        // Passes a copy, so later changes to the caller's list do not reach the tags.
        setItems(new ArrayList(params));
    }

    @Override
    public View createView(Object item, final int position, View recycleView) {
        final RefundParamBean bean = (RefundParamBean) item;
        String title = bean.ret_json_attr == null ? "" : bean.ret_json_attr;
        // Compared by identity, so only the bean object from the current params counts.
        boolean selected = bean == selectedParam;
        TextView tagView = new TextView(context);
        // Text width plus padding on both sides, kept between 10 paddings and the screen width
        // less 6; e.g. at a padding of 10 a 30-pixel title gives 50, raised to 100, and the height
        // is 60.
        int textWidth = (int) (textPaint.measureText(title) + padding * 2);
        if (textWidth > AppState.screenWidth - padding * 6)
            textWidth = AppState.screenWidth - padding * 6;
        if (textWidth < padding * 10)
            textWidth = padding * 10;
        tagView.setLayoutParams(new ViewGroup.LayoutParams(textWidth, padding * 6));
        tagView.setSingleLine(true);
        tagView.setGravity(Gravity.CENTER);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setBackgroundResource(selected ? cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp : cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
        tagView.setText(title);
        tagView.setTextColor(selected ? selectedColor : textColor);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedParam = bean;
                refresh();
                if (listener != null) {
                    // The first argument is always -1; the tag's position goes second.
                    listener.onItemClick(-1, position);
                }
            }
        });
        return tagView;
    }

    @Override
    public void clear() {
        selectedParam = null;
        super.clear();
    }
}
