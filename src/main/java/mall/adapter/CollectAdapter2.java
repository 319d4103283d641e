/*
 * Shows a user's favourite products as rows, with a shop header above the first row of each shop,
 * and handles selecting them. In select mode each row and each shop header toggles a checkbox.
 * Four pieces of state change together: each MallBean.sel, the selectedClubs and selectedPositions
 * maps, and the comma-joined selectedIds string. The SelectCallback is told when the
 * everything-selected state flips. Outside select mode, tapping a header opens the shop page and
 * tapping a row opens the product page, both through startActivityForResult with request code
 * 1021, so the Context passed in must be an Activity.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.ShopDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;

public class CollectAdapter2 extends RecycledViewAdapter {
    private Context context;

    private LayoutInflater inflater;
    /**
     * When true, both checkboxes are shown and clicks toggle selection instead of opening a detail
     * page; changed through setSelectMode so rows are redrawn.
     */
    public boolean selectMode = false;
    /**
     * Keys are club_id values; a shop's header checkbox is checked exactly when its key is
     * present, whatever the stored value (a position or 0).
     */
    public HashMap selectedClubs = new HashMap();
    /**
     * Keys are product ids of selected rows, values their index in items at the time they were
     * selected.
     */
    public HashMap selectedPositions = new HashMap();
    /**
     * Comma-joined ids of every item whose sel is true, in list order, e.g. "12,15"; rebuilt after
     * each toggle and by toggleSelectAll.
     */
    public String selectedIds;
    private SelectCallback listener;
    /**
     * True when every item has sel set; compared after each toggle so the listener fires only on a
     * change.
     */
    public boolean allSelected = false;

    public CollectAdapter2( Context context, SelectCallback listener) {
        this.context = context;
        this.listener=listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Thumbnail request size is 62 scaled by screen density, e.g. a scale of 3 gives a 186 by
        // 186 pixel request.
        int item_img_size=(int)(AppState.screenScale*62);
        imageOptions=new ImageRequest2(item_img_size,item_img_size).setOriginal(false);
        imageOptions.cacheKeys=cacheKeys;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder cell;

        // Views are looked up once per inflated row and kept in its tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_collect_item,
                    null);

            cell = new ViewHolder();

            cell.clubCheck = (CheckBox) convertView.findViewById(R.id.select_check_all);//全选多选框
            cell.clubName = (TextView) convertView.findViewById(R.id.club_name);
            cell.clubView=convertView.findViewById(R.id.club_view);
            cell.goodsView=convertView.findViewById(R.id.collect_goods_view);//点击会触发
            cell.title = (TextView) convertView.findViewById(R.id.tv_title);
            cell.goodsCheck = (CheckBox) convertView.findViewById(R.id.select_check_single);//单选商品
            cell.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            cell.fee = (TextView) convertView.findViewById(R.id.tv_fee);
            cell.originalCost = (TextView) convertView.findViewById(R.id.tv_original_cost);
            cell.sale = (TextView) convertView.findViewById(R.id.tv_sale);
            cell.originalCostLine=convertView.findViewById(R.id.tv_original_cost_line);

            convertView.setTag(cell);
        } else {
            cell = (ViewHolder) convertView.getTag();
        }
        // A position with no item returns the view as it is, without binding.
        if (position >= items.size())
            return convertView;

        cell.clubCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        cell.goodsCheck.setVisibility(selectMode ? View.VISIBLE : View.GONE);

        final MallBean m = (MallBean) items.get(position);
        // A header is shown only when the shop differs from the previous row's, so items of one
        // shop must be adjacent; club ids A, A, B give headers at positions 0 and 2.
        if(position==0||!m.club_id.equals(((MallBean) items.get(position - 1)).club_id)) {
            cell.clubView.setVisibility(View.VISIBLE);
            cell.clubName.setText(m.club_name);
            cell.clubCheck.setChecked(selectedClubs.get(m.club_id) != null);
        }else{
            cell.clubView.setVisibility(View.GONE);
        }

        cell.goodsCheck.setChecked(m.sel);
        cell.title.setText(m.name);
        cell.fee.setText(context.getString(R.string.rmb_symbol, m.fee));
        cell.sale.setText(context.getString(R.string.mall_saled_num_str, m.saled));
        // Cleared first because recycled rows may still show another product's price; only a
        // parsed original cost above zero is shown, so "0" leaves it blank.
        cell.originalCost.setText("");
        double original_cost=FormatUtils.parseDouble(m.original_cost);
        if (original_cost>0) {
            cell.originalCost.setText(context.getString(R.string.rmb_symbol,  m.original_cost));
        }

        new ImageRequest(context,imageOptions).into(cell.logo).url(m.logo).build();

        // Listeners are recreated on every bind so they capture this row's bean, position and
        // holder.
        cell.clubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    Object o = selectedClubs.get(m.club_id);
                    boolean add;
                    if (o != null) {
                        selectedClubs.remove(m.club_id);//如果勾选过，取消勾选
                        add=false;
                    }else{
                        selectedClubs.put(m.club_id, position);
                        add=true;
                    }

                    cell.clubCheck.setChecked(selectedClubs.get(m.club_id) != null);

                    // The loop below both updates the tapped shop's items and, in the same pass,
                    // collects ids and checks whether everything is selected, so it sees the new
                    // sel values.
                    boolean isAll = true;
                    StringBuffer ids = new StringBuffer();
                    int count=items.size();
                    for (int i=0;i<count;i++){
                        // Calls equals on each item's club_id, so every item needs a non-null
                        // club_id.
                        if(((MallBean) items.get(i)).club_id.equals(m.club_id)){//当前商家
                            ((MallBean) items.get(i)).sel=add;
                            if(add){
                                selectedPositions.put(((MallBean) items.get(i)).id, i);
                            }else{
                                selectedPositions.remove(((MallBean) items.get(i)).id);
                            }
                        }
                        if (!((MallBean) items.get(i)).sel) {
                            isAll = false;
                        } else {
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(((MallBean) items.get(i)).id);
                        }
                    }
                    selectedIds=ids.toString();
                    // As in the item click handler, the listener fires only when the all-selected state flips.
                    if (isAll != allSelected) {
                        allSelected = isAll;
                        listener.onTextSelected("");//触发
                    }
                    // Redraws all rows so the other items of the same shop show their changed
                    // checkboxes.
                    notifyDataSetChanged();
                } else {
                    // Opens the shop page for this header; the cast requires the Context to be an
                    // Activity.
                    Intent intent = new Intent();
                    intent.putExtra("club_id", m.club_id);
                    intent.setClass(context, ShopDetailActivity.class);
                    ((Activity)context).startActivityForResult(intent,1021);
                }
            }
        });

        cell.goodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    if (m.sel) {//如果勾选过，取消勾选
                        m.sel = false;
                        selectedPositions.remove(m.id);
                        // Unticking any item unticks its shop; the loop below decides again
                        // whether the shop is complete.
                        selectedClubs.remove(m.club_id);
                    } else {
                        m.sel = true;
                        selectedPositions.put(m.id, position);
                    }
                    cell.goodsCheck.setChecked(m.sel);
                    boolean isAll = true;
                    // Stays true only if no item of the tapped row's shop is unselected.
                    boolean finished = true;//商家下的商品是否全部勾选
                    StringBuffer ids = new StringBuffer();

                    int count=items.size();
                    for (int i=0;i<count;i++){
                        // Example: shop A has items 1 and 2 with item 1 selected; selecting item 2
                        // leaves finished true, so A is put into selectedClubs below.
                        if(((MallBean) items.get(i)).club_id.equals(m.club_id)&&!((MallBean) items.get(i)).sel){
                            finished=false;
                        }
                        if (!((MallBean) items.get(i)).sel) {
                            isAll = false;
                        } else {
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(((MallBean) items.get(i)).id);
                        }
                    }
                    selectedIds=ids.toString();
                    if (isAll != allSelected) {
                        allSelected = isAll;
                        listener.onTextSelected("");//触发
                    }
                    // The header checkbox follows the shop's items: added with value 0 when all
                    // are selected, removed otherwise.
                    if(finished){
                        selectedClubs.put(m.club_id, 0);//加上商家
                    }else{
                        selectedClubs.remove(m.club_id);//删除商家
                    }
                    notifyDataSetChanged();
                } else {
                    // Opens the product page for this row with the same request code as the shop
                    // page.
                    Intent intent = new Intent();
                    intent.putExtra("id", m.id);
                    intent.setClass(context, MallProductDetailActivity.class);
                    ((Activity)context).startActivityForResult(intent,1021);
                }
            }
        });

        return convertView;
    }

    /**
     * Flips allSelected and forces every item to match; unlike the click handlers it does not call
     * the listener.
     */
    public void toggleSelectAll() {//全选，反选所有
        allSelected = !allSelected;
        StringBuffer ids = new StringBuffer();
        int count=items.size();
        for (int i=0;i<count;i++){
            MallBean o = (MallBean) items.get(i);
            if (allSelected) {
                o.sel = true;
                selectedPositions.put(o.id, i);
                // Put once per item, so a shop with several items just overwrites its own key.
                selectedClubs.put(o.club_id, 0);
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(o.id);
            } else {
                o.sel = false;
                selectedPositions.remove(o.id);
                selectedClubs.remove(o.club_id);
            }
        }
        // After clearing, no ids were appended, so selectedIds becomes an empty string.
        selectedIds=ids.toString();
        notifyDataSetChanged();
    }

    /**
     * Selection state is left as it is; only checkbox visibility and click behaviour change on the
     * redraw.
     */
    public void setSelectMode(boolean selectMode) {//切换勾选编辑模式
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Views of one row, looked up once at inflation and stored in the row's tag.
     */
    public class ViewHolder {
        View clubView;
        CheckBox clubCheck;
        TextView clubName;
        View goodsView;//收藏的商品项
        CheckBox goodsCheck;
        MyImageView logo;
        TextView title;
        TextView fee;
        TextView originalCost;
        TextView sale;
        View originalCostLine;
    }


}
