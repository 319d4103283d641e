/*
 * Lists third-party accounts and lets the user bind or unbind each one. ThirdListLoader fills the
 * ThirdBandAdapter through a what 0 reply. Clicking an item with band_id > 0 starts
 * ThirdUnbindThread; otherwise startAuth is called, and handleAuthData later takes the auth data
 * as a string and starts ThirdBindTask. Bind and unbind both reply with what 1. requestThread lets
 * only one list load, bind or unbind run at a time.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.common.third.ThirdAccountActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.task.ThirdBindTask;
import app.task.ThirdListLoader;
import app.task.ThirdUnbindThread;

import app.safeguard.ThirdBandAdapter;

import java.util.ArrayList;

import app.ui2.ItemClickListener;
import app.text.FormatUtils;

/**
 * 绑定第三方账号
 */
public class BandThirdActivity extends ThirdAccountActivity {

    private ListView listView;
    app.safeguard.ThirdBandAdapter bandAdapter;

    /**
     * Non-null while a request runs; onRetry, handleAuthData and the unbind branch all return
     * early while it is set.
     */
    public Thread requestThread;

    @Override
    public void LoginClick(View v) {
        if (v.getId()==R.id.back)
            this.closeActivity(false);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The base class sees every message first, then the cases below act on it.
        super.handleCustomMessage(msg);
        switch (msg.what){
            case 0://加载列表
                if (dialog!=null) dialog.dismiss();
                // A null obj keeps the current items; the state then shows 0 for a non-empty list
                // and 1 for an empty one.
                if (msg.obj!=null)
                    bandAdapter.setItems((ArrayList)msg.obj);
                if (bandAdapter.items.size()>0)
                    this.showState(0);
                else
                    this.showState(1);
                requestThread=null;
                break;
            case 1://绑定或解除绑定
                // Cleared before onRetry may be called below, otherwise onRetry's guard would
                // return without reloading.
                requestThread=null;
                // arg1 0 with arg2 1 reloads the list, and onRetry replaces the dialog itself. In
                // every other case only the dialog is closed. The toast is shown either way, using
                // the timeout string when obj is null.
                if (msg.arg1==0 && msg.arg2==1)//重新加载列表
                    this.onRetry();
                else if (dialog!=null)
                    dialog.dismiss();
                if (msg.obj!=null)
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                else
                    DateTimeUtils.showToastResource(this,R.string.link_outtime2);
                break;
        }
    }

    /**
     * 加载第三方账号列表
     */
    @Override
    public void onRetry() {
        if (requestThread!=null) return;
        if (dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        // The timed wait dialog stays up until the what 0 reply dismisses it.
        dialog= DialogUtil.showTimedWaitDialog(this,"",false);
        requestThread=new ThirdListLoader(handler,0);
        requestThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addHeadView(R.layout.header_view_gzh);
        this.setContentLayout(R.layout.normal_listview_darkline_divider);
        // State 2 with an empty message is shown before initView starts the first load.
        this.showStateWithMessage(2,"");
        initView();
    }

    @Override
    protected void onDestroy() {
        // The adapter's cache is cleared before the base class tears down.
        if (bandAdapter!=null) {
            bandAdapter.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void handleAuthData(String data) {
        // Auth data that arrives while another request runs is dropped, not queued.
        if (requestThread!=null) return;
        if (dialog!=null) dialog.dismiss();
        dialog=DialogUtil.showWaitDialogWithMessage(this,"");
        requestThread=new ThirdBindTask(data,handler,1);
        requestThread.start();
    }

    public void initView(){
        TextView tv=(TextView)this.findViewById(androidx.media.R.id.title);
        tv.setText(R.string.set_password_safeguard_third);

        listView=(ListView)this.findViewById(R.id.normal_listview);
        bandAdapter =new ThirdBandAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int itemid) {
                if (AppState.loginType==1) {
                    RealNameInfo info = AppState.realNameInfo;
                    // For login type 1, a missing real-name record or a blank security phone stops
                    // the bind or unbind and offers to set a password instead.
                    if (info==null || FormatUtils.nullToEmpty(info.security_phone).length()==0) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = DialogUtil.showNormalDialog(BandThirdActivity.this, "", getString(R.string.password_none_notify),
                                getString(R.string.goto_set_btn), getString(R.string.cancel_btn),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Started without a result, so this list is not refreshed
                                        // when the user comes back.
                                        Intent intent =new Intent(BandThirdActivity.this,AccountSafeAmendPasswordActivity.class);
                                        BandThirdActivity.this.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                }
                // The item is looked up by itemid, not by position.
                int third_type=bandAdapter.items.get(itemid).third_type;
                if (bandAdapter.items.get(itemid).band_id>0) {//如果已经绑定，则是解除绑定
                    if (requestThread!=null) return;
                    if (dialog!=null) {
                        dialog.dismiss();
                        dialog=null;
                    }
                    dialog=DialogUtil.showTimedWaitDialog(BandThirdActivity.this,"",false);
                    // Unbinding replies with the same what 1 as binding, so one case handles both.
                    requestThread=new ThirdUnbindThread(bandAdapter.items.get(itemid),handler,1);
                    requestThread.start();
                } else {
                    startAuth(third_type);
                }
            }
        });
        listView.setAdapter(bandAdapter);
        // Loading starts only after the adapter is attached, so the what 0 reply always has an
        // adapter to fill.
        onRetry();
    }
}
