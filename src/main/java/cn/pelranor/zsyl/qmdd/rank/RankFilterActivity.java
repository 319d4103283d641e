/*
 * Shows one list of filter choices for a rank search and records the pick. onCreate reads the
 * filter kind, the target slot in the shared AppState.rankFilterList and the current choice from
 * the intent. A background thread then fills items from a string array or from area data and posts
 * message 0, so the adapter is set on the main thread. A tap either returns the choice to the
 * caller as a result in single-select mode, or writes it into the shared filter slot and resets
 * dependent later slots, then closes the screen.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.List;

import rank.adapter.FilterSelectAdapter;

public class RankFilterActivity extends MyBaseActivity {
	private final String logTag=RankFilterActivity.class.getSimpleName();
	ListView filterList;
	List<ClubProject> items=new ArrayList<>();
	/**
	 * Picks the data source in loadTask; values without a case there, such as 1, leave items
	 * empty.
	 */
	int filterType=0;
	/**
	 * Index of this filter's slot in AppState.rankFilterList; kinds 2 and 3 also reset the slots
	 * after it, so those slots must exist.
	 */
	int parentPos=0;
	/**
	 * Passed to AreaDao.getProvinces as a string when filterType is 4.
	 */
	int parentId=0;
	/**
	 * The id already chosen; tapping an entry with the same id skips the resets of later slots.
	 */
	int selectedId=0;
	/**
	 * When 1, the pick is returned through setResult instead of being written to AppState.
	 */
	int singleSelect=0;
	Thread loadThread;
	
	@Override
	public void LoginClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
	
	public Runnable loadTask=new Runnable() {
		
		@Override
		public void run() {
			// Kinds 3 and 4 replace items with area data; the other kinds append to the empty list
			// created with the activity.
			switch (filterType) {
            case 0:
            	addItemsFromArray(R.array.gf_rank_type,false);
				break;
            case 2:
            	addItemsFromArray(R.array.gf_rank_grade,true);
				break;
            case 3:
            	items=AreaDao.getCountryProjects(false, getString(R.string.no_limit));
				break;
            case 4:
            	items=AreaDao.getProvinces(RankFilterActivity.this, parentId+"", true);
				break;
            case 5:
            	addItemsFromArray(R.array.gf_rank_team,true);
				break;
            case 6:
            	addItemsFromArray(R.array.gf_rank_sex,true);
				break;
            case 7:
            	addItemsFromArray(R.array.rank_team,true);
				break;
            case 8:
            	addItemsFromArray(R.array.rank_sex,true);
				break;
			default:
				break;
			}
			// Message 0 makes the main-thread handler build the adapter, instead of touching the
			// list view from this worker thread.
			handler.sendEmptyMessage(0);
			loadThread=null;
		}
	};
	
	/**
	 * Ids follow array indexes. For example, a three-entry array with noLimit gives ids -1, 0, 1,
	 * 2 at positions 0 to 3, and the no-limit entry always takes id -1.
	 */
	public void addItemsFromArray(int id,boolean noLimit) {
		String[] array=getResources().getStringArray(id);
		if (noLimit) {
			ClubProject project=new ClubProject();
			project.setId(-1);
			project.setTitle(getString(R.string.no_limit));
			items.add(project);
		}
		for (int i = 0; i < array.length; i++) {
			ClubProject project=new ClubProject();
			project.setId(i);
			project.setTitle(array[i]);
			items.add(project);
		}
	}
	
	/**
	 * Created as a field on the main thread, so messages posted by loadTask are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					FilterSelectAdapter adapter=new FilterSelectAdapter(RankFilterActivity.this, RankFilterActivity.this.logTag, items);
					filterList.setAdapter(adapter);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gf_rank_filter_select);
		Intent intent = getIntent();
		String filterTitle=intent.getStringExtra("filter_title");
		filterType=intent.getIntExtra("filter", 0);
		parentPos=intent.getIntExtra("parent_pos", 0);
		parentId=intent.getIntExtra("parent_id", 0);
		selectedId=intent.getIntExtra("id", 0);
		// All extras are read before initViews starts the load thread, which depends on filterType
		// and parentId.
		singleSelect=intent.getIntExtra("single", 0);
		((TextView)findViewById(androidx.media.R.id.title)).setText(filterTitle);
		initViews();
	}
	
	public void initViews() {
		filterList=(ListView) findViewById(R.id.filter_list);
		loadThread=new Thread(loadTask);
		loadThread.start();
		
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int selId=items.get(position).getId();
				String selName=items.get(position).getTitle();
				// Single-select returns the list position, id, title, filter kind and slot index
				// to the caller, and leaves AppState untouched.
				if (singleSelect==1) {
					Intent intent=new Intent();
					intent.putExtra("sel", position);
					intent.putExtra("sel_id", selId);
					intent.putExtra("sel_name", selName);
					intent.putExtra("type_position", filterType);
					intent.putExtra("parent_pos", parentPos);
					setResult(RESULT_OK,intent);
					finish();
					return;
				}
				//选择改变时清空后面的筛选项
				if (filterType==2 && selId!=selectedId) {
					// Example: picking id 1 resets only slot parentPos+2. Id 0 or the no-limit -1
					// resets both parentPos+1 and parentPos+2. Id 2 or more keeps both. Reset
					// slots get id 0 and the no-limit title.
					if (selId<2) {
						AppState.rankFilterList.get(parentPos+2).setSelect_id(0);
						AppState.rankFilterList.get(parentPos+2).setSelect_title(getString(R.string.no_limit));
					} 
					if (selId<1) {
						AppState.rankFilterList.get(parentPos+1).setSelect_id(0);
						AppState.rankFilterList.get(parentPos+1).setSelect_title(getString(R.string.no_limit));
					}
				}
				// For kind 3, a changed choice clears only the next slot.
				if (filterType==3 && selId!=selectedId) {
					AppState.rankFilterList.get(parentPos+1).setSelect_id(0);
					AppState.rankFilterList.get(parentPos+1).setSelect_title(getString(R.string.no_limit));
				}
				// The slot is updated in place, so the caller reads the pick from AppState rather
				// than from a result intent.
				AppState.rankFilterList.get(parentPos).setSelect_id(selId);
				AppState.rankFilterList.get(parentPos).setSelect_title(selName);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops a pending message 0 so the adapter is not set after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		System.gc();
	}
	
	
}
