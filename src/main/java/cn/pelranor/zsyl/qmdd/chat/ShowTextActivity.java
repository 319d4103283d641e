/*
 * Shows a chat message's text from the "str" extra in full screen with emoticons drawn in; tapping
 * the text closes the screen and the edit_text control opens the chat text size settings.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.ChatTextSizeActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.image.EmoticonHelper;

public class ShowTextActivity extends MyBaseActivity {
    AutoLinkTextView showText;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.show_text:
                finish();
                break;
            case R.id.edit_text:
                Intent it = new Intent(this, ChatTextSizeActivity.class);

                startActivity(it);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_showtext);

        Intent it = getIntent();
        String text = it.getStringExtra("str");

        showText = findViewById(R.id.show_text);
        // The text view fills the screen below the status bar, so a tap almost anywhere lands on
        // it and closes.
        showText.setMinHeight(AppState.screenHeight - AppState.statusBarHeight);
        // Links are not clickable, so tapping linked text does not open the link.
        showText.setLinksClickable(false);
        showText.setText(EmoticonHelper.buildBrowText(this, text, showText, true));
    }
}
