/*
 * Lets the user pick the chat translation language from two parallel resource arrays, one of codes
 * and one of names. The current ApiConfig.translateCode is preselected. The list adapter is given
 * the activity's handler, and message 3 saves the chosen code and name before returning.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import chatcore.ApiConfig;

import app.widget.PopupMenuAdapter;

/**
 * 设置翻译语言
 */
public class TranslateSetActivity extends NetworkTipsBaseActivity {
    ListView translateList;
    PopupMenuAdapter languageAdapter;
    // 语言CODE和名称
    String[] languageCodes;
    String[] languageNames;

    private void initLanguageList() {
        // 初始化语言数据
        languageCodes = getResources().getStringArray(R.array.translate_code);
        languageNames = getResources().getStringArray(R.array.translate_country);
        // 初始化当前选中的语言
        int selected = 0;
        // Looks for the current code among the codes. If none matches, the first entry stays
        // selected. The codes and names arrays must have the same order and length, because one
        // index serves both.
        for (int i = 0, l = languageCodes.length; i < l; i++) {
            if (ApiConfig.translateCode.equals(languageCodes[i])) {
                selected = i;
                break;
            }
        }
        // 初始化列表
        translateList = (ListView) findViewById(R.id.translate_list);
        languageAdapter = new PopupMenuAdapter(this, languageNames, selected, handler);
        translateList.setAdapter(languageAdapter);
    }

    @Override
    public void LoginClick(View ParentV) {
        if (ParentV.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 3: { // 保存翻译语言并返回
                // The adapter's selected index is read from both arrays. The pair is stored in
                // ApiConfig and saved per user under "IM_TRANSLATE", so the choice applies now and
                // can be read back later.
                String newCode = languageCodes[languageAdapter.selected];
                ApiConfig.translateCode = newCode;
                ApiConfig.translateName = languageNames[languageAdapter.selected];
                ChatDao.saveJsonData(AppState.userId,"IM_TRANSLATE","code",ApiConfig.translateCode);
                ChatDao.saveJsonData(AppState.userId,"IM_TRANSLATE","name",ApiConfig.translateName);
                Intent intent = new Intent();
                // The caller's own extras are copied into the result, so the caller can recognise
                // which request this answers.
                intent.putExtras(getIntent());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header and content layout are set before findViewById runs, so the title view and
        // the list exist when they are looked up.
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.translate_set);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.translate));
        initLanguageList();
    }
}
