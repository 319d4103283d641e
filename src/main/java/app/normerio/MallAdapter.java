/*
 * Binds mall products into rows with a cover, name, price and an optional original price shown
 * with a line view. Add-to-cart and buy taps are not handled here. Each posts a message to the
 * given Handler with what set to the action code, arg1 set to the row index and arg2 set to 1 or
 * 2. A tap on the row opens the product detail page with sourceType.
 */
package app.normerio;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveMallBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.download.PageNavigator;

public class MallAdapter extends RecycledViewAdapter {
    private Context context;
    Handler handler;
    int actionWhat;
    private LayoutInflater inflater;
    /**
     * Set by callers and passed unchanged to the detail page.
     */
    public int sourceType;

    public MallAdapter(Context context, Handler handler, int action) {
        this.context = context;
        this.handler = handler;
        this.actionWhat = action;
        // Square cover of 100 scaled by screenScale, e.g. 300x300 at scale 3.
        int shopLogoSize = (int) (AppState.screenScale * 100);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageOptions = new ImageRequest2(shopLogoSize, shopLogoSize).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled view that has no holder tag is inflated anew as well.
        if (v == null || v.getTag() == null) {
            v = inflater.inflate(R.layout.detail_mall_list_item, null);
            holder = new ItemViewHolder();
            holder.logo = (MyImageView) v.findViewById(R.id.iv_logo);
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) v.findViewById(R.id.tv_title);
            holder.content = (TextView) v.findViewById(R.id.tv_fee);
            holder.secondaryText = (TextView) v.findViewById(R.id.tv_original_cost);
            holder.line = v.findViewById(R.id.line_original_cost);
            v.setTag(holder);
        } else {
            holder = (ItemViewHolder) v.getTag();
        }
        // Past the end of items, the row is returned without binding.
        if (index >= items.size()) return v;

        LiveMallBean bean = (LiveMallBean) items.get(index);
        final String id = FormatUtils.nullToEmpty(bean.id);
        final String name = FormatUtils.nullToEmpty(bean.name);
        String fee = FormatUtils.nullToEmpty(bean.fee);

        holder.logo.imageLoader.url(bean.logo).build();
        holder.content.setText(fee);
        holder.title.setText(name);
        // original_cost must be non-null; a non-empty value shows both the text and the line view,
        // and an empty one hides both.
        if (bean.original_cost.length() > 0) {
            holder.secondaryText.setText(bean.original_cost);
            holder.secondaryText.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.secondaryText.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
        // Final copy of the position for the listeners below.
        final int fIndex = index;
        // The buttons are looked up on every bind rather than cached, and their listeners are
        // replaced so each tap reports the current index.
        v.findViewById(R.id.iv_add_cart).setOnClickListener(new View.OnClickListener() {           // add to cart
            @Override
            public void onClick(View view) {
                // arg2 1 is add-to-cart; the buy button below sends 2.
                handler.sendMessage(handler.obtainMessage(actionWhat, fIndex, 1));
            }
        });
        v.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {               // buy now
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(actionWhat, fIndex, 2));
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PageNavigator.openMallItemDetails(context, id, sourceType);
            }
        });

        return v;
    }

    static class ItemViewHolder {
        MyImageView logo;
        TextView content, secondaryText, title;
        View line;
    }
}
