/*
 * Lists HomeMenuBean menu entries as rows with a small icon and a title, with the row's type_to
 * view hidden. A tap on a row opens the activity that matches the entry's numeric id and passes
 * the entry name as the "title" extra. Rows are reused through super.getView, with an AreaHolder
 * kept in the view tag. Each bind starts a new image request for the entry's image URL.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.live.AttentionListActivity;
import cn.pelranor.zsyl.qmdd.live.CoinRecordActivity;
import cn.pelranor.zsyl.qmdd.live.MyNormeRioActivity;
import cn.pelranor.zsyl.qmdd.live.NoticeActivity;
import cn.pelranor.zsyl.qmdd.live.PuchaseRecordActivity;
import cn.pelranor.zsyl.qmdd.live.WatchHistoryActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;


public class MyLiveAdapter extends RecycledViewAdapter {

    private LayoutInflater inflater;
    private Context context;
    LinearLayout.LayoutParams itemLayoutParams;

    public MyLiveAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 22 scaled pixels, for example 44 px at scale 2.0. It is used both as the image decode
        // size and as the fixed icon size.
        final int size = (int) (22 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        // One LayoutParams instance is shared by the icons of all rows.
        itemLayoutParams = new LinearLayout.LayoutParams(size, size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns convertView unchanged, which may be null.
        if (position >= items.size()) {
            return convertView;
        }
        // When the base class returns no view, a new row is inflated and given its holder below.
        View view = super.getView(position, convertView, parent);

        if (view == null) {
            view = inflater.inflate(R.layout.item_basetype_show, null);
            AreaHolder holder = new AreaHolder();

            holder.titleView = view.findViewById(R.id.type_title);
            holder.imageView = view.findViewById(R.id.type_img);
            holder.imageView.setLayoutParams(itemLayoutParams);

            view.findViewById(R.id.type_to).setVisibility(View.GONE);

            view.setTag(holder);
        }
        AreaHolder holder = (AreaHolder) view.getTag();

        final String id = ((HomeMenuBean) items.get(position)).id;
        String img;
        final String title = ((HomeMenuBean) items.get(position)).name;
        img = ((HomeMenuBean) items.get(position)).img;
        // Decides which screen a tap opens; an id not handled by the switch leaves the row with no
        // action.
        final int typeId = FormatUtils.parseInt(id);      // 分类编号
        // Keeps the image URL non-null.
        img = FormatUtils.nullToEmpty(img);

        holder.titleView.setText(title);

        ImageRequest imageRequest = new ImageRequest(context, imageOptions);
        imageRequest.into(holder.imageView).url(img).build();

        // 打开对应的界面
        view.findViewById(R.id.item_basetype_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Maps the menu id to a screen; for example, id "168" opens CoinRecordActivity.
                // For any other id, intent stays null and the tap is ignored.
                switch (typeId) {
                    case 108: {     // 点播历史
                        intent = new Intent(context, WatchHistoryActivity.class);
                    }
                    break;
                    case 109: {     // 我的关注
                        intent = new Intent(context, AttentionListActivity.class);
                    }
                    break;
                    case 110: {     // 消息通知
                        intent = new Intent(context, NoticeActivity.class);
                    }
                    break;
                    case 111: {     // 离线缓存
                        intent = new Intent(context, MyNormeRioActivity.class);
                    }
                    break;
                    case 112: {     // 购买记录
                        intent = new Intent(context, PuchaseRecordActivity.class);
                    }
                    break;
                    case 168: {     // 我的金币
                        intent = new Intent(context, CoinRecordActivity.class);
                    }
                    break;
                }
                if (intent != null) {
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    static class AreaHolder {
        TextView titleView;
        ImageView imageView;
    }
}
