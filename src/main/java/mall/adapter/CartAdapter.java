/*
 * Shows a shopping cart as one flat list row per goods item, while the data is a list of clubs
 * that each carry a supplier name and their own goods. getCount sums the goods of every club, and
 * getView maps a flat position back to a club index and a goods index, drawing the supplier header
 * only on a club's first goods row. Row clicks write quantity and selection straight into the
 * MallCarBean held in items, and report to the owning screen through the Handler with message
 * codes 2, 8 and 10. availableCount sets the quantity limit each row enforces, and setSelectable
 * lets disabled goods be ticked.
 */
package mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo.MallCarBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCarInfo.MallCarClub;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class CartAdapter extends RecycledViewAdapter<MallCarClub> {
    /**
     * Drawable for a goods checkbox background; disabledIcon replaces it for goods whose disabled
     * flag is 1.
     */
    int checkIcon;
    int disabledIcon;
    /**
     * Left padding of the supplier button, scaled from 14 for a disabled club, whose select-all
     * box is hidden, against 38 in normalPadding when the box takes that space.
     */
    int disabledPadding;
    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Read at click time: when true, disabled goods can still be ticked.
     */
    public boolean selectable = false;
    int normalPadding;

    public CartAdapter(Context context, Handler handler) {
        this.disabledIcon = R.drawable.dissel_gray_48x48;
        this.checkIcon = R.drawable.checkbox_square;
        this.context = context;
        this.handler = handler;
        this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.disabledPadding = (int)(AppState.screenScale * 14.0f);
        this.normalPadding = (int)(AppState.screenScale * 38.0f);
        // Images are requested at 120 scaled pixels square, e.g. 240 at a scale of 2, and share
        // the inherited cacheKeys.
        int dim = (int)(AppState.screenScale * 120.0f);
        this.imageOptions = new ImageRequest2(dim, dim).setOriginal(false).setCacheKeys(cacheKeys);
    }

    /**
     * Dismisses the soft keyboard for the window the token belongs to; a null token, as when the
     * quantity field is not attached, does nothing.
     */
    private void hideKeyboard(IBinder iBinder) {
        if (iBinder != null) {
            ((InputMethodManager) this.context.getSystemService(context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public int getCount() {
        // Each goods item is one row, so two clubs with 2 and 3 goods give 5 rows; club headers
        // take no rows of their own.
        int count = 0;
        int clubCount = this.items.size();
        for (int i = 0; i < clubCount; i++) {
            count += ((MallCarClub)this.items.get(i)).goods.size();
        }
        return count;
    }

    @Override
    public View getView(final int origin, View convertView, ViewGroup parent) {
        // A fresh row looks up every child view once and keeps them in its tag; a recycled row
        // reuses them, so each binding step below has to set a view's state both ways.
        CartViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mall_car_item, null);
            holder = new CartViewHolder();
            holder.postageButton = (Button)convertView.findViewById(R.id.postage_company);
            holder.selectAllCheck = (CheckBox)convertView.findViewById(R.id.select_check_all);
            holder.postageView = convertView.findViewById(R.id.car_postage_company);
            holder.clearButton = (Button)convertView.findViewById(R.id.clear_goods);
            holder.companyLine = convertView.findViewById(R.id.company_line);
            holder.image = (MyImageView)convertView.findViewById(R.id.car_img);
            holder.image.imageLoader = new ImageRequest(this.context, imageOptions).into(holder.image);
            holder.title = (TextView)convertView.findViewById(R.id.car_title);
            holder.buyType = (TextView)convertView.findViewById(R.id.car_buytype);
            holder.attrButton = (Button)convertView.findViewById(R.id.car_attr);
            holder.price = (TextView)convertView.findViewById(R.id.car_price);
            holder.singleCheck = (CheckBox)convertView.findViewById(R.id.select_check_single);
            holder.selectFrame = (FrameLayout)convertView.findViewById(R.id.select_check_view);
            holder.numDown = (ImageView)convertView.findViewById(R.id.num_down);
            holder.numUp = (ImageView)convertView.findViewById(R.id.num_up);
            holder.buyNum = (EditText)convertView.findViewById(R.id.goods_buy_num);
            holder.totalFee = (TextView)convertView.findViewById(R.id.total_fee);
            holder.buyNumView = convertView.findViewById(R.id.car_goods_buy_num_view);
            holder.disabledDelView = convertView.findViewById(R.id.disabled_del);
            holder.noGoodsText = (TextView)convertView.findViewById(R.id.car_goods_none);
            holder.goodsLine = convertView.findViewById(R.id.goods_line);
            convertView.setTag(holder);
        } else {
            holder = (CartViewHolder)convertView.getTag();
        }
        // map the flat list position to a club index and a goods index inside that club
        int count = this.items.size();
        int p = 0;
        int setp = 0;
        int k = 0;
        // With clubs of 2 and 3 goods, origin 3 skips club 0 (p becomes 2) and falls in club 1's
        // range 2 to 4, giving setp 1 and k 1; after the loop p holds the total row count.
        for (int i = 0; i < count; i++) {
            int count1 = ((MallCarClub)this.items.get(i)).goods.size();
            if (origin >= p && origin < p + count1) {
                setp = i;
                k = origin - p;
            }
            p += count1;
        }
        // A position at or past the total leaves the row as it was, without binding.
        if (origin >= p) {
            return convertView;
        }

        MallCarClub club = (MallCarClub)this.items.get(setp);

        String clubid = club.supplier_id;
        String clubName = club.supplier_name;
        int goodsSize = club.goods.size();

        MallCarBean carBean = (MallCarBean)club.goods.get(k);

        // Hidden by default so a recycled row loses it; only a disabled club's header turns it
        // back on.
        holder.companyLine.setVisibility(View.GONE);
        // Only the first goods row of a club carries the supplier header, with its select-all box
        // mirrored from club.select.
        if (k == 0) {
            holder.postageView.setVisibility(View.VISIBLE);
            holder.selectAllCheck.setChecked(club.select);
            holder.postageButton.setText(clubName);
            // A disabled club (flag 1) swaps the select-all box for the clear button, and the
            // narrower padding moves the name into the freed space.
            if (club.disabled==1){
                holder.selectAllCheck.setVisibility(View.GONE);
                holder.clearButton.setVisibility(View.VISIBLE);
                holder.companyLine.setVisibility(View.VISIBLE);
                holder.postageButton.setPadding(disabledPadding, 0, 0, 0);
            }else {
                holder.selectAllCheck.setVisibility(View.VISIBLE);
                holder.clearButton.setVisibility(View.GONE);
                holder.postageButton.setPadding(normalPadding, 0, 0, 0);
            }
        } else {
            holder.postageView.setVisibility(View.GONE);
        }

        // The divider under a goods row appears for all but the club's last goods, e.g. rows 0 and
        // 1 of a three-goods club.
        if (k < goodsSize -1) {
            holder.goodsLine.setVisibility(View.VISIBLE);
        } else {
            holder.goodsLine.setVisibility(View.GONE);
        }
        int sale_show_id = carBean.sale_show_id;
        String productId = FormatUtils.nullToEmpty(carBean.product_id);
        String productTitle = FormatUtils.nullToEmpty(carBean.product_title);
        String productIco = FormatUtils.nullToEmpty(carBean.product_ico);
        String productPrice = FormatUtils.nullToEmpty(carBean.product_price);
        String productShare = FormatUtils.nullToEmpty(carBean.json_attr);
        // maxCount is fixed at bind time; the quantity paths below clamp to it.
        final int maxCount = availableCount(carBean);
        int buyCount = carBean.num;
        holder.title.setText(productTitle);
        // Price shows as plain currency text, replaced by an HTML string that adds the beans
        // amount when beans is above zero.
        holder.price.setText(this.context.getString(R.string.rmb_symbol, productPrice));
        int beans = carBean.beans;
        if (beans > 0) {
            holder.price.setText(HtmlUtils.fromHtml(this.context.getString(R.string.show_price_bean, productPrice, beans)));
        }

        String buyTypeDesc = carBean.buy_type;
        holder.buyType.setText(buyTypeDesc);
        holder.attrButton.setText(productShare);
        // Disabled goods get a different checkbox background, but their checked state still
        // follows sel.
        holder.singleCheck.setBackgroundResource(carBean.disabled==1 ? disabledIcon : checkIcon);
        holder.singleCheck.setChecked(carBean.sel);
        holder.buyNum.setText(buyCount + "");
        MediaFileUtils.buildFileName(productIco);
        holder.image.imageLoader.url(productIco).build();

        // Reset to the enabled layout on each bind; the disabled branch at the end of getView
        // overrides it, so a recycled row does not keep a disabled look.
        holder.buyNumView.setVisibility(View.VISIBLE);
        holder.noGoodsText.setVisibility(View.GONE);
        holder.disabledDelView.setVisibility(View.GONE);
        
        // Final copies of the club and goods index let the listeners write back into items without
        // scanning again.
        final int setp1 = setp;
        final int k1 = k;
        // One listener serves every clickable child and branches on the view id.
        OnClickListener cl=new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.num_down:
                        // An empty field counts as 1. The minus button stops at 1, and the
                        // decremented value is also clamped to maxCount, so a typed 5 with
                        // maxCount 3 becomes 3 rather than 4.
                        if (holder.buyNum.getText().toString().equals("")) {
                            holder.buyNum.setText("1");
                        }
                        int count = FormatUtils.parseInt(holder.buyNum.getText().toString());
                        if (count <= 1) {
                            return;
                        }
                        count--;
                        if (count > maxCount) {
                            count = maxCount;
                        }
                        // The new quantity goes into the bean in items before the field shows it;
                        // neither quantity button sends a handler message, unlike the select,
                        // header and row-tap paths.
                        int value = carBean.num;
                        ((MallCarBean)((MallCarClub)CartAdapter.this.items.get(setp1)).goods.get(k1)).num = count;

                        holder.buyNum.setText(count + "");
                        break;
                    case R.id.num_up:
                        if (holder.buyNum.getText().toString().equals("")) {
                            holder.buyNum.setText("1");
                        }
                        count = FormatUtils.parseInt(holder.buyNum.getText().toString());
                        // At or above maxCount the plus button shows an inventory-shortage toast
                        // and leaves the quantity unchanged; with maxCount 3, a field reading 3
                        // stays 3.
                        if (count >= maxCount) {
                            DateTimeUtils.showToastResource(CartAdapter.this.context, R.string.mall_car_goods_inventory_shortage);
                            return;
                        }
                        count++;

                        value = carBean.num;
                        ((MallCarBean)((MallCarClub)CartAdapter.this.items.get(setp1)).goods.get(k1)).num = count;

                        holder.buyNum.setText(count + "");
                        break;
                    case R.id.select_check_view:
                        // Disabled goods ignore the tick unless selectable is true.
                        if (carBean.disabled==1&&!selectable){
                            return;
                        }
                        // The new state is the inverse of what the box shows, and it is stored
                        // along with the price string read at bind time.
                        boolean selected = !holder.singleCheck.isChecked();
                        holder.singleCheck.setChecked(selected);
                        ((MallCarBean) ((MallCarClub) CartAdapter.this.items.get(setp1)).goods.get(k1)).sel = selected;
                        ((MallCarBean) ((MallCarClub) CartAdapter.this.items.get(setp1)).goods.get(k1)).product_price = productPrice;
                        AppState.logEvent("", "select_check_view goods_select_changed");
                        // The typed quantity is committed at the same time, empty meaning 1 and
                        // clamped to maxCount, before empty message 2 goes to the handler.
                        int num = holder.buyNum.getText().toString().equals("") ? 1 : Integer.parseInt(holder.buyNum.getText().toString());
                        if (num > maxCount) {
                            num = maxCount;
                        }

                        value = carBean.num;
                        ((MallCarBean)((MallCarClub)CartAdapter.this.items.get(setp1)).goods.get(k1)).num = num;

                        holder.buyNum.setText(num + "");
                        CartAdapter.this.handler.sendEmptyMessage(2);
                        break;
                    case R.id.car_img:
                    case R.id.car_title:
                        // Image and title open the product detail screen, passing the product id
                        // under the extra key id.
                        Intent intent = new Intent();
                        intent.putExtra("id", productId);
                        intent.setClass(context, MallProductDetailActivity.class);
                        context.startActivity(intent);
                        return;
                    case R.id.car_attr:
                        // Message 8 carries the club index in arg1 and the goods index in arg2,
                        // leaving the bean lookup to the handler.
                        CartAdapter.this.handler.sendMessage(CartAdapter.this.handler.obtainMessage(8, setp1, k1));
                        break;
                    case R.id.postage_company:
                        // A header click toggles the whole club: every goods item's sel and
                        // club.select take the new state. goodsSize was read when this row bound,
                        // so the loop covers the club's goods as they were then.
                        boolean companySel = !holder.selectAllCheck.isChecked();
                        holder.selectAllCheck.setChecked(companySel);
                        for (int i=0;i<goodsSize;i++){
                            ((MallCarClub) CartAdapter.this.items.get(setp1)).goods.get(i).sel = companySel;
                        }
                        ((MallCarClub) CartAdapter.this.items.get(setp1)).select = companySel;

                        CartAdapter.this.handler.sendEmptyMessage(2);
                        break;
                    case R.id.clear_goods:
                        // Empty message 10 comes from a disabled club's clear button; the
                        // per-goods delete below sends 10 with arg1 set to 1, the goods index in
                        // arg2 and car_id as obj.
                        CartAdapter.this.handler.sendEmptyMessage(10);
                        break;
                    case R.id.disabled_del:
                        CartAdapter.this.handler.sendMessage(CartAdapter.this.handler
                                .obtainMessage(10, 1, k1,carBean.car_id));
                        break;
                }
            }
        };
        holder.attrButton.setOnClickListener(cl);
        holder.postageButton.setOnClickListener(cl);
        holder.clearButton.setOnClickListener(cl);
        holder.image.setOnClickListener(cl);
        holder.title.setOnClickListener(cl);

        // The field's tag holds the car_id of the goods it currently shows.
        holder.buyNum.setTag(carBean.car_id);
        // The watcher gets this binding's bean, limit and indices; its callbacks do nothing.
        holder.buyNum.addTextChangedListener(new CartTextWatcher(this, holder, carBean, maxCount, setp, k));
        holder.numUp.setOnClickListener(cl);
        holder.numDown.setOnClickListener(cl);
        holder.selectFrame.setOnClickListener(cl);
        holder.disabledDelView.setOnClickListener(cl);
        // tapping the row commits the typed quantity and closes the keyboard
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the quantity field itself are ignored; the text is committed only while
                // the field is attached to a window, empty meaning 1 and clamped to maxCount,
                // followed by message 2.
                if (v.getId() != R.id.goods_buy_num) {
                    if (holder.buyNum.getWindowToken() != null) {
                        int count = holder.buyNum.getText().toString().equals("") ? 1 : Integer.parseInt(holder.buyNum.getText().toString());
                        if (count > maxCount) {
                            count = maxCount;
                        }
                        int value = carBean.num;
                        ((MallCarBean)((MallCarClub)CartAdapter.this.items.get(setp1)).goods.get(k1)).num = count;
                        holder.buyNum.setText(count + "");
                        CartAdapter.this.handler.sendEmptyMessage(2);
                    }
                    CartAdapter.this.hideKeyboard(holder.buyNum.getWindowToken());
                }
            }
        });
        // Applied last so it overrides the defaults set earlier: a disabled good shows its notice
        // and delete control instead of the quantity controls.
        if (carBean.disabled == 1){
            holder.noGoodsText.setText(carBean.disabled_notice);
            holder.noGoodsText.setVisibility(View.VISIBLE);
            holder.disabledDelView.setVisibility(View.VISIBLE);
            holder.buyNumView.setVisibility(View.GONE);
        }
        return convertView;
    }

    // quantity left for the bean's sale purpose, capped by what remains of sale_max
    public int availableCount(MallCarBean carBean) {
        // The stock field depends on purpose: 1 and 2 use count, 3 uses xsqg_count, 4 uses
        // lh_count, 5 and 6 use re_count, and any other value keeps count.
        int count = carBean.count;
        int type = carBean.purpose;
        if (type == 1 || type == 2) {
            count = carBean.count;
        } else if (type == 3) {
            count = carBean.xsqg_count;
        } else if (type == 4) {
            count = carBean.lh_count;
        } else if (type == 5 || type == 6) {
            count = carBean.re_count;
        }
        // The part of sale_max left after bought_count is used unless sale_max is 0 or that
        // remainder exceeds stock. With stock 10, sale_max 5 and bought 3 the result is 2; with
        // sale_max 0 it is 10; with bought 7 the remainder -2 becomes 0.
        int maxCount = carBean.sale_max;
        int residue = maxCount - carBean.bought_count;
        if (maxCount == 0 || residue > count) {
            residue = count;
        }
        if (residue < 0) {
            return 0;
        }
        return residue;
    }

    /**
     * Stores the flag and rebinds the visible rows; clicks read the field directly, so the next
     * tick sees the new value.
     */
    public void setSelectable(boolean selectable1) {
        selectable = selectable1;
        notifyDataSetChanged();
    }

    /**
     * Child views of one inflated row, found once and kept as the row's tag.
     */
    public class CartViewHolder {
        View companyLine;
        CheckBox selectAllCheck;
        Button postageButton;
        Button clearButton;

        FrameLayout selectFrame;
        MyImageView image;
        TextView title;
        TextView buyType;
        Button attrButton;
        TextView price;
        TextView totalFee;
        CheckBox singleCheck;
        View buyNumView;
        EditText buyNum;
        ImageView numDown;
        ImageView numUp;
        View disabledDelView;
        TextView noGoodsText;

        View postageView;
        View goodsLine;
    }

    /**
     * Base for the quantity field's watcher; as an inner class it needs an enclosing CartAdapter
     * instance, which subclasses supply when they call its constructor.
     */
    abstract class HolderWatcher implements TextWatcher {
        private CartViewHolder holder;

        public HolderWatcher(CartViewHolder viewHolder) {
            this.holder = viewHolder;
        }
    }
}
