/*
 * Static view helpers for mall products: binding a row from a MallMineProductBean, showing a
 * product parameter popup, and formatting a price with an optional score. buildParamPopup dims the
 * activity window while its popup is open and restores full opacity in the dismiss listener, so
 * every dismissal path, the close button or an outside touch, undoes the dimming.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.adapter.AttributeAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineProductBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

public abstract class ProductViewHelper {
    public static void bindProductItem(Context context, View itemView, MallMineProductBean product, ImageRequest2 imageOptions, boolean interactive) {
        ImageView imageView = itemView.findViewById(R.id.ico);
        TextView nameView = itemView.findViewById(androidx.media.R.id.title);
        TextView specView = itemView.findViewById(R.id.type);
        TextView priceView = itemView.findViewById(com.bun.miitmdid.R.id.content);
        // Loads product_logo into the icon with the caller's image options.
        new ImageRequest(context, imageOptions)
                .into(imageView)
                .url(product.product_logo)
                .build();
        nameView.setText(product.product_title);
        // Spec and price text come from the bean's show_type and show_price and are rendered as
        // HTML.
        specView.setText(HtmlUtils.fromHtml(product.show_type(context)));
        priceView.setText(HtmlUtils.fromHtml(product.show_price(context)));
        // Only interactive rows open the product page on tap, keyed by product_id.
        if (interactive) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openMallItem(context, product.product_id);
                }
            });
        }
    }

    public static PopupWindow buildParamPopup(final Activity activity, MallProductInfo.ProductBean productBean) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.mall_product_detail_parameter, null);
        ((TextView) contentView.findViewById(R.id.product_code)).setText(productBean.product_code);
        ListView listView = contentView.findViewById(R.id.listview);
        ArrayAdapterBase paramAdapter = new AttributeAdapter(activity);
        listView.setAdapter(paramAdapter);
        // Fills the list with the product's parameter entries through AttributeAdapter.
        paramAdapter.setList(productBean.parameter, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable set, so a tap outside can
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90)));
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Dims the whole activity window to 70% opacity while the popup is open; the dismiss
        // listener restores 1.
        setWindowAlpha(activity, 0.7f);
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        // The popup is returned already shown, so callers keep it only to dismiss it.
        return popupWindow;
    }

    /**
     * Changes the window's alpha through its layout params; setAttributes must be called for the
     * change to take effect.
     */
    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static String formatPrice(String price, String score) {
        // A positive score selects rmb_symbol_bean formatted with both price and score; otherwise
        // only the price goes into rmb_symbol.
        if (FormatUtils.parseInt(score) > 0)
            return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol_bean, price, score);
        else
            return DateTimeUtils.getCurrentContext().getString(R.string.rmb_symbol, price);
    }
}
