/*
 * Shows a club's projects as a plain list. onCreate takes the screen title from the launching
 * intent, falling back to a string resource, and takes a "project" string that it splits on
 * four-space separators so each piece becomes one row of a StringListAdapter. The back button
 * closes the screen, and onDestroy releases the adapter.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.club.detail2.StringListAdapter;

import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

public class ClubProjectActivity extends NetworkTipsBaseActivity {
	ListView listView;
	StringListAdapter adapter;
	String projectId;

	@Override
	public void LoginClick(View v) {
		if(v.getId() == R.id.back) {
			finish();
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
	}
	
	@Override
	public void onRetry() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginAllowed = false;
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.normal_listview_darkline_divider);
		
		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		String titleText = getIntent().getStringExtra("title");
		// A missing "title" extra gives null here, so the default project title is used instead.
		if(titleText == null) titleText = getString(R.string.club_dalrizo_project);
		title.setText(titleText);
		title.setGravity(Gravity.CENTER);
		findViewById(R.id.more).setVisibility(View.GONE);
		
		projectId = getIntent().getStringExtra("project_id");
		String projectStr = getIntent().getStringExtra("project");
		
		listView = (ListView)findViewById(R.id.normal_listview);
		listView.setDivider(getResources().getDrawable(R.color.gray_f3f3f3));
		// The raw "project" extra is broken at each run of four spaces, and each piece is shown as
		// its own list row.
		adapter = new StringListAdapter(this, TextHelper.splitToList(projectStr,"    ",true));
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard keeps onDestroy from failing when the activity ends before onCreate has built
		// the adapter.
		if(adapter != null) {
			adapter.release();
		}
	}
}
