package cn.pelranor.zsyl.qmdd.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.ActivityLauncher;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.image.ImageOptions;
import cn.pelranor.zsyl.qmdd.event.bean.EventLiveInfo;
import cn.pelranor.zsyl.qmdd.util.AppConfig;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * List adapter for live entries. Each row is one cover image, and tapping the row opens that
 * entry.
 */
public class EventLiveAdapter extends BaseListAdapter<EventLiveInfo.EventLiveBean> {

    private LayoutInflater inflater;
    private Context context;

    public EventLiveAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width is the screen width minus a 13dp margin on each side, and height keeps a 996:558
        // ratio. For example, 1080px at density 3 gives 1080 - 78 = 1002 wide and 1002 * 558 / 996
        // = 561 high.
        int image_w = AppConfig.screenWidth - (int) (13 * 2 * AppConfig.density);
        int image_h = image_w * 558 / 996;
        imageOptions = new ImageOptions(image_w, image_h).setRounded(false);
        imageOptions.placeholder = placeholder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > items.size())
            return convertView;
        final EventLiveInfo.EventLiveBean item;
        MyImageView iv_logo;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_live_limg_item, null);
            iv_logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // Pinning the min and max height keeps every row the same height before its image has
            // loaded.
            iv_logo.setMinimumHeight(imageOptions.height);
            iv_logo.setMaxHeight(imageOptions.height);
            // The tag holds the image view, so recycled rows skip the lookup.
            convertView.setTag(iv_logo);
        } else {
            iv_logo = (MyImageView) convertView.getTag();
        }
        item = items.get(position);
        new ImageLoader(context, imageOptions).setView(iv_logo).load(item.live_logo).display();

        // The listener is set on every bind, so a recycled row opens the item it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", item.live_id);
                intent.putExtra("title", item.live_title);
                intent.putExtra("pic_url", item.live_logo);
                intent.putExtra("type", 1);
                ActivityLauncher.start(context, intent, 0);
            }
        });

        return convertView;
    }
}
