/*
 * Builds one page per AdInfo for an advert pager. Each page is a freshly inflated image that loads
 * the advert picture. When tapped, it either sends a signed-out user to the login page or hands
 * the advert's type, id, link and data to LinkRouter. Corner radius and item layout are read when
 * a page is built, so they must be set before pages are created. displayMode and loginRequired are
 * read at tap time.
 */
package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.ui2.LinkRouter;

import app.imageload.ImageRequest;

public class EventShowViewPagerAdapter extends BaseAdverPagerAdapter<AdInfo> {
    /**
     * When true and loginState is 0, a tap opens the login page instead of the advert; the flag is
     * also passed on to LinkRouter.
     */
    public boolean loginRequired = true;
    /**
     * Set to true after any tap that is routed to the advert.
     */
    public boolean clicked = false;
    int displayMode;
    int itemLayout = R.layout.adv_gallery_item;
    float cornerRadius = 0;

    Handler handler;

    public EventShowViewPagerAdapter(Context ctx, String imgUrl, int id, int imgHolder, Handler handler) {
        super(ctx, imgUrl, id, imgHolder);
        this.handler = handler;
    }

    @Override
    public View createItemView(int position) {
        AdViewHolder holder = new AdViewHolder();

        // A new view is inflated on every call, and the holder is kept in its tag.
        View layout = inflater.inflate(itemLayout, null);
        holder.imageView = (MyImageView)layout.findViewById(R.id.item_image);
        // A radius of 0 or less leaves the image's own corner setting in place.
        if (cornerRadius > 0) {
            holder.imageView.setRadius(cornerRadius);
        }
        holder.imageView.imageLoader = new ImageRequest(context, imageOptions).into(holder.imageView);
        layout.setTag(holder);

        // For a position past the last item, the page is returned with no picture and no click
        // handler.
        if (position >= items.size()) {
            return layout;
        }

        // These values are captured as finals so the click listener uses this item's data.
        final AdInfo info = items.get(position);
        final String imgUrl = info.getPic() ;
        final int type = info.getType();
        final String title = info.getTitle();
        final String id = String.valueOf(info.getId());
        final String url=info.getADVER_URL();
        holder.imageView.imageLoader.url(imgUrl).build();

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setContentDescription(title);
        // Each image is sized to the base adapter's item width and height.
        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginRequired && AppState.loginState == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginPageActivity.class);
                    context.startActivity(intent);
                } else {
                    clicked = true;
                    LinkRouter.launchWithLogin(context,type,id,url,title,info.getDatas(),displayMode, loginRequired);
                }
            }
        });

        return layout;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setRoundedStyle(int viewType) {
        // Only view type 1 switches to the rounded layout; any other value keeps the current one.
        if (viewType == 1) {
            itemLayout = R.layout.adv_gallery_item_radius;
        }
    }

    static class AdViewHolder {
        MyImageView imageView;
    }
}
