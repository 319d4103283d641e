/*
 * Shows the friends offered for a team invitation as rows of a square avatar and a name, each
 * taken from a FriendListInfo in the base adapter's items. getView first lets the base adapter
 * supply a view, inflates the row and stores a MemberHolder as its tag only when none comes back,
 * and otherwise reuses the stored tag.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;

public class GameTeamInviteMemberAdapter extends BaseListAdapter {
    private LayoutInflater inflater;
    private Context context;
    int logoSize;

    public GameTeamInviteMemberAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Avatar edge in pixels is 40 scaled by AppState.screenScale and truncated: a scale of 2.5
        // gives 100, a scale of 1.33 gives 53.
        logoSize = (int) (40 * AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        if (position >= items.size()) return convertView;
        MemberHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_team_invite_detail_item, null);
            holder = new MemberHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.member_logo);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }
        String logo = FormatUtils.nullToEmpty(((FriendListInfo) items.get(position)).getTX());
        String name = FormatUtils.nullToEmpty(((FriendListInfo) items.get(position)).getGF_NAME());
        // cacheKeys is inherited from BaseListAdapter; the same logoSize is passed for width and
        // height, so the cover is requested square.
        ImageCache.loadCover(cacheKeys, logo, null, holder.logo, logoSize, logoSize, 2, false);
        holder.name.setText(name);
        return convertView;
    }

    public class MemberHolder {
        ImageView logo;
        TextView name;
    }
}
