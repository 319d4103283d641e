/*
 * Lists the targets a user can send to. The type argument chooses recent chats, crowds or friends.
 * A background thread turns the source records into SjSendtoItem rows, stores them in items and
 * posts message 0. onMessage then fills the adapter, sets the empty or normal state and finishes
 * the refresh. checkRefresh loads only until the first result has arrived, and after that only
 * repaints.
 */
package app.contacts;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.SjSendtoItem;
import cn.pelranor.zsyl.qmdd.sj.bean.Zjlt;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import app.contacts2.SendToAdapter;
import app.ui2.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SendToLayout extends RetryBaseLayout{
	private MsgListView listView;
    public SendToAdapter adapter;
	public Thread loadThread;
	public final String tag = SendToLayout.class.getSimpleName();
	/**
	 * Holds the last list that was built; the load thread replaces it as a whole.
	 */
	ArrayList items = new ArrayList<SjSendtoItem>();
	/**
	 * 1 reads chats, 2 reads crowds and 3 reads friends. Any other value gives an empty list.
	 */
	int type=1;
	/**
	 * Stays true until the first result is delivered, so checkRefresh loads only once.
	 */
	boolean needLoad=true;
	HashMap extraMap;
	String keyword;
	ItemClickListener listener;


	public SendToLayout(Activity activity, HashMap extra, int type, String keyword, ItemClickListener listener) {
		super(activity, R.layout.refresh_listview_divider_light_line);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		this.extraMap =extra;
		this.type=type;
		this.keyword=keyword;
		this.listener=listener;
		initView();
	}
	
	private void initView(){

		listView = (MsgListView) findView(R.id.refresh_listview);
		adapter = new SendToAdapter(activity,extraMap,false,listener);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRetry();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onTouch(MotionEvent event) {

			}
		});
	}

	@Override
	public void onMessage(Message msg) {
		AppState.logEvent(tag,tag+" msg-> "+msg.what);
		switch (msg.what){
			case 0:
				// An empty result keeps the rows already shown, and the empty state uses keyword
				// as its text.
				if(items.size()>0){
					adapter.setData(items);
				}
				if (adapter.items.size() == 0) setStateWithText(2,keyword);
				else setState(0);
				listView.completeRefresh(true);
				needLoad=false;
				loadThread=null;
				break;
		}
	}

	@Override
	public void onRetry() {
		// While a load is in progress, a retry only delivers items again if some exist. It does
		// not start a second thread.
		if(loadThread!=null){
			if(items.size()>0){
				handler.sendEmptyMessage(0);
			}
		}else{
			loadThread = new Thread(loadRunnable);
			loadThread.start();
		}
	}

	private Runnable loadRunnable=new Runnable() {
		@Override
		public void run() {

			ArrayList<SjSendtoItem> list = new ArrayList<SjSendtoItem>();
			try {
				if(type==1){
					ArrayList<Zjlt> chatList = ChatDao.loadChatList();
				for (Zjlt zjlt : chatList) {
					// Group 4 chats are left out. Group 1 entries use the crowd id and name, and
					// all others use gfid and nc.
					if(zjlt.getGroup() == 4) continue;
					SjSendtoItem item = new SjSendtoItem();
					// Chat rows get an empty py, while crowd and friend rows carry their initial.
					item.py = "";
					item.group = zjlt.getGroup();
						if(item.group==1){
							item.id =zjlt.getCrowd_id();
						}else {
							item.id =zjlt.getGfid();
						}
						item.name = item.group==1?zjlt.getCrowd_name():zjlt.getNc();

					item.icon = zjlt.getTx();
					list.add(item);
				}
				chatList.clear();
			}else if(type==2){
				ArrayList<Crowd_List> clist = ChatDao.getAllCrowds(activity, AppState.userId);
				for (Crowd_List crowd : clist) {
					SjSendtoItem item = new SjSendtoItem();
					item.py = crowd.getInitial();
					item.group = 1;
					item.id =crowd.getId();
					item.name = crowd.getName();
					item.icon = crowd.getBASE_IMG();
					list.add(item);
				}
				clist.clear();
			}else if(type==3){
				ArrayList<FriendListInfo> friends = FriendDb.getFriendList();
				for (FriendListInfo friend : friends) {
					SjSendtoItem item = new SjSendtoItem();
					item.py = friend.getInitial();
					item.group = 0;
					item.id =friend.getGF_ID();
					item.name = friend.getShowName();
					item.icon = friend.getTX();
					list.add(item);
				}
				friends.clear();
			}
			}catch (Exception e){}
			// items is assigned before message 0 is posted, so the handler reads the new list.
			items = list;
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Until the first result arrives, this loads. After that it only repaints rows that already
	 * exist.
	 */
	public void checkRefresh() {
		if(needLoad) onRetry();
		else{
			if(adapter.items.size()>0)adapter.notifyDataSetChanged();
		}
	}
}
