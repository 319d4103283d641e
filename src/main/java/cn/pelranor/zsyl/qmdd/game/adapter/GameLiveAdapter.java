/*
 * Turns a list of LiveBean items into rows that each show one logo image and open a live detail
 * screen when tapped. The constructor fixes one image size for every row from the screen width.
 * getView uses that size both for the image request and as the row's fixed height. The image view
 * is kept in the row's tag, so a recycled row skips the lookup.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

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

public class GameLiveAdapter extends BaseListAdapter<LiveBean> {
    private Context context;
    private LayoutInflater inflater;

    public GameLiveAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width is the screen width minus 26 scaled units, and height keeps a 996:558 ratio. At
        // width 1080 and scale 3, w is 1002 and h is 1002*558/996 = 561 after integer division.
        int w = AppState.screenWidth - (int) (26 * AppState.screenScale);
        int h = w * 558 / 996;
        imageOptions = new ImageRequest2(w, h).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        if (paramInt > items.size())
            return paramView;
        MyImageView v = null;

        if (paramView == null) {
            paramView = inflater.inflate(R.layout.game_live_limg_item, null);
            v = (MyImageView) paramView
                    .findViewById(R.id.iv_logo);
            // Setting both minimum and maximum to cellY pins every row to the height computed in
            // the constructor.
            v.setMinimumHeight(imageOptions.cellY);
            v.setMaxHeight(imageOptions.cellY);
            paramView.setTag(v);
        } else {
            v = (MyImageView) paramView.getTag();
        }
        final LiveBean b = items.get(paramInt);
        new ImageRequest(context, imageOptions).into(v).url(b.logo).build();

        // A new listener is made on each bind and captures this position's bean, so a recycled row
        // opens the item it shows now, not the one it was created for.
        paramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", b.id);
                intent.putExtra("title",b.title);
                intent.putExtra("pic_url",b.logo);
                intent.putExtra("type", 1);
                ActivityNav.openLiveDetail(context, intent, 0);
            }
        });
        return paramView;
    }

}
