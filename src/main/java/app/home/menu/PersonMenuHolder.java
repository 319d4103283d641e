/*
 * Builds one titled section per PesonMenu inside a LinearLayout, each holding a grid of menu icons
 * fed by a HomeMenuAdapter. Adapters are cached in menuAdapters by menu id, so rebinding a section
 * swaps in new items without rebuilding the adapter. Every adapter shares one ImageRequest2 sized
 * to the icon edge. A section's right button opens a bottom sheet of two choices when the
 * real-name state allows it, and otherwise hands off to HomeMenuNavigator.ensureRealName.
 */
package app.home.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ApplyForServantActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest2;
import app.download.PageNavigator;
import app.ui2.HomeMenuNavigator;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonMenuHolder extends AbstractLinearAdapter {
	public class MenuGridViewHolder {
		TextView titleView;
		Button rightButton;
		SGridView menuGrid;
	}
	ImageRequest2 imageOptions;
	int iconSize;
	private final LayoutInflater inflater;
	public HashMap<String, HomeMenuAdapter> menuAdapters = new HashMap<>();
	public PersonMenuHolder(LinearLayout layout, Context context) {
		super(layout, context, null);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sections are separated by a divider of 10 scaled pixels, and the 25-scaled-pixel
		// iconSize is used by every grid.
		super.setDivider((int)(10*AppState.screenScale), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		iconSize = (int) (25 * AppState.screenScale);
		// Image requests register in the inherited pendingLoads, and one options object serves all
		// section adapters.
		imageOptions = new ImageRequest2(iconSize,iconSize).setCacheKeys(pendingLoads);
	}
	
	@Override
	public View createView(Object a, int position, View convertView) {
		return bindMenu((PersonHomeInfo.PesonMenu)a, position, convertView);
	}
	
	public View bindMenu(PersonHomeInfo.PesonMenu menu, int position, View convertView) {
		View view;
		final MenuGridViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.personal_menu_grid, null);
			holder = new MenuGridViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.rightButton = (Button) view.findViewById(R.id.right_btn);
			holder.menuGrid = (SGridView) view.findViewById(R.id.grid_menu);
			view.setTag(holder);
		} else {
			holder = (MenuGridViewHolder) convertView.getTag();
			view = convertView;
		}
		
		holder.titleView.setText(menu.title);
		holder.rightButton.setVisibility(menu.id.endsWith("72") ? View.VISIBLE : View.GONE);
		
		HomeMenuAdapter menuAdapter = menuAdapters.get(menu.id);
		// The first bind of a menu id creates an adapter with menuType 0 and fromHome true. It is
		// sized to iconSize with 36px titles before any row exists, so its rows are inflated at
		// that size.
		if(menuAdapter == null) {
			menuAdapter = new HomeMenuAdapter(context,imageOptions,0, true);
			menuAdapter.setItemSize(iconSize, R.style.textsize_36px);
			menuAdapters.put(menu.id, menuAdapter);
		}
		holder.menuGrid.setAdapter(menuAdapter);
		// Items are handed over after setAdapter, so a reused adapter shows this menu's current
		// beans.
		menuAdapter.setItems(menu.menuBeans, false);
		holder.rightButton.setOnClickListener(moreClickListener);
		return view;
	}
	
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sheet opens only when realNameInfo is loaded and getReal_pass() returns 2. A
			// null info or any other value routes to ensureRealName, which casts context to an
			// Activity.
			if(AppState.realNameInfo != null && AppState.realNameInfo.getReal_pass() == 2){
				PopupWindow popup = ChannelFactory.showBottomListCancel(context,false);
				ArrayList textList = new ArrayList<>();
				// The two row labels come from ChatDao by the tags "33" and "34", in that order,
				// which the click handler relies on.
				textList.add(ChatDao.loadJsonBaseByTag(context,0,"33","get_memu_setting_join_name"));
				textList.add(ChatDao.loadJsonBaseByTag(context,0,"34","get_memu_setting_join_name"));
				popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
				ListView listview = (ListView) popup.getContentView().findViewById(R.id.listview);
				listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				listview.setAdapter(new TextListAdapter(context, textList));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						popup.dismiss();
						// Row 1, the second label, starts ApplyForServantActivity, and row 0 opens
						// the club settle application page. The popup is dismissed first in both
						// cases.
						if(position == 1) {
							Intent intent = new Intent(context, ApplyForServantActivity.class);
							context.startActivity(intent);
						} else {
							PageNavigator.openClubSettleApply(context, null);
						}
					}
				});
			} else {
				HomeMenuNavigator.ensureRealName((Activity) context, false);
			}
		}
	};
}
