/*
 * Screen that lists servants for one club and returns the one the user picks to the activity that
 * opened it. onCreate copies club_id and club_name from the launching intent into selectInfo and
 * starts the first load through onRetry. onRetry runs a ServantSelectTask thread with selectInfo
 * and the handler, and handleCustomMessage receives the result as message 0 and fills the list.
 * The two header buttons open a bottom popup of options; confirming one writes an id into
 * selectInfo and reloads. The bottom button hands the selected servant back through setResult.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ApplyBandClubServantSelectInfo;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.adapter2.ApplyBandClubServantAdapter;
import app.adapter2.OptionSelectAdapter;
import app.dalrizo.network.ServantSelectTask;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class ApplyBandClubServantSelectActivity extends NetworkTipsBaseActivity {

    private ListView listView;
    private TextView titleView;


    /**
     * Owns the listed servants and selectedServant, which drives both the bottom button colour and
     * the returned result.
     */
    ApplyBandClubServantAdapter servantAdapter;
    /**
     * Non-null while a load is running: onRetry returns early while it is set, and
     * handleCustomMessage sets it back to null.
     */
    Thread loadThread;

    TextView projectBtn;
    TextView typeBtn;
    Button bottomBtn;
    /**
     * Request filters shared with ServantSelectTask: the club fields are set in onCreate, and
     * type_id and project_id are set by the popups.
     */
    ApplyBandClubServantSelectInfo selectInfo = new ApplyBandClubServantSelectInfo();
    /**
     * Only one popup is kept at a time; opening either popup dismisses one that is still showing.
     */
    PopupWindow popupWindow;
    OptionSelectAdapter popupAdapter;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back: { // 返回键
                closeActivity(false);
                break;
            }
            case R.id.project_btn: { // 项目
                // With no options to offer, the tap is ignored and no popup opens.
                if (selectInfo.type_list.size() == 0)
                    return;
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                popupWindow = ChannelFactory.showBottomOptionList(this, "");
                ListView list = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                // One adapter serves both popups; setItems swaps its option list on each open.
                if (popupAdapter == null)
                    popupAdapter = new OptionSelectAdapter(this, null);
                list.setAdapter(popupAdapter);
                popupAdapter.setItems(selectInfo.type_list, false);
                popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming stores the chosen id and title, then reloads; if a load is
                        // already running, onRetry returns, so the new filter applies only from
                        // the next load.
                        selectInfo.type_id = popupAdapter.selectedItem.id;
                        projectBtn.setText(popupAdapter.selectedItem.title);
                        popupWindow.dismiss();
                        onRetry();
                    }
                });
                popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            }
            case R.id.type_btn: { // 类型
                // Same flow as the project popup, but it lists project_list and writes project_id
                // and typeBtn.
                if (selectInfo.project_list.size() == 0)
                    return;
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                popupWindow = ChannelFactory.showBottomOptionList(this, "");
                ListView list = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                if (popupAdapter == null)
                    popupAdapter = new OptionSelectAdapter(this, null);
                list.setAdapter(popupAdapter);
                popupAdapter.setItems(selectInfo.project_list, false);
                popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectInfo.project_id = popupAdapter.selectedItem.id;
                        typeBtn.setText(popupAdapter.selectedItem.title);
                        popupWindow.dismiss();
                        onRetry();
                    }
                });
                popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            }
            case R.id.bottom_btn: { // 确定按钮
                // nothing selected yet: the button is shown grayed out
                if (servantAdapter.selectedServant == null)
                    return;
                // The launching intent is reused as the result, so it goes back with the extras it
                // came with (club_id, club_name) plus servant_id and servant_name.
                Intent intent = getIntent();
                intent.putExtra("servant_id", servantAdapter.selectedServant.seravnt_id);
                intent.putExtra("servant_name", servantAdapter.selectedServant.getServantName());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // what 0 is the code passed to ServantSelectTask in onRetry.
        if (msg.what == 0) { // 加载列表
            // Clearing the guard lets the next onRetry start a new load.
            loadThread = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // arg1 0 with a non-null list counts as success; any other result shows state 1 and
            // leaves the current list as it is.
            if (msg.arg1 == 0 && msg.obj != null) {
                // A new list may not contain the old choice, so the selection is dropped and the
                // button goes gray again.
                servantAdapter.selectedServant = null;
                bottomBtn.setBackgroundResource(R.drawable.rounded_gray_7dp);
                servantAdapter.setItems((ArrayList) msg.obj);
                showState(0);
            } else
                showState(1);
        }
    }

    @Override
    public void onRetry() {
        // Single-load guard: taps during a load never start a second thread.
        if (loadThread != null)
            return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The wait dialog stays up until handleCustomMessage dismisses it.
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new ServantSelectTask(selectInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.dalrizo_type_selection);
        setContentLayout(R.layout.normal_listview_none_divider);
        addBottomView(R.layout.layout_bottom_button_wm);
        titleView = (TextView) findViewById(R.id.title);
//        标题
        titleView.setText(R.string.band_type_select_please);
        // These two extras go into every request made by ServantSelectTask.
        selectInfo.club_id = getIntent().getStringExtra("club_id");
        selectInfo.club_name = getIntent().getStringExtra("club_name");
        bottomBtn = (Button) findViewById(R.id.bottom_btn);
//        确定按钮
        bottomBtn.setText(R.string.ok_btn);
//        背景
        bottomBtn.setBackgroundResource(R.drawable.rounded_gray_7dp);
        projectBtn = (TextView) findViewById(R.id.project_btn);
        typeBtn = (TextView) findViewById(R.id.type_btn);
        projectBtn.setText(R.string.all_type);
        typeBtn.setText(R.string.project_all);
        listView = (ListView) findViewById(R.id.normal_listview);
        // The button colour follows selectedServant, gray when null and orange otherwise, which
        // matches the null check in the bottom_btn case.
        servantAdapter = new ApplyBandClubServantAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int resId) {
//                确定按钮背景
                bottomBtn.setBackgroundResource(servantAdapter.selectedServant == null? R.drawable.rounded_gray_7dp : R.drawable.rounded_orange_7dp);
            }
        });
        listView.setAdapter(servantAdapter);
        // The bottom bar takes its background colour from the adapter's lucidColor.
        findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(servantAdapter.lucidColor);
        // First load, with the default filters and only the club fields set.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Lets the adapter clear its cache before the activity is torn down.
        if(servantAdapter != null)
            servantAdapter.clearCache();
        super.onDestroy();
    }
}
