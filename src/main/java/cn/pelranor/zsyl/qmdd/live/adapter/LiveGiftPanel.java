/*
 * Runs the reward gift panel of a live screen: a ViewPager of gift pages paired with a row of text
 * tabs. A swipe and a tab tap both go through selectPage, which keeps the tab highlight, the pager
 * page and the tab scroll offset in step. show() loads detailInfo.reward_datas into both adapters,
 * and hide() clears them through reset(). A tapped gift reaches selectListener, which checks the
 * coin balance and then either shows a toast or builds the reward JSON for OnGiftJsonListener. The
 * recipient comes from a drop-down on rewardNameButton. signIndex and selectedSign are shared by
 * show, onClick and sendReward.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesSignBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.basetype.TextTagAdapter;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 打赏礼物面板
 *
 */
public class LiveGiftPanel implements View.OnClickListener {

    /**
     * Receives each reward as a JSON string built by sendReward.
     */
    public interface OnGiftJsonListener {
        void onSend(String json);
    }

    /**
     * Called by a grid cell with the gift that was tapped.
     */
    public interface OnRewardSelectedListener {
        void onRewardSelected(LiveRewardItem item);
    }

    Activity activity;
    LinearLayout bottomLayout;
    View panelView;

    /**
     * Cached on the first scroll, because reading the indicator's width before layout gives 0.
     */
    int scrollViewWidth;

    // 金币余额按钮
    Button coinNumButton;
    // 赠送对象按钮
    Button rewardNameButton;
    DropDownPopup dropDownPopup;

    TextTagAdapter tagAdapter;

    View tabIndicatorView;
    private HorizontalScrollView tabScroll;

    ViewPager giftPager;
    LiveGiftViewPagerAdapter pagerAdapter;

    LiveDetailInfo detailInfo;
    OnGiftJsonListener sendListener;

    /**
     * Current recipient and its index into detailInfo.getSign(); signIndex survives reset so
     * show() can restore the same recipient.
     */
    private EnvelopesSignBean selectedSign;
    private int signIndex = 0;

    /**
     * Starts at 0, so selectPage(0) does nothing until another page has been chosen.
     */
    int currentPage = 0;

    /**
     * The same map is handed to the pager adapter; reset clears it for both.
     */
    HashMap selectedCounts = new HashMap();

    private LiveRewardItem selectedItem;
    /**
     * Number of gifts sent per tap; reset sets it back to 1.
     */
    private int rewardCount = 1;

