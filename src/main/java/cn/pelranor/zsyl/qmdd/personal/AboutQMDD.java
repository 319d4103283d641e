package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.ApiUrls;
import app.dateutil.DateUtil;
import app.task.MenuLoader;
import app.task.UpdateCheckThread;
import app.ui2.HomeMenuNavigator;
import app.ui2.ItemClickListener;
import app.basetype.HomeMenuTabAdapter;
import app.text.WebsiteHelper;

import java.util.ArrayList;

public class AboutQMDD extends MyBaseActivity {
    // 检查更新帮助类
    UpdateCheckThread updateHelper;
    TextView versionView;
    LinearLayout menuLayout;
    HomeMenuTabAdapter menuView;
    /**
     * Starts null. Case 5 points it at the menu's contentText95 view when that exists, and cases
     * 0, 2 and 3 do nothing while it is null.
     */
    TextView statusView;
    int menuWidth = 100, orangeColor, grayColor;
    private final String tag = AboutQMDD.class.getSimpleName();

    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * from the loader and update threads run on the thread that built the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "  " + tag);
            switch (msg.what) {
                case 0: // 显示版本更新状态
                    if (statusView == null) break;
                    statusView.setTextColor(grayColor);
                    // An updateType other than 0, 1 or 2 keeps the previous text, now in grey.
                    if (UpdateCheckThread.updateType == 0) {
                        statusView.setText("");
                    } else if (UpdateCheckThread.updateType == 1) {
                        statusView.setText(R.string.has_the_latest_version);
                    } else if (UpdateCheckThread.updateType == 2) {
                        statusView.setText(R.string.version_updated_go_experience);
                        statusView.setTextColor(orangeColor);
                    }
                    break;
                case 1: // 应用下载失败
                    if (statusView != null)statusView.setTextColor(grayColor);
                    DateTimeUtils.showToastResourceShort(AboutQMDD.this, R.string.app_download_failure_redone_later_please);
                    break;
                    case 2: // 下载过程中提示
                    if (statusView == null) break;
                    statusView.setTextColor(grayColor);
                    // The download thread's progress text arrives in obj and is shown as it is.
                    statusView.setText((String) msg.obj);
                    break;
                case 21:                    //显示更新信息页
                    // Closes any open dialog before showing the update dialog, which is given this
                    // handler and reply code 22.
                    if(dialog!=null)dialog.dismiss();
                    dialog = UpdateCheckThread.showUpdateDialog(AboutQMDD.this, handler,
                            22, false);
                    break;
                case 3://下载app成功
                    if (statusView == null) break;
                    statusView.setTextColor(grayColor);
                    statusView.setText(R.string.download_completed_click_install);
                    break;
                case 4://下载app失败
                    DateTimeUtils.showToastResourceShort(AboutQMDD.this, R.string.download_failure_click_restart);
                    break;
                case 5: // 加载侧边菜单完成
                    // Closes the wait dialog that onCreate opened before starting the menu loader.
                    if(dialog!=null)dialog.dismiss();
                    if (menuView == null) break;
                    // A null result keeps the menu's current items.
                    if(msg.obj!=null){
                        menuView.setItems((ArrayList) msg.obj);//更新侧边菜单数据
                    }
                    // Prefers the menu's contentText95 view and keeps the old statusView when it
                    // is missing. The status is then redrawn as in case 0, so an update result
                    // that arrived before the menu is still shown.
                    TextView textView = menuView.contentText95;
                    if (textView == null) textView = statusView;
                    statusView = textView;
                    if (statusView == null) break;
                    statusView.setTextColor(grayColor);
                    //显示版本更新信息
                    if (UpdateCheckThread.updateType == 0) {
                        statusView.setText("");
                    } else if (UpdateCheckThread.updateType == 1) {
                        statusView.setText(R.string.has_the_latest_version);
                    } else if (UpdateCheckThread.updateType == 2) {
                        statusView.setText(R.string.version_updated_go_experience);
                        statusView.setTextColor(orangeColor);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        // 设置窗口的显示界面为about_qmdd.xml中定义的视图
        setContentView(R.layout.about_qmdd);
        // Set here and again in onResume, so the shared page tag names this page after a return
        // from another screen.
        AppState.currentPageTag = tag;
        // 获取显示窗口Title的textView视图
        TextView txt_title = (TextView) findViewById(androidx.media.R.id.title);
        // 获得启动该窗口的Intent传递的标题
        String filterName = getIntent().getStringExtra("title");

        // 未传入标题时使用默认标题
        filterName = (filterName == null ? getString(R.string.center_about) : filterName);
        // 设置窗口标题
        txt_title.setText(filterName);
        // 设置窗口显示的版权年份
        TextView copyright = (TextView) findViewById(R.id.copyright);
        copyright.setText(getString(R.string.copyright_year, DateUtil.getCurrentYear()));
        // 显示当前版本号
        versionView = (TextView) findViewById(R.id.version_id);
        versionView.setText(QmddApplication.verName);
        //菜单栏宽度设置（app的0.75）
        menuWidth = AppState.screenWidth * 3 / 4;
        //侧边菜单布局
        menuLayout = (LinearLayout) findViewById(R.id.list_menu);
        //菜单栏适配器配置
        menuView = new HomeMenuTabAdapter(menuLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int resId) {
                // The second callback argument indexes menuView.items. The handler and the current
                // dialog are passed along for the navigator to use.
                HomeMenuNavigator.handleMenuClick(AboutQMDD.this, menuView.pendingLoads,
                        (HomeMenuBean) menuView.items.get(resId), dialog, handler);
            }
        }, 2);
        grayColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.gray);
        orangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        // This wait dialog stays up until case 5 reports that the menu has loaded.
        dialog = DialogUtil.showWaitDialog(this);
        //加载侧边菜单数据
        new MenuLoader(handler, 5, 38).start();
    }

    @Override
    public void LoginClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.about_gw:
                WebsiteHelper.open(this);
                break;
            case R.id.about_privacy_policy:
                intent = new Intent();
                // Each rule page is a URL built from a string resource id and handed to
                // EventWebview in the "url" extra.
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_privacy_policy));
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
                break;
            case R.id.about_fwtk:
                intent = new Intent();
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_agreement));
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
                break;
            case R.id.about_fwtk_qualification:
                intent = new Intent();
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_qmdd_gf_qualifications));
                // Only the qualifications page adds the ignore_limit extra, set to 1.
                intent.putExtra("ignore_limit",1);
                intent.setClass(this,EventWebview.class);
                startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so messages still queued cannot touch views or open dialogs on a
        // destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        if (updateHelper!=null){
            updateHelper.interrupt();
            updateHelper = null;
        }
        super.onDestroy();
        // Asks the runtime for a garbage collection after teardown.
        System.gc();
    }

    // 程序界面重新回到前台调用
    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
        //获取更新信息
        if (updateHelper==null) {
            updateHelper = new UpdateCheckThread(handler, 1);
            updateHelper.start();
        }
    }
}
