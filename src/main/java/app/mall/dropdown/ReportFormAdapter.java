/*
 * Builds a report form into a LinearLayout, where each BaseTypeInforBean becomes a row view
 * followed by a thin divider. setHideRules marks which rows are hidden, using the row id, its
 * state, the state of prevBean and the infringement type chosen in reportInfo, and appends every
 * row to items. addItems then creates views for the whole items list. reset rebuilds the form by
 * running the rules again over the current rows, which picks up any change to prevBean or
 * reportInfo.
 */
package app.mall.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.report.bean.ReportInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

import app.basetype.BaseTypeFormAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class ReportFormAdapter extends BaseTypeFormAdapter {
    public int selectedPos = 0;
    /**
     * Read by the hide rules; while it is null or its state is not 1181, rows with ids 1181, 403
     * and 404 are hidden.
     */
    public BaseTypeBean prevBean;
    int lineColor, bgColor, smallPadding, largePadding;
    ReportInfo reportInfo;

    public ReportFormAdapter(LinearLayout container, Context context, ReportInfo reportInfo, ItemClickListener itemClick) {
        super(container, context, itemClick, "");
        lineColor = context.getResources().getColor(R.color.dark_line);
        bgColor = context.getResources().getColor(R.color.lucid);
        this.reportInfo = reportInfo;

        smallPadding = (int) (13 * AppState.screenScale);
        largePadding = (int) (14 * AppState.screenScale);
        rightAligned = false;
        setLayoutOptions((int) (90 * AppState.screenScale), 1, 0);
    }

    /**
     * For example, with prevBean state 1181 and the_infringed_type 403, row 404 is hidden while
     * rows 403 and 1181 stay shown; with any infringed type other than 403 or 404, all three are
     * shown.
     */
    public void setHideRules(ArrayList all_items) {
        for (BaseTypeInforBean typeInfor : (ArrayList<BaseTypeInforBean>) all_items) {
            int title_id = typeInfor.getId();
            int type = typeInfor.getState();

            // 特殊处理：内容文本颜色
            if (typeInfor.getType_key().equals("content_id")) {
                typeInfor.max_len_or_Rid = context.getResources().getColor(R.color.darkorange);
            }

            // 特殊处理：灰色背景图
            if (type == 107) {
                // Runs after the content_id check, so a content_id row with state 107 ends up
                // holding the drawable, not the colour.
                typeInfor.max_len_or_Rid = cn.pelranor.zsyl.qmdd.activity.R.drawable.to_detail_btn_gray;
            }

            // 核心规则1：类型32 → 正常显示
            if (type == 32) {
                typeInfor.setHide_set(false);

                // 核心规则2：侵权类型组标题（1181/403/404）的隐藏逻辑
            } else if (title_id == 1181 || title_id == 403
                    || title_id == 404) {

                // 上级类型为1181 → 按选中结果判断
                if (prevBean != null && prevBean.getState() == 1181
                        && prevBean.getState() == 1181) {
                    // 规则：组选1181时，仅显示选中的子项（如选403则隐404）
                    if ((reportInfo.the_infringed_type == 403 && title_id == 404)
                            || (reportInfo.the_infringed_type == 404 && title_id == 403)) {
                        typeInfor.setHide_set(true); // 隐藏未选中的子项
                    } else {
                        typeInfor.setHide_set(false); // 显示选中的子项
                    }

                    // 否则隐藏
                } else {
                    typeInfor.setHide_set(true);
                }

                // 非侵权组标题 → 正常显示
            } else {
                typeInfor.setHide_set(false);
            }

            // Every row is appended, hidden or not, so hidden rows still get views in addItems.
            items.add(typeInfor);
        }
    }

    /**
     * Builds views for every entry in items, including any added earlier, without clearing the
     * container first; rebuilding the form goes through reset.
     */
    @Override
    public void addItems(ArrayList all_items) {
        setHideRules(all_items);
        all_items.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            int state = ((BaseTypeInforBean) items.get(i)).getState();
            // Rows with state 23 get an image as their edit background.
            if (state == 23)
                ((BaseTypeInforBean) items.get(i)).editText_bg_res = cn.pelranor.zsyl.qmdd.activity.R.drawable.tjtp_222x222;
            View v = createItemView((BaseTypeInforBean) items.get(i), i, null);
            container.addView(v, childParams);
            TextView line = new TextView(context);
            {
                // The divider height is half the screen scale, truncated to an int: 1 pixel at
                // scale 2 or 3.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.5 * AppState.screenScale));
                line.setLayoutParams(params);
                // Only visible rows outside the last three get lineColor and the rest get bgColor;
                // with 10 rows, rows 7 to 9 get bgColor.
                line.setBackgroundColor(!((BaseTypeInforBean) items.get(i)).isHide_set() && i < size - 3 ? lineColor : bgColor);
                container.addView(line, params);

                // The divider is gone for hidden rows, for states 109, 108 and 32, and for state
                // 21 rows whose type_title is null or empty.
                line.setVisibility(!((BaseTypeInforBean) items.get(i)).isHide_set() && state != 109
                        && state != 108
                        && state != 32
                        && (state != 21 || FormatUtils.nullToEmpty(((BaseTypeInforBean) items.get(i)).getType_title()).length() != 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void reset() {
        // Rows are copied first because addItems clears the list it is given and setHideRules
        // appends back into items; clearing items and the container beforehand keeps rows and
        // views from being duplicated.
        ArrayList<BaseTypeInforBean> old_items = new ArrayList<BaseTypeInforBean>();
        old_items.addAll(items);
        if (container!=null)container.removeAllViews();
        items.clear();
        addItems(old_items);
    }
}