    public LiveGiftPanel(Activity activity, LinearLayout panelView, LiveDetailInfo detailInfo, OnGiftJsonListener listener) {
        this.activity = activity;
        this.panelView = panelView;
        this.detailInfo = detailInfo;
        this.sendListener = listener;

        // The panel starts hidden, so isShowing() is false until show() is called.
        panelView.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        giftPager = panelView.findViewById(R.id.gift_viewPager);
        // Field initializers run before the constructor body, so selectListener is already set
        // here even though it is declared further down. Pages get the full screen width and a
        // height of 405 scaled pixels.
        pagerAdapter = new LiveGiftViewPagerAdapter(activity, AppState.screenWidth, (int) (405 * AppState.screenScale), selectedCounts, selectListener);
        giftPager.setAdapter(pagerAdapter);
        giftPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabIndicatorView = panelView.findViewById(R.id.gift_scroll_tab_v);
        tabScroll = panelView.findViewById(R.id.gift_scroll_tab);
        bottomLayout = panelView.findViewById(R.id.gift_bottom_linear);
        coinNumButton = panelView.findViewById(R.id.coin_num);
        rewardNameButton = panelView.findViewById(R.id.reward_name);

        // onClick only acts on reward_name; clicks on livedetail_im_gift_view reach it but match
        // no branch.
        panelView.findViewById(R.id.livedetail_im_gift_view).setOnClickListener(this);
        rewardNameButton.setOnClickListener(this);

        // Shows the balance from mycoin.getRemainder() as "N coins"; updateCoinText() refreshes it.
        coinNumButton.setText(activity.getString(R.string.virtual_coin_num, detailInfo.mycoin.getRemainder()));

        // A tab tap passes subindex on as the page number.
        tagAdapter = new TextTagAdapter(bottomLayout, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int subindex) {
                selectPage(subindex);
            }
        });
        // 10 scaled pixels, used for the divider and as the base of the tab padding (5× for the
        // second value).
        int pixel = (int) (10 * AppState.screenScale);
        tagAdapter.setDividerWithMargins(pixel, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tagAdapter.setStyleWithBackground(pixel, 5 * pixel, R.style.textsize_45px, R.style.textsize_45px, cn.pelranor.zsyl.qmdd.zxing.R.color.white, R.color.red_FE5100, 0, 0);

        signIndex = 0;
        // Defaults to the first recipient; with no recipients the button shows an empty name.
        selectedSign = detailInfo.getSignTotal() > 0 ? (EnvelopesSignBean) detailInfo.getSign().get(signIndex) : null;
        String content = (selectedSign != null) ? selectedSign.name : "";
        rewardNameButton.setText(activity.getString(R.string.livedetail_im_gift_to, content));
    }

    /**
     * Puts the gift fields and reward_num into one JSON object. A type 0 recipient is written as
     * reward_gfid/reward_gfname, and any other type as reward_actor/reward_actor_name. A null sign
     * leaves the recipient fields out, and a null item sends nothing.
     */
    private void sendReward(LiveRewardItem item, int count, EnvelopesSignBean sign) {
        if (item == null)
            return;

        JSONObject jsonObject = new JSONObject();

        JsonBeanUtil.putString(jsonObject, "img", item.reward_pic);
        JsonBeanUtil.putString(jsonObject, "title", item.reward_name);
        JsonBeanUtil.putString(jsonObject, "id", item.id);
        JsonBeanUtil.putString(jsonObject, "coin", item.reward_price);
        JsonBeanUtil.putString(jsonObject, "reward_gif", item.reward_gif);

        JsonBeanUtil.putObject(jsonObject, "reward_num", count);

        if (sign != null) {
            if (sign.type == 0) {
                JsonBeanUtil.putString(jsonObject, "reward_gfid", sign.id);
                JsonBeanUtil.putString(jsonObject, "reward_gfname", sign.name);
            } else {
                JsonBeanUtil.putString(jsonObject, "reward_actor", sign.id);
                JsonBeanUtil.putString(jsonObject, "reward_actor_name", sign.name);
            }
        }
        if (sendListener != null)
            sendListener.onSend(jsonObject.toString());
    }

    /**
     * Adds up the widths of the tabs before index, plus one divider each, then subtracts half the
     * free space so the tab ends up centred. Example: three earlier tabs of 100 with divider 10
     * give x = 330; with a view width of 400 and a target tab of 100, x = 330 − 150 = 180. A
     * negative result is clamped to 0.
     */
    private void scrollTabToIndex(int index) {
        int x=0;
        for (int i=0;i<index;i++) {
            x += detailInfo.reward_datas.get(i).width + tagAdapter.dividerWidth;
        }
        if (scrollViewWidth == 0) {
            scrollViewWidth = tabIndicatorView.getWidth();
        }
        int width = detailInfo.reward_datas.get(index).width;
        x -= (scrollViewWidth - width) / 2;
        if (x < 0) {
            x = 0;
        }
        tabScroll.scrollTo(x, 0);
    }

    /**
     * Empties the pager, the tabs and the selection state. currentPage and signIndex are kept.
     */
    public void reset() {
        if (giftPager != null) {
            giftPager.removeAllViews();
        }
        if (pagerAdapter != null) {
            pagerAdapter.setData(null);
        }
        if (tagAdapter != null) {
            tagAdapter.clear();
        }
        selectedCounts.clear();
        selectedItem = null;
        selectedSign = null;
        rewardCount = 1;
    }

    /**
     * Does nothing when page equals currentPage; otherwise moves the tabs, the pager and the
     * scroll together.
     */
    public void selectPage(int page) {
        if (currentPage != page) {
            ArrayList<LiveRewardBean> list = detailInfo.reward_datas;
            if (list != null && list.size() >= page) {
                // currentPage is set before setCurrentItem. The onPageSelected callback that call
                // triggers then sees the same page and returns at once instead of repeating the
                // work.
                currentPage = page;

                tagAdapter.selectItem(page);
                giftPager.setCurrentItem(page, false);
                scrollTabToIndex(page);
            }
        }
    }

    /**
     * Only a visible panel is reset and hidden.
     */
    public void hide() {
        if (isShowing()) {
            reset();
            panelView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return (panelView.getVisibility() == View.VISIBLE);
    }

    /**
     * Reloads the tab and pager data on every show, since hide() cleared them.
     */
    public void show() {
        tagAdapter.replaceItems(detailInfo.reward_datas, false);
        pagerAdapter.setData(detailInfo.reward_datas);

        panelView.setVisibility(View.VISIBLE);

        // Falls back to the first recipient when the list has shrunk; for example, signIndex 2
        // with only 2 recipients becomes 0. With no recipients, selectedSign is null.
        signIndex = (signIndex < detailInfo.getSignTotal()) ? signIndex : 0;
        selectedSign = (signIndex < detailInfo.getSignTotal()) ? (EnvelopesSignBean) detailInfo.getSign().get(signIndex) : null;

        String content = (selectedSign != null) ? selectedSign.name : "";
        rewardNameButton.setText(activity.getString(R.string.livedetail_im_gift_to, content));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reward_name) {
            // Any open popup is closed before a new one is built, so only one is shown at a time.
            if (dropDownPopup != null)
                dropDownPopup.dismiss();

            if (detailInfo != null && detailInfo.getSignTotal() > 0) {
                // The popup lists detailInfo.getSign() with the current index marked and is
                // anchored to rewardNameButton.
                dropDownPopup = new DropDownPopup(activity, detailInfo.getSign(), signIndex,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A position outside the list falls back to index 0.
                                signIndex = (position < detailInfo.getSignTotal()) ? position : 0;
                                selectedSign = (signIndex >= 0) ? (EnvelopesSignBean) detailInfo.getSign().get(signIndex) : null;
                                String content = (selectedSign != null) ? ((SimpleBean) selectedSign).name : "";
                                rewardNameButton.setText(activity.getString(R.string.livedetail_im_gift_to, content));
                                dropDownPopup.dismiss();
                                dropDownPopup = null;
                            }
                        }, rewardNameButton, (int) (150 * AppState.screenScale), (int) (3 * AppState.screenScale));
            }
        }
    }

    /**
     * Compares the parsed coin balance with the price of one gift. With balance "50", price "80"
     * shows the not-enough toast naming coin_name, and price "30" sends the reward with
     * rewardCount and the current recipient.
     */
    OnRewardSelectedListener selectListener = new OnRewardSelectedListener() {
        @Override
        public void onRewardSelected(LiveRewardItem rewardItem) {
            selectedItem = rewardItem;
            int coin = FormatUtils.parseInt(detailInfo.mycoin.coin);
            if (coin < FormatUtils.parseInt(selectedItem.reward_price)) {
                DateTimeUtils.showErrorToast(activity, activity.getString(R.string.lift_bean_no_enough, detailInfo.mycoin.coin_name));
            } else {
                sendReward(selectedItem, rewardCount, selectedSign);
            }
        }
    };

    /**
     * The panel does not refresh the balance itself; callers use this after detailInfo.mycoin
     * changes.
     */
    public void updateCoinText() {
        coinNumButton.setText(activity.getString(R.string.virtual_coin_num, detailInfo.mycoin.getRemainder()));
    }
}
