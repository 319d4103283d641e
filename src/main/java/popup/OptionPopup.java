/*
 * Shows a full-screen popup with an optional title over a list of options drawn by
 * OptionListAdapter2. Item taps go straight to the caller's ItemClickListener through the adapter,
 * while close_touch dismisses the popup. The popup itself never dismisses on a selection.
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

public class OptionPopup implements View.OnClickListener {
    public View popupView;
    public PopupWindow popupWindow;
    ItemClickListener listener;
    private ListView listView;
    private OptionListAdapter2 adapter;

    public OptionPopup(Context context, String title, ArrayList options, String option_id, ItemClickListener listener) {
        this.listener = listener;
        if (popupWindow == null) {
            popupView = View.inflate(context, R.layout.popview_bottom_list_, null);
            TextView textView =  popupView.findViewById(androidx.media.R.id.title);
            textView.setText(title);

            // An empty title hides the title view.
            textView.setVisibility(title.length()>0?View.VISIBLE:View.GONE);

            listView = (ListView) popupView.findViewById(R.id.listview);
            // No position is given, so option_id alone marks the initial selection when rows are
            // drawn.
            adapter = new OptionListAdapter2(context, -1, option_id, listener);
            adapter.setData(options, false);
            listView.setAdapter(adapter);

            popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Only close_touch is wired to onClick; tapping list items does not close the popup.
        popupView.findViewById(R.id.close_touch).setOnClickListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    /**
     * Nulls the window after dismissing, so repeat calls only clear the adapter cache.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (adapter != null)
            adapter.clearCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_touch:
                dismissPopup();
                break;
        }
    }
}
