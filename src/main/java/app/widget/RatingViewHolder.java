package app.widget;

import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 评价消息
 */
public class RatingViewHolder extends BaseChatViewHolder {

    // 描述区
    public TextView titleView;
    // 星级区
    public RatingBar ratingBar;
    // 提交按钮
    public Button button;

}
