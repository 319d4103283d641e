/*
 * Binds project player rows, each showing the player's sign_name and an avatar loaded from
 * sign_gftx into a square image view. Views are reused through an ItemHolder stored in the view
 * tag. Positions past the item list come back as unbound views.
 */
package cn.pelranor.zsyl.qmdd.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class EventProjectPlayerAdapter extends RecycledViewAdapter {
    Context context;

    public EventProjectPlayerAdapter(Context context) {
        super();
        this.context = context;
        // The avatar side is 34 scaled units, for example 102 pixels at a scale of 3. Images use
        // the icon cache path.
        int size = (int) (34 * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, size, size).setOriginal(true).setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.game_project_team_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.logo = (MyImageView) convertView.findViewById(R.id.logo);
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        if (position >= items.size()) {
            return convertView;
        }
        final EventProjectPlayer.PlayerBean playerBean = (EventProjectPlayer.PlayerBean) items.get(position);
        holder.title.setText(playerBean.sign_name);
        // Passes the player's sign_name to resource before loading the sign_gftx URL.
        holder.logo.imageLoader.resource(playerBean.sign_name).url(playerBean.sign_gftx).build();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    static class ItemHolder {
        TextView title;
        MyImageView logo;
    }
}
