package app.widget;

import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.ui2.ItemClickListener;

/**
 * 图片类型  头像 + 图片 + 内容
 */
public class ImageMessageViewHolder extends BaseChatViewHolder {

    // 大图
    public MyImageView image;
    // 进度条
    public CirclePgBar progressBar;
    // 监听器
    public ItemClickListener listener;
}
