/*
 * Lists the teams of a game project, each with its name and a small logo, and opens a team's
 * player detail screen on tap. Row views are reused through ItemHolder. Each holder keeps one
 * image loader built from the adapter's shared options, so a bind only points that loader at the
 * new logo. The tap hands the detail screen the bean's game_data_id and team_id.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.GameProjectPlayerDetailActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class GameProjectPlayerAdapter extends BaseListAdapter {

    Context context;

    public GameProjectPlayerAdapter(Context context) {
        this.context = context;
        // Logos are 34 scaled units square, for example 102 pixels at scale 3.
        int avatarSize = (int) (34 * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, avatarSize, avatarSize).setOriginal(true)
                .setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if(convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.game_project_team_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.logo = (MyImageView) convertView.findViewById(R.id.logo);
            // The loader is created once per row view and reused on every bind.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The range check comes after holder setup, so an out-of-range position returns the row
        // unchanged.
        if (position >= items.size())
            return convertView;
        final GameProjectPlayer.PlayerBean bean = (GameProjectPlayer.PlayerBean) items.get(position);
        holder.title.setText(bean.team_name);
        holder.logo.imageLoader.resource(bean.team_name).url(bean.team_logo).build();

        // A fresh listener is set on each bind, so a recycled row opens the team it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameProjectPlayerDetailActivity.class);
                intent.putExtra("game_data_id", bean.game_data_id);
                intent.putExtra("team_id", bean.team_id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ItemHolder {
        TextView title;
        MyImageView logo;
    }
}
