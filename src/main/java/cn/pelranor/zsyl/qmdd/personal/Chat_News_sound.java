/*
 * Lets the user pick a notification sound from the sing_type string array. selectedIndex starts
 * from the intent's "type" extra and is shared by the activity and its inner SoundAdapter. Tapping
 * a row plays that sound, sets selectedIndex and redraws the list so the check icon moves. The
 * "more" button stores the choice in ApiConfig.soundType and through ChatDao, and back closes
 * without storing it.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import chatcore.ApiConfig;

public class Chat_News_sound extends MyBaseActivity
{
	/**
	 * Index into soundTitles of the checked row. The inner adapter both reads and writes it.
	 */
	int selectedIndex = 0;

	private String[] soundTitles;

	SoundAdapter adapter;
	
	@Override
	public void LoginClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.more:
				// The choice is stored both in memory and through ChatDao for the current user
				// before the page closes.
				ApiConfig.soundType =selectedIndex;
				ChatDao.setUserLs(AppState.userId,selectedIndex);
				finish();
				break;
		}
	}
	/**
	 * Redraws every row, so the check icon follows the newly tapped selection.
	 */
	public void refreshList()
	{
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sound);
		Intent intent = getIntent();
		// A missing "type" extra selects the first sound, index 0.
		int intentSoundType = intent.getIntExtra("type", 0);
		selectedIndex = intentSoundType;
		// ApiConfig.soundType is set from the extra as soon as the page opens. Leaving through
		// back therefore keeps this value, not the last sound played.
		ApiConfig.soundType = selectedIndex;
		TextView txt_title;

		Button btn_more = (Button) findViewById(R.id.more);
		// Styles the header's "more" button as the confirm button with the ok_btn text and makes
		// it visible.
		styleButton(btn_more, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.orange_ff7e00, R.style.textsize_42px, R.string.ok_btn);
		btn_more.setVisibility(View.VISIBLE);

		txt_title = (TextView) findViewById(androidx.media.R.id.title);
		txt_title.setText(R.string.notify_sing);
		txt_title.setGravity(Gravity.CENTER);
		
		// The array's length sets the row count, and each entry is a row title.
		soundTitles = this.getResources().getStringArray(R.array.sing_type);
		
		ListView soundList = (ListView) findViewById(R.id.sound_list);
		// The cast truncates: a screenScale of 3.0 gives a 1-pixel divider.
		soundList.setDividerHeight((int) (0.5 * AppState.screenScale));
		soundList.setAdapter(adapter = new SoundAdapter(this));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the titles and adapter once the page is destroyed.
		soundTitles = null;
		adapter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class SoundAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		
		public SoundAdapter(Context context){
			this.context =context;
			this.inflater =   (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return soundTitles.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View coverView, ViewGroup parent)
		{
			// 创建一个ViewHolder，便于缓存数据
			ViewHolder holder = null;
			View view = coverView;
			String title = null;
			// Inflates a row and caches its three views in a holder only when no recycled view is
			// given.
			if(coverView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_soundlist, null);
				holder.selectedIcon = (ImageView)view.findViewById(R.id.sound_sel);
				holder.titleView = (TextView)view.findViewById(R.id.sound_title);
				holder.itemLayout = (RelativeLayout)view.findViewById(R.id.item_soundlist);
				view.setTag(holder);
			}else {
				holder = (ViewHolder)view.getTag();
			}
			// A position past the titles returns the row without binding it.
			if (soundTitles.length <= position)return view;
			title = soundTitles[position];
			holder.titleView.setText(title);
			// Only the row at selectedIndex shows the check icon.
			if(selectedIndex == position) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					// position was captured as final, so the tap selects the row this view showed
					// when it was bound. The shared active flag is set before the sound for that
					// index plays.
					selectedIndex = position;
					//每次点击一条歌曲，声音就会播放
					DateTimeUtils.active = true;
					DateTimeUtils.playSoundType(Chat_News_sound.this,selectedIndex);
					// Rebinds the rows so the check icon moves to the tapped row.
					refreshList();
				}
			});
			return view;
		}
		
		public class ViewHolder{
			ImageView selectedIcon;
			TextView titleView;
			RelativeLayout itemLayout;
		}
		
	}
}
