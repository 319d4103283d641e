/*
 * Shows a full-screen bottom list popup as soon as it is constructed. It holds a titled list bound
 * to an OptionAdapter that marks current_id, a left button that just closes it, and a right button
 * that reports the adapter's selectedPosition to the ItemClickListener and then closes it.
 * Construction inflates the layout, wires the buttons and displays the window in one pass, so
 * callers make a new instance for each showing and later call dismiss or isShowing on it.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

/**
 * 底部弹出列表popupwindow
 */
public class BottomTypePopup implements View.OnClickListener{
	public PopupWindow popupWindow;
	public View contentView;
	private ListView listView;
	private OptionAdapter typeAdapter;
	ItemClickListener listener;

	public BottomTypePopup(Context context, String title, ArrayList list, String current_id, ItemClickListener listener){
		this.listener = listener;
		if (popupWindow == null) {
			contentView = View.inflate(context, R.layout.pop_bottom_type_list, null);
			TextView textView = (TextView) contentView.findViewById(androidx.media.R.id.title);
			textView.setText(title);
			// An empty title hides the header view instead of showing a blank row.
			textView.setVisibility(title.length()>0? View.VISIBLE: View.GONE);
			listView = (ListView) contentView.findViewById(R.id.listview);
			typeAdapter = new OptionAdapter(context,-1, current_id);
			typeAdapter.setList(list,false);
			listView.setAdapter(typeAdapter);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (typeAdapter!=null){ //更新状态
			typeAdapter.notifyDataSetChanged();
		}
		contentView.findViewById(R.id.left_btn).setOnClickListener(this::onClick);
		contentView.findViewById(R.id.right_btn).setOnClickListener(this::onClick);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
		popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.update();
	}

	/**
	 * Also clears the adapter cache. popupWindow is set to null, so isShowing reports false
	 * afterwards and a second dismiss call does nothing to the window.
	 */
	public void dismiss(){
		if (popupWindow!=null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (typeAdapter!=null){
			typeAdapter.clearCache();
		}
	}

	public boolean isShowing(){
		return popupWindow!=null && popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_btn:
				dismiss();
				break;
			case R.id.right_btn:
				if (listener!=null && typeAdapter!=null){
					// The selected position is passed as both arguments of onItemClick, and the
					// popup closes whether or not a listener is set.
					listener.onItemClick(typeAdapter.selectedPosition,typeAdapter.selectedPosition);
				}
				dismiss();
				break;
		}
	}
}
