/*
 * Previews and saves the chat text size. onCreate copies ApiConfig.chatTextSize into the local
 * textSize, puts the drag bar at that size and sizes seven sample texts. Dragging the bar changes
 * only the local copy and the preview. The "more" button writes the value to ApiConfig and ChatDao
 * when it differs, and back leaves both unchanged.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.tool.TextSizeBottomBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.image.ImageCache;
import app.text.FormatUtils;

import chatcore.ApiConfig;

/** 设置聊天界面文字大小Activity */
public class ChatTextSizeActivity extends MyBaseActivity {
    TextView sampleText1, sampleText2, sampleText3, sampleText4, sampleText5, sampleText6, sampleText7;
    MyImageView iconView;
    TextSizeBottomBar textSizeBar;
    /**
     * Working copy read from ApiConfig.chatTextSize. It is written back only when the "more"
     * button is tapped.
     */
    int textSize;

    /**
     * Gives all seven samples the same size; TextView.setTextSize with one number treats it as
     * scaled pixels.
     */
    private void updatePreviewTextSize() {
        sampleText1.setTextSize(textSize);
        sampleText2.setTextSize(textSize);
        sampleText3.setTextSize(textSize);
        sampleText4.setTextSize(textSize);
        sampleText5.setTextSize(textSize);
        sampleText6.setTextSize(textSize);
        sampleText7.setTextSize(textSize);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // 用户点击“确定”，保存用户选择的文字大小，并设置给ApiConfig.chatTextSize；
            case R.id.more:
                // An unchanged size skips the save and the toast. The page closes either way.
                if (ApiConfig.chatTextSize != textSize){
                    ApiConfig.chatTextSize = textSize;
                    // 存入数据库
                    ChatDao.setChatTextSize(AppState.userId, textSize);
                    DateTimeUtils.showToastResourceShort(this, R.string.change_chat_textsize_success);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_chat_textsize);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.chat_text_size);
        title.setGravity(Gravity.CENTER);
        sampleText1 = (TextView) findViewById(R.id.tv_show1);
        sampleText2 = (TextView) findViewById(R.id.tv_show2);
        sampleText3 = (TextView) findViewById(R.id.tv_show3);
        sampleText4 = (TextView) findViewById(R.id.tv_show4);
        sampleText5 = (TextView) findViewById(R.id.tv_show5);
        sampleText6 = (TextView) findViewById(R.id.tv_show6);
        sampleText7 = (TextView) findViewById(R.id.tv_show7);
        iconView = (MyImageView) findViewById(R.id.iv_icon);
        // The user's icon is drawn as a square of four times the inherited spacing.
        ImageCache.displayImage(iconView, AppState.userIcon, 4 * spacing, 4 * spacing);
        textSize = ApiConfig.chatTextSize;

        //初始化底部拖拽按钮
        textSizeBar = (TextSizeBottomBar) findViewById(R.id.textsize_bar);
        textSizeBar.setCurrentSize(textSize);
        textSizeBar.setOnTextSizeTouchListener(new TextSizeBottomBar.OnTextSizeChangeListener() {
            @Override
            public void onSizeChanged(String textSizeStr, boolean isConfirm) {
                // Resizes the samples only when the parsed size changes: a drag from 16 to 18
                // resizes once, and repeated 18 events do nothing.
                int newSize = FormatUtils.parseInt(textSizeStr);
                if (textSize != newSize){
                    textSize = newSize;
                    //更新示例文字大小
                    updatePreviewTextSize();
                }
            }
        });
        // Applies the stored size at start, so the samples match it before any drag.
        updatePreviewTextSize();
    }
}
