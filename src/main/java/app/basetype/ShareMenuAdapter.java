/*
 * Fills a horizontal share menu with one icon-and-label row per HomeMenuBean and runs the menu's
 * action when a row is tapped. The base adapter asks createView for each row; getView inflates or
 * reuses the row, loads its icon and ties the bean's numeric id to a click action. The actions
 * read their inputs from the shared data map and, after dismissing the share popup when one is
 * set, either post a message to the handler, copy a link, or start an activity with request code
 * 1047. openShareTransition holds the intent building shared by ids 151 to 155.
 */
package app.basetype;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.api.JsonBeanUtil;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.SharePopup;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.InviteCardActivity;
import cn.pelranor.zsyl.qmdd.common.activity.ShareTransitionActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.TextHelper;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.xq.Activity_xqfs;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.HashMap;

/**
 * 分享菜单的图标样式及处理
 */

public class ShareMenuAdapter extends AbstractLinearAdapter {

    Activity activity;
    int position = 0;
    /**
     * Popup that shows this menu; it is dismissed before an action runs.
     */
    SharePopup listener;
    /**
     * Share parameters read by key; values taken from it are cast to String, so each value used
     * must be a String or the cast throws ClassCastException.
     */
    HashMap data;
    /**
     * Receives messages for actions the host handles itself; those actions do nothing when it is
     * null.
     */
    Handler handler;
    private LayoutInflater inflater;
    int iconSize, textColor, highlightColor;

    public ShareMenuAdapter(LinearLayout horizontalList, Activity act, Handler ha,  HashMap da, SharePopup listener, int spacing) {
        super(horizontalList, act, null,spacing);
        activity = act;
        handler = ha;
        data = da;
        this.listener = listener;
        inflater = LayoutInflater.from(act);
        // Icons are 48 units times the screen scale, so a scale of 2.0 gives 96, and the shared
        // loader requests that square size.
        iconSize = (int)(AppState.screenScale*48);
        imageLoader =  new ImageRequest2(iconSize,iconSize)
                .setCacheKeys(pendingLoads)
                .setOriginal(false);
        // The gap between items is 5 units times the screen scale, clamped so it is never
        // negative.
        int spacing_raw = (int) (AppState.screenScale * 5);

        spacing_raw = spacing_raw >= 0 ? spacing_raw : 0;
        super.setDivider(spacing_raw,R.color.red);
        textColor = act.getResources().getColor(R.color.black);
        highlightColor = act.getResources().getColor(R.color.darkorange);
    }

    //view 的懒加载，统一处理
    @Override
    public View createView(Object obj,int position,View convertView){
        // Items must be HomeMenuBean; any other type throws ClassCastException here.
        return getView((HomeMenuBean)obj,position,convertView);
    }

    public View getView(HomeMenuBean smb, int position,View convertView) {

        // The bean's id parsed as an int selects both the special display for 156 and the branch
        // taken on click.
        final int action = FormatUtils.parseInt(smb.id);
        ViewHolder viewHolder;
        String menu_img = smb.img;
        // New rows are inflated once and their views kept in a ViewHolder tag; recycled rows reuse
        // that holder, so the icon keeps the ImageRequest made for it.
        if (convertView == null) {
            int resource = cn.pelranor.zsyl.qmdd.activity.R.layout.share_menu_item;
            convertView = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (MyImageView)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.img);
            viewHolder.icon.imageLoader =
                    new ImageRequest(activity,imageLoader)
                            .into(viewHolder.icon);
            viewHolder.title = (TextView)convertView.findViewById(androidx.media.R.id.title);
            viewHolder.container = (LinearLayout)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.club_trends_menu_item);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        //默认情况
        viewHolder.title.setTextColor(textColor);
        // Color and text are reset on every bind so a recycled row does not keep the label from an
        // earlier 156 bind.
        viewHolder.title.setText(smb.name);

