/*
 * Shows the real-name authentication form, prefilled from the "name", "id_num" and "addr" intent
 * extras. The activity adds itself to AppState.activityStack in onCreate and removes itself in
 * onDestroy. Its handler shows an error toast for message 1 and also closes the screen for message
 * 2.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class SubmitRNameActivity extends MyBaseActivity
{
    /*每个界面定义启用的handler回调函数，用于查询该界面所需的各种结果和状态*/
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any exception, such as a non-String obj failing the cast, is swallowed so the
            // handler never throws.
            try
            {
                AppState.logEvent(TAG,"SubmitRNameActivity--- handler msg->"+msg.what);
                switch(msg.what){
                    case 1:
                        DateTimeUtils.showErrorToast(SubmitRNameActivity.this,(String) msg.obj);
                        break;
                    case 2:
                        DateTimeUtils.showErrorToast(SubmitRNameActivity.this,(String) msg.obj);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }catch(Exception e){
            }
        }
    };
    /**
     * A final String with a constant value is a compile-time constant, so the handler above can
     * use it even though it is declared later.
     */
    private final String TAG = "SubmitRNameActivity";
    String name = "";
    String idNum = "";
    String addr = "";
    int status = 0;

    EditText nameEdit;
    EditText idNumEdit;
    EditText addrEdit;

    /*按钮等控件响应函数*/
    @Override
    public void LoginClick(View v)
    {
        if (v.getId() == R.id.back)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_rname);
        // Kept in the stack until onDestroy removes it.
        AppState.activityStack.add(this);

        Intent intent=getIntent();
        name = intent.getStringExtra("name");
        idNum = intent.getStringExtra("id_num");
        addr = intent.getStringExtra("addr");

        TextView textView = (TextView)findViewById(androidx.media.R.id.title);
        // The title always comes from the resource; no title extra is read.
        textView.setText(getString(R.string.submit_real_name_authentication));

        nameEdit = findViewById(R.id.submit_name);
        idNumEdit = findViewById(R.id.submit_idnum);
        addrEdit = findViewById(R.id.submit_addr);

        nameEdit.setText(name);
        idNumEdit.setText(idNum);
        addrEdit.setText(addr);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
