/*
 * Configures the base form adapter for a band form. It sets black text, a blue highlight, left
 * alignment, a 22-unit minimum row height, a 45px text style and 10-unit lucid dividers, with
 * every size scaled by AppState.screenScale. addItems builds one item view for each entry in the
 * adapter's items and appends a divider view after each one.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.BaseTypeFormAdapter;

import java.util.ArrayList;

public class BandFormLayout extends BaseTypeFormAdapter {

    public BandFormLayout(LinearLayout form_layout, Context context) {
        super(form_layout, context, null, "");
        textColor = context.getResources().getColor(R.color.black_333333);//333333
        highlightColor = context.getResources().getColor(R.color.blue_3491FA);
        rightAligned = false;
        minItemHeight = (int) (AppState.screenScale * 22);
        textAppearanceRes = R.style.textsize_45px;
        setLayoutOptions((int) (100 * AppState.screenScale), (int) (18 * AppState.screenScale), R.string.must_input_red);
        setDividerWithMargins((int) (10 * AppState.screenScale), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
    }

    /**
     * Replaces only the first layout value with a newly scaled width; the 18-unit value and the
     * string resource stay as the constructor set them. For example, 80 with a screenScale of 3
     * gives 240.
     */
    public void setFieldWidth(int fieldWidth) {
        setLayoutOptions((int) (fieldWidth * AppState.screenScale), (int) (18 * AppState.screenScale), R.string.must_input_red);
    }

    @Override
    public void addItems(ArrayList items) {
        // Views are only appended to container here, so each call adds another full set of rows
        // and dividers.
        int l = this.items.size();
        for (int i = 0; i < l; i++) {
            int state = ((BaseTypeInforBean) this.items.get(i)).getState();
            ((BaseTypeInforBean) this.items.get(i)).setState(state);
            View child = createItemView((BaseTypeInforBean) this.items.get(i), i, null);
            container.addView(child, childParams);

            // A plain TextView serves as the divider. It is full width and dividerWidth tall,
            // inset by marginLeft and marginRight, and filled with dividerColor, which is a colour
            // resource id resolved on each pass.
            TextView mView = new TextView(context);
            LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerWidth);
            divider_params.setMargins(marginLeft, 0, marginRight, 0);
            mView.setLayoutParams(divider_params);
            mView.setBackgroundColor(context.getResources().getColor(dividerColor));
            container.addView(mView, divider_params);
        }
    }

}
