/*
 * Builds and immediately shows a full-screen categorized list popup anchored below view v. Rows
 * are drawn by a CheckableSectionAdapter, and a side bar built from comma-separated str_symbols
 * scrolls the list to a letter's first row. Row taps go to the listener through the adapter, while
 * the popup's own click handling closes it when the outer layout or the panel area is tapped.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.tool.SideBar;

import java.util.ArrayList;

import app.text.TextHelper;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * 分类可选列表
 */
public class ProjectPopup2 implements View.OnClickListener {
	public PopupWindow popupWindow;
	public View contentView;
	private ListView listView;
	private CheckableSectionAdapter sectionAdapter;
	ItemClickListener listener;

	public ProjectPopup2(Context context, ArrayList list, String str_symbols, int currentPosition, ItemClickListener listener, View v, int width, int yy){
		int param_x = DateTimeUtils.getViewX(v);
		// param_y is the anchor's bottom edge. After subtracting the status bar height and adding
		// yy, it becomes the top padding that places the panel under the anchor.
		int param_y = DateTimeUtils.getViewY(v) + v.getHeight();
		this.listener = listener;

		// Equal side padding centres a panel of the given width; for example, screenWidth 1080 and
		// width 900 give 90 on each side.
		int padding = (AppState.screenWidth - width)/2;
		int param_y2 = param_y - AppState.statusBarHeight + yy;

		if (popupWindow == null) {
			contentView = View.inflate(context, R.layout.pop_project_list2, null);
			contentView.setPadding(0, param_y2, 0, 0);

			View contentView2 = contentView.findViewById(R.id.popview);
			contentView2.setPadding(padding, 0, padding, 0);

			ImageView imageView = (ImageView)contentView2.findViewById(R.id.pop_logo);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			// Places the pointer image under the anchor's centre, relative to the padded panel.
			// With param_x 300, padding 90, anchor width 200 and screenScale 3, leftMargin is 300
			// - 90 + 100 - 15 = 295.
			params.leftMargin = param_x - padding + v.getWidth()/2 - (int)(5 * AppState.screenScale);
			imageView.setLayoutParams(params);

			listView = (ListView) contentView.findViewById(R.id.normal_listview);
			// currentPosition must index into list, because that item's id becomes the adapter's
			// selectedId.
			sectionAdapter = new CheckableSectionAdapter(context, currentPosition, ((SimpleBean)list.get(currentPosition)).id,listener);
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
				// The touched letter is passed as its char code, which getPositionForSection
				// compares against upper-cased first letters.
				int position = sectionAdapter.getPositionForSection(s.charAt(0));
				if (position >= 0) {
					listView.setSelection(position);
				}
			}
		});

		contentView.findViewById(R.id.pop_project_list2).setOnClickListener(this::onClick);
		contentView.findViewById(R.id.popview).setOnClickListener(this::onClick);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pop_project_list2: //点空白关闭
			case R.id.popview: //点空白关闭
				dismiss();
				break;
		}
	}
}
