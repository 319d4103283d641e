/*
 * Binds a list of LiveBean items to rows that each show one logo image sized to the screen width,
 * and opens the live detail screen when a row is tapped. The constructor fixes the image size
 * once. getView reuses row views, loads the logo through the shared imageOptions and rebinds the
 * click target on every call.
 */
package cn.pelranor.zsyl.qmdd.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.ui2.ActivityNav;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class EventLiveAdapter extends BaseListAdapter<LiveBean> {

    private LayoutInflater inflater;
    private Context context;

    public EventLiveAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width is the screen minus 13 scaled units on each side, and height keeps a 996:558
        // ratio; e.g. screenWidth 1080 and screenScale 3 give 1080 - 78 = 1002 wide and 1002 * 558
        // / 996 = 561 high.
        int image_w = AppState.screenWidth - (int) (13 * 2 * AppState.screenScale);
        int image_h = image_w * 558 / 996;
        imageOptions = new ImageRequest2(image_w, image_h).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > items.size())
            return convertView;
        final LiveBean item;
        MyImageView iv_logo;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_live_limg_item, null);
            iv_logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // Min and max height are both pinned to the request's cellY, so every row image gets
            // the same height.
            iv_logo.setMinimumHeight(imageOptions.cellY);
            iv_logo.setMaxHeight(imageOptions.cellY);
            // The image view itself is stored as the tag, so a recycled row skips findViewById.
            convertView.setTag(iv_logo);
        } else {
            iv_logo = (MyImageView) convertView.getTag();
        }
        item = items.get(position);
        new ImageRequest(context, imageOptions).into(iv_logo).url(item.logo).build();

        // The listener is set on every bind so a recycled row opens its current item, not the one
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                intent.putExtra("pic_url", item.logo);
                intent.putExtra("type", 1);
                ActivityNav.openLiveDetail(context, intent, 0);
            }
        });

        return convertView;
    }
}
