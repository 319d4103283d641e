/*
 * Shows a full-screen project picker with a letter side bar, a cancel button and a confirm button,
 * using ProjectListAdapter for the rows. Touching a letter scrolls the list to the first project
 * in that group. Confirm passes the selected index to the ItemClickListener and dismisses. If
 * nothing is selected, it shows the title in an error toast and stays open.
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
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.text.TextHelper;
import app.ui2.ItemClickListener;

public class ProjectPopup implements View.OnClickListener {
    public View popupView;
    public PopupWindow popupWindow;

    ItemClickListener listener;
    private ListView listView;
    private ProjectListAdapter adapter;

    String title;

    public ProjectPopup(Context context, String title, ArrayList options, String letters, String option_id, ItemClickListener listener) {
        this.listener = listener;
        this.title = title;
        if (popupWindow == null) {
            popupView = View.inflate(context, R.layout.pop_bottom_project_list, null);
            TextView textView =  popupView.findViewById(androidx.media.R.id.title);
            textView.setText(title);

            textView.setVisibility(title.length()>0?View.VISIBLE:View.GONE);

            listView = (ListView) popupView.findViewById(R.id.listview);
            adapter = new ProjectListAdapter(context, -1, option_id);
            adapter.setData(options, false);
            listView.setAdapter(adapter);
            popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // 界面定位快捷字母列表
        SideBar sideBar = (SideBar)popupView.findViewById(R.id.sidrbar);
        // Side bar letters come from the comma-separated letters string.
        sideBar.setLetters(TextHelper.splitToList(letters,",",true));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A -1 result (no matching
                // group) leaves the scroll position unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });

        popupView.findViewById(R.id.left_btn).setOnClickListener(this);
        popupView.findViewById(R.id.right_btn).setOnClickListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (adapter != null)
            adapter.clearCache();
    }

    public boolean isShowing(){
        return popupWindow!=null && popupWindow.isShowing();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.left_btn){
            dismiss();
        }
        else if(id == R.id.right_btn){
            // The index includes a preselection resolved from option_id, so confirming without a
            // tap still returns that item.
            int index = ((ProjectListAdapter)adapter).selectedPosition;
            // With no selection the title is shown as the error message and the popup stays open.
            if(index == -1){
                DateTimeUtils.showErrorToast(popupView.getContext(),title);
                return;
            }
            // The index is passed as both arguments, as OptionListAdapter2 does.
            if(listener!=null && adapter!=null)
                listener.onItemClick(index,index);
            dismiss();
        }
    }
}
