/*
 * Backs the grid of extra chat actions: each ChatMoreBean becomes a tile with a cached icon and a
 * label. A tap goes to an external ItemClickListener when one is set, and is otherwise dispatched
 * by bean id. The dispatch opens the picker, camera, recording, file and card screens with
 * startActivityForResult and fixed request codes. It asks for the audio permission before
 * messaging the Handler, and shows a not-open toast for the other ids. setGroupInfo supplies the
 * group details that the file and card screens receive.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.FileSelectActivity;
import cn.pelranor.zsyl.qmdd.chat.RecommendFriendActivity;
import cn.pelranor.zsyl.qmdd.chat.video.RecordVideoActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ChatMoreBean;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.ui2.ItemClickListener;
import app.ui2.PermissionUtil;

import java.util.ArrayList;

public class MoreGridAdapter extends RecycledViewAdapter {

    Context context;
    String iconUrl;
    // 群组ID
    int groupId = 0;
    // 群账号
    int account = 0;
    // 聊天类型
    int groupFlag = 0;
    // 是否允许发言
    boolean enabled;
    // 点击事件
    ItemClickListener listener;
    // 群名称
    String groupName;
    Handler handler;

    public MoreGridAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Stores the group details used by the intents and replaces the items. ChatMorePanel.show
     * passes its chatType as flag and its groupFlag as account.
     */
    public void setGroupInfo(int groupId, int flag, int account, String name, String url, ArrayList chatMoreBeans, boolean isEnable) {
        this.groupFlag = flag;
        this.groupId = groupId;
        this.account = account;
        this.groupName = name;
        this.iconUrl = url;
        this.enabled = isEnable;
        setItems(chatMoreBeans);
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than the bean; getView reads items directly, so callers of getItem
        // get nothing back.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_more_grid_item, null);
            holder.label = (TextView)convertView.findViewById(R.id.item_image_name);
            holder.icon = (ImageView)convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder)convertView.getTag();
        }

        // The holder is created before this guard, so an out-of-range position still returns an
        // inflated view with no data bound.
        if (position >= items.size()) {
            return convertView;
        }

        final ChatMoreBean item = (ChatMoreBean)items.get(position);
        // The cache key is the resource id plus a suffix; for example, logo_res 42 gives
        // "42_chatmore".
        String key = item.logo_res + "_chatmore";
        Bitmap bitmap = null;
        if (ImageCache.bitmapCache.get(key) != null) {
            bitmap = ImageCache.bitmapCache.get(key);
        }

        // A missing or recycled cached bitmap is reloaded from the resource under the same key,
        // because a recycled bitmap cannot be drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ImageCache.getLocalBitmap(item.logo_res, key);
        }

        holder.icon.setImageBitmap(bitmap);
        holder.label.setText(item.name);

        ((LinearLayout)convertView.findViewById(R.id.chat_more_grid_item)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An external listener takes over every tap and receives the bean id first, then
                // the position.
                if (listener != null) {
                    listener.onItemClick(item.id, position);
                } else {
                    Intent intent = new Intent();
                    // The context is cast to Activity for startActivityForResult, so the adapter
                    // must be built with an Activity. The request codes 1003, 1007, 1004, 1038 and
                    // 1040 let the host tell the results apart.
                    switch (item.id) {
                        case 1:
                            // 相册
                            intent.setClass(context, ShowImageActivity.class);
                            // The album picker gets page 2, a selection cap of 9, original -1 and
                            // the send label as its confirm title.
                            intent.putExtra("page", 2);
                            intent.putExtra("total_sel", 9);
                            intent.putExtra("original", -1);
                            intent.putExtra("ok_title", context.getString(R.string.send_btn));
                            ((Activity)context).startActivityForResult(intent, 1003);
                            break;
                        case 2:
                            // 视频
                            intent.setClass(context, RecordVideoActivity.class);
                            ((Activity)context).startActivityForResult(intent, 1007);
                            break;
                        case 3:
                            // 照相
                            intent.setClass(context, CamerapActivty.class);
                            ((Activity)context).startActivityForResult(intent, 1004);
                            break;
                        case 4:
                            Activity activity = (Activity)MoreGridAdapter.this.context;
                            // When requestPermission returns false, the tap ends here without
                            // messaging the Handler.
                            if (!PermissionUtil.requestPermission(activity, "android.permission.RECORD_AUDIO", activity.getString(R.string.set_permission_audio))) {
                                return;
                            }
                            // The handler may be null, since ChatMorePanel passes null; in that
                            // case nothing happens after the permission check.
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(3));
                            }
                            break;
                        case 5:
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 6:
                            // DD语音
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 7:
                            // DD视频
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 8:
                            // 文件
                            intent.setClass(context, FileSelectActivity.class);
                            // These extras come from setGroupInfo; before it runs, they are 0 or
                            // null.
                            intent.putExtra("gfid", groupId);
                            intent.putExtra("gf_name", groupName);
                            intent.putExtra("gf_account", account);
                            intent.putExtra("icon_url", iconUrl);
                            intent.putExtra("chat_group", groupFlag);
                            intent.putExtra("page", 1);
                            intent.putExtra("total_sel", 9);
                            ((Activity)context).startActivityForResult(intent, 1038);
                            break;
                        case 9:
                            // 红包
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 10:
                            // 投诉
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 11:
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 12:
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 13:
                            // 名片
                            intent.setClass(context, RecommendFriendActivity.class);
                            // These are the same group extras as the file case, but the flag
                            // travels under the key group instead of chat_group.
                            intent.putExtra("gfid", groupId);
                            intent.putExtra("group", groupFlag);
                            intent.putExtra("gf_name", groupName);
                            intent.putExtra("gf_account", account);
                            intent.putExtra("icon_url", iconUrl);
                            ((Activity)context).startActivityForResult(intent, 1040);
                            break;
                        case 14:
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        case 15:
                            DateTimeUtils.showToastResourceShort(context, R.string.no_open);
                            break;
                        default:
                            break;
                    }
                }

            }
        });
        return convertView;
    }

    final class GridViewHolder {
        TextView label;
        ImageView icon;
    }
}
