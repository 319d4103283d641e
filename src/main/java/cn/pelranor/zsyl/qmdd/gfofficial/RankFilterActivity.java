/*
 * Flow: onCreate reads the extras, then setupView starts a worker thread that fills projects for
 * the given filterType. The handler then builds the list adapter on the main thread. The click
 * handler reads the same projects list and, unless single-select returns early, writes into
 * AppState.rankFilterList at parentPos. It may also reset entries one or two slots after it, so
 * those entries must exist.
 */
package cn.pelranor.zsyl.qmdd.gfofficial;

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

/**
 * Shows one list of filter options. On a pick it either writes the choice into
 * AppState.rankFilterList at parentPos and closes, or, when "single" is 1, returns the choice as the
 * activity result.
 */
public class RankFilterActivity extends MyBaseActivity {
	/******************* 常量 *******************/
	private final String tag = RankFilterActivity.class.getSimpleName();
	/******************* 属性 *******************/
	ListView listView;
	/******************* 变量 *******************/
	// 加载线程
	Thread thread;
	// 项目列表

	List<ClubProject> projects = new ArrayList<ClubProject>();

	/**
	 * Selects the option source in loadTask and which later entries a pick resets. Value 1, or any
	 * value outside the listed cases, leaves projects empty.
	 */
	int filterType = 0;
	/**
	 * Index of this filter in AppState.rankFilterList. For filter types 2 and 3 the click handler
	 * also writes parentPos+1, and for type 2 also parentPos+2.
	 */
	int parentPos = 0;
	/**
	 * Used only by case 4, as the parent id for the province query.
	 */
	int parentId;
	/**
	 * The id currently chosen. A pick with the same id skips the resets of later entries.
	 */
	int selectedId = 0;


	// 为1时选中后带结果返回
	int singleSelect = 0;

	/************************ Load method ************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gf_rank_filter_select);

		Intent intent = getIntent();
		String title = intent.getStringExtra("filter_title");
		filterType = intent.getIntExtra("filter", 0);
		parentPos = intent.getIntExtra("parent_pos", 0);
		parentId = intent.getIntExtra("parent_id",0);
		selectedId = intent.getIntExtra("id",0);
		singleSelect = intent.getIntExtra("single", 0);

		((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(title);

		setupView();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending load-complete message so the handler does not set an adapter after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		System.gc();
	}

	@Override
	public void LoginClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	public void setupView() {
		listView = (ListView) findViewById(R.id.filter_list);

		// Items load off the main thread. The list stays without an adapter until the handler gets
		// message 0.
		thread = new Thread(loadTask);
		thread.start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position is the list index, not the id. With the leading "no limit" entry,
				// position 0 has id -1 and position 1 has id 0.
				int id = projects.get(position).getId();
				String title = projects.get(position).getTitle();
				// 单选带返回
				if (singleSelect == 1) {
					Intent intent = new Intent();
					intent.putExtra("sel", position);
					intent.putExtra("sel_id", id);
					intent.putExtra("sel_name", title);
					intent.putExtra("type_position", filterType);
					intent.putExtra("parent_pos", parentPos);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				// 等级选项改变时重置后面的关联选项
				if (filterType == 2 && id != selectedId) {
						// Grade picks: id -1 or 0 clears both parentPos+1 and parentPos+2 to no
						// limit. Id 1 clears only parentPos+2, and id 2 or above clears neither.
						if (id < 2) {
							AppState.rankFilterList.get(parentPos+2).setSelect_id(0);
							AppState.rankFilterList.get(parentPos+2).setSelect_title(getString(R.string.no_limit));
						}
						if (id < 1) {
							AppState.rankFilterList.get(parentPos+1).setSelect_id(0);
							AppState.rankFilterList.get(parentPos+1).setSelect_title(getString(R.string.no_limit));
						}
				}

				// 项目选项改变时重置下一级选项
				if(filterType == 3 && id != selectedId){
					// A changed project makes the next entry's choice stale, so only that one
					// entry is reset to no limit.
					AppState.rankFilterList.get(parentPos + 1).setSelect_id(0);
					AppState.rankFilterList.get(parentPos + 1).setSelect_title(getString(R.string.no_limit));
				}
				// The chosen entry is written last, after any resets. No activity result is set on
				// this path.
				AppState.rankFilterList.get(parentPos).setSelect_id(id);
				AppState.rankFilterList.get(parentPos).setSelect_title(title);
				finish();
			}
		});
	}

	// 通过线程读取加载项目过程
	public Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread. Cases 3 and 4 replace projects with a new list from
			// AreaDao, while the other cases append to the existing list through loadItems.
			switch (filterType) {
			case 0:
				loadItems(R.array.gf_rank_type, false);
				break;
			case 2:
				loadItems(R.array.gf_rank_grade, true);
				break;
			case 3:
				projects = AreaDao.getCountryProjects(false, getString(R.string.no_limit));
				break;

			case 4:
				projects = AreaDao.getProvinces(RankFilterActivity.this, String.valueOf(parentId), true);
				break;

			case 5:
				loadItems(R.array.gf_rank_team, true);
				break;
			case 6:
				loadItems(R.array.gf_rank_sex, true);
				break;
			case 7:
				loadItems(R.array.rank_team, true);
				break;
			case 8:
				loadItems(R.array.rank_sex, true);
				break;
			}
			// 通知加载完成
			handler.sendEmptyMessage(0);

			thread = null;
		}
	};

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * listView. Any exception while building the adapter is caught and dropped, leaving the list
	 * as it was.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					FilterSelectAdapter adapter = new FilterSelectAdapter(RankFilterActivity.this, tag, projects);
					listView.setAdapter(adapter);
				}
				super.handleMessage(msg);
			} catch (Exception e) {
			}
		};
	};

	// 加载
	public void loadItems(int resId, boolean level) {
		// Ids follow array order starting at 0. With level true, a no-limit entry with id -1 goes
		// first, so a three-string array yields ids -1, 0, 1, 2 at positions 0 to 3.
		String[] items = getResources().getStringArray(resId);
		if (level) {
			ClubProject e = new ClubProject();
			e.setId(-1);
			e.setTitle(getString(R.string.no_limit));
			projects.add(e);
		}
		for (int i = 0; i < items.length; i++) {
			ClubProject e = new ClubProject();
			e.setId(i);
			e.setTitle(items[i]);
			projects.add(e);
		}

	}
}
