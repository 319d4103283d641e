package app.widget;

import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.chat.AutoLinkTextView;

/**
 * 文本消息  头像 + 文字泡
 */
public class TextMessageViewHolder extends BaseChatViewHolder {

    // 时间
    public TextView timeText;
    // 消息内容
    public AutoLinkTextView contentText2;
    // 发送状态
    public TextView statusText;
    // 消息气泡
    public View bubble;

}
