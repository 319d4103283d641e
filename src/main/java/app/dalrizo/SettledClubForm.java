/*
 * Builds the club application form inside a LinearLayout from a list of template items. addItems
 * first passes the templates through buildItems, which appends each one to items. Along the way it
 * marks items hidden according to clubType and individualEnterpriseId, and fills the account and
 * ID-card entries from AppState. addItems then creates one row view per item, each followed by a
 * divider. The two selection fields are updated while the loop runs, so template order matters:
 * only items after the club_type or individual_enterprise entry see the values copied from
 * clubInfo. reset replays the current items through the same path.
 */
package app.dalrizo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledClubInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import app.basetype.BaseTypeViewHolder;

import app.basetype.BaseTypeFormAdapter;

import app.text.FormatUtils;
import app.text.TextHelper;

/**
 * 功能：入驻加盟表单
 */
public class SettledClubForm extends BaseTypeFormAdapter {
    /**
     * Source of show_state, club_type and individual_enterprise_id, all read in buildItems.
     */
    SettledClubInfo clubInfo;
    /**
     * Both start at 0. They are copied from clubInfo only when buildItems reaches a club_type or
     * individual_enterprise item, so any other item met before that is hidden.
     */
    public int clubType = 0 ,
            individualEnterpriseId = 0 ; // 个体企业的选择
    public int selectedIndex = -1 ;

    /**
     * Sizes are scaled by AppState.screenScale, so at a scale of 2 the layout options receive 210
     * and 40.
     */
    public SettledClubForm(LinearLayout container, Context context, ItemClickListener clickListener,SettledClubInfo uploadInfo) {
        super(container, context, clickListener, "");
        this.clubInfo = uploadInfo;
        textColor    = context.getResources().getColor(R.color.black_1a1a1a);
        highlightColor        = context.getResources().getColor(R.color.blue_3491FA);
        rightAligned =false;
        setLayoutOptions((int)((105)* AppState.screenScale),(int)((20)* AppState.screenScale), R.string.must_input_red );
        setDividerWithMargins((int)(1* AppState.screenScale),R.color.gray_f7f7f9,0,0);
    }

    @Override
    public void reset() {
        // The copy is needed because addItems rebuilds this.items from its argument and then
        // clears that argument. Passing this.items directly would empty it before it was replayed.
        ArrayList<BaseTypeInforBean> tempItems = new ArrayList<>() ;
        tempItems.addAll(this.items);
        if(container != null) container.removeAllViews();
        this.items.clear();
        addItems(tempItems);
    }

    public void buildItems(ArrayList<BaseTypeInforBean> templateList) {
        int show_state = clubInfo.show_state ;
        // Editing is turned off only when show_state is -1 or 1538.
        setEditMode(show_state != -1 && show_state != 1538);
        for (int i = 0 , size = templateList.size(); i < size; i++) {
            BaseTypeInforBean item = templateList.get(i);
            int typeId = item.type_no;
            // Every item is first made visible, so a hide flag left from an earlier build never
            // carries over.
            item.setHide_set(false);
            if(item.getType_key().equals("club_type") || item.getType_key().equals("individual_enterprise")){
                clubType = clubInfo.club_type ;
                individualEnterpriseId = clubInfo.individual_enterprise_id ;
            } else {
                // Example with clubType 3 and individualEnterpriseId 402: type_no 402 and 3 stay
                // visible, while 401 and 5 are hidden. Type_no 0 and 400 fall through every branch
                // and stay visible.
                if (clubType == 0)
                    item.setHide_set(true); // 没选择之前
                else if (typeId > 400 && individualEnterpriseId != typeId)
                    item.setHide_set(true);
                else if(typeId > 0 && typeId < 400 && clubType != typeId)
                    item.setHide_set(true);
            }
            if(item.getType_key().equals("apply_club_weltetec")) item.setTitle(AppState.userAccount+"/"+ AppState.realNameInfo.getName());
            if(item.getType_key().equals("apply_id_card")){
                // Only for ID card types 843 and 844: the state is set to 0, the title shows the
                // masked number and the img field holds the unmasked number.
                if(AppState.realNameInfo.id_card_type == 843 || AppState.realNameInfo.id_card_type == 844){
                    item.setState(0);
                    item.setTitle(TextHelper.maskText(AppState.realNameInfo.getId_card()));
                    item.setImg(AppState.realNameInfo.getId_card());
                }
            }
            // Hidden items are still added. The hide flag only decides visibility, including that
            // of the divider in addItems.
            items.add(item);
        }
    }

    /**
     * Only the first layout value changes; the 20 and the required-marker string stay as set in
     * the constructor.
     */
    public void setInputWidth(int inputWidth){
        setLayoutOptions((int)((inputWidth)* AppState.screenScale),(int)((20)* AppState.screenScale), R.string.must_input_red );
    }

    /**
     * 添加items
     *
     * @param itemList
     */
    @Override
    public void addItems(ArrayList itemList) {
        buildItems(itemList);
        itemList.clear();
        // The loop covers the whole items list, not just the templates passed in this call.
        for (int i = 0, size = items.size(); i < size; i++) {
            int item_state = items.get(i).getState();
            items.get(i).setState(item_state);
            View view = createItemView(items.get(i), i, null) ;
            // For state 21 rows, the title background takes the divider color.
            if(item_state == 21){
                BaseTypeViewHolder holder = (BaseTypeViewHolder) view.getTag();
                holder.title .setBackgroundColor(context.getResources().getColor( dividerColor));
            }
            container.addView(view, childParams);

            TextView divider = new TextView(context) ;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerWidth );
            params.setMargins(marginLeft, 0, marginRight, 0);
            divider .setLayoutParams(params);
            divider.setBackgroundColor(context.getResources().getColor( dividerColor));
            container.addView(divider, params);
            // The divider is hidden when the item is hidden, when its state is 109, 108 or 32, or
            // when its state is 21 and its type title is null or empty.
            divider.setVisibility(items.get(i).isHide_set() || item_state == 109 || item_state == 108 || item_state == 32 || (item_state == 21 && FormatUtils.nullToEmpty(items.get(i).getType_title()).length() == 0) ? View.GONE: View.VISIBLE);
        }
    }

}
