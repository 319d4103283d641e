/*
 * Voice-message row views: play-button container, size text, playback progress bar and title, plus
 * the inherited image-message views.
 */
package app.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VoiceMessageViewHolder extends ImageMessageViewHolder {

    // 盛放语音播放按钮
    public View openButton;
    // 语音记录大小
    public TextView sizeText;
    // 正在播放的语音记录时的进度条
    public ProgressBar progress;
    // 标题
    public TextView titleText;
}
