/*
 * Shows the members of one group chat in a list and returns the tapped member's mark to the caller
 * as the "result" extra with RESULT_OK. A background thread reads the members from ChatDao and
 * posts them to the inherited handler as message 0, which fills the adapter on the UI thread. Any
 * code can trigger a reload through the static freshView: it calls onFinish, which posts message
 * 3, which runs onRetry. onRetry starts the load only when no load thread is running.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.base.StreamCallback;

import app.text.FormatUtils;

import app.image.ImageCache;

import java.util.ArrayList;

public class GroupMemberSelectActivity extends NetworkTipsBaseActivity
{
	private final String TAG = GroupMemberSelectActivity.class.getSimpleName();
	GroupMemberAdapter adapter;
	ListView listView;
	int crowdId;
	Thread loadThread;
	/**
	 * Runs off the UI thread, so it never touches views. The list reaches the adapter only through
	 * message 0. Clearing loadThread at the end lets the next onRetry start a new load.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			ArrayList list = ChatDao.getCrowdMembers(GroupMemberSelectActivity.this, crowdId);
			handler.sendMessage(handler.obtainMessage(0, list));
			loadThread = null;
		}
	};

	/**
	 * Set in onCreate and cleared in onDestroy, so freshView does nothing while no instance of
	 * this screen exists.
	 */
	public static StreamCallback currentInstance;
	public static void freshView()
	{
		if(currentInstance != null) currentInstance.onFinish();
	}
	@Override
	public void LoginClick(View v)
	{
		if(v.getId() == R.id.back)
		{
			finish();
		}
	}
	LayoutInflater inflater;

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what)
		{
			// A null list leaves the adapter's current items unchanged, but the wait dialog is
			// still dismissed.
			case 0:
				if (dialog != null)
					dialog.dismiss();
				if (msg.obj != null) {
					ArrayList list = (ArrayList) msg.obj;
					adapter.setItems(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			// Reached from onFinish, which makes freshView reload the members.
			case 3:
				onRetry();
				break;
		}
	}

	@Override
	public void onRetry() {
		// While a load is running, further calls are ignored, so repeated refresh requests cannot
		// start parallel queries.
		if(loadThread!=null) return;
		if (dialog != null) dialog.dismiss();
		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentInstance =this;
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.normal_listview_darkline_divider);
		
		// If the caller passes no "crowd_id" extra, crowdId falls back to 0 and that value is used
		// for the query.
		crowdId = getIntent().getIntExtra("crowd_id", 0);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.group_member);
		listView = (ListView) findViewById(R.id.normal_listview);
		adapter = new GroupMemberAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent resultIntent = new Intent();
				// The position indexes straight into the adapter's items, so it matches the order
				// in which ChatDao returned the members.
				resultIntent.putExtra("result", ((Crowd_members)adapter.items.get(position)).getMEMBER_MARK());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		onRetry();
	}
	@Override protected void onDestroy() {
		if(dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
		// The adapter's cached images are released after the base teardown, and the static
		// reference is dropped so the destroyed activity is not kept alive.
		if(adapter!=null) adapter.clearCache();
		currentInstance = null;
	}
	
	private class GroupMemberAdapter extends RecycledViewAdapter
	{
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null)
			{
				view = inflater.inflate(R.layout.group_member_select_item, null);
				holder = new ViewHolder();
				holder.iconView = (MyImageView) view.findViewById(androidx.media.R.id.icon);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameView.setText(FormatUtils.nullToEmpty(((Crowd_members)items.get(position)).getMEMBER_MARK()));
			String url = FormatUtils.nullToEmpty(((Crowd_members)items.get(position)).getMEMBER_ICON());
			// The icon is requested as a square scaled by screen density, for example 100 × 3.0 =
			// 300 px on a screen with scale 3.
			int width = (int)(100*AppState.screenScale);
			// Passing the adapter's cacheKeys records the loaded bitmaps, so clearCache in
			// onDestroy can release them.
			ImageCache.loadCover(cacheKeys, url, null, holder.iconView, width, width, 0, false);
			return view;
		}

	}

	@Override protected void onResume() {
		super.onResume();
		AppState.currentPageTag = TAG;
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(3);
	}
	private class ViewHolder
	{
		public MyImageView iconView;
		public TextView nameView;
	}
}
