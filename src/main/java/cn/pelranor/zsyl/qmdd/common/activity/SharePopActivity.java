/*
 * Shows a transparent pop-up with share actions, built from a JSON map passed in the "map" intent
 * extra. If the map has a "collect" key, a two-row share/report layout is shown; otherwise a
 * more-menu of up to three rows is shown. Each row is a ShareMenuAdapter that is given
 * messageHandler. Code 29 carries a menu action: collect starts a SectorSubscribeTask whose code 5
 * reply flips the collect state, pushes it to the uni mini-program side and updates shareParams.
 * reportThread is both the task reference and the in-flight guard.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ShareInfo;
import cn.pelranor.zsyl.qmdd.service.UniAidlInterface;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.basetype.ShareMenuAdapter;

import app.subscribe.task.SectorSubscribeTask;

import app.text.FormatUtils;

import org.json.JSONObject;

import app.report.task.ApplyReportThread;

import app.ui2.ChatShare;

import app.download.UniMpBridge;

public class SharePopActivity extends MyBaseActivity{

    Activity activity;
    /**
     * String keys to String values; every read below casts the values to String.
     */
    public HashMap shareParams;
    ShareMenuAdapter topRowAdapter,bottomRowAdapter,thirdRowAdapter;
    boolean isMoreMenu = false;
    // 收藏提交
    Thread reportThread;

    /**
     * Any exception thrown while handling a message is printed rather than passed on, so a
     * malformed map entry cannot crash the pop-up.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                switch(msg.what){
                    // arg1 picks the action: 1 toggles collect and 2 opens the report screen.
                    // Other values do nothing.
                    case 29:
                        switch(msg.arg1){
                            case 1://收藏
                                // The return also skips super.handleMessage, so extra taps are
                                // dropped while a collect request is running.
                                if(reportThread != null) return;
                                // Sends the current "collect" value, parsed to an int, and asks
                                // for the reply as code 5.
                                reportThread = new SectorSubscribeTask((String) shareParams.get("sector_id"), (String) shareParams.get("id"), 0, FormatUtils.parseInt((String) shareParams.get("collect")), messageHandler, 5);
                                reportThread.start();
                                break;
                            case 2://举报
                                ApplyReportThread.startReportActivity(activity, FormatUtils.parseInt((String) shareParams.get("report_type_id")), (String) shareParams.get("id"), (String) shareParams.get("title"));
                                break;
                        }
                        break;
                    case 5:
                        // Only arg1 == 0 applies the change. A control of 0 gives collect 1 and
                        // collect_num +1; any other control gives collect 0 and collect_num -1.
                        if(msg.arg1 == 0){
                            int control = msg.getData().getInt("control");
                            int collect = control == 0 ? 1 : 0;
                            JSONObject object = new JSONObject();
                            JsonBeanUtil.putString(object, "collect", String.valueOf(collect));
                            JsonBeanUtil.putObject(object, "collect_num", control == 0 ? 1 : -1);
                            // The field is copied into a local so the null check and the call use
                            // the same reference.
                            UniAidlInterface service = uniAidlService;
                            if(service != null){
                                try{
                                    service.sendUni("share", object.toString());
                                }catch(RemoteException e){
                                    e.printStackTrace();
                                }
                            }else
                                UniMpBridge.sendEvent("share", object);
                            // The map is updated before the bottom row is reset, so anything the
                            // row reads from shareParams is already the new value.
                            if(shareParams != null)
                                shareParams.put("collect", String.valueOf(collect));
                            if(bottomRowAdapter != null)
                                bottomRowAdapter.reset();
                        }
                        // Cleared whatever the outcome, so the next collect tap can start a new
                        // task.
                        reportThread = null;
                        break;
                }
                super.handleMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void finish(){
        super.finish();
        // Passing 0, 0 turns off the exit animation for this pop-up.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data are ignored.
        if(resultCode != RESULT_OK || data == null) return;
        switch(requestCode){
            case 1047:
                // Request 1047: the share count defaults to 1 and is sent only through
                // UniMpBridge.
                int shareNum = data.getIntExtra("num", 1);
                JSONObject object = new JSONObject();
                JsonBeanUtil.putObject(object, "share_num", shareNum);
                UniMpBridge.sendEvent("share", object);
                break;
            default:
        }
    }

    /**
     * Both close ids call closeActivity(false); taps on any other id do nothing.
     */
    public void onClick(View view){
        switch(view.getId()){
            case R.id.outview:
            case R.id.close_view:
                closeActivity(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // These fields are set before super.onCreate so they are in place when the base setup
        // runs. The layout choice also has to be known before setContentView.
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        activity = this;
        bindUniService = true;
        Intent intent = getIntent();
        String shareString = intent.getStringExtra("map");
        shareParams = JsonBeanUtil.parseStringToMap(shareString);
        isMoreMenu = !shareParams.containsKey("collect");
        super.onCreate(savedInstanceState);
        setContentView(isMoreMenu ? R.layout.more_menu_view_new : R.layout.share_report_menu_view);

        // Runs before either menu is built, since both build from shareParams.
        ChatShare.fillWebLink(shareParams);
        if(isMoreMenu)
            setupMoreMenu();
        else
            setupShareMenu();
    }

    @Override
    protected void onDestroy(){
        // The row adapters are cleared after the base teardown. Rows that were never created stay
        // null and are skipped.
        super.onDestroy();
        if(topRowAdapter != null)
            topRowAdapter.clear();
        if(bottomRowAdapter != null)
            bottomRowAdapter.clear();
        if(thirdRowAdapter != null)
            thirdRowAdapter.clear();
    }

    private void setupMoreMenu(){
        SparseArray shareArray = ShareInfo.getShareArray(true, shareParams, 5, chatPicService);
        // With a screenWidth of 1080 and a screenScale of 3: columnWidth = (1080 - 216) / 5 = 172,
        // and columnSpacing = (1080 - 108 - 172) / 4 - 172 = 28. Both use integer division.
        int columnWidth = (AppState.screenWidth - (int)(72 * AppState.screenScale)) / 5;
        int columnSpacing = (AppState.screenWidth - (int)(36 * AppState.screenScale) - columnWidth) / 4 - columnWidth;
        LinearLayout layout = (LinearLayout) findViewById(R.id.share_linear1);
        topRowAdapter = new ShareMenuAdapter(layout, activity, messageHandler, shareParams, null, columnWidth);
        topRowAdapter.setDivider(columnSpacing, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        topRowAdapter.setItems((ArrayList)shareArray.get(0));
        // The second and third rows, and their separator lines, appear only when the array has
        // entries at keys 1 and 2.
        if(shareArray.get(1) !=  null){
            findViewById(R.id.share_line2).setVisibility(View.VISIBLE);
            layout = (LinearLayout) findViewById(R.id.share_linear2);
            layout.setVisibility(View.VISIBLE);
            bottomRowAdapter = new ShareMenuAdapter(layout, activity, messageHandler, shareParams, null, columnWidth);
            bottomRowAdapter.setDivider(columnSpacing, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            bottomRowAdapter.setItems((ArrayList)shareArray.get(1));
        }
        if(shareArray.get(2) !=  null){
            findViewById(R.id.share_line3).setVisibility(View.VISIBLE);
            layout = (LinearLayout) findViewById(R.id.share_linear3);
            layout.setVisibility(View.VISIBLE);
            thirdRowAdapter = new ShareMenuAdapter(layout, activity, messageHandler, shareParams, null, columnWidth);
            thirdRowAdapter.setDivider(columnSpacing, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            thirdRowAdapter.setItems((ArrayList)shareArray.get(2));
        }
        findViewById(R.id.close_view).setOnClickListener(this::onClick);
    }

    public void setupShareMenu(){
        // Passes false and 0 where the more-menu passes true and 5, and always builds two rows
        // from keys 0 and 1.
        SparseArray shareArray = ShareInfo.getShareArray(false, shareParams, 0, chatPicService);
        int columnWidth = (AppState.screenWidth - (int)(72 * AppState.screenScale)) / 5;
        int columnSpacing = (AppState.screenWidth - (int)(36 * AppState.screenScale) - columnWidth) / 4 - columnWidth;
        // Horizontal padding of 18 scaled units, for example 54 px at a screenScale of 3.
        int padding = (int)(18 * AppState.screenScale);
        View view = findViewById(R.id.share_linear);
        view.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // Both containers hold a child with the id tabPager. Searching inside each view picks the
        // right one.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tabPager);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        topRowAdapter = new ShareMenuAdapter(layout, activity, messageHandler, shareParams, null, columnWidth);
        topRowAdapter.setDivider(columnSpacing, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        topRowAdapter.setItems((ArrayList)shareArray.get(0));

        view = findViewById(R.id.menu_linear);
        view.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        layout = (LinearLayout) view.findViewById(R.id.tabPager);
        layout.setPadding(padding, 0, padding, 0);
        layout.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        bottomRowAdapter = new ShareMenuAdapter(layout, activity, messageHandler, shareParams, null, columnWidth);
        bottomRowAdapter.setDivider(columnSpacing, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        bottomRowAdapter.setItems((ArrayList)shareArray.get(1));
        // Tapping the outer area goes to onClick, which closes the pop-up without a result.
        findViewById(R.id.outview).setOnClickListener(this::onClick);
        findViewById(R.id.shareview).setOnClickListener(this::onClick);
    }
}
