/*
 * Shows the incoming friend requests and lets the user accept them. onRetry shows a wait dialog
 * and runs loadRunnable on a thread. That thread fetches the requests, posts them as message 0 and
 * marks them read. The volatile loadThread field keeps two loads from overlapping. An accept
 * arrives as message 56 with arg1 1; it starts a ReplyFriendAddThread, and message 2 later reports
 * the outcome and reloads the list when arg1 is 0. A RESULT_OK return for request 1040 also
 * reloads the list.
 */
package cn.pelranor.zsyl.qmdd.sj;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.crowd.sync.NewFriendFetcher;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import app.contacts2.NewFriendAdapter;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import app.crowd.sync.ReplyFriendAddThread;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class AddFriendMsg extends NetworkTipsBaseActivity {
    ListView listView;
    public NewFriendAdapter adapter;
    private final String TAG=AddFriendMsg.class.getSimpleName();
    /**
     * Written by the loader thread and read on the UI thread, hence volatile. It is non-null while
     * a fetch runs.
     */
    volatile Thread loadThread;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        TextView title=(TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.sj_new_friend);
        initList();
        onRetry();
    }

    @Override
    protected void onNewIntent(Intent it){
        super.onNewIntent(it);
        // Redraws only when no load is running; a running load refreshes the rows through message
        // 0.
        if(loadThread==null){
            if(dialog!=null){
                dialog.dismiss();
                dialog=null;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The flag is reset before finishing, so only one screen consumes it.
        if(AppState.finishOnResume){
            AppState.finishOnResume=false;
            finish();
        }
    }

    @Override
    protected void onDestroy(){
        if(adapter!=null)
            adapter.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if(requestCode==1040){
                    // Sets the inherited returnResult flag before reloading, as message 2 does
                    // after an accepted request.
                    returnResult=true;
                    onRetry();
                }
                break;
        }
    }

    private void initList(){
        listView=(ListView)findViewById(R.id.normal_listview);
        // The adapter gets this handler, so its row actions arrive in handleCustomMessage as
        // message 56.
        adapter=new NewFriendAdapter(this,TAG,handler,3);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRetry(){
        if(loadThread!=null)
            return;
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        dialog= DialogUtil.showWaitDialog(this);
        loadThread=new Thread(loadRunnable);
        loadThread.start();
    }

    public Runnable loadRunnable=new Runnable() {
        @Override
        public void run() {
            // Runs on a background thread. The list is read before markAllRead, so the rows shown
            // keep their unread state from before this visit.
            // Fetched from the server; each request is also saved to NewFriendDb.
            ArrayList<NewFriendBean> list=new NewFriendFetcher(handler,0).fetchNewFriends();
            handler.sendMessage(handler.obtainMessage(0,list));
            NewFriendDb.markNewFriendsRead();
            // Cleared only after markNewFriendsRead returns, so onRetry ignores calls until the
            // thread is done.
            loadThread=null;
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG,adapter.items.size()+" adapter.items msg-> "+msg.what);
        switch(msg.what){
            case 56:
                // Any earlier dialog is closed. A new one is opened only when arg1 is 1 and the
                // reply thread is started, and message 2 closes it.
                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
                if(msg.arg1==1){
                    dialog=DialogUtil.showWaitDialogWithMessage(this,"");
                    Bundle bundle=msg.getData();
                    if(bundle!=null){
                        bundle.getInt("position");
                        final int gfid=bundle.getInt("gfid");
                        final String msgid =bundle.getString("apply_id");
                        // gfid travels as a string, and the apply_id from the row identifies the
                        // request being answered.
                        new ReplyFriendAddThread(msgid,String.valueOf(gfid),1,handler,2).start();
                    }
                }
                break;
            case 2: //需要刷新
                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
                // arg1 0 reloads the list; any other value only dismisses the dialog and shows the
                // toast text from obj.
                if(msg.arg1==0){
                    returnResult=true;
                    onRetry();
                }
                DateTimeUtils.showToastObject(this,msg.obj.toString());
                break;
            case 0:
                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
                // A non-list obj leaves the current rows in place, and the empty-or-list state is
                // still chosen from the adapter's count.
                if(msg.obj!=null&&msg.obj instanceof ArrayList){
                    ArrayList<NewFriendBean> list=(ArrayList<NewFriendBean>)msg.obj;
                    adapter.setList(list);
                }
                if(adapter.items.size()==0)
                    showStateWithTextRes(2,R.string.sj_new_friend_none);
                else
                    showState(0);
                break;
            case 1:
                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
                showStateWithTextRes(2,R.string.sj_new_friend_none);
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        if(v.getId()==R.id.back){
            closeActivity(false);
        }
    }
}
