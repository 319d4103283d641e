/*
 * Shows the chat history records passed in the "msg_str" extra. onCreate parses the extra into an
 * ImMsgHistoryBean, uses its name as the title, and hands its entries and the activity handler to
 * a ChatHistoryAdapter. Download progress for items in the list arrives as message 47 and is drawn
 * in handleCustomMessage. The adapter's cache is cleared when the screen is destroyed.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.log.AppLog;
import app.widget.ChatHistoryAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.chat.bean.ImMsgHistoryBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

public class ChatHistoryShowActivity extends NetworkTipsBaseActivity {

    private final String TAG = ChatHistoryShowActivity.class.getSimpleName();

    ListView listView;
    ChatHistoryAdapter historyAdapter;

    /**
     * No retry action is taken; the list is built once from the intent in onCreate.
     */
    @Override
    public void onRetry() {
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    @Override
    public void LoginClick(View viewInput) {
        switch (viewInput.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 47:
            {
                Object obj = msg.obj;
                if(obj == null){
                    return;
                }
                DownLoadVideoProgress down_load_info =(DownLoadVideoProgress)obj;
                String url = msg.getData().getString("url");
                // The progress view's tag must still equal the message's url; because ListView
                // reuses row views, this keeps an update for one download off a row that now shows
                // another.
                if(down_load_info != null && down_load_info.progress_view.getTag() != null && down_load_info.progress_view.getTag().equals(url)){
                    // arg1 from 0 to 100 is a percentage set on the bar, together with the
                    // "progress" text. 101 hides the bar and the view, and 102 hides the bar but
                    // shows the "progress" text. Other values change nothing.
                    if(msg.arg1 <= 100){
                        down_load_info.progress.setVisibility(View.VISIBLE);
                        down_load_info.progress.setProgress(msg.arg1);
                        String progress = msg.getData().getString("progress");
                        down_load_info.percent.setText(progress);
                        down_load_info.progress_view.setVisibility(View.VISIBLE);
                    }else if(msg.arg1 == 101){
                        down_load_info.progress.setVisibility(View.GONE);
                        down_load_info.progress_view.setVisibility(View.GONE);
                    }else if(msg.arg1 == 102){
                        down_load_info.progress.setVisibility(View.GONE);
                        String progress = msg.getData().getString("progress");
                        down_load_info.percent.setText(progress);
                        down_load_info.progress_view.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.normal_listview_none_divider);
        Intent intent = getIntent();
        String msg_str = intent.getStringExtra("msg_str");
        AppLog.logDebug("showLtjl",msg_str);
        ImMsgHistoryBean imMsgHistoryBean = new ImMsgHistoryBean(msg_str);
        // An empty record list finishes the activity, but the setup below still runs.
        if(imMsgHistoryBean.datas.size() == 0){
            finish();
        }
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(imMsgHistoryBean.name);
        listView = (ListView) findViewById(R.id.normal_listview);
        historyAdapter = new ChatHistoryAdapter(ChatHistoryShowActivity.this,imMsgHistoryBean,handler);
        listView.setAdapter(historyAdapter);
        historyAdapter.updateData(imMsgHistoryBean.datas,false);
    }

    @Override
    protected void onDestroy() {
        // The adapter's cache is cleared before the base class teardown.
        if(historyAdapter != null){
            historyAdapter.clearCache();
        }
        super.onDestroy();
    }
}
