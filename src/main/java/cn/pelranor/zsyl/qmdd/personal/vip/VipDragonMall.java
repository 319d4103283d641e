/*
 * Shows a VIP mall product as three pages inside a MyScrollLayout, with detail at index 0,
 * description at 1 and comments at 2, and slides an indicator image under three tab buttons. The
 * SydeNexDetailView holds the loaded product bean, the selected attribute and buy type, the
 * quantity field and a countdown timer. The tab buttons, click handlers, page loaders and message
 * handler all read from it, so the description and comment tabs stay locked until its bean exists.
 * Clicks routed through LoginClick drive buying, chat, sharing and the member grade table. Replies
 * posted to the handler come back through handleCustomMessage, and a successful result from the
 * order screen reloads the goods.
 */
package cn.pelranor.zsyl.qmdd.personal.vip;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.ApiUrls;
import app.detail.EvaluateListPage;
import app.detail.GoodsDetailPage;
import app.image.ImageCache;
import app.report.task.ApplyReportThread;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;
import app.ui2.SharePopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.OrderConfirmDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexParamBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import sydenex.detail.SydeNexDetailView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product page with three tabs kept in a MyScrollLayout. Tab index 0 is the detail view, 1 the
 * description and 2 the comments, matching the order initViewPager adds them.
 */
public class VipDragonMall extends NetworkTipsBaseActivity {

    /**
     * Passed to every page and used as the label for each event logged in handleCustomMessage.
     */
    private final String tag = VipDragonMall.class.getSimpleName();

    MyScrollLayout tabLayout;
    TextView inforButton;
    TextView describeButton;
    TextView discussButton;

    /**
     * One third of the header width, set in initTabButtons. slideIndicator multiplies a tab index
     * by it, so with a 1080 px header the indicator sits at 0, 360 or 720.
     */
    private int tabWidth;
    private ImageView tabImage;
    private Bitmap tabBitmap;
    /**
     * Set by switchTab. onResume restarts the detail countdown only while this is 0.
     */
    int currentTab = 0;
    final int startTab = 0;

    SydeNexDetailView detailView = null;

    String productId;//商品id
    String typeId = "1";
    /**
     * onCreate replaces this with the "gfmall" extra, which defaults to 0 when the extra is
     * absent, so the initial 3 is never used once onCreate has run.
     */
    int mallSource = 3;
    Resources resources;
    int blackColor;
    int darkOrangeColor;
    int textGrayColor;
    LayoutInflater layoutInflater;
    Dialog typeDialog;//颜色选择框

    /**
     * Handed to ImageCache.recycleBitmaps in onDestroy.
     */
    ArrayList bitmapList = new ArrayList();//回收bitmap
    EvaluateListPage discussView;//评论列表页面
    GoodsDetailPage describeView = null;

    String clubId;
    int other = 0;
    HashMap params = new HashMap();

    SharePopup morePopup;

    /**
     * Read from "buy_type" in onCreate and forced to 3 when mallSource is 2.
     */
    int buyType = 1;
    int projectId = 0;//项目id

    PopupWindow gradePopup;//会员等级详情

    /**
     * Working copy of the quantity field, re-read from the text each time num_down or num_up is
     * pressed.
     */
    int count = 0;//购买数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.club_mall_goods_detail_headview);
        // The content layout must be set before initViewPager and initTabButtons look up their
        // views by id.
        setContentLayout(R.layout.view_pager);
        //接收参数
        Intent param = this.getIntent();
        productId = param.getStringExtra("id");
        mallSource = param.getIntExtra("gfmall", 0);
        other = param.getIntExtra("other", 0);
        buyType = param.getIntExtra("buy_type", 1);
        projectId = param.getIntExtra("project_id", 0);
        // Source 0 takes clubId from the "club_id" extra. Source 2 leaves clubId null and sets
        // buyType to 3. Any other source uses "0".
        if (mallSource == 0) {
            clubId = param.getStringExtra("club_id");
        } else if (mallSource == 2) {
            buyType = 3;
        } else {
            clubId = "0";
        }


