/*
 * Shows sector tabs as buttons and tracks which one is selected. Tapping a different tab updates
 * the selection and notifies the owner through the Handler. The message has what 0, the tab
 * position in arg1 and 1 in arg2. The adapter then redraws, so the new tab takes the orange style
 * and the old one the gray.
 */
package app.tabs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class SectorTabAdapter extends RecycledViewAdapter {
    Handler handler;
    int selected;
    private Context context;

    public SectorTabAdapter(Context context, Handler handler, int selected) {
        this.handler = handler;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public View getView(final int position, View cView, ViewGroup parent) {
        View convertView;
        Button btn_select;
        // A new Button is made only when no view is recycled. Its height is 40 times
        // AppState.screenScale, so 80 pixels at a scale of 2. Recycled views are cast straight to
        // Button, so this adapter expects only its own views back.
        if (cView == null) {
            convertView = new Button(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * AppState.screenScale));
            convertView.setLayoutParams(lp);
            ((Button) convertView).setTextColor(context.getResources().getColor(R.color.black));
            ((Button) convertView).setTextAppearance(context, R.style.view_title);
            convertView.setPadding(15, 10, 15, 10);
            btn_select = (Button) convertView;
        } else {
            convertView = cView;
            btn_select = (Button) convertView;
        }

        // Items must be ClubProject instances.
        ClubProject tab_bean = (ClubProject) items.get(position);
        btn_select.setText(tab_bean.getTitle());
        if(selected == position){
            btn_select.setTextColor(context.getResources().getColor(R.color.darkorange));
            btn_select.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp);
        }else{
            btn_select.setTextColor(context.getResources().getColor(R.color.black));
            btn_select.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
        }
        // The listener is replaced on each bind, so it captures the current position of a recycled
        // button.
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected sends nothing.
                if(selected != position){
                    selected = position;
                    // 通知列表修改选择项
                    handler.sendMessage(handler.obtainMessage(0, position, 1));
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
}
