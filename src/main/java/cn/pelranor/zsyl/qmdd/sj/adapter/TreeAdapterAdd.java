/*
 * Lists users found by a search, showing avatar, name and signature, with an action button whose
 * look depends on the user's state. The button is hidden for existing friends and for the current
 * user. Otherwise an empty user_state_notice gives an orange add button that opens the friend
 * request screen, while a non-empty notice is shown as gray text and blocks both the button and
 * the row's profile link. Tapping a friend's row opens the chat, and results come back to the
 * hosting Activity under request codes 1021 and 1040.
 */
package cn.pelranor.zsyl.qmdd.sj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendApplyActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.contacts.UserInfoLauncher;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class TreeAdapterAdd extends RecycledViewAdapter {
    private Context context;
    /**
     * Button backgrounds for the two states: addBgResId for the add button, noticeBgResId when a
     * notice replaces it.
     */
    int addBgResId = R.drawable.rounded_orange_fef4eb_6dp;
    int noticeBgResId = cn.pelranor.zsyl.R.drawable.lucid;
    int orangeColor;//#FFFF8B1B
    int grayColor;//909090
    public TreeAdapterAdd(Context context) {
        this.context = context;
        // Avatar size is 40 times screenScale, e.g. 80 pixels at a scale of 2, cached under the
        // icon cache path with the adapter's shared cacheKeys.
        int scale = (int) (40.0f * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, scale, scale).setOriginal(false).setCacheKeys(cacheKeys);
        orangeColor = context.getResources().getColor(R.color.orange_ff8b1b);
        grayColor = context.getResources().getColor(R.color.gray_909090);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items return convertView unchanged, which is null when no row
        // was recycled.
        if (position >= items.size()) return convertView;
        TreeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TreeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_friend_list_item, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.friend_nc);
            viewHolder.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.icon.imageLoader = new ImageRequest(context, imageOptions).into(viewHolder.icon);
            viewHolder.signatureText = (TextView) convertView.findViewById(R.id.tvText2);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
            convertView.setTag(viewHolder);
        } else viewHolder = (TreeViewHolder) convertView.getTag();
        final FriendListInfo friend = (FriendListInfo) items.get(position);
        final String gf_name = friend.getGF_NAME();
        final String tx = friend.getTX();
        viewHolder.icon.imageLoader.resource(gf_name).url(tx).build();
        viewHolder.nameText.setText(gf_name);
        String signature = friend.getGRQM();
        viewHolder.signatureText.setText(signature);
        // Both tests are needed: friends get no button, and no user gets one on their own row,
        // where getGF_ID equals AppState.userId.
        if (!friend.isFriend && friend.getGF_ID() != AppState.userId) {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            // An empty notice means the user can be added; any other text is shown on the button
            // in gray instead.
            if (friend.user_state_notice.length() == 0) {
                viewHolder.addButton.setText(R.string.add_btn);
                // Text, background and colour are set in both branches because a recycled row may
                // still carry the other state.
                viewHolder.addButton.setBackgroundResource(addBgResId);
                viewHolder.addButton.setTextColor(orangeColor);
            } else {
                viewHolder.addButton.setText(friend.user_state_notice);
                viewHolder.addButton.setBackgroundResource(noticeBgResId);
                viewHolder.addButton.setTextColor(grayColor);
            }
        } else viewHolder.addButton.setVisibility(View.GONE);
        // The listener is set even when the button is hidden; the notice check inside stops a
        // request for a user who has a notice.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (friend.user_state_notice.length() > 0) {
                    return;
                }
                Intent intent = new Intent(context, FriendApplyActivity.class);
                // The request text is always the add_friend_by_search string, sent with the
                // target's id, name, account and avatar.
                intent.putExtra("add_msg", context.getString(R.string.add_friend_by_search));// 申请内容
                intent.putExtra("gfid", friend.getGF_ID());
                intent.putExtra("name", friend.getGF_NAME());
                intent.putExtra("account", friend.getGF_ACCOUNT());
                intent.putExtra("icon", friend.getTX());
                ((Activity) context).startActivityForResult(intent, 1021);

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friendship comes from the bean and is not rechecked, so a tap follows the list
                // as it was loaded.
                if (friend.isFriend) {// 直接进入聊天窗口
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("name", friend.getGF_NAME());// 好友名称
                    intent.putExtra("account", friend.getGF_ACCOUNT());
                    intent.putExtra("grqm", friend.getGRQM());
                    intent.putExtra("tTX", friend.getTX());
                    intent.putExtra("gfid", friend.getGF_ID());
                    ((Activity) context).startActivityForResult(intent, 1040);
                } else {
                    if (friend.user_state_notice.length() > 0) {
                        return;
                    }
                    // buildUserInfoIntent may return null, and then the tap does nothing.
                    Intent intent = UserInfoLauncher.buildUserInfoIntent(context, friend.getGF_ID(), 0, 0, false);
                    if (intent != null) ((Activity) context).startActivityForResult(intent, 1040);
                }

            }
        });
        return convertView;
    }

    final class TreeViewHolder {
        MyImageView icon;
        TextView nameText;
        TextView signatureText;
        Button addButton;
    }
}
