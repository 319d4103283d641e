/*
 * Shows a paged list of score entries for the project given by the "xm_id" and "xm_name" extras.
 * onCreate starts loadTask on a background thread, which asks ScoreRequest for the next page,
 * handing it the handler, and then posts the result to that handler. The handler builds the
 * adapter on the first page (what 0), appends later pages (what 1), stores the total from a what-3
 * message, and otherwise shows a failure toast. The scroll listener starts another load only after
 * the first page has set it up. The scores list is shared by the task, the handler and the
 * adapter.
 */
package cn.pelranor.zsyl.qmdd.personal;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.ApiUrls;
import cn.pelranor.zsyl.qmdd.api.ScoreRequest;
import cn.pelranor.zsyl.qmdd.bean.UserLHScore;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页 -  积分列表
 *
 */
public class MyScoreActivity extends MyBaseActivity {
	private final String tag = "MyScoreActivity";
	Dialog loadingDialog;
	private ScoreAdapter adapter;
	private ListView scoreList;
	String projectId, projectName;
	ArrayList<UserLHScore> scores = new ArrayList<UserLHScore>();
	/**
	 * Besides the request size, pageSize is used to work out which page to ask for next.
	 */
	int pageSize = 20;
	/**
	 * Stays 0 until a what-3 message arrives, and while it is 0 the scroll listener never starts
	 * another load.
	 */
	int totalCount = 0;
	/**
	 * Set true only by the scroll listener, so a second load thread is not started while one is
	 * running.
	 */
	boolean loading = false;
	private Thread loadThread;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Opens BeanInterestActivity with the user id, title, question and the rule page URL.
			case R.id.more:
				Intent intent = new Intent();
				intent.putExtra("gfid", AppState.userId);
				intent.putExtra("title", getString(R.string.center_interest_score));
				intent.putExtra("question", getString(R.string.center_interest_score_question));
				intent.putExtra("url", ApiUrls.getRuleUrl(R.string.php_rule_my_glory));
				intent.setClass(this, BeanInterestActivity.class);
				this.startActivity(intent);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		// Registers this screen in AppState.activityList, and onDestroy removes it again.
		AppState.activityList.add(this);
		Intent intent = this.getIntent();
		projectId = intent.getStringExtra("xm_id");
		projectName = intent.getStringExtra("xm_name");
		Button more = (Button) findViewById(R.id.more);
		more.setText(cn.pelranor.zsyl.qmdd.activity.R.string.center_interest);
		more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		more.setPadding(15, 10, 15, 10); 
		more.setVisibility(View.VISIBLE);
		scoreList = (ListView) findViewById(R.id.score_list);
		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(projectName);
		// The wait dialog stays up until the first handler message of any kind other than 2 or 3
		// dismisses it.
		loadingDialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// This is the same list the adapter reads, so it is emptied together with the adapter's
		// data.
		scores.clear();
		AppState.activityList.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	class ScoreAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Holds the activity's own list, not a copy. Rows loaded by loadTask appear after
		 * notifyDataSetChanged.
		 */
		private List<UserLHScore> scores = MyScoreActivity.this.scores;
		/**
		 * Keeps the context only to get the layout inflater used by getView.
		 */
		public ScoreAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		@Override
		public int getCount() {
			return this.scores.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders, and getView reads rows straight from the
			// shared list by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is no recycled view, and its holder is
			// stored as the view's tag for later reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_scorelist, null);
				holder = new ViewHolder();
				/**
				 * 封装 得到各个控件的对象，就是将抽屉中的每个物件放在一个篮子里，
				 * 这样下次再需要这个物件的时候，只要到篮子里去取就行了。
				 */
				holder.scoreName = (TextView) convertView
						.findViewById(R.id.score_name);
				holder.scoreNum = (TextView) convertView
						.findViewById(R.id.score_num);
				holder.scoreTime = (TextView) convertView
						.findViewById(R.id.score_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// If a recycled view carries no holder, or the holder is missing a view, the lookups
			// are redone here so the setText calls below have targets.
			if (holder == null)
				holder = new ViewHolder();
			if (holder.scoreName == null)
				holder.scoreName = (TextView) convertView.findViewById(R.id.score_name);
			if (holder.scoreNum == null)
				holder.scoreNum = (TextView) convertView.findViewById(R.id.score_num);
			if (holder.scoreTime == null)
				holder.scoreTime = (TextView) convertView.findViewById(R.id.score_time);
			String num = scores.get(position).get_score;
			String name = scores.get(position).get_score_game;
			holder.scoreName.setText(name);
			holder.scoreNum.setText(num);
			holder.scoreTime.setText(scores.get(position).uDate);
			return convertView;

		}


		/**
		 * ViewHolder控件集合类
		 * 
		 * 
		 */
		public class ViewHolder {
			TextView scoreName;
			TextView scoreNum;
			TextView scoreTime;
			
		}
	}
	private Runnable loadTask = new Runnable(){

		@Override
		public void run() {
			// what starts at 100, which the handler's default branch treats as a failure unless a
			// list comes back below.
			Message msg = handler.obtainMessage();
			msg.what = 100;
			// The page number comes from how many rows are already held. With 0 rows it asks for
			// page 1, and with 40 rows it asks for 40/20+1 = 3.
			int page_num = scores.size() / pageSize + 1;
			ArrayList<UserLHScore> list = ScoreRequest.getScoreList(projectId, page_num, pageSize, handler);
			if(list != null){
				// Rows are handed to the handler, which appends them on the UI thread.
				msg.obj = list;
				msg.what = 0;
				// Page 1 goes to what 0, which creates the adapter, and any later page goes to
				// what 1, which appends to the list.
				if(page_num > 1)
					msg.what = 1;
			}
			
			handler.sendMessage(msg);
			
			// Clears the field once the message is sent. The scroll listener replaces it with a
			// new thread for each load.
			loadThread = null;

		}
		
	};
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
			    case 1:
			    	if(loadingDialog != null){
			    		loadingDialog.dismiss();
			    		loadingDialog = null;
			    	}
			    	// loading is cleared here, after a later page has arrived, and when a request fails.
			    	loading = false;
			    	// The new rows are added to the list the adapter already holds, so
			    	// notifyDataSetChanged is enough to show them.
			    	scores.addAll((ArrayList<UserLHScore>) msg.obj);
			    	adapter.notifyDataSetChanged();
			    	break;
				case 0:
					if(loadingDialog != null){
			    		loadingDialog.dismiss();
			    		loadingDialog = null;
			    	}
					scores.addAll((ArrayList<UserLHScore>) msg.obj);
					// The adapter and the scroll listener are attached only when the first page
					// arrives, so paging cannot begin before it.
					adapter = new ScoreAdapter(MyScoreActivity.this);
					scoreList.setAdapter(adapter);
					scoreList.setOnScrollListener(scrollListener);
					break;
				// Messages with what 2 are ignored.
				case 2:
					break;
				case 3:
					// The total row count arrives in arg1, and the scroll listener compares it
					// with scores.size().
					totalCount = msg.arg1;
					break;
				// Covers the 100 that loadTask leaves when no list came back, and any other what
				// not listed above.
				default:
					if(loadingDialog != null){
			    		loadingDialog.dismiss();
			    		loadingDialog = null;
			    	}
					loading = false;
					DateTimeUtils.showToastObject(MyScoreActivity.this, getString(R.string.failure_get_longtiger_integration_history_record));
					break;
				}

				super.handleMessage(msg);
			}catch(Exception e){
				// An exception while handling a message is printed, and handling stops at the
				// point of the throw.
				e.printStackTrace();
			}
		}
		
	};
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This is checked on every scroll-state change. A load starts only when the last row
			// is visible, none is running, and the total exceeds the rows held.
			if(view.getLastVisiblePosition() == view.getCount() - 1 && (!loading)){
				if(totalCount > scores.size()){
					loading = true;
					loadThread = new Thread(loadTask);
					loadThread.start();
				}
			}
		}
		
		// Left empty, so loading is triggered only from onScrollStateChanged.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			
		}
	};
	

}
