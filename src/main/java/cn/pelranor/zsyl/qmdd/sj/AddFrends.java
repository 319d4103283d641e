/*
 * Searches for people in pages of pageSize rows, either among friends only or across all users,
 * depending on the "friend" extra. Each query runs as a SearchFriendTask thread that reports back
 * through handler, and handleCustomMessage applies the result to TreeAdapterAdd. The loadTask
 * field is set when a task starts and cleared when message 0 or 1 arrives, so only one query runs
 * at a time. A pull-to-refresh reruns the current search. Scrolling to the last row while fewer
 * rows are held than totalCount fetches the next page. Tapping a row opens a chat if that person
 * is already a friend, otherwise Activity_TGF.
 */
package cn.pelranor.zsyl.qmdd.sj;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.adapter.TreeAdapterAdd;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.task.SearchFriendTask;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.ArrayList;

/**
 * 查找朋友界面
 */
public class AddFrends extends BaseSearchActivity {
    public TreeAdapterAdd adapter;
    private final String TAG=AddFrends.class.getSimpleName();
    private MsgListView listView;
    Thread loadTask;
    /**
     * Recomputed before each page request, from how many rows the adapter holds.
     */
    int pageNo=1; //第几页
    /**
     * Set from arg1 of message 0. Next-page loading stops once the adapter holds this many rows.
     */
    int totalCount=0; //总的记录数量
    int pageSize=10; //每页显示的记录数
    boolean friendOnly=false;
    boolean imageLoadEnabled=true; //是否可以异步加载图片
    boolean refreshing=false; //是否是滚动刷新状态
    /**
     * Last trimmed query sent. onRetry compares against it and the next-page request reuses it.
     */
    String searchText; //当前搜索的文本
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        friendOnly=getIntent().getBooleanExtra("friend",false);
        final String search= FormatUtils.nullToEmpty(getIntent().getStringExtra("search"));
        searchEdit.setText(search);
        typeButton.setText(R.string.search);
        listView=(MsgListView)findViewById(R.id.refresh_listview);
        adapter=new TreeAdapterAdd(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing=true;
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView's idle state. Image messages that arrive mid-scroll are not
                // applied; they set adapter.needRefresh instead, and refreshImages catches up once
                // scrolling stops.
                imageLoadEnabled=false; //滚动中暂停加载图片
                if(scrollState==0){
                    imageLoadEnabled=true; //滚动结束
                    adapter.refreshImages();
                }
                if(loadTask==null&&totalCount>adapter.items.size()){ //单还不能加载到全部。下一页
                    if(view.getLastVisiblePosition()==view.getCount()-1){//真的滚到最底部了
                        // Page after those already held, rounding a partial page up: 10 rows gives
                        // (10+9)/10+1 = 2, and 15 rows gives 24/10+1 = 3.
                        pageNo=(adapter.items.size()+pageSize-1)/pageSize+1;
                        loadTask=new SearchFriendTask(friendOnly,searchText,pageNo,pageSize,handler);
                        loadTask.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of adapter.items, so position 1 maps to the first
                // entry.
                final int count=position-1;
                FriendListInfo friend=(FriendListInfo)adapter.items.get(count);
                int gfId=friend.getGF_ID();
                if(FriendDb.isFriendWithKey(gfId)){//已经是好友直接进入聊天
                    Intent it=new Intent();
                    it.putExtra("name",friend.getGF_NAME());
                    it.putExtra("account",friend.getGF_ACCOUNT());
                    it.putExtra("grqm",friend.getGRQM());
                    it.putExtra("tTX",friend.getTX());
                    it.putExtra("gfid",gfId);
                    it.setClass(AddFrends.this,ChatActivity.class);
                    startActivity(it);
                }else{ //不是好友进入陌生人界面
                    Intent intent=new Intent();
                    intent.putExtra("gfid",friend.getGF_ID());
                    intent.setClass(AddFrends.this,Activity_TGF.class);
                    startActivity(intent);
                }
            }
        });
        // The search only starts by itself when the incoming "search" text is not blank.
        showStateWithMessage(2,"");
        if(search.trim().length()>0)
            onRetry();
    }

    @Override
    public void setupSearchViews() {
        if(friendOnly){
            searchEdit.setHint(R.string.search_local_friend);
        }else
            searchEdit.setHint(R.string.search_friend);
    }

    @Override
    public void onSearchAction() {
        String search=searchEdit.getText().toString();
        // A blank query gets a toast. A query typed while a task is running gets a "searching"
        // toast and is not queued.
        if(search==null||search.trim().length()<=0){
            DateTimeUtils.showToastObject(this,getString(R.string.please_input_search_content));
        }else{
            if(loadTask==null){
                onRetry();
            }else
                DateTimeUtils.showToastObject(this,getString(R.string.searching));
        }
    }

    @Override
    public void onSearchTextChanged(String search) {

    }

    @Override
    protected void onDestroy(){
        adapter.clearCache();
        super.onDestroy();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG,TAG+" mag-> "+msg.what);
        switch(msg.what){
            case 16: //图片加载完成
                if(imageLoadEnabled) {
                    ImageView iv = (ImageView) msg.obj;
                    String url=msg.getData().getString("url");
                    // The tag check skips views that now show a different URL, and nothing is
                    // drawn unless the bitmap is in the cache.
                    if (iv != null && iv.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                        iv.setImageBitmap(ImageCache.bitmapCache.get(url));
                    }
                }else
                    adapter.needRefresh=true;
                break;
            case 1:
                if(dialog!=null)
                    dialog.dismiss();
                // Ends a pull-to-refresh with false, unlike message 0, which passes true.
                if(refreshing){
                    refreshing=false;
                    listView.completeRefresh(false);
                }
                if(adapter.items.size()>0)
                    showState(0);
                else{
                    // With no rows, the friend-only search shows its own empty message; a global
                    // search uses state 1.
                    if(friendOnly){
                        showStateWithMessage(2,getString(R.string.search_local_friend_none));
                    }else
                        showState(1);
                }
                // Clearing loadTask lets onRetry and the scroll listener start new queries.
                loadTask=null;
                break;
            case 0:
                totalCount=msg.arg1;
                if(msg.obj!=null){
                    // An arg2 of 1 replaces the list; any other value appends a page. A null obj
                    // only redraws the current rows.
                    if(msg.arg2==1)
                        adapter.setList((ArrayList)msg.obj);
                    else
                        adapter.addList((ArrayList)msg.obj);
                }else
                    adapter.refresh();
                refreshing=false;
                listView.completeRefresh(true);
                if(dialog!=null)
                    dialog.dismiss();
                // The empty message depends on friendOnly, so local and global searches report
                // "none found" differently.
                if(adapter.items.size()==0)
                    if(friendOnly){
                        showStateWithMessage(2,getString(R.string.search_local_friend_none));
                    }else
                        showStateWithMessage(2,getString(R.string.search_friend_none));
                else
                    showState(0);
                loadTask=null;
                break;
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 3:
                // Jumps only when the given position is the last row.
                if(msg.arg1== adapter.items.size()-1)
                    listView.setSelection(msg.arg1);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Returns while a query is running, which also covers a pull-to-refresh started during a
        // search.
        if(loadTask!=null)
            return;
        String search=searchEdit.getText().toString();
        // A typed search equal to the last trimmed text does not start a new query.
        if(!refreshing&&searchText!=null&&searchText.equals(search.trim()))
            return;
        // A pull-to-refresh has its own indicator, so the wait dialog is shown only for typed
        // searches.
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        if(!refreshing)
            dialog= DialogUtil.showWaitDialog(this);
        searchText=search.trim();
        // A new query always restarts at page 1. Message 0 then decides through arg2 whether to
        // replace the rows.
        pageNo=1;
        loadTask=new SearchFriendTask(friendOnly,searchText,pageNo,pageSize,handler);
        loadTask.start();
    }
}
