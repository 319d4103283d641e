/*
 * Turns a chat message's state into a list of menu entries and renders them as tappable rows
 * inside a LinearLayout. buildMenu or buildTranslateMenu fills a list of BaseBean entries, each a
 * string id plus a label, and passes it to setItems. createView, the base class's per-item hook,
 * binds each entry, and a tap reports that entry's numeric id to the ItemClickListener. One of the
 * build methods must run before the menu has any rows.
 */
package app.contacts2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.api.ApiUrls;
import app.basetype.AbstractLinearAdapter;
import chatcore.ApiConfig;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class ChatMenuAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;

    public ChatMenuAdapter(LinearLayout parent, Context context, ItemClickListener itemListener) {
        super(parent, context, itemListener);
        // Obtained once from the context held by the superclass and reused for every row this
        // adapter inflates.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View createView(Object item, int position, View convertView) {
        return bindItemView((BaseBean)item, position, convertView);
    }

    public View bindItemView(BaseBean item, final int position, View view) {

        MenuHolder holder;
        if (view == null) {
            // Only when no view is passed in is a row inflated; its TextView is cached in a
            // MenuHolder tag so later binds skip findViewById.
            view = inflater.inflate(R.layout.popview_chat_memu_item, null);
            holder = new MenuHolder();
            holder.textView = (TextView) view.findViewById(io.dcloud.base.R.id.tv_name);
            view.setTag(holder);
        } else
            holder = (MenuHolder) view.getTag();

        final String f_name = item.f_name;
        // The string id becomes the int the listener receives, e.g. "10" becomes 10.
        final int id = FormatUtils.parseInt(item.f_id);
        holder.textView.setText(f_name);
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (itemListener != null) {
                    // The first argument is always 0 and the menu id is the second, so receivers
                    // must read the second; the row position is not passed. Tapping copy calls
                    // onItemClick(0, 1).
                    itemListener.onItemClick(0,id);
                }
            }
        });

        return view;
    }

    // 构建消息菜单
    public void buildMenu(int status, boolean isSelfMessage, int contentType, String send_time, boolean isTranslate) {
        // The order of the adds is the display order: resend, then type-specific entries, then
        // multi-select, recall and delete.
        ArrayList data = new ArrayList();

        // 发送失败，在发送一遍
        if (isSelfMessage && status == 2)
            data.add(new BaseBean("0", context.getString(R.string.msg_resend)));

        // For contentType 2 or 16, only one of ids 7 or 8 is offered, chosen by
        // ApiConfig.streamType being 3, plus id 9 when status is 0 or 1 and not yet translated;
        // copy, translate and forward are not offered.
        if (contentType == 2 || contentType == 16) {
            // 耳机和扬声器模式
            if (ApiConfig.streamType == 3)
                data.add(new BaseBean("7", context.getString(R.string.im_msg_so_earphone)));
            else
                data.add(new BaseBean("8", context.getString(R.string.im_msg_so_megaphone)));

            // 转文字
            if ((status == 0 || status == 1) && !isTranslate)
                data.add(new BaseBean("9", context.getString(R.string.im_msg_so_toword)));
        } else {
            if (contentType == 1) {
                data.add(new BaseBean("1", context.getString(R.string.msg_copy))); // copy
                // Id 10 is the same for both labels, so the receiver must use its own translate
                // state to decide what the tap means.
                data.add(new BaseBean("10", context.getString(isTranslate ? R.string.translate_cancle: R.string.translate))); // 翻译
            }

            // 转发
            if (status == 0 || status == 1)
                data.add(new BaseBean("2", context.getString(R.string.msg_sendto)));
        }

        // 多选
        data.add(new BaseBean("5", context.getString(R.string.im_msg_select_more)));

        // 撤回消息
        if (isSelfMessage && status == 0 && DateTimeUtils.timeDifference(send_time, null) < ApiUrls.getMqttRecallTime())
            data.add(new BaseBean("3", context.getString(R.string.msg_recall)));

        // 删除消息
        data.add(new BaseBean("4", context.getString(R.string.msg_delete)));
        // Every list ends with id 5, then id 3 only for own messages with status 0 whose
        // DateTimeUtils.timeDifference(send_time, null) is below ApiUrls.getMqttRecallTime(), then
        // id 4.
        setItems(data);
    }

    // 构建翻译菜单
    public void buildTranslateMenu() {
        // A fixed three-entry menu with ids 1, 10 and 11; unlike buildMenu, id 10 here always
        // carries the translate_cancle label.
        ArrayList data = new ArrayList();

        data.add(new BaseBean("1", context.getString(R.string.msg_copy))); // copy
        data.add(new BaseBean("10", context.getString(R.string.translate_cancle))); // 取消翻译
        data.add(new BaseBean("11", context.getString(R.string.translate_change))); // 切换语言

        setItems(data);
    }

    /**
     * Non-static holder that keeps only the label view of a row.
     */
    public class MenuHolder {
        TextView textView;
    }
}
