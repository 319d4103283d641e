/*
 * Builds one page of the mall advertisement carousel for each AdInfo in the inherited items list.
 * createItemView inflates an image page and shows the ad picture, using a live bitmap from
 * ImageCache.bitmapCache when one exists and ImageCache.showPicture otherwise. It sizes the image
 * to the base class's itemWidth by itemHeight and sends a tap to LinkRouter with the ad's type,
 * id, link, title and data. The protected constructor passes null and zero values to the base
 * constructor.
 */
package cn.pelranor.zsyl.qmdd.mall.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.image.ImageCache;
import app.imageload.ImageLoader2;
import app.ui2.LinkRouter;

/**
 * 商城广告轮播适配器
 */
public class MallShowViewPagerAdapter extends BaseAdverPagerAdapter<AdInfo>
{
    @Override
    public View createItemView(final int position)
    {
        View view = inflater.inflate(R.layout.adv_gallery_item, null);
        final MyImageView itemView = (MyImageView)view.findViewById(R.id.item_image);
        // The image view is set as the page's tag before any early return, so every page returned
        // carries it.
        view.setTag(itemView);

        if(position >= items.size())
            return view;

        // A single ad with an empty picture goes through showPicture with no resizing and no tap
        // listener; it is only marked clickable.
        if(items.size() == 1 && items.get(0).getPic().equals(""))
        {
            ImageCache.showPicture(cacheKeys, itemView, items.get(0).getPic(), AppState.screenWidth, 0);
            itemView.setClickable(true);
            return view;
        }

        String adverUrl = items.get(position).getPic();
        final int type = items.get(position).getType();
        final String title = items.get(position).getTitle();

        // The key uses the screen width and a zero height, the same width and height passed to
        // showPicture below.
        String cacheKey = ImageLoader2.cacheKey(AppState.screenWidth, 0, 0, adverUrl, false);
        Bitmap bitmap = (Bitmap)ImageCache.bitmapCache.get(cacheKey);
        itemView.setTag(adverUrl);
        // A recycled bitmap cannot be drawn, so that case also falls through to showPicture.
        if (bitmap != null && !bitmap.isRecycled())
        {
            itemView.setImageBitmap(bitmap);
        }
        else
        {
            ImageCache.showPicture(cacheKeys, itemView, adverUrl, AppState.screenWidth, 0);
        }

        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener reads items by the captured position at tap time, and the id
                // becomes a String by concatenation with "".
                LinkRouter.launch(context, type, "" + items.get(position).getId(),
                        items.get(position).getADVER_URL(), title, items.get(position).getDatas(), AppState.projectId);
            }
        });
        return view;
    }

    protected MallShowViewPagerAdapter()
    {
        super(null, null, 0, 0);
    }
}
