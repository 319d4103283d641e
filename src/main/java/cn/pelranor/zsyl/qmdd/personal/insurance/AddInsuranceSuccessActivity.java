/*
 * Shows the policy code of a newly added insurance and a list of games parsed from a JSON string
 * passed in the intent. onCreate reads "insurance_id", "policy_code" and "game_list", builds the
 * views and calls onRetry, which runs loadRunnable on a new thread. That thread turns each JSON
 * object into a ClubGameInfo and posts the list to the handler as message 0. handleCustomMessage
 * then fills the adapter and reveals notifyView when at least one game arrived. The right button
 * opens AddInsuranceActivity with the same insurance id.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.game2.GameListAdapter;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.ClubGameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：添加保险成功页面
 */
public class AddInsuranceSuccessActivity extends NetworkTipsBaseActivity {
    private final String TAG = AddInsuranceSuccessActivity.class.getSimpleName();
    private ListView listView; // listview
    public GameListAdapter adapter; // 适配器
    Dialog loadingDialog; // 加载框
    /**
     * Non-null while a load is running; onRetry uses it as a guard and loadRunnable clears it when
     * it finishes.
     */
    Thread loadThread; // 查询线程
    /**
     * Passed to GameListAdapter; nothing here changes it, so it stays 0.
     */
    int viewType = 0;
    String insuranceId, policyCode, gameListJson;
    /**
     * Hidden in onCreate and shown only once the adapter holds at least one game.
     */
    RelativeLayout notifyView;

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back: // 返回
                finish();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(this, AddInsuranceActivity.class);
                intent.putExtra("insurance_id", insuranceId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
        switch (msg.what) {
            case 0: // 列表赛事页面
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    // A null obj leaves the earlier items in place, and the size check below then
                    // uses whatever the adapter already holds.
                    adapter.setItems((ArrayList) msg.obj);
                }

                if (adapter.items.size() > 0) {
                    notifyView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A call made while a load is running is dropped, so this method starts at most one load
        // thread at a time.
        if (loadThread != null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Any earlier dialog is dismissed first, so only one wait dialog is on screen.
        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
        loadThread = new Thread(loadRunnable); // 创建线程
        loadThread.start(); // 启动线程
    }

    public Runnable loadRunnable = new Runnable() {


        @Override
        public void run() {
            ArrayList<ClubGameInfo> list = new ArrayList<ClubGameInfo>();
            JSONArray gameList = JsonBeanUtil.parseJsonArray(gameListJson);
            // If the parse yields null, size is 0, the loop is skipped and an empty list is still
            // posted, which dismisses the wait dialog.
            int size = gameList == null ? 0 : gameList.length();
            for (int i = 0; i < size; ++i) {
                // 读取赛事列表
                JSONObject gameObj = JsonBeanUtil.getJsonObjectAt(gameList, i);
                ClubGameInfo cgi = new ClubGameInfo();
                cgi.setId(JsonBeanUtil.getString(gameObj, "id"));
                cgi.setTitle(JsonBeanUtil.getString(gameObj, "game_title"));
                cgi.setImage(JsonBeanUtil.getString(gameObj, "game_small_pic"));
                cgi.setTime(JsonBeanUtil.getString(gameObj, "game_time"));
                cgi.setArea(JsonBeanUtil.getString(gameObj, "game_address"));
                cgi.setFee(JsonBeanUtil.getString(gameObj, "game_price"));
                cgi.setProject_id(FormatUtils.parseInt(JsonBeanUtil.getString(gameObj, "project_id")));
                cgi.setProject_name(JsonBeanUtil.getString(gameObj, "project_name"));
                cgi.setGame_type(FormatUtils.parseInt(JsonBeanUtil.getString(gameObj, "game_level")));
                // game_state falls back to 151 when missing, while the other numeric fields go
                // through FormatUtils.parseInt on their string values.
                cgi.setGame_state(JsonBeanUtil.getIntOrDefault(gameObj,"game_state",151)); // 赛事状态
                cgi.setGame_team(FormatUtils.parseInt(JsonBeanUtil.getString(gameObj, "game_group"))); // 赛事组别
                cgi.setIsSignOnline(FormatUtils.parseInt(JsonBeanUtil.getString(gameObj, "isSignOnline"))); // 是否网上报名
                cgi.setGame_club_id(JsonBeanUtil.getString(gameObj, "game_club_id"));
                cgi.setGame_club_name(JsonBeanUtil.getString(gameObj, "game_club_name"));
                cgi.setDistance(JsonBeanUtil.getString(gameObj, "distance")); // 距离
                // game_point is split on the comma into latitude then longitude, so "22.5,113.9"
                // sets lat "22.5" and lng "113.9". The default gives "0.0" for both. A value with
                // no comma yields one element and leaves both unset.
                String points = JsonBeanUtil.getStringOrDefault(gameObj, "game_point", "0.0,0.0");
                String[] lat_lon = points.split(",");
                if (lat_lon.length > 1) {
                    cgi.setLat(lat_lon[0]);
                    cgi.setLng(lat_lon[1]);
                }
                // Only the first entry of custom.datas is read; any further entries are ignored.
                JSONArray customList = JsonBeanUtil.getJsonArray(JsonBeanUtil.getJsonObject(gameObj, "custom"), "datas");
                if (customList != null && customList.length() > 0) {
                    JSONObject customObj = JsonBeanUtil.getJsonObjectAt(customList, 0);
                    cgi.setCustom_gfid(FormatUtils.parseInt(JsonBeanUtil.getString(customObj, "member_gfid")));
                    cgi.setCustom_weltetec(FormatUtils.parseInt(JsonBeanUtil.getString(customObj, "member_weltetec")));
                    cgi.setCustom_nick(JsonBeanUtil.getString(customObj, "member_gfnick"));
                }
                list.add(cgi);
            }
            // The list goes back through the handler with code 0, the case handleCustomMessage
            // uses to fill the adapter.
            handler.sendMessage(handler.obtainMessage(0, list));
            // Cleared only after posting, so a later onRetry can start a fresh load.
            loadThread = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_add_success_headview);
        insuranceId = getIntent().getStringExtra("insurance_id");
        policyCode = getIntent().getStringExtra("policy_code");
        gameListJson = getIntent().getStringExtra("game_list");
        AppState.currentPageTag = TAG;
        AppState.activityStack.add(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.insurance_add_title);
        listView = (ListView) findViewById(R.id.game_list);
        notifyView = (RelativeLayout) findViewById(R.id.view_notify);
        notifyView.setVisibility(View.GONE);
        TextView apply_code = (TextView) findViewById(R.id.apply_code);
        // The policy code from the intent is shown as it arrived.
        apply_code.setText(policyCode);
        adapter = new GameListAdapter(this, TAG, viewType, handler, 0);
        listView.setAdapter(adapter);
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here because the load may still be running when the page closes.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another page may have overwritten currentPageTag while this one was hidden, so it is set
        // again on every resume.
        AppState.currentPageTag = TAG;
    }
}
