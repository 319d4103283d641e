/*
 * Shows a user's career entries. When the viewed id equals the signed-in user, a two-tab header
 * and a second page are added; otherwise only the first list page exists. A tab click or a swipe
 * moves the MyScrollLayout, whose screen listener stores the page index in isMsg and loads that
 * page if it is empty. A static instance lets freshView, called from elsewhere, reach onFinish and
 * the handler so the second page reloads. Results for request 1040 update whichever page isMsg
 * points at.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.StreamCallback;
import app.basetype.TextTagAdapter;
import app.ui.list.CareerListFragment;
import app.ui.list.CareerMsgListFragment;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

public class PersonCareerActivity extends NetworkTipsBaseActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening the running activity resets the tab strip to its first item.
        if (tabHelper != null) {
            tabHelper.selectItem(0);
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so freshView does nothing while no screen is
     * alive.
     */
    public static StreamCallback instance;

    public static void freshView(){
        // Copied to a local so that the null check and the call use the same object, even if
        // onDestroy clears the field in between.
        StreamCallback current = instance;
        if(current!=null){
            current.onFinish();
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onFinish() {
        // Posts message 1 instead of refreshing directly, so the reload in handleCustomMessage
        // runs on the handler's thread.
        handler.sendEmptyMessage(1);
    }


    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // releasePage exists only when viewing your own entries, so for other users this
                // refresh does nothing.
                if (releasePage != null) {
                    releasePage.onRetry();
                }
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    final String tag = PersonCareerActivity.class.getSimpleName();

    /**
     * Index of the shown page: 0 for msgPage and 1 for releasePage. It is read from "is_msg" and
     * updated on every screen change.
     */
    int isMsg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.view_pager);

        TextView title = findViewById(androidx.media.R.id.title);

        Intent i = getIntent();
        // A missing "f_gfid" gives 0. The own-list title is used only when the id equals
        // AppState.userId; otherwise the name from "f_gfname" goes into the title.
        gfid = i.getIntExtra("f_gfid", 0);
        isMsg = i.getIntExtra("is_msg", 0);
        if (gfid == AppState.userId) {
            title.setText(R.string.sj_career_mine_msg_list);
        } else {
            title.setText(getString(R.string.sj_career_msg_list, i.getStringExtra("f_gfname")));
        }

        initViews();
    }

    int gfid = 0;

    TextTagAdapter tabHelper;
    CareerListFragment msgPage;
    CareerMsgListFragment releasePage;

    MyScrollLayout viewPager;        //信息滚动选项卡

    private void initViews() {
        ImageView btn = findViewById(R.id.more);
        btn.setVisibility(View.GONE);
        HorizontalScrollView scrollView = findViewById(R.id.scroll_tab);
        scrollView.setBackgroundColor(getResources().getColor(R.color.gray_f5f5f5));
        scrollView.setPadding(0, 0, 0, (int) (AppState.screenScale * 6));

        LinearLayout layout = findViewById(R.id.tabPager);
        layout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        tabHelper = new TextTagAdapter(layout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int to, int from) {
                // The listener's second argument is used as the target screen; snapToScreen tells the
                // page listener, which loads the page and keeps isMsg.
                viewPager.snapToScreen(from);
            }
        });
        // Each tab is half the screen wide, matching the two items added below.
        tabHelper.setStyle(AppState.screenWidth / 2, spacing * 5, R.style.textsize_48px, R.color.black_535353, R.color.orange_ff9936);
        // The highlighted tab follows the starting page requested through "is_msg".
        tabHelper.selectedPosition = isMsg;
        //查看自己时才显示选项卡
        if (gfid == AppState.userId) {
            ArrayList<SimpleBean> items = new ArrayList<>();
            items.add(new SimpleBean("", getString(R.string.career_mine_release_title), ""));
            items.add(new SimpleBean("", getString(R.string.career_mine_msg_title), ""));
            tabHelper.setItems(items);
        } else {
            scrollView.setVisibility(View.GONE);
        }

        viewPager = findViewById(R.id.view_pager);
        viewPager.setPadding(0, spacing / 2, 0, 0);
        viewPager.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int old, int next) {
                // Events for the same screen are ignored. A real change records the new index and
                // loads that page only if it is still empty, so the second page's first load can
                // wait until it is first shown.
                if (old != next) {
                    isMsg = next;
                    if (next == 0) {
                        msgPage.loadIfEmpty();
                    } else {
                        releasePage.loadIfEmpty();
                    }
                }
            }
        });

        if (msgPage == null) {
            msgPage = new CareerListFragment(this, gfid, "");
            viewPager.addView(msgPage.getView());
            // The first page is loaded right away because it is always present.
            msgPage.loadIfEmpty();
        }
        if (gfid == AppState.userId) {
            if (releasePage == null) {
                releasePage = new CareerMsgListFragment(this);
                viewPager.addView(releasePage.getView());
                // The second page is loaded here only when it is the starting page; otherwise the
                // screen listener loads it on the first switch.
                if (isMsg == 1) {
                    releasePage.loadIfEmpty();
                }
            }
        }
        // Jumps to the starting page only after the pages have been added to the layout.
        viewPager.setToScreen(isMsg);
        showState(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1040) {
            // On the first page, a positive "xqid" removes just that entry; for example, xqid 42
            // drops item 42 without a reload, while a missing or zero id reloads the list. On the
            // second page the list is always reloaded.
            if (isMsg == 0) {
                if (data != null && data.getIntExtra("xqid", 0) > 0) {
                    int xqid = data.getIntExtra("xqid", 0);
                    msgPage.removeItem(xqid);
                } else {
                    msgPage.onRetry();
                }
            } else {
                releasePage.onRetry();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The tab adapter and the static instance are cleared before the base teardown, so
        // freshView cannot reach a destroyed screen.
        if (tabHelper != null) {
            tabHelper.clear();
            tabHelper = null;
        }
        instance = null;
        super.onDestroy();
    }

}
