/*
 * Shows one mall product, loads it in the background and lets the user pick attributes, add it to
 * the cart or go on to order confirmation. onCreate builds the frame and calls onRetry, which
 * starts ProductDetailTask on the shared productInfo. Each background task reports back through
 * the handler with its own msg.what code, and handleCustomMessage sorts those codes. The load
 * result goes to showProduct, which lazily adds pages to a MyScrollLayout and records their child
 * indexes in tabPositions. requestThread lets only one guarded task run at a time: a task starts
 * only while it is null, and the handler clears it when the result arrives.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.mall.ProductDetailPage;
import app.mall.ProductViewHelper;
import app.mall.loader.CartCountLoader;
import app.mall.loader.MallAddToCartTask;
import app.mall.loader.MallProductCollectStateTask;
import app.mall.loader.MallProductDetailTask;
import app.mall.loader.ProductDetailTask;
import app.download.PageNavigator;
import app.report.task.ApplyReportThread;
import app.subscribe.task.SectorSubscribeTask;
import app.ui2.ChatShare;
import app.ui2.EvaluateListPage;
import app.ui2.ItemClickListener;
import app.ui2.SharePopup;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import app.text.FormatUtils;

import org.json.JSONObject;

public class MallProductDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Used as the event label in handleCustomMessage's log call, so each logged message carries
     * this class's simple name.
     */
    private final String tag = MallProductDetailActivity.class.getSimpleName();
    /**
     * Same string as productInfo.id, both read from the "id" extra; used as the target id when
     * starting the subscribe task.
     */
    String productId;
    int otherSource = 0;
    /**
     * A single instance is handed to the load tasks, the pages and the buy panel; showProduct and
     * the click handlers read it after messages arrive, so it is replaced nowhere and only its
     * fields change.
     */
    MallProductInfo productInfo = new MallProductInfo();

    // 二级页面
    MyScrollLayout viewPager;
    /**
     * Created on the first showProduct call for a product that has attributes; stays null
     * otherwise, which many click cases use as a "not ready" check.
     */
    ProductDetailView infoPage;
    /**
     * Created instead of infoPage when the product has no attributes; it is shown without the
     * bottom buy bar.
     */
    ProductDetailPage summaryPage;
    /**
     * Created only on the first to_all_evaluate click and then reused; its data loads when the
     * pager reports a switch to its index.
     */
    EvaluateListPage evaluatePage; // 评论页
    /**
     * Tab buttons whose text colour selectTab swaps; the index passed to selectTab matches the
     * section index given to infoPage.scrollToSection.
     */
    Button inforBtn, describeBtn, discussBtn, recommentBtn;
    int normalTextColor, selectedTextColor;
    Button intoCartBtn, buyBtn;
    TextView cartNumView;

    /**
     * Single-flight guard shared by the load, add-to-cart, subscribe and reload tasks: each start
     * checks for null, and the matching handler case sets it back to null.
     */
    Thread requestThread;
    SharePopup morePopup;
    /**
     * Full-screen overlay for attribute selection, inflated once in showProduct and then only
     * hidden or shown by attrSelector.
     */
    View attrView; // 属性选择view
    MallBuyPanel attrSelector;

    /**
     * Default header; headerView is added lazily for the all-evaluations view, and the back button
     * uses both headers' visibility to decide between returning to the info page and finishing.
     */
    View headDetailView;
    View headerView;

    View bottomBar;
    /**
     * Cached on-screen Y of viewPager, used as the line a section title must reach to count as
     * scrolled to; 0 means it has not been measured yet.
     */
    int scrollOffset = 0;
    /**
     * Raw SparseArray whose values are boxed child indexes, so every read below casts to Integer.
     */
    SparseArray tabPositions = new SparseArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The head, content and bottom views must be added before the findViewById calls that
        // follow, or those lookups find nothing.
        super.onCreate(savedInstanceState);

        // 头布局
        addHeadView(R.layout.head_detail);
        setContentLayout(R.layout.view_pager);
        headDetailView = findViewById(R.id.head_detail);
        addBottomView(R.layout.mall_product_detail_bottom);
        bottomBar = findViewById(R.id.mall_product_detail_bottom);
        // Hidden until showProduct knows whether the product has attributes; only then does the
        // buy bar appear.
        bottomBar.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The intent extras fill productInfo before onRetry, because ProductDetailTask receives
        // this object and needs its id.
        productInfo.from_gfid = intent.getIntExtra("from_gfid", 0);
        productId = productInfo.id = intent.getStringExtra("id");
        otherSource = intent.getIntExtra("other", 0);

        // initViews must run before the load starts so the buttons exist when showProduct and
        // selectTab use them.
        initViews();
        onRetry();
    }

    private void initViews() {
        inforBtn = (Button) findViewById(R.id.infor_btn);
        describeBtn = (Button) findViewById(R.id.describe_btn);
        discussBtn = (Button) findViewById(R.id.discuss_btn);
        recommentBtn = (Button) findViewById(R.id.recomment_btn);
        intoCartBtn = (Button) findViewById(R.id.btn_into_cart);
        buyBtn = (Button) findViewById(R.id.btn_buy);
        cartNumView = (TextView) findViewById(R.id.cart_num);

        // Colours are resolved once here and reused by every selectTab call.
        normalTextColor = getResources().getColor(R.color.black_1a1a1a);
        selectedTextColor = getResources().getColor(R.color.orange_ff7e00);
        selectTab(0);
    }

    /**
     * Resets all four tabs to the normal colour and then highlights one; an index outside 0 to 3
     * leaves every tab unhighlighted.
     */
    private void selectTab(int idx) {
        inforBtn.setTextColor(normalTextColor);
        describeBtn.setTextColor(normalTextColor);
        discussBtn.setTextColor(normalTextColor);
        recommentBtn.setTextColor(normalTextColor);
        switch (idx) {
            case 0:
                inforBtn.setTextColor(selectedTextColor);
                break;
            case 1:
                // Index 1 is the discussion tab and 2 the description tab, in line with
                // scrollToSection(1) and (2) in LoginClick.
                discussBtn.setTextColor(selectedTextColor);
                break;
            case 2:
                describeBtn.setTextColor(selectedTextColor);
                break;
            case 3:
                recommentBtn.setTextColor(selectedTextColor);
                break;
        }
    }

    /**
     * Runs after every successful load message, so it must cope with both the first build and a
     * refresh of pages that already exist.
     */
    private void showProduct() {
        // The cart badge is hidden when the count is zero or less and shows the count otherwise.
        cartNumView.setText(productInfo.cart_num + "");
        cartNumView.setVisibility(productInfo.cart_num > 0 ? View.VISIBLE : View.GONE);

        // The pager lookup and its screen listener are wired only once; later calls reuse the same
        // listener.
        if (viewPager == null) {
            viewPager = (MyScrollLayout) findViewById(R.id.view_pager);
            infoPage = null;
            viewPager.addOnScreenChangeListener(new SizeChangeListener() {
                @Override
                public void onSizeChanged(int oldScreen, int newScreen) {
                    if (newScreen == oldScreen) {
                        return;
                    }
                    // tabPositions maps a page key (1 = product info, 2 = all evaluations, 3 =
                    // plain summary) to that page's child index in viewPager, so newScreen is compared
                    // against stored child indexes here, not against a pixel size.
                    if (((Integer) tabPositions.get(1)) == newScreen) {
                        infoPage.refreshBanner();
                    } else if (((Integer) tabPositions.get(2)) == newScreen) {
                        evaluatePage.loadData(productInfo.name);
                    }
                }
            });
        }
        // A product with no attribute entries cannot be bought here, so it gets the plain summary
        // page and the buy bar stays hidden.
        if (productInfo.json_attr.size() == 0) {
            if (summaryPage == null) {
                summaryPage = new ProductDetailPage(this, productInfo);
                // The index is stored before addView, so it equals the new child's position; with
                // an empty pager the summary page is stored as 0.
                tabPositions.put(3, viewPager.getChildCount());
                viewPager.addView(summaryPage.getView());
            }
            viewPager.setToScreen((Integer) tabPositions.get(3));
            bottomBar.setVisibility(View.GONE);
        } else {
            // The first build for a product with attributes creates the info page, the scroll
            // tracking and the buy panel; later loads go to the else branch.
            if (infoPage == null) {
                infoPage = new ProductDetailView(this, productInfo);
                // Same rule as the summary page: the current child count becomes the info page's
                // index, so a pager that holds one child already maps key 1 to index 1.
                tabPositions.put(1, viewPager.getChildCount());
                viewPager.addView(infoPage.getView());
                // View.setOnScrollChangeListener exists only from API 23, so on older devices the
                // tabs do not follow scrolling.
                if (Build.VERSION.SDK_INT >= 23) {
                    infoPage.scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // The first scroll event measures the pager's Y and keeps it; later
                            // events reuse the cached value.
                            scrollOffset = scrollOffset == 0 ? DateTimeUtils.getViewY(viewPager) : scrollOffset;
                            // Once the price view has scrolled up to the pager top, the banner
                            // above it is off screen, so its current item is stopped.
                            if (DateTimeUtils.getViewY(infoPage.priceView) <= scrollOffset) {
                                if (infoPage.banner.adapter != null) {
                                    infoPage.banner.adapter.stopCurrentItem();
                                }
                            }
                            // Sections are checked from the lowest one upward, so the deepest
                            // title that has reached the top wins; with offset 200, describeTitle
                            // at 150 and recommendTitle at 600, tab 2 is selected.
                            if (DateTimeUtils.getViewY(infoPage.recommendTitle) <= scrollOffset) {
                                selectTab(3);
                            } else if (DateTimeUtils.getViewY(infoPage.describeTitle) <= scrollOffset) {
                                selectTab(2);
                            } else if (DateTimeUtils.getViewY(infoPage.evaluateHeaderTitle) <= scrollOffset) {
                                selectTab(1);
                            } else {
                                selectTab(0);
                            }
                        }
                    });
                }
                // The overlay goes into baseLayout with -1 width and height (MATCH_PARENT) so it
                // covers the whole screen, and starts hidden.
                attrView = inflater.inflate(R.layout.mall_product_detail_attr, null);
                baseLayout.addView(attrView, new RelativeLayout.LayoutParams(-1, -1));
                attrView.setVisibility(View.GONE);
                // The panel reports by action code: 0 after a selection change refreshes the shown
                // price, 1 goes to order confirmation, and 2 adds to the cart unless the product
                // is in level-show mode.
                attrSelector = new MallBuyPanel(attrView, this, productInfo, new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, int action) {
                        switch (action) {
                            case 0:
                                infoPage.refreshPrice();
                                break;
                            case 1:
                                goToOrderConfirm();
                                break;
                            case 2:
                                if (productInfo.only_level_show) {
                                    break;
                                }
                                requestAddToCart();
                                break;
                        }
                    }
                });
            } else {
                // A reload refreshes the existing page; an open panel is rebound so its controls
                // show the new data, while a hidden one only gets the new product info.
                infoPage.refresh();
                if (attrView.getVisibility() == View.VISIBLE) {
                    attrSelector.bind(productInfo);
                } else {
                    attrSelector.setProductInfo(productInfo);
                }
            }
            viewPager.setToScreen((Integer) tabPositions.get(1));
            // In level-show mode the cart button carries the notice text and the buy button is
            // hidden, so the product can't be bought from this bar.
            if (productInfo.only_level_show) {
                intoCartBtn.setText(productInfo.level_show_notify);
                buyBtn.setVisibility(View.GONE);
            } else {
                intoCartBtn.setText(R.string.mall_product_to_cart);
                buyBtn.setVisibility(View.VISIBLE);
            }
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in a fixed order before the order screen opens: the product must have attributes,
     * the selected variant must have stock, and the bean cost must fit the balance.
     */
    private void goToOrderConfirm() {
        if (productInfo == null || productInfo.json_attr.size() == 0) {
            DateTimeUtils.showToastResource(this, R.string.sorry_product_abnormal);
            return;
        }
        // With no selected variant the inventory counts as 0, so the sold-out toast shows instead
        // of a null dereference.
        int inventory = productInfo.sel_bean == null ? 0 : productInfo.sel_bean.inventory;
        if (inventory <= 0) {
            DateTimeUtils.showToastResource(this, R.string.sorry_sold_out);
            return;
        }
        // The price entry is picked by the current buy type, and its price, bean cost and level
        // all go into the intent.
        MallBuyPrice buyPrice = productInfo.sel_bean.buy_price.get(productInfo.buy_type);
        int count = productInfo.sel_bean.buy_count;
        // Bean cost is the per-unit beans times the count; 20 beans times 3 gives 60, which fails
        // against a balance of 50, while a 0 bean cost skips the check.
        int beanCount = FormatUtils.parseInt(buyPrice.getBean()) * count;
        if (beanCount > 0 && beanCount > FormatUtils.parseInt(AppState.beanBalance)) {
            DateTimeUtils.showToastResource(this, R.string.gfmall_car_no_bean);
            return;
        }

        JSONObject jsonBean = new JSONObject();
        JsonBeanUtil.putString(jsonBean, "product_id", productInfo.sel_bean.id);
        JsonBeanUtil.putString(jsonBean, "product_logo", productInfo.product_ico);
        JsonBeanUtil.putString(jsonBean, "product_title", productInfo.name);
        JsonBeanUtil.putString(jsonBean, "buy_type", productInfo.buy_type_name);
        JsonBeanUtil.putString(jsonBean, "json_attr", productInfo.sel_bean.attr_show);
        JsonBeanUtil.putString(jsonBean, "product_price", buyPrice.getPrice());
        JsonBeanUtil.putString(jsonBean, "product_bean", buyPrice.getBean());
        JsonBeanUtil.putObject(jsonBean, "count", count);
        JsonBeanUtil.putObject(jsonBean, "is_buy", 1);

        // Goods and postage are both per-unit strings times the count; price "9.5", postage "2"
        // and count 2 give 19, 4 and a total of 23.
        double goodsFee = FormatUtils.parseDouble(buyPrice.getPrice()) * count;
        double shipAmount = FormatUtils.parseDouble(productInfo.sel_bean.post_price) * count;
        double totalFee = goodsFee + shipAmount;
        int totalCount = FormatUtils.parseInt(buyPrice.getBean()) * count;

        Intent intent = new Intent(this, OrderConfirmDetailActivity.class);
        intent.putExtra("from_gfid", productInfo.from_gfid);
        intent.putExtra("product_id", productInfo.sel_bean.id);
        // A project id is sent only when the buy type is not 1; for buy type 1 it is sent as "0".
        int projectId = productInfo.buy_type != 1 ? productInfo.projectBean.member_project_id : 0;
        intent.putExtra("project_id", String.valueOf(projectId));
        intent.putExtra("count", String.valueOf(productInfo.sel_bean.buy_count));
        intent.putExtra("price", buyPrice.getPrice());
        intent.putExtra("beans", buyPrice.getBean());
        intent.putExtra("order_source", "-1");
        intent.putExtra("purpose", String.valueOf(productInfo.buy_type));
        intent.putExtra("buy_level", buyPrice.getLevel_id()); // 购买等级
        // 通过intent传递一些信息
        intent.putExtra("ship_amount", goodsFee);
        intent.putExtra("sale_post", shipAmount);
        intent.putExtra("total_sales", totalFee);
        // 通过intent传递一些信息
        intent.putExtra("total_fee", totalFee);
        intent.putExtra("goods_total_fee", goodsFee);
        intent.putExtra("total_postage", shipAmount);
        intent.putExtra("total_bean", totalCount);
        // Request code 1017 is shared with the cart screen; onActivityResult treats a result with
        // data as a completed purchase.
        startActivityForResult(intent, 1017);
    }

    /**
     * Does nothing when no variant is selected; a sold-out variant gets a toast before any request
     * is made.
     */
    private void requestAddToCart() {
        if (productInfo != null && productInfo.sel_bean != null) {
            if (productInfo.sel_bean.inventory <= 0) {
                DateTimeUtils.showErrorToast(this, getString(R.string.sorry_sold_out));
                return;
            }
            // If another guarded task is still running, the add request is dropped rather than
            // queued.
            if (requestThread != null) return;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            // The task reports with what 53, which closes the panel and adds msg.arg2 to the cart
            // counts.
            requestThread = new MallAddToCartTask(productInfo, handler, 53);
            requestThread.start();
        }
    }

    /**
     * Retries are ignored while any guarded task runs; otherwise a fresh wait dialog replaces the
     * old one and the load restarts with what 0.
     */
    @Override
    public void onRetry() {
        if (requestThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        requestThread = new ProductDetailTask(this.productInfo, handler, 0);
        requestThread.start();
    }

    @Override
    public void LoginClick(View view) {
        // Until the info page exists, every click except back and cart_view stops here, since most
        // cases below use infoPage or the panel.
        if (infoPage == null && view.getId() != R.id.back && view.getId() != R.id.cart_view) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                // When the all-evaluations header is showing, back returns to the info page and
                // swaps the headers instead of closing the screen.
                if (headerView != null && headDetailView.getVisibility() == View.GONE) {
                    headDetailView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                    viewPager.setToScreen((Integer) tabPositions.get(1));
                } else {
                    finish();
                }
                break;
            case R.id.chat_btn:
                if (infoPage == null) {
                    return;
                }
                ChatShare.startChat(this, 0, FormatUtils.parseInt(infoPage.product.supplier_id),
                        infoPage.product.supplier_name, 0, "", productInfo.map);
                break;
            case R.id.shop_btn:
                if (infoPage == null) {
                    return;
                }
                PageNavigator.openShopIndex(this, productInfo.supplier_id);
                break;
            case R.id.more:
                // The share menu needs a picture entry in the product map; without one the click
                // is ignored.
                if (infoPage == null || productInfo.map.get("pic") == null) {
                    return;
                }
                if (morePopup != null) {
                    morePopup.dismissAll();
                }

                // The current collect state is written into the map as text before showing, so the
                // popup reflects it.
                productInfo.map.put("collect", String.valueOf(productInfo.is_subscribe));
                productInfo.map.put("collect_name", getString(R.string.collect));
                // An existing popup is reused and only closed and shown again; a new one is made
                // only on the first click.
                morePopup = morePopup != null ? morePopup : new SharePopup(this, productInfo.map, handler);
                morePopup.showWithPicture(productInfo.map, chatPicService);
                break;
            case R.id.type_view_out:
                attrSelector.hide();
                break;
            case R.id.collect_view: //收藏
                // Collect toggles using the page's current is_subscribe; the result comes back as
                // what 2, and a click while another task runs is ignored.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (infoPage.product == null) {
                    return;
                }
                if (requestThread == null) {
                    requestThread = new SectorSubscribeTask("11", productId, 0, infoPage.product.is_subscribe, handler, 2);
                    requestThread.start();
                }
                break;
            case R.id.num_down:
                if (productInfo.sel_bean == null) return;
                // Lowers the count but never below 1; text "3" becomes 2 and "1" stays 1.
                int count = FormatUtils.parseInt(attrSelector.buyNumEdit.getText().toString().trim());
                if (count > 1) {
                    count--;
                    productInfo.sel_bean.buy_count = count;
                    attrSelector.buyNumEdit.setText("" + count);
                }
                break;
            case R.id.num_up:
                if (productInfo.sel_bean == null)
                    return;
                int inventory = productInfo.sel_bean.inventory;
                count = FormatUtils.parseInt(attrSelector.buyNumEdit.getText().toString().trim());
                // Raises the count only while it is below the stock; with inventory 5 and count 5
                // nothing changes.
                if (inventory > count) {
                    productInfo.sel_bean.buy_count = ++count;
                    attrSelector.buyNumEdit.setText("" + count);
                }
                break;
            // Any open panel is hidden before the checks, so a product that turns out to be
            // unusable never leaves a stale panel open.
            case R.id.sel_param:
                if (attrSelector != null) {
                    attrSelector.hide();
                }
                if (productInfo == null || productInfo.json_attr.size() == 0) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.sorry_product_abnormal));
                    return;
                }
                // Level-show mode opens the panel in its level view; otherwise both action labels
                // are set before showing.
                if (productInfo.only_level_show) {
                    attrSelector.showLevelMode();
                } else {
                    attrSelector.setButtonLabels(R.string.mall_product_to_cart, R.string.mall_product_buy_now);
                    attrSelector.show();
                }
                break;
            case R.id.product_attribute:
                if (productInfo.sel_bean == null)
                    return;
                // 弹出商品参数
                ProductViewHelper.buildParamPopup(this, productInfo.sel_bean);
                break;
            case R.id.infor_btn:
                if (infoPage == null)
                    return;
                selectTab(0);
                infoPage.scrollToSection(0);
                break;
            case R.id.describe_btn:
                if (infoPage == null)
                    return;
                infoPage.scrollToSection(2);
                selectTab(2);
                break;
            case R.id.discuss_btn:
                if (infoPage == null)
                    return;
                infoPage.scrollToSection(1);
                selectTab(1);
                break;
            case R.id.recomment_btn:
                if (infoPage == null)
                    return;
                infoPage.scrollToSection(3);
                selectTab(3);
                break;
            case R.id.cart_btn:
                startActivityForResult(new Intent(this, MallCartActivity.class), 1017);
                break;
            case R.id.btn_buy:
                if (attrSelector != null) {
                    attrSelector.hide();
                }
                if (productInfo == null || productInfo.json_attr.size() == 0) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.sorry_product_abnormal));
                    return;
                }
                // Passes 0 for the first label and only the buy-now label as the second, unlike
                // sel_param, which sets both.
                attrSelector.setButtonLabels(0, R.string.mall_product_buy_now);
                attrSelector.show();
                break;
            case R.id.btn_into_cart:
                // In level-show mode this button shows notice text, so clicks on it are ignored.
                if (productInfo.only_level_show) {
                    return;
                }
                if (attrSelector != null) {
                    attrSelector.hide();
                }
                if (productInfo == null || productInfo.json_attr.size() == 0) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.sorry_product_abnormal));
                    return;
                }
                // The cart path shows only a confirm label, and the panel's action code then
                // decides between cart and order.
                attrSelector.setButtonLabels(R.string.ok_btn, 0);
                attrSelector.show();
                break;
            // The product header is hidden and the evaluations header is added the first time,
            // then reused on later clicks.
            case R.id.to_all_evaluate:
                headDetailView.setVisibility(View.GONE);
                if (headerView == null) {
                    addHeadView(R.layout.header_view_right_pic);
                    headerView = findViewById(R.id.head_view);
                    TextView titleView = (TextView) headerView.findViewById(androidx.media.R.id.title);
                    headerView.findViewById(R.id.more).setVisibility(View.GONE);
                    titleView.setText(R.string.evaluate_allshow);
                }
                headerView.setVisibility(View.VISIBLE);
                if (evaluatePage == null) {
                    // The evaluations page is added once and its index recorded under key 2, in
                    // the same way as the other pages.
                    evaluatePage = new EvaluateListPage(this, productInfo.id, 361, 0);
                    tabPositions.put(2, viewPager.getChildCount());
                    viewPager.addView(evaluatePage.getView());
                }
                // The switch goes through snapToScreen, and the pager's screen listener calls
                // loadData when the new screen matches key 2.
                viewPager.snapToScreen((Integer) tabPositions.get(2));
                break;
        }
    }

    @Override
    public void onSessionReady() {
        super.onSessionReady();
    }

    @Override
    protected void onDestroy() {
        // Dialogs, the popup, the panel and every page are released before the pager is emptied,
        // so no view keeps the activity after it closes.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (morePopup != null) {
            morePopup.dismissAll();
            morePopup = null;
        }
        if (attrSelector != null) {
            attrSelector.recycle();
        }
        if (infoPage != null) {
            infoPage.dismissDialog();
            infoPage = null;
        }
        if (evaluatePage != null) {
            evaluatePage.dismissDialog();
            evaluatePage = null;
        }
        if (summaryPage != null) {
            summaryPage.dismissDialog();
            summaryPage = null;
        }
        if (viewPager != null) {
            viewPager.release();
            viewPager.removeAllViews();
            viewPager = null;
        }

        // Clearing all pending handler messages stops results from tasks still running from
        // reaching pages that were just set to null.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Each message is logged with its what code before it is dispatched.
        AppState.logEvent(tag, msg.what + " goods  page=" + tag);
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                requestThread = null;
                // A -100 result shows the error state only if nothing was ever displayed; once the
                // pager exists, even a failed reload falls through to showProduct.
                if (viewPager == null && msg.arg1 == -100) {
                    showState(1);
                } else {
                    showState(0);
                    showProduct();
                }
                break;
            case 2:// 收藏
                requestThread = null;
                if (msg.arg1 == 0) {
                    int oper = msg.getData().getInt("control");
                    // A control value of 0 means the product was just collected, so is_subscribe
                    // becomes 1; any other value sets it back to 0.
                    productInfo.is_subscribe = oper == 0 ? 1 : 0;
                    infoPage.refreshCollect();
                    DateTimeUtils.showToastResourceShort(this,
                            oper == 0 ? R.string.club_mall_goods_collect_success
                                    : R.string.club_mall_goods_collect_cancel_success);
                } else {
                    int oper = msg.getData().getInt("control");
                    if (oper == 1) {
                        DateTimeUtils.showToastResourceShort(this, R.string.club_mall_goods_collect_cancel_fail);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.club_mall_goods_collect_fail);
                    }
                }
                // The popup's collect entry is synced after both success and failure, so it always
                // matches productInfo.
                if (morePopup != null)
                    morePopup.collect(productInfo.is_subscribe);
                break;
            case 3:// 链接失效
                DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
                break;
            case 1:
                // A result of 0 resets the panel's stored buy count to "1"; any message text is
                // shown either way.
                if (msg.arg1 == 0) {
                    attrSelector.buyCountText = "1";
                }
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                break;
            // Result of the reload started in onActivityResult; an open panel is shown again so it
            // picks up fresh data, and the badge is redrawn.
            case 4:
                requestThread = null;
                if (msg.arg1 == 0 && attrView.getVisibility() == View.VISIBLE) {
                    attrSelector.show();
                }
                cartNumView.setText(productInfo.cart_num + "");
                cartNumView.setVisibility(productInfo.cart_num > 0 ? View.VISIBLE : View.GONE);
                break;
            case 53:
                if (dialog != null) {
                    dialog.dismiss();
                }
                requestThread = null;
                if (msg.arg1 == 0) {
                    attrSelector.hide();
                    attrSelector.buyCountText = "1";
                    // arg2 holds the quantity just added, and it is added to both the cart total
                    // and the variant's added count.
                    productInfo.cart_num += msg.arg2;
                    productInfo.sel_bean.added_count += msg.arg2;
                    cartNumView.setText(productInfo.cart_num + "");
                    cartNumView.setVisibility(productInfo.cart_num > 0 ? View.VISIBLE : View.GONE);
                }
                // A reply with no message text shows the link-timeout toast; otherwise the server
                // text is shown.
                if (msg.obj == null) {
                    DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
                } else {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                }
                break;
            case 29:
                // Menu choice in arg1: 0 opens a chat with the supplier, 1 toggles collect on the
                // same path as the collect button, and 2 opens the report screen.
                switch (msg.arg1) {
                    case 0:
                        ChatShare.startChat(this, 0, FormatUtils.parseInt(productInfo.supplier_id),
                                productInfo.supplier_name, 0, "", productInfo.map);
                        return;
                    case 1:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (infoPage.product == null) {
                            return;
                        }
                        if (requestThread == null) {
                            requestThread = new SectorSubscribeTask("11", productId, 0, infoPage.product.is_subscribe, handler, 2);
                            requestThread.start();
                        }
                        break;
                    case 2:
                        ApplyReportThread.startReportActivity(this, productInfo.report_type, productInfo.id, productInfo.name);
                }
                break;
            // arg2 here is the absolute cart count from CartCountLoader, so it replaces the stored
            // value instead of being added.
            case 5:
                if (msg.arg1 == 0) {
                    productInfo.cart_num = msg.arg2;
                    cartNumView.setText(productInfo.cart_num + "");
                    cartNumView.setVisibility(productInfo.cart_num > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case 6:
                if (msg.arg1 == 0 && infoPage != null) {
                    // The page is refreshed only when the fetched collect state differs from the
                    // stored one.
                    if (productInfo.is_subscribe != msg.arg2) {
                        productInfo.is_subscribe = msg.arg2;
                        infoPage.refreshCollect();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1017:
                if (data != null) {
                    // A completed purchase moves the bought quantity from stock to sold; inventory
                    // 10 with buy_count 3 becomes 7, and the chosen price entry gets the same
                    // stock.
                    productInfo.sel_bean.bought_count += productInfo.sel_bean.buy_count;
                    productInfo.sel_bean.inventory -= productInfo.sel_bean.buy_count;
                    productInfo.sel_bean.buy_price.get(productInfo.buy_type).setInventory(productInfo.sel_bean.inventory);
                    // The count goes back to 1 in the model, the panel text and its stored value,
                    // so the reopened panel starts from one unit.
                    productInfo.sel_bean.buy_count = 1;
                    // 主界面刷新 和 购买panel 面板刷新
                    attrSelector.buyCountText = "1";
                    attrSelector.buyNumEdit.setText("1");
                    attrSelector.show();
                } else {
                    // Without result data the details are reloaded as what 4, unless another
                    // guarded task is already running.
                    if (requestThread != null) return;
                    requestThread = new MallProductDetailTask(productInfo, handler, 4);
                    requestThread.start();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the banner that onPause stopped.
        if (infoPage != null) {
            infoPage.startBanner();
        }
        try {
            if (chatPicService != null) {
                // 购物车更新了
                if (chatPicService.getCarChange() && infoPage != null && infoPage.product != null) {
                    chatPicService.setCarChange();
                    CartCountLoader.request(handler, 5);
                }
                // A non-empty collect change id means the collect state may have changed
                // elsewhere, so it is fetched again as what 6.
                if (chatPicService.getCollect_change_id() != null && chatPicService.getCollect_change_id().length() > 0) {
                    new MallProductCollectStateTask(productInfo.id, handler, 6).start();
                }
            } else {
                // Without the chat service the same checks fall back to static flags in AppState.
                if (AppState.cartChanged) {
                    AppState.cartChanged = false;
                    CartCountLoader.request(handler, 5);
                }
                String collectId = AppState.collectChangeId;
                if (collectId != null && collectId.length() > 0) {
                    new MallProductCollectStateTask(productInfo.id, handler, 6).start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Stops the banner while the screen is not visible; onResume restarts it.
        super.onPause();
        if (infoPage != null) {
            infoPage.stopBanner();
        }
    }
}
