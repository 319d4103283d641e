/*
 * Shows the user's own rank entries under a header with logo, name, entry and follower counts and
 * a follow button. onCreate builds the header and adapter, then onRetry starts MyRankThread, which
 * fills rankInfo and reports with what 0. Row actions go through ItemActionCallback to vote (what
 * 1) and praise (what 2) posts, and the follow button reports as what 3. Each result patches
 * rankInfo or the affected bean in place, and closeActivity reports follow or count changes back
 * to the caller.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.rank.MyRankThread;
import app.subscribe.task.SectorSubscribeTask;
import app.text.FormatUtils;
import rank.adapter.MyRankAdapter;

public class MyRankActivity extends NetworkTipsBaseActivity {
    /**
     * Used as the page name in logged events.
     */
    private final String tag = MyRankActivity.class.getSimpleName();

    /**
     * Set to this in onCreate; the callbacks in this package reach the context through it.
     */
    Activity activity;
    ListView listView;
    MyImageView logoView;
    TextView titleView, contentView7;
    Button subscribeButton;

    MyRankAdapter adapter;
    MyRankInfo rankInfo = new MyRankInfo();
    /**
     * The colors are resolved in onCreate; red styling marks the not-followed state and gray the
     * followed state.
     */
    int colorRed, colorGray, redBackground = R.drawable.rounded_red_fe5100_10_3dp, grayBackground = R.drawable.rounded_gray_e4e4e4_3dp;

    /**
     * Non-null while a load runs, so onRetry cannot start a second one; what 0 clears it.
     */
    Thread loadThread;
    PopupWindow popupWindow;

    /**
     * votesNum records the votes of an order sent to payment; totalPraise sums the praise
     * confirmed while the page is open.
     */
    int votesNum, totalPraise = 0;
    /**
     * Set after any successful vote or praise.
     */
    boolean changed = false;

    /**
     * Sets a result before closing: RESULT_OK with gfid when follow state changed, otherwise
     * RESULT_CANCELED with gfid when votes or praise changed, and none when neither did. finish()
     * is skipped when onBackPressed is true.
     */
    @Override
    protected boolean closeActivity(boolean onBackPressed) {
        if (returnResult) { // 关注状态变更后返回，通知上个页面刷新；
            Intent intent = new Intent();
            intent.putExtra("sector_id", "10");
            intent.putExtra("gfid", rankInfo.gfid);
            setResult(RESULT_OK, intent);
        } else if (changed) { // 投票或点赞后数据发生了变化；
            Intent intent = new Intent();
            intent.putExtra("sector_id", "10");
            intent.putExtra("gfid", rankInfo.gfid);
            setResult(RESULT_CANCELED, intent);
        }
        if (!onBackPressed) { // 再关闭当前页面；
            finish();
        }
        return true;
    }

    /**
     * Handles the header back button and the follow button.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_subscribe:
                // The wait dialog stays until the task's reply arrives as what 3; the task gets
                // the current is_follow.
                dialog = DialogUtil.showWaitDialog(activity);
                new SectorSubscribeTask(rankInfo.sector_type, rankInfo.subscribe_id, 0, rankInfo.is_follow, handler, 3).start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + " info  page=" + tag);
        switch (msg.what) {
            case 0:
                // arg1 0 marks a successful load; on failure only loadThread is cleared.
                if (msg.arg1 == 0) {
                    // Header fields are filled only when a name came back, while the list is set
                    // whenever the load succeeded.
                    if (FormatUtils.nullToEmpty(rankInfo.name).length() > 0) {
                        logoView.imageLoader.resource(rankInfo.name).url(rankInfo.logo).build();
                        titleView.setText(rankInfo.name);
                        contentView7.setText(getString(R.string.rank_list_subscribe_num, rankInfo.rank.size(), rankInfo.follows));
                        subscribeButton.setText(rankInfo.is_follow == 1 ? R.string.subscribe_already : R.string.subscribe_add);
                        subscribeButton.setBackgroundResource(rankInfo.is_follow == 1 ? grayBackground : redBackground);
                        subscribeButton.setTextColor(rankInfo.is_follow == 1 ? colorGray : colorRed);
                    }
                    adapter.setData(rankInfo.rank);
                }
                // Cleared on success and failure alike so the next onRetry can load again.
                loadThread = null;
                break;
            case 1:
                if (dialog != null) dialog.dismiss();
                // arg1 0 with arg2 1 marks a successful vote; the bundle carries row position,
                // rank id, vote count and any order data.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    changed = true;
                    Bundle bundle = msg.getData();

                    int pos = bundle.getInt("pos"), type = bundle.getInt("type");
                    String id = bundle.getString("id"), orderNum = bundle.getString("order_num");

                    int votes = msg.getData().getInt("votes_num");
                    // A type 770 vote with an order number is not added to the row here; the order
                    // goes to PayActivity and the count arrives through the reload in
                    // onActivityResult.
                    if (type == 770 && orderNum.length() > 0) {
                        votesNum = votes;

                        Intent intent = new Intent();
                        intent.putExtra("order_num", orderNum);
                        // The price string is wrapped in the currency-symbol resource.
                        intent.putExtra("price", activity.getString(R.string.rmb_symbol, bundle.getString("order_price")));
                        intent.putExtra("bean", 0);
                        intent.putExtra("order_type", bundle.getInt("order_type"));
                        intent.putExtra("from", 0);

                        intent.setClass(activity, PayActivity.class);
                        // Returning here skips the toast below.
                        activity.startActivityForResult(intent, 1042);
                        return;
                    } else if (pos < adapter.items.size()) {
                        MyRankBean bean = (MyRankBean) adapter.items.get(pos);
                        if (id.equals(bean.rank_id)) {
                            bean.votes += votes;
                            adapter.refreshItem(pos);
                        }
                    }
                }
                if (msg.obj != null) DateTimeUtils.showToastText(activity, (String) msg.obj);
                break;
            case 2:
                if (dialog != null) dialog.dismiss();
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    changed = true;
                    Bundle bundle = msg.getData();

                    int pos = bundle.getInt("pos");
                    String id = bundle.getString("id");
                    int praiseNum = bundle.getInt("praise_num");
                    if (pos < adapter.items.size()) {
                        MyRankBean bean = (MyRankBean) adapter.items.get(pos);
                        if (id.equals(bean.rank_id)) {
                            // The praise is added to both the row and the running total; e.g.
                            // zan_num 4 plus praise_num 2 shows 6.
                            bean.zan_num += praiseNum;
                            totalPraise += praiseNum;
                            adapter.refreshItem(pos);
                        }
                    }
                }
                if (msg.obj != null) DateTimeUtils.showToastText(activity, (String) msg.obj);
                break;
            case 3:
                if (dialog != null) dialog.dismiss();
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    returnResult = true; // 点击关注时，需要回调上个页面刷新；
                    // control 1 is treated as unfollow: followers drop by one and is_follow
                    // becomes 0; any other value adds one and sets is_follow to 1.
                    int control = msg.getData().getInt("control");
                    rankInfo.follows += control == 1 ? -1 : 1;
                    rankInfo.is_follow = control == 1 ? 0 : 1;

                    contentView7.setText(getString(R.string.rank_list_subscribe_num, adapter.getCount(), rankInfo.follows));
                    subscribeButton.setText(rankInfo.is_follow == 1 ? R.string.subscribe_already : R.string.subscribe_add);
                    subscribeButton.setBackgroundResource(rankInfo.is_follow == 1 ? grayBackground : redBackground);
                    subscribeButton.setTextColor(rankInfo.is_follow == 1 ? colorGray : colorRed);
                }
                if (msg.obj != null) DateTimeUtils.showToastText(activity, (String) msg.obj);
                break;
        }
    }

    /**
     * Starts a load unless one is running; MyRankThread fills rankInfo and reports with what 0.
     */
    @Override
    public void onRetry() {
        if (loadThread != null) return;
        loadThread = new MyRankThread(rankInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Every returning screen, including PayActivity under request 1042, triggers a full reload,
     * which is how a paid vote's count reaches the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRetry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.normal_listview_none_divider);
        setBaseBackground(R.color.gray_f0f0f0);

        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.personal_rank);
        // gfid defaults to 0 when the caller passes none; MyRankThread loads using rankInfo.
        rankInfo.gfid = getIntent().getIntExtra("gfid", 0);

        listView = (ListView) findViewById(R.id.normal_listview);
        View topView = LayoutInflater.from(this).inflate(R.layout.rank_mine_top, null);
        logoView = (MyImageView) topView.findViewById(R.id.iv_logo);
        // Logo images are requested at 40 times screenScale pixels on each side and cached under
        // the icon cache path.
        logoView.imageLoader = new ImageRequest(this, new ImageRequest2(AppState.icCachePath, null, (int) (AppState.screenScale * 40), (int) (AppState.screenScale * 40))).into(logoView);
        titleView = (TextView) topView.findViewById(R.id.tv_title);
        contentView7 = (TextView) topView.findViewById(R.id.tv_content);
        subscribeButton = (Button) topView.findViewById(R.id.btn_subscribe);
        colorGray = activity.getResources().getColor(R.color.gray_808080);
        colorRed = activity.getResources().getColor(R.color.red_FE5100);

        // The header is added as a list header so it scrolls with the rows.
        listView.addHeaderView(topView);
        listView.setPadding(spacing * 2, spacing, spacing * 2, 0);
        listView.setDividerHeight((int) (AppState.screenScale * 3));
        // ItemActionCallback receives each row's vote and praise actions.
        adapter = new MyRankAdapter(this, new ItemActionCallback(this));
        listView.setAdapter(adapter);

        // The first load starts here.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a load still running; clearCache then releases the adapter's cache.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (adapter != null) adapter.clearCache();
    }
}