        //颜色
        resources = getResources();
        blackColor = resources.getColor(R.color.black);
        darkOrangeColor = resources.getColor(R.color.darkorange);
        textGrayColor = resources.getColor(R.color.text_gray);
        layoutInflater = LayoutInflater.from(this);
        // Runs after clubId is settled, because the SydeNexDetailView constructor receives clubId.
        initViewPager();
        initTabButtons();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialogs and popups, recycles the listed bitmaps, then releases each page
        // and empties the tab layout. The pages and the layout are dereferenced without checks, so
        // this relies on onCreate having built all of them.
        super.onDestroy();
        if (typeDialog != null) {
            typeDialog.dismiss();
            typeDialog = null;
        }
        if (params != null) {
            params.clear();
            params = null;
        }
        if (bitmapList != null) {
            ImageCache.recycleBitmaps(bitmapList);
        }
        if (morePopup != null) {
            morePopup.dismissAll();
            morePopup = null;
        }
        detailView.release();
        detailView = null;
        describeView.release();
        describeView = null;
        discussView.dismissDialog();
        discussView = null;
        tabLayout.release();
        tabLayout.removeAllViews();
        tabLayout = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the detail countdown while the activity is hidden. onResume restarts it only on
        // tab 0, matching loadDescribe and loadDiscuss, which also stop it.
        detailView.countDownTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentTab == 0) {
            detailView.countDownTimer.start();
        }
    }

    //Tab动画
    private void slideIndicator(int oldItem, int newItem) {
        Animation mCardAnimation;
        // Moves horizontally from oldItem*tabWidth to newItem*tabWidth. setFillAfter keeps the
        // image at the end position, because the view itself is never moved. For example, with
        // tabWidth 360, going from 1 to 2 slides from 360 to 720.
        mCardAnimation = new TranslateAnimation(
                oldItem * tabWidth, tabWidth
                * newItem, 0, 0);
        mCardAnimation.setFillAfter(true);
        mCardAnimation.setDuration(300);
        tabImage.startAnimation(mCardAnimation);
    }

    //声明三个按钮
    private void initTabButtons() {
        inforButton = (TextView) findViewById(R.id.infor_btn);
        describeButton = (TextView) findViewById(R.id.describe_btn);
        discussButton = (TextView) findViewById(R.id.discuss_btn);
        inforButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button scrolls the layout first, then passes the old index to switchTab so
                // the indicator slides from where it was.
                if (currentTab != 0) {
                    tabLayout.setToScreen(0);
                    switchTab(currentTab, 0);
                }
            }
        });
        describeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description and comment tabs ignore taps until the detail page has loaded
                // its bean, because loadDescribe reads the description from it.
                if (detailView.mallBean == null) {
                    return;
                }
                if (currentTab != 1) {
                    tabLayout.setToScreen(1);
                    switchTab(currentTab, 1);
                }
            }
        });
        discussButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailView.mallBean == null) {
                    return;
                }
                if (currentTab != 2) {
                    tabLayout.setToScreen(2);
                    switchTab(currentTab, 2);
                }
            }
        });
        //Tab背景高度
        Bitmap bgBitmap = ImageCache.getLocalBitmap(R.drawable.qmfw_a_1080_r16_c7_s1, "qmfw_a_1080_r16_c7_s1");
        int h = bgBitmap.getHeight();
        //计算tab宽度
        LinearLayout head = (LinearLayout) findViewById(R.id.top);
        // The header is measured with an unspecified width to get its natural width. Integer
        // division then drops the remainder, so a 1000 px header gives tabWidth 333.
        head.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
        int w = head.getMeasuredWidth();
        tabWidth = w / 3;
        //Tab背景
        tabBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, tabWidth, h);
        if (!bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        tabImage = (ImageView) findViewById(R.id.club_mall_tab_lay);
        tabImage.setImageBitmap(tabBitmap);
        //设置显示位置
        Matrix matrix = new Matrix();
        // A zero translation places the indicator under tab 0, matching the initial currentTab.
        matrix.postTranslate(0, 0);
        tabImage.setImageMatrix(matrix);
    }

    private void initViewPager() {
        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);

        // The detail page is built and loaded immediately. The order of addView calls fixes the
        // page indexes that setToScreen and switchTab use.
        detailView = new SydeNexDetailView(this, R.layout.vip_drao_mall_detaols, clubId, productId, projectId, tag, mallSource, other);
        tabLayout.addView(detailView.getRootView());
        detailView.loadIfNeeded();

        // The description and comment pages are only built here. Their content loads later, when
        // their tab is selected.
        if (describeView == null) {
            describeView = new GoodsDetailPage(this, R.layout.club_mall_detail_describe, productId, tag, 0);
            tabLayout.addView(describeView.getRootView());
        }
        if (discussView == null) {
            //评论列表页面
            discussView = new EvaluateListPage(this, R.layout.club_mall_discuss, productId, tag, 0);
            tabLayout.addView(discussView.getRootView());
        }
    }

    public void switchTab(int oldScreen, int newScreen) {
        // Equal indexes do nothing, so repeated taps neither animate nor reload.
        if (newScreen != oldScreen) {
            slideIndicator(oldScreen, newScreen);
            currentTab = newScreen;
            // An index outside 0 to 2 still slides the indicator and updates currentTab, but loads
            // nothing.
            switch (currentTab) {
                case 0:
                    loadDetail();
                    break;
                case 1:
                    loadDescribe();
                    break;
                case 2:
                    loadDiscuss();
                    break;
            }
        }
    }

    //更新商品详情页面数据
    private void loadDetail() {
        detailView.loadIfNeeded();
    }

    //加载详情页面
    private void loadDescribe() {
        // Needs mallBean to be non-null, which the describe button guard ensures. The countdown
        // stops because the detail page is now off screen.
        describeView.url = detailView.mallBean.getDescription();
        describeView.load();
        detailView.countDownTimer.stop();
    }

    //加载评论页面
    private void loadDiscuss() {
        // The comments page only loads once a bean exists, but the countdown stops either way.
        if (detailView.mallBean != null) {
            discussView.loadComments(detailView.mallBean.getName());
        }
        detailView.countDownTimer.stop();
    }

    @Override
    public void onRetry() {
        // Reloads the goods through the detail page. onActivityResult also calls this after a
        // successful order.
        detailView.loadGoods();
    }

    @Override
    public void LoginClick(View v) {
        // Dispatches on the id of the clicked view. Some branches return early instead of
        // breaking.
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.type_view_out:
                if (typeDialog != null) {
                    typeDialog.dismiss();
                    typeDialog = null;
                }
                break;
            case R.id.agree://确认
                // Confirm closes the open dialog, then goes straight to the order screen without
                // repeating the stock check.
                if (dialog != null) {
                    dialog.dismiss();
                }
                startOrderConfirm();
                break;
            case R.id.close://关闭
                if (dialog != null) dialog.dismiss();
                break;
            case R.id.btn_into_cart://立即购买
                int num = FormatUtils.parseInt(detailView.buyNumInput.getText().toString());//购买数量
                // The purchase is refused only when the typed count is above the inventory of the
                // selected attribute; a count equal to it is bought.
                if (num > detailView.getInventory(detailView.selectedAttrIndex, true)) {
                    DateTimeUtils.showToastResource(this, R.string.mall_sale_over);
                    return;
                }
                // Buy type 5 opens a web rule dialog instead of ordering. Any open dialog is
                // dismissed first, so only one is shown.
                if (detailView.selectedBuyIndex == 5) {
                    if (dialog != null) dialog.dismiss();
                    dialog = DialogUtil.showWebDialog(VipDragonMall.this, getString(R.string.center_vip_mall_up_notify), ApiUrls.getProjectRuleUrl(R.string.php_rule_shelf_information));
                    return;
                }
                startOrderConfirm();
                break;
            case R.id.chat_btn://在线客服
                // Chat needs both totalPages and totalCount to be non-zero, otherwise a short
                // toast is shown. Message 29 with arg1 0 applies the same check.
                if (detailView.totalPages != 0 && detailView.totalCount != 0) {
                    HashMap map = new HashMap();
                    map.put("type_id", "1");
                    map.put("title", detailView.mallBean.getName());
                    map.put("pic", detailView.mallBean.getProduct_ICO());
                    map.put("id", productId);
                    map.put("type", String.valueOf(mallSource));
                    map.put("club_id", clubId);
                    map.put("fee", detailView.mallBean.getMax_sale_price());
                    map.put("time", "");
                    // The club and project ids come from the bean as text and are converted with
                    // FormatUtils.parseInt.
                    ChatShare.startChatChecked(this, detailView.mallBean.getChat_id(), 0, FormatUtils.parseInt(detailView.mallBean.getClub_id()), detailView.mallBean.getClub_name(),
                            FormatUtils.parseInt(detailView.mallBean.getProject_id()), detailView.mallBean.getProject_name(), map);
                } else {
                    DateTimeUtils.showToastResourceShort(this, R.string.mall_no_custom);
                }
                break;
            case R.id.num_down://颜色选择购买数量减小
                // count steps from the count the field shows. It never goes below 0.
                count = FormatUtils.parseInt(detailView.buyNumInput.getText().toString());
                if (count > 0)
                    detailView.buyNumInput.setText(String.valueOf(--count));
                break;
            case R.id.num_up://颜色选择购买数量增加
                // count can rise to exactly the inventory, which the buy button accepts.
                count = FormatUtils.parseInt(detailView.buyNumInput.getText().toString());
                // For example, with an inventory of 3 and the field at 3, the count stays 3 and
                // the sold-out toast is shown.
                if (count < detailView.getInventory(detailView.selectedAttrIndex, true)) {
                    detailView.buyNumInput.setText(String.valueOf(++count));
                } else {
                    DateTimeUtils.showToastResource(this, R.string.mall_sale_over);
                }
                break;
            case R.id.more://更多
                if (detailView.mallBean == null) {
                    return;
                }
                // The existing popup is closed and reused, but the map is rebuilt each time so it
                // carries the current favourite flag. Its "type" is fixed at "1", unlike chat,
                // which sends mallSource.
                if (morePopup != null) {
                    morePopup.dismissAll();
                }
                HashMap map = new HashMap();
                map.put("type_id", "1");
                map.put("title", detailView.mallBean.getName());
                map.put("pic", detailView.mallBean.getProduct_ICO());
                map.put("id", productId);
                map.put("type", "1");
                map.put("fee", detailView.mallBean.getMax_sale_price());
                map.put("time", "");
                map.put("collect", String.valueOf(detailView.mallBean.getIs_favorites()));
                morePopup = morePopup == null ? new SharePopup(this, map, handler) : morePopup;
                morePopup.showWithParams(map);
                break;
            case R.id.grade_list:
                // Nothing opens without a bean or when the grade table for the selected attribute
                // is empty. A popup already showing is dismissed before a new one is created.
                if (detailView.mallBean == null || detailView.mallBean.getVipTableData(detailView.selectedAttrIndex).size() == 0)
                    return;
                if (gradePopup != null && gradePopup.isShowing()) {
                    gradePopup.dismiss();
                    gradePopup = null;
                }
                gradePopup = ChannelFactory.showVipTable(this, detailView.gradeListButton, detailView.mallBean.getVipTableData(detailView.selectedAttrIndex));
                break;
        }
    }

    private void startOrderConfirm() {
        // Every extra is sent as a String, including the raw quantity text. Request code 1021 is
        // matched in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(VipDragonMall.this, OrderConfirmDetailActivity.class);
        // Sends the id of the json_attr entry at selectedAttrIndex, which must be a valid index
        // into the list.
        intent.putExtra("product_id", ((SydeNexParamBean) detailView.mallBean.getJson_attr().get(detailView.selectedAttrIndex)).getId());
        intent.putExtra("count", detailView.buyNumInput.getText().toString());
        intent.putExtra("order_source", "-2");
        intent.putExtra("purpose", String.valueOf(detailView.selectedBuyIndex));
        intent.putExtra("project_id", String.valueOf(projectId));
        intent.putExtra("buy_level", String.valueOf(detailView.mallBean.getLevel()));
        startActivityForResult(intent, 1021);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Each message is logged with its what code before dispatch.
        AppState.logEvent(tag, msg.what + " goods  page=" + tag);
        switch (msg.what) {
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Closes the wait dialog, resets typeId to "1" when arg1 is 0, and shows obj as
                // text when one is present.
                if (msg.arg1 == 0) {
                    typeId = "1";
                }
                if (msg.obj != null)
                    DateTimeUtils.showToastText(VipDragonMall.this, (String) msg.obj);
                break;
            case 3://数据请求超时等
                DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
                break;
            case 16:
                // Image-load reply with arg1 10. The bitmap is applied only if the view's tag
                // still equals the url, so a view reused for another image keeps its own. It also
                // needs a cached bitmap that is not recycled.
                if (msg.arg1 == 10) {
                    ImageView img = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    if (img != null && img.getTag().equals(url)) {
                        if (ImageCache.bitmapCache.get(url) != null && !((Bitmap) ImageCache.bitmapCache.get(url)).isRecycled())
                            img.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                    }
                }
                break;
            case 29://在线客服、收藏、投诉
                // Actions from the share popup: arg1 0 opens chat, 1 toggles the favourite, and 2
                // opens a report.
                switch (msg.arg1) {
                    case 0://在线客服
                        if (detailView.totalPages == 0 || detailView.totalCount == 0) {
                            DateTimeUtils.showToastResourceShort(this, R.string.mall_no_custom);
                            return;
                        }
                        HashMap map = new HashMap();
                        map.put("type_id", "1");
                        map.put("title", detailView.mallBean.getName());
                        map.put("pic", detailView.mallBean.getProduct_ICO());
                        map.put("id", productId);
                        map.put("type", String.valueOf(mallSource));
                        map.put("club_id", clubId);
                        map.put("fee", detailView.mallBean.getMax_sale_price());
                        map.put("time", "");
                        ChatShare.startChatChecked(this, detailView.mallBean.getChat_id(), 0, FormatUtils.parseInt(detailView.mallBean.getClub_id()), detailView.mallBean.getClub_name(),
                                FormatUtils.parseInt(detailView.mallBean.getProject_id()), detailView.mallBean.getProject_name(), map);
                        break;
                    case 1://收藏
                        // Sends the current favourite flag and reply code 33 to the handler. The
                        // wait dialog stays open until case 33 closes it.
                        new CollectSubscribeThread("11", productId, detailView.mallBean.getIs_favorites(), 0, 33, handler).start();
                        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                        break;
                    case 2://投诉
                        ApplyReportThread.startReportActivity(this, 10, detailView.mallBean.getId(), detailView.mallBean.getName());
                        break;
                }
                break;
            case 33:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // With arg2 at 0, arg1 0 sets the favourite flag to 1, and arg1 1 sets it to 0 and
                // shows the collect-success text before obj's text. obj must be non-null here,
                // because toString is called on it.
                switch (msg.arg1) {
                    case 0:
                        String msgTxt = msg.obj.toString();
                        if (msg.arg2 == 0) {
                            detailView.mallBean.setIs_favorites(1);
                        }
                        DateTimeUtils.showToastText(this, msgTxt);
                        break;
                    case 1:
                        msgTxt = msg.obj.toString();
                        if (msg.arg2 == 0) {
                            DateTimeUtils.showToastText(this, getString(R.string.club_mall_goods_collect_success));
                            detailView.mallBean.setIs_favorites(0);
                        }
                        DateTimeUtils.showToastText(this, msgTxt);
                        break;
                }
                // Refreshes the popup's collect state from the possibly updated flag.
                if (morePopup != null) {
                    morePopup.collect(detailView.mallBean.getIs_favorites());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1021 with RESULT_OK reloads the goods, so stock and status reflect the new
        // order.
        if (requestCode == 1021) {
            if (resultCode == RESULT_OK) {
                onRetry();
            }
        }
    }
}
