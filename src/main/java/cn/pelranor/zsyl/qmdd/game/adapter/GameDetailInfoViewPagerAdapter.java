/*
 * Pages through a list of picture entries and builds one image page per position. Each page is
 * inflated fresh. Its picture is loaded through ImageCache with the adapter's cacheKeys at screen
 * width, scaled by scaleType, and sized to the base adapter's item width and height. The
 * constructor copies the given pictures into items, so later changes to the caller's list do not
 * reach the pager.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.image.ImageCache;

import java.util.ArrayList;

public class GameDetailInfoViewPagerAdapter extends BaseAdverPagerAdapter<String> {

    /**
     * Read each time a page is built, so a change affects only pages created afterwards.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    int itemLayout = R.layout.adv_gallery_item;
    Handler handler;

    public GameDetailInfoViewPagerAdapter(Context context, ArrayList pictures,
                                          String picPath, int MaxPicWidth, int MaxPicHeight, Handler handler) {
        super(context, picPath, MaxPicWidth, MaxPicHeight);
        this.items.addAll(pictures);
        this.handler = handler;
    }

    @Override
    public View createItemView(final int position) {
        final String bean = items.get(position);

        PageHolder holder = new PageHolder();
        View imageLayout = inflater.inflate(itemLayout, null);
        holder.image = (MyImageView) imageLayout.findViewById(R.id.item_image);
        imageLayout.setTag(holder);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;

        // The picture is requested at screen width, while the view itself is laid out at itemWidth
        // by itemHeight on the next lines.
        ImageCache.showPicture(cacheKeys, holder.image, bean, AppState.screenWidth, 0);
        holder.image.setScaleType(scaleType);
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 页面视图不在此移除
    }

    public class PageHolder {
        MyImageView image;
    }

}
