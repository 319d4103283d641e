/*
 * Lets the user pick a chat background: either one of the preset entries named by the chat_bg
 * string array, shown in a grid, or a picture from the gallery or camera that is handed to
 * Chat_background_preview. onCreate works out which preset to highlight from
 * ApiConfig.chatBackground. A null or empty value highlights entry 0, a value containing "/" is a
 * picture path and highlights none, and any other value is parsed as the index. Tapping a cell
 * only moves selectedPos and redraws the grid; the choice is saved only when the top-right button
 * is pressed. Picture results pass through request codes 1003 or 1004 to the preview (1005), and
 * this screen closes once the preview returns OK.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.text.FormatUtils;

import chatcore.ApiConfig;

public class Chat_background extends MyBaseActivity {
	ChatBgAdapter adapter;
	/**
	 * Index into bgNames of the highlighted preset, or -1 when the current background is a
	 * picture. It is shared by onCreate, getView, the cell click listeners and the save action.
	 */
	int selectedPos = -1;
	/**
	 * Side length in pixels given to each cell's bgImage; it is set in onCreate before the adapter
	 * is created.
	 */
	int itemSize = 0;
	private String[] bgNames;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				// A -1 selection, meaning a picture is the current background, leaves the stored
				// value untouched.
				if(selectedPos >= 0){
					// The preset index is stored as a string, both in memory and through ChatDao
					// for AppState.userId, and onCreate reads it back in the same form. The screen
					// closes even when nothing is selected.
					ApiConfig.chatBackground = selectedPos+"";
					ChatDao.setChatBackground (AppState.userId,selectedPos+"");
					DateTimeUtils.showToastResourceShort(Chat_background.this,R.string.change_chat_background_success);
				}
				finish();
				break;
			case R.id.get_pic:
				Intent intent = new Intent();
				intent.setClass(Chat_background.this, ShowImageActivity.class);
				intent.putExtra("page", 1);
				intent.putExtra("original", 1);
				// onActivityResult matches request code 1003 and reads a "pic" string list from
				// the result.
				startActivityForResult(intent, 1003);
				break;
			case R.id.take_pic:
				Intent intentCamera = new Intent(Chat_background.this, CamerapActivty.class);
				intentCamera.putExtra("gfid", AppState.userId);
				// onActivityResult matches request code 1004 and reads a single "pic" string from
				// the result.
				startActivityForResult(intentCamera, 1004);
				break;
		}
	}

	public void refreshGrid() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns early for every request code, including 1005, so backing out
		// of the preview keeps this screen open.
		if (resultCode != RESULT_OK)// 跳转页面返回数据不对的话，return
			return;
		switch (requestCode) {
			case 1003:
				// Only the first entry of the returned list is used. A missing list, an empty list
				// or an empty first path opens nothing.
				if (data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
					if (data.getStringArrayListExtra("pic").get(0).length() > 0) {
						Intent intent = new Intent();
						intent.setClass(Chat_background.this, Chat_background_preview.class);
						intent.putExtra("gfid", AppState.userId);
						intent.putExtra("pic", data.getStringArrayListExtra("pic").get(0));
						startActivityForResult(intent, 1005);
					}
				}
				break;
			case 1004:
				String camer_url = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
				// A path that is blank after trimming opens nothing.
				if (camer_url.trim().length() > 0) {
					Intent intent = new Intent();
					intent.setClass(Chat_background.this, Chat_background_preview.class);
					intent.putExtra("gfid", AppState.userId);
					intent.putExtra("pic", camer_url);
					startActivityForResult(intent, 1005);
				}
				break;
			//完成修改背景后返回
			case 1005:
				finish();
				break;
		}
	}
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_set_chat_bg);
		if(ApiConfig.chatBackground ==null ||ApiConfig.chatBackground.equals("")){//默认的灰色
			selectedPos = 0;
		}
		else{//选中的是图片
			if(ApiConfig.chatBackground.indexOf("/")!=-1){
				selectedPos = -1;
			}
			else{//选中默认背景
				// For example, a stored "2" highlights the third preset. getView compares by
				// equality, so an index past the end of bgNames highlights no cell.
				selectedPos = FormatUtils.parseInt(ApiConfig.chatBackground);//转成int类型
			}
		}
		//完成按钮，右上角
		Button more = (Button) findViewById(R.id.more);
		styleButton(more,cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,R.color.orange_ff7e00,R.style.textsize_42px,R.string.ok_btn);
		more.setVisibility(View.VISIBLE);
		//设置标题栏内容
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(R.string.chat_bg);
		title.setGravity(Gravity.CENTER);
		//根据屏幕宽度计算每项宽度
		itemSize = (int) ((AppState.screenWidth - 50 * AppState.screenScale) / 3);
		//背景名字资源
		bgNames = getResources().getStringArray(R.array.chat_bg);
		// itemSize was derived just above: a width of 1080 and a scale of 3 give (1080 − 150) / 3
		// = 310 pixels. The adapter reads both itemSize and bgNames, so both must be set before it
		// is created.
		adapter = new ChatBgAdapter(Chat_background.this);
		((GridView) findViewById(R.id.chat_bg_grid)).setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds one cell per bgNames entry. getItem and getItemId return fixed placeholders, so only
	 * the position identifies a cell.
	 */
	class ChatBgAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public ChatBgAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return bgNames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the ViewHolder tagged on convertView and fills in any view reference it lacks.
		 * bgImage is first looked up here, because the inflate branch does not set it.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_chatbg_grid, null);
				holder = new ViewHolder();
				holder.selectIcon = (ImageView) view.findViewById(R.id.select);
				holder.titleView = (TextView) view.findViewById(R.id.bg_title);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			if (holder == null)
				holder = new ViewHolder();
			if (holder.selectIcon == null)
				holder.selectIcon = (ImageView) view.findViewById(R.id.select);
			if(holder.bgImage == null)
				holder.bgImage = (ImageView) view.findViewById(R.id.chat_bg);
			if (holder.titleView == null)
				holder.titleView = (TextView) view.findViewById(R.id.bg_title);


			// A position past the end of bgNames returns the cell without binding it.
			if ( bgNames.length <= position)
				return view;
			String title = bgNames[position];//获取对应位置的文字
			holder.titleView.setText( title );
			if (selectedPos == position)//选中之后,图标显示
				holder.selectIcon.setVisibility(View.VISIBLE);
			else
				holder.selectIcon.setVisibility(View.GONE);
			// Only positions 0 to 3 get a colour. Any further entry keeps whatever background its
			// view already had.
			switch (position) { //背景颜色
				case 0:
					holder.bgImage.setBackgroundColor(getResources().getColor(R.color.gray_f0f0f0));
					break;
				case 1:
					holder.bgImage.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lightblue));
					break;
				case 2:
					holder.bgImage.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.palegreen));
					break;
				case 3:
					holder.bgImage.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.pink));
					break;
				default:break;
			}
			//设置每项布局宽高
			holder.bgImage.setLayoutParams(new RelativeLayout.LayoutParams(
					itemSize, itemSize));

			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_chatbg_grid);
			// A listener is set on every bind so that it captures this cell's current position; on
			// a recycled view it replaces the previous one.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//重复点击同一项时不处理
					if (selectedPos == position) return;
					selectedPos = position;
					// Redrawing every visible cell moves the select icon from the old selection to
					// the new one.
					Chat_background.this.refreshGrid();
				}
			});
			return view;
		}

		public class ViewHolder {
			ImageView selectIcon;
			TextView titleView;
			ImageView bgImage;
		}
	}
}
