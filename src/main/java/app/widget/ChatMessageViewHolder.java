package app.widget;

import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * 聊天文件信息
 */
public class ChatMessageViewHolder extends ImageMessageViewHolder {

    // 时间
    public TextView timeText;
    // 预览图
    public MyImageView picture;
    // 图片标题
    public TextView detailText;
}