        //如果是多种状态显示不同的数据，针对单一页面的才获取 带'_'符号的就要注意
        if (action == 156) {
            // A collect value of '1' switches the icon to click_img when one is given and labels
            // the row with already_do around collect_name, or the bean name when collect_name is
            // missing.
            String state = (String) data.get("collect");
            int temp_state = FormatUtils.parseInt(state);
            if (temp_state == 1
                    && smb.click_img.length() > 0) menu_img = smb.click_img;
            String name = data.get("collect_name") != null ? (String) data.get("collect_name") : smb.name;
            viewHolder.title.setText(temp_state == 1 ? context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.already_do,name) : name);
        }
        // Loads the chosen image into the icon at the bean's img_res size.
        viewHolder.icon.imageLoader.url(menu_img).size(smb.img_res).build();

        // A new listener is set on each bind, replacing the one from the row's previous item, so
        // the captured action matches the current bean.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.dismissAll();
                switch (action) {
                    case 180: {
                        if (handler != null) {
                            // The message's what is the parsed sendto_home value and arg1 is the
                            // action id 180.
                            Message msg = handler.obtainMessage(FormatUtils.parseInt((String) data.get("sendto_home"))
                                    , action
                                    , 0);
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                    case 151: {
                        openShareTransition(151);
                        break;
                    }
                    case 152: {
                        openShareTransition(152);
                        break;
                    }
                    case 153: {
                        openShareTransition(153);
                        break;
                    }
                    case 154: {
                        openShareTransition(154);
                        break;
                    }
                    case 155: {
                        openShareTransition(155);
                        break;
                    }
                    case 157: {
                        TextHelper.copyToClipboard(activity, (String) data.get("linkurl"));
                        break;
                    }
                    case 156: {
                        String gf_type_id = (String) data.get("share_type_id");
                        if (handler != null) {
                            // Message what 29 with arg1 1 hands id 156 to the host; id 158 uses
                            // arg1 2 below.
                            Message msg = handler.obtainMessage(29, 1, 0);
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                    case 158: {
                        // With a report_type_id the report screen opens directly; otherwise the
                        // host is told through message 29 with arg1 2.
                        if (data.get("report_type_id") != null) {
                            ApplyReportThread.startReportActivity(activity,
                                    FormatUtils.parseInt((String) data.get("report_type_id")),
                                    (String) data.get("id"),
                                    (String) data.get("title"));
                        }
                        else {
                            if (handler != null) {
                                Message msg = handler.obtainMessage(29, 2, 0);
                                handler.sendMessage(msg);
                            }
                        }
                        break;
                    }
                    case 150: {
                        Intent intent = new Intent(activity, SjSendToActivity.class);
                        intent.putExtra("msg_time", 0);
                        // An invite_card_url starting with 'http' wins as msg_type 17; otherwise
                        // invite_card is sent as msg_type 4; otherwise type_id picks between
                        // content and web_link.
                        if (data.get("invite_card_url") != null &&
                                ((String)data.get("invite_card_url")).startsWith("http")) {
                            intent.putExtra("msg_type", 17);
                            intent.putExtra("msg_str", (String) data.get("invite_card_url"));
                        }
                        else if (data.get("invite_card") != null) {
                            intent.putExtra("msg_type", 4);
                            intent.putExtra("msg_str", (String) data.get("invite_card"));
                        }
                        else {
                            int type_id = FormatUtils.parseInt((String) data.get("type_id"));
                            // A type_id of 0 or less sends content as msg_type 1; for example
                            // type_id '5' sends web_link as msg_type 23.
                            int info_type = type_id <=0 ? 1 : 23;
                            intent.putExtra("msg_type", info_type);
                            intent.putExtra("msg_str", info_type == 1
                                    ? (String) data.get("content") : (String) data.get("web_link"));
                        }

                        //需要分享出去的网址
                        if (data.containsKey("linkurl")) intent.putExtra("linkurl", (String) data.get("linkurl"));
                        // Every started activity uses request code 1047, so its result returns to
                        // the host's onActivityResult under that code.
                        activity.startActivityForResult(intent, 1047);
                        break;
                    }
                    case 191: {
                        Intent intent = new Intent(activity, InviteCardActivity.class);
                        // The whole data map is passed as one JSON string under 'map'.
                        intent.putExtra("map", JsonBeanUtil.mapToJsonString(data));
                        activity.startActivityForResult(intent, 1047);
                        break;
                    }
                    case 149: {
                        Intent intent = new Intent(activity, Activity_xqfs.class);
                        intent.putExtra("gfid", AppState.userId);
                        // Same card order as id 150, but both card cases send share_type 4 with
                        // the card as web_pic, and the fallback sends share_type 3 with content,
                        // link, title and pic.
                        if (data.get("invite_card_url") != null
                                && ((String) data.get("invite_card_url")).startsWith("http")) {
                            intent.putExtra("share_type", 4);
                            intent.putExtra("web_pic", (String) data.get("invite_card_url"));
                        } else if (data.get("invite_card") != null) {
                            intent.putExtra("share_type", 4);
                            intent.putExtra("web_pic", (String) data.get("invite_card"));
                        } else {
                            intent.putExtra("share_type", 3);
                            intent.putExtra("web_content", (String) data.get("content"));
                            intent.putExtra("weblink", (String) data.get("web_link"));
                            intent.putExtra("web_title", (String) data.get("title"));
                            intent.putExtra("web_pic", (String) data.get("pic"));
                        }
                        //需要分享出去的网址
                        if (data.containsKey("linkurl"))
                            intent.putExtra("linkurl", (String) data.get("linkurl"));
                        activity.startActivityForResult(intent, 1047);
                        break;
                    }
                    default:break;
                }

            }
        });
        return convertView;
    }


    /**
     * Caches the three views of one inflated row so that rebinding does not search the layout
     * again.
     */
    public class ViewHolder {
        MyImageView icon;
        TextView title;
        LinearLayout container;
    }

    /**
     * 跳转到分享页面
     */
    public void openShareTransition(int type) {
        // type carries the tapped menu id, 151 to 155, so one target screen serves all five
        // entries.
        Intent intent = new Intent(activity,ShareTransitionActivity.class);
        intent.putExtra("type_id",FormatUtils.parseInt((String)data.get("type_id")));
        intent.putExtra("type",type);
        // linkurl and invite_card are turned from null into empty strings, while pic, title and
        // content are passed on even when null.
        intent.putExtra("linkurl",FormatUtils.nullToEmpty((String)data.get("linkurl")));
        intent.putExtra("pic",(String)data.get("pic"));
        intent.putExtra("title",(String)data.get("title"));
        String content = null;
        // show_content, when present, is sent in place of content.
        if (data.get("show_content") != null) {
            content = (String)data.get("show_content");
        }
        else {
            content = (String)data.get("content");
        }
        intent.putExtra("content",content);
        intent.putExtra("invite_card", FormatUtils.nullToEmpty((String)data.get("invite_card")));
        activity.startActivityForResult(intent,1047);
    }

}
