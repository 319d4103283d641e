package app.widget;

import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * 聊天消息基类
 * 所有消息类型都包含几个基本元素
 */
public class BaseChatViewHolder {
    // 消息类型
    public int type = 0;
    // 头像
    public MyImageView avatarView;
    // 发送者姓名
    public TextView nameView;
    // 图片
    public MyImageView imageView;
    // 内容文字
    public TextView contentText;
    // 内容泡泡
    public View bubbleView;
    // 预览图片
    public MyImageView thumbView;
    // 控制视图
    public View statusView;
}
