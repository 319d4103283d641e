/*
 * Binds LiveBean items to full-width banner rows. The constructor sizes one shared image request
 * from the screen width, getView loads each bean's logo into a reused MyImageView, and a tap opens
 * the live detail screen with the bean's id, title, logo URL and type 1.
 */
package cn.pelranor.zsyl.qmdd.train.adapter;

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

public class TrainLiveAdapter extends BaseListAdapter<LiveBean> {
    private LayoutInflater inflater;
    private Context context;
    public TrainLiveAdapter(Context context) {

        this.context = context;
        inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Width is the screen minus 26 dp, and height keeps a 996:558 ratio; at screenWidth 1080
        // and scale 3 this is 1080 - 78 = 1002, and 1002 * 558 / 996 = 561 after integer division.
        int img_w = AppState.screenWidth - (int)(26 * AppState.screenScale);
        int img_h = (int)(img_w * 558 / 996);
        imageOptions = new ImageRequest2(img_w,img_h).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > items.size()) {
            return convertView;
        }
        MyImageView imageView;
        // New rows store their MyImageView as the tag so recycled rows skip findViewById; the
        // height limits from imageOptions.cellY are applied only once, at inflation.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_live_limg_item, null);
            imageView = (MyImageView)convertView.findViewById(R.id.iv_logo);
            imageView.setMinimumHeight(this.imageOptions.cellY);
            imageView.setMaxHeight(this.imageOptions.cellY);
            convertView.setTag(imageView);
        }else{
            imageView = (MyImageView) convertView.getTag();
        }
        final LiveBean bean = items.get(position);
        // Each bind issues a fresh request with the shared options, so a recycled view is pointed
        // at the current bean's logo.
        new ImageRequest(context,imageOptions).into(imageView)
                .url(bean.logo)
                .build();
        // The listener is replaced on every bind so it captures this position's bean, not the one
        // the recycled row showed last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id",bean.id);
                intent.putExtra("title",bean.title);
                intent.putExtra("pic_url",bean.logo);
                intent.putExtra("type",1);
                ActivityNav.openLiveDetail(context, intent, 0);
            }
        });
        return convertView;
    }
}
