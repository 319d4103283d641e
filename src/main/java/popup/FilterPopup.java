/*
 * Builds and immediately shows a full-screen filter popup whose list panel is padded to sit at a
 * given screen point, with entries listed through a SelectableSectionAdapter. The first list entry
 * is not a row but the 'no limit' button, which the adapter recolours. A side bar built from
 * comma-separated str_symbols scrolls the list to a letter's first row. Tapping the blank area
 * closes the popup, the no limit button selects entry 0, and OK reports the adapter's
 * selectedPosition (an index into the full list) and then closes.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.text.TextHelper;
import app.ui2.ItemClickListener;

/**
 * 筛选popupwindow
 */
public class FilterPopup implements View.OnClickListener {
	public PopupWindow popupWindow;
	public View contentView;
	private ListView listView;
	private SelectableSectionAdapter sectionAdapter;
	ItemClickListener listener;
	Button noLimitButton;
	/**
	 * When false, taps on the no limit button are ignored. It is set through setNoLimitEnabled
	 * after construction, so it only affects later clicks.
	 */
	private boolean noLimitEnabled = true;

	public FilterPopup(Context context, ArrayList list, String str_symbols, int currentPosition, ItemClickListener listener, int x, int y, int width, int adjustY){
		this.listener = listener;

		// Panel width is the given width plus 35 scaled units, kept between 120 scaled units and
		// the screen width, and x is moved left so the panel ends on screen. Example with
		// screenScale 2, width 100, screenWidth 1080 and x 900: 170 rises to the 240 minimum, and
		// since 900 + 240 exceeds 1080, x becomes 840.
		int param_width = width + (int)(35 * AppState.screenScale);
		int min_width = (int)(120 * AppState.screenScale);
		if (param_width < min_width) param_width = min_width;
		if (param_width > AppState.screenWidth) param_width = AppState.screenWidth;
		if (param_width + x > AppState.screenWidth) x = AppState.screenWidth - param_width;
		if (x < 0) x = 0;

		if (popupWindow == null) {
			contentView = View.inflate(context, R.layout.pop_project_list, null);
			View contentView2 = contentView.findViewById(R.id.popview);
			contentView2.setPadding(x, y - AppState.statusBarHeight + adjustY, 0, 0);
			noLimitButton = (Button) contentView.findViewById(R.id.no_limit);
			listView = (ListView) contentView.findViewById(R.id.normal_listview);
			// currentPosition must be a valid index into list, since that item's id becomes the
			// adapter's selectedId.
			sectionAdapter = new SelectableSectionAdapter(context, noLimitButton, currentPosition, ((SimpleBean)list.get(currentPosition)).id);
			sectionAdapter.setList(list,false);
			listView.setAdapter(sectionAdapter);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		if (sectionAdapter!=null){ //更新状态
			sectionAdapter.notifyDataSetChanged();
		}

		SideBar sideBar =(SideBar) contentView.findViewById(R.id.sidrbar);

		//导入字母表
		sideBar.setLetters(TextHelper.splitToList(str_symbols,",",true));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter returns a row index that already skips entry 0, which matches the
				// ListView's own rows.
				int position = sectionAdapter.getPositionForSection(s.charAt(0));
				if (position >= 0) {
					listView.setSelection(position);
				}
			}
		});

		// Entry 0 supplies the button label, and the button is drawn in the selected colour when
		// currentPosition is 0.
		SimpleBean no_limit = (SimpleBean) list.get(0);
		noLimitButton.setText(no_limit.name);
		if (currentPosition == 0) {
			noLimitButton.setTextColor(sectionAdapter.selectedColor);
		} else {
			noLimitButton.setTextColor(sectionAdapter.normalColor);
		}

		noLimitButton.setOnClickListener(this::onClick);
		contentView.findViewById(R.id.ok_btn).setOnClickListener(this::onClick);
		contentView.findViewById(R.id.popview).setOnClickListener(this::onClick);
		contentView.findViewById(R.id.popview_top).setOnClickListener(this::onClick);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
		popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.update();
	}

	public void dismiss(){
		if (popupWindow!=null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (sectionAdapter !=null){
			sectionAdapter.clearCache();
		}
	}

	public void setNoLimitEnabled(boolean enabled){
		this.noLimitEnabled = enabled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.popview: //点空白关闭
				dismiss();
				break;
			case R.id.no_limit:
				if (!noLimitEnabled) break;
				if (sectionAdapter !=null){
					sectionAdapter.selectFirst();
				}
				break;
			case R.id.ok_btn:
				if (listener!=null && sectionAdapter !=null){
					listener.onItemClick(sectionAdapter.selectedPosition,sectionAdapter.selectedPosition);
				}
				dismiss();
				break;
		}
	}
}
