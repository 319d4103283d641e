package app.goods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;

/**
 * Row of goods pictures under a collected shop. Pictures are square, of the options' size, and
 * only as many as fit into rowWidth are shown.
 */
public class GoodsRowAdapter extends AbstractLinearAdapter {
    ImageRequest2 options;
    int rowWidth;

    public GoodsRowAdapter(LinearLayout container, ImageRequest2 options, Context context, int rowWidth) {
        super(container, context, null);
        this.options = options;
        this.rowWidth = rowWidth;
        marginRight = options.cellX / 8;
        childParams = new LinearLayout.LayoutParams(options.cellX, options.cellY);
        childParams.rightMargin = marginRight;
    }

    /** Shows the given goods; the caller's list is kept as it is. */
    @Override
    public void setItems(ArrayList goods) {
        replaceItems(goods, false);
    }

    public void setData(ArrayList goods, boolean reset) {
        replaceItems(goods, reset);
    }

    @Override
    public View createView(Object item, int position, View recycleView) {
        MyImageView imageView = new MyImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(childParams);
        // Pictures that would run past the row's width stay out of sight.
        imageView.setVisibility((position + 1) * (options.cellX + marginRight) <= rowWidth ? View.VISIBLE : View.GONE);
        new ImageRequest(context, options).url(((SimpleBean) item).logo).into(imageView).build();
        return imageView;
    }
}
