/*
 * Lets the user pick a country phone code and returns it to the caller. onCreate builds the list,
 * side letter bar and adapter. onRetry then shows a wait dialog and runs loadRunnable on a new
 * thread, which syncs the country data and reads the list from AreaDao. The result comes back as
 * message 0 to handleCustomMessage, which fills the adapter or shows an error toast. Tapping a row
 * puts the country name, code and phone length limits in the result intent with RESULT_OK and
 * finishes.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.bean.CityCodeInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import app.ui2.ItemClickListener;
import app.task2.RegionSyncTask;

public class AreaSelectActivity extends NetworkTipsBaseActivity {
    private CountryCodeAdapter adapter;
    private TextView dialogText;
    private ListView listView;
    /**
     * Thread of the latest load; each onRetry call replaces it with a new one.
     */
    private Thread loadThread;
    /**
     * Runs on a worker thread. The list is posted back as what 0, with arg1 0 on success and 1 when no list was loaded.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            RegionSyncTask.syncCountries(false);
            List<?> list = AreaDao.getCountryList(true);
            int failed = (list == null || list.isEmpty()) ? 1 : 0;
            Message message = AreaSelectActivity.this.handler.obtainMessage(0, failed, 0, list);
            AreaSelectActivity.this.handler.sendMessage(message);
        }
    };
    private Button noneButton;
    private SideBar sideBar;

    @Override
    public void onRetry() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        this.loadThread = new Thread(this.loadRunnable);
        this.loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.loginAllowed = false;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.activity_group_view);
        // initViews must run before onRetry, because the load result is written into the adapter
        // that initViews creates.
        initViews();
        onRetry();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                // Because arg1 is 0 only for a non-empty list, this branch always has rows to
                // apply. A failed load leaves the current list in place and falls through to the
                // toast below.
                if (msg.arg1 == 0 && msg.obj != null) {
                    ArrayList<CityCodeInfo> list = (ArrayList<CityCodeInfo>) msg.obj;
                    this.adapter.setList(list);
                }
                if (msg.arg1 == 1) {
                    DateTimeUtils.showErrorToast(this, "获取国家电话编码失败");
                    return;
                }
                return;
            // What 1 with arg1 1 shows the same error toast but leaves the dialog open.
            case 1:
                if (msg.arg1 == 1) {
                    DateTimeUtils.showErrorToast(this, "获取国家电话编码失败");
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.option_phone_area);
        findViewById(R.id.header_down_2tab).setVisibility(View.GONE);
        this.listView = (ListView) findViewById(R.id.group_list);
        this.listView.setDivider(getResources().getDrawable(R.color.lucid));
        this.noneButton = (Button) findViewById(R.id.group_none);
        this.noneButton.setVisibility(View.GONE);
        // Row clicks arrive with the row index as id, which is used directly to read
        // adapter.items.
        this.adapter = new CountryCodeAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int click_id) {
                // A lastClickTime of 0 or less lets the click through. For example, clicks at t
                // and t + 800 ms keep only the first, while a click at t + 1000 ms is accepted.
                long clickTime = System.currentTimeMillis();
                // ignore clicks within one second of the previous one
                if (AreaSelectActivity.this.lastClickTime > 0 && clickTime - AreaSelectActivity.this.lastClickTime < 1000) {
                    return;
                }
                AreaSelectActivity.this.lastClickTime = clickTime;
                CityCodeInfo cityCodeInfo = (CityCodeInfo) AreaSelectActivity.this.adapter.items.get(id);
                String country_cn = cityCodeInfo.getCountry_cn();
                String country_code = cityCodeInfo.getCountry_code();
                Intent intent = new Intent();
                intent.putExtra("country_cn", country_cn);
                intent.putExtra("country_code", country_code);
                intent.putExtra("phone_length_min", cityCodeInfo.phone_length_min);
                intent.putExtra("phone_length_max", cityCodeInfo.phone_length_max);
                // The result is set before finish, so the caller receives it when this screen
                // closes.
                AreaSelectActivity.this.setResult(RESULT_OK, intent);
                AreaSelectActivity.this.finish();
            }
        }, false);
        this.listView.setAdapter(this.adapter);
        this.sideBar = (SideBar) findViewById(R.id.sidrbar);
        this.dialogText = (TextView) findViewById(R.id.dialog);
        this.sideBar.setTextView(this.dialogText);
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (AreaSelectActivity.this.adapter != null) {
                    // Only the first character of the touched letter is looked up. A position of
                    // -1 is treated as no match and leaves the list where it is.
                    int position = AreaSelectActivity.this.adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        AreaSelectActivity.this.listView.setSelection(position);
                    }
                }
            }
        });
    }
}
