/*
 * Shows one goods detail screen. A loader thread fills mallBean through MallOrderRequests, then
 * bindGoods fills the image carousel, its dot row and the title and price texts, and calls
 * buildTabs to create one tag per buy option and one per attribute entry. The choice lives in two
 * fields: selectedBuyIndex holds a buy option id and selectedAttrIndex holds a position in
 * getJson_attr(). Stock lookups, the price line and the quantity cap all read these two fields.
 * onMessage dispatches on message codes, and code 4, which the AdTimer is built with, turns the
 * carousel; release drops views, thread and queued messages.
 */
package sydenex.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.MallOrderRequests;
import app.image.ImageCache;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.ViewPagerScrollView;
import cn.pelranor.zsyl.qmdd.game.adapter.GameDetailInfoViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexBean;
import cn.pelranor.zsyl.qmdd.personal.bean.SydeNexParamBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会员商城详情页
 */

public class SydeNexDetailView extends BaseLayoutHelper{
    //==== 商品数据 ====
    String goodsId,goodsName;
    /**
     * Stays null until the loader thread returns. buildTabs, updatePriceInfo, the text getters and
     * updateStats call its methods directly, so they may only run after a load has filled it.
     */
    public SydeNexBean mallBean = null;
    //================
    //============= 控件
    ViewPagerScrollView scrollView;

    //商品明细图片轮播控件
    ViewPager viewPager;
    /**
     * Set to the screen width. initViews uses it as the ViewPager's height, which makes the
     * carousel square, and bindGoods passes it to the adapter.
     */
    int pageWidth; // viewpager页面的高
    /**
     * Index of the shown carousel page and of the lit dot. updatePoint keeps the two in step, and
     * code 4 in onMessage advances from it.
     */
    int currentPage = 0;   // 当前页面
    /**
     * These three and url are assigned only by message code 10 and are not read elsewhere in this
     * class.
     */
    public int totalPages,totalCount;
    public String url;
    LinearLayout pointLayout;    //轮播圆点布局
    ArrayList productScrollList = new ArrayList();        //轮播图链接列表
    GameDetailInfoViewPagerAdapter adapter;    //轮播适配器
    Dialog loadingDialog;
    public EditText buyNumInput;
    private final String pageTag;

    //样式列表布局
    public TextView goodsTitle, goodsType, goodsGrade;       //商品信息
    public TextView goodsPrice,  goodsEarnings;        //价格，销售价，收益
    public Button gradeListButton;           //级别表
    public TextView limitBuyText; //每人限购

    public TextView volumeText, stockText,shelfStockText;                   //销量，货架库存,库存
    private LineWrapLayout buyWayLayout,typeLayout;
    public TextView goodsLogistics;        //物流
    public int selectedCount = 0;   //样式选中状态
    /**
     * -1 means no entry is chosen. buildTabs and refreshAttrState move it to the first entry with
     * stock, and updatePriceInfo turns -1 into 0.
     */
    public int selectedAttrIndex = -1;  //选中的属性下标

    int goodsIndex = 0;
    int normalTextColor,selectedTextColor,disabledTextColor;

    Thread loadThread;                // 獲取信息的線程.
    public AdTimer countDownTimer;    //广告定时器
    private int type1Value = 0;
    private int lastType = 0;
    /**
     * Holds the id parsed from a buy option, not its position. getInventory uses it as the key
     * into getBuy_price().
     */
    public int selectedBuyIndex = 0;
    private int type2Value = 0;
    /**
     * Raw maps from boxed Integer keys to tag TextViews: attrViews is keyed by attribute position
     * and buyViews by buy option id. get(int) boxes the same way, so the lookups match.
     */
    HashMap attrViews = new HashMap();
    HashMap buyViews = new HashMap();

    /**
     * Only stores the identifiers and resolves the controls. No data is fetched until loadGoods or
     * loadIfNeeded starts loadThread.
     */
    public SydeNexDetailView(Activity activity, int layID, String skuName,String skuID,int index,String tag,int w,int width) {
        super(activity, layID);

        this.activity = activity;
        pageTag = tag;
        goodsId = skuID;
        goodsIndex = index;
        goodsName = skuName;
        initViews();    // 初始化控件
    }

    /**
     * Uses bean5 of the selected entry when it is positive, otherwise bean4. For example, bean5 0
     * and bean4 120 give "120". Without a valid selection it returns "0".
     */
    private String getSelectedBeanText(){
        if (selectedAttrIndex != -1&&selectedAttrIndex<mallBean.getJson_attr().size() && mallBean.getJson_attr() != null && mallBean.getJson_attr().size() != 0)
            return String.valueOf(mallBean.getJson_attr().get(selectedAttrIndex).getBean5()>0?mallBean.getJson_attr().get(selectedAttrIndex).getBean5():mallBean.getJson_attr().get(selectedAttrIndex).getBean4());
        else return String.valueOf(0);
    }

    /**
     * Uses price5 when its parsed value is above 0, otherwise price4. For example, price5 "0" and
     * price4 "59" give "59". Without a valid selection it returns an empty string.
     */
    private String getSelectedPriceText(){
        if (selectedAttrIndex != -1&&selectedAttrIndex<mallBean.getJson_attr().size()&& mallBean.getJson_attr() != null && mallBean.getJson_attr().size() != 0)
            return FormatUtils.parseInt(mallBean.getJson_attr().get(selectedAttrIndex).getPrice5()) > 0 ? mallBean.getJson_attr().get(selectedAttrIndex).getPrice5() : mallBean.getJson_attr().get(selectedAttrIndex).getPrice4();
        else return "";
    }

    // 獲取每個控件.
    private void initViews() {
        scrollView = findView(cn.pelranor.zsyl.qmdd.activity.R.id.scroll);

        pageWidth = AppState.screenWidth;
        // 可看見的部分的大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, pageWidth);
        viewPager = findView(cn.pelranor.zsyl.qmdd.activity.R.id.viewPager);
        // -1 is MATCH_PARENT, so the pager spans the full width and is pageWidth tall.
        viewPager.setLayoutParams(params);

        // 切換后改圖
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 到達哪個位置.
            public void onPageSelected(int position) {
                // updatePoint both swaps the dot images and records the position, so an equal
                // position needs no work, for example when loadIfNeeded re-selects the current
                // page.
                if (currentPage != position)
                    updatePoint(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            public void onPageScrollStateChanged(int state) {}
        });

        //轮播圆点布局
        pointLayout = findView(cn.pelranor.zsyl.qmdd.activity.R.id.linear_point);

        //==== 控件的赋值
        goodsTitle = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_title);
        goodsType = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type);
        goodsGrade = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_grade);

        goodsPrice = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_price);
        goodsEarnings = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_earnings);
        gradeListButton = findView(cn.pelranor.zsyl.qmdd.activity.R.id.grade_list);

        volumeText = findView(cn.pelranor.zsyl.qmdd.activity.R.id.tv_volume);
        stockText = findView(cn.pelranor.zsyl.qmdd.activity.R.id.tv_stock);
        shelfStockText = findView(cn.pelranor.zsyl.qmdd.activity.R.id.tv_shelf_stock);
        goodsLogistics = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_logistics);

        buyWayLayout = findView(cn.pelranor.zsyl.qmdd.activity.R.id.buy_way_type_view);
        typeLayout = findView(cn.pelranor.zsyl.qmdd.activity.R.id.type_line_view);
        buyNumInput = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_buy_num);
        limitBuyText = findView(cn.pelranor.zsyl.qmdd.activity.R.id.goods_limit_buy_num);

        // The 4 is the code that case 4 in onMessage handles by advancing the carousel. loadGoods
        // stops this timer, and bindGoods and loadIfNeeded start it.
        countDownTimer = new AdTimer(handler,4,5000L);

    }
    /**
     * 根据当前选择的库存规格更新UI
     * @param buyID
     */
    private void refreshAttrState(int buyID) {
        // Restyles every attribute tag after the buy option changes, because each entry's stock
        // depends on the chosen option.
        if (selectedAttrIndex==-1||selectedAttrIndex>=mallBean.getJson_attr().size()||mallBean.getJson_attr() == null || mallBean.getJson_attr().size() == 0)
            return;
        // Set before any getStock call so stock is read for the new buy option. The click handler
        // assigns the same id again afterwards.
        selectedBuyIndex = buyID;
        // When the current entry has no stock under the new option, the selection is cleared so
        // the loop below picks the first entry that has stock.
        if(getStock(selectedAttrIndex)<=0){
            selectedAttrIndex = -1;
        }
        // Example: stocks [0,3,5] with the selection cleared leave entry 0 disabled, make entry 1
        // selected and leave entry 2 normal.
        int size = attrViews.size();
        for (int i = 0;i<size;i++){
            int stock = getStock(i);
            if(stock<=0){
                ((TextView)attrViews.get(i)).setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c6_s1);
            }else if(selectedAttrIndex!= i){
                if(selectedAttrIndex == -1){
                    selectedAttrIndex = i;
                    ((TextView)attrViews.get(i)).setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
                }else ((TextView)attrViews.get(i)).setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
            }else ((TextView)attrViews.get(i)).setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
            // The text color follows the same three cases as the background: no stock, selected,
            // or normal.
            if(stock<=0)((TextView)attrViews.get(i)).setTextColor(disabledTextColor);
            else if(selectedAttrIndex == i)((TextView)attrViews.get(i)).setTextColor(selectedTextColor);
            else ((TextView) attrViews.get(i)).setTextColor(normalTextColor);
        }
    }

    /**
     * Returns the stock of entry id under the current buy option, or 0 when id is -1 or out of
     * range. With isCompared it is capped by sale_max, where 0 means no cap.
     */
    public int getInventory(int id,boolean isCompared) {
        if (id  != -1&&id<mallBean.getJson_attr().size() && mallBean.getJson_attr() != null && mallBean.getJson_attr().size() != 0) {
            // selectedBuyIndex is the buy option's id, the key of buy_price. A null entry counts as
            // zero stock.
            MallBuyPrice price = mallBean.getJson_attr().get(id).getBuy_price().get(selectedBuyIndex);
            int pro = price!=null?price.getInventory():0;
            if (isCompared) {
                int saleMax = mallBean.getJson_attr().get(id).getSale_max();
                // Example: inventory 10 with saleMax 3 gives 3; saleMax 0 or 20 gives 10.
                pro = saleMax > pro || saleMax == 0 ? pro : saleMax;
            }
            return pro;
        }
        return 0;
    }

    /**
     * Raw stock without the per-person cap. It decides whether a tag is enabled and feeds the
     * shelf stock text.
     */
    public int getStock(int id){
        return getInventory(id,false);
    }
    /**
     * 替换购买选项
     */
    public void buildTabs() {
        // The three color fields are filled only here, yet refreshAttrState and the tag click
        // handlers use them, so buildTabs must run before either.
        Resources res = activity.getResources();
        normalTextColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        selectedTextColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        disabledTextColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray);

        // A Paint at the price text's size measures each label so the tag width can fit its text.
        Paint paint = new Paint();
        paint.setTextSize(goodsPrice.getTextSize());

        // width1 is five scaled units. Tags are 6*width1 tall, and a tag's width is the text width
        // plus 2*width1, clamped between 10*width1 and the screen width minus the tag height.
        int width1 = (int) (AppState.screenScale * 5);
        // Both rows are emptied so buildTabs can rebuild the tags after another load.
        buyWayLayout.removeAllViews();
        typeLayout.removeAllViews();
        int buyTypesSize = mallBean.getBuy_array().size();
        for (int i = 0; i<buyTypesSize; i++){
            int buyID = i;
            TextView text = new TextView(activity);
            String content = mallBean.getBuy_array().get(buyID).getName();
            int width = (int) (paint.measureText(content) + width1 * 2);
            int height = width1 * 6;
            // Example: screenScale 3 gives width1 15 and height 90, and a label measuring 40 px
            // gives 70, which is raised to 150.
            if (width > AppState.screenWidth - height) width = AppState.screenWidth - height;
            if (width < width1 * 10) width = width1 * 10;
            text.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            text.setTextAppearance(activity, cn.pelranor.zsyl.qmdd.zxing.R.style.large_tag);
            text.setText(content);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER);
            text.setEllipsize(TextUtils.TruncateAt.END);
            int id = FormatUtils.parseInt(mallBean.getBuy_array().get(buyID).getId());
            // Position 0 is always highlighted and its id stored, which makes the first option the
            // default. Any other option is highlighted only when its id equals selectedBuyIndex at
            // that point.
            if (selectedBuyIndex == id|| buyID == 0) {
                selectedBuyIndex = id;
                text.setTextColor(selectedTextColor);
                text.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
            } else {
                text.setTextColor(normalTextColor);
                text.setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
            }
            text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clicking the option that is already selected changes nothing.
                    if (selectedBuyIndex == id ) return;
                    // The previous tag is found by id through buyViews and returned to the normal
                    // style.
                    if (buyViews.get(selectedBuyIndex) != null) {
                        ((TextView)buyViews.get(selectedBuyIndex)).setTextColor(normalTextColor);
                        ((TextView)buyViews.get(selectedBuyIndex)).setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
                    }
                    text.setTextColor(selectedTextColor);
                    text.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
                    // refreshAttrState stores the new id before it reads stock, so the attribute
                    // tags are restyled for this option before the price line is redrawn.
                    refreshAttrState(id);
                    selectedBuyIndex = id;
                    updatePriceInfo();
                }
            });
            // Keyed by the parsed id, not the position, to match how the click handler looks up
            // selectedBuyIndex.
            buyViews.put(id, text);
            buyWayLayout.addView(text);
        }

        int selectedAttrSize = mallBean.getJson_attr().size();
        for (int i = 0;i<selectedAttrSize;i++){
            int attrIndex = i;
            TextView text = new TextView(activity);
            String content = mallBean.getJson_attr().get(i).getJson_attr();
            int width = (int) (paint.measureText(content) + width1 * 2);
            int height = width1 * 6;
            if (width > AppState.screenWidth - height) width = AppState.screenWidth - height;
            if (width < width1 * 10) width = width1 * 10;
            text.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            text.setTextAppearance(activity, cn.pelranor.zsyl.qmdd.zxing.R.style.large_tag);
            text.setText(content);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER);
            text.setEllipsize(TextUtils.TruncateAt.END);
            // Entries with no stock under the current buy option are shown disabled.
            if (getStock(i)<=0) {
                if (selectedAttrIndex == i) selectedAttrIndex++;
                text.setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c6_s1);
                text.setTextColor(disabledTextColor);
            } else {
                // With nothing selected yet, the first entry that has stock becomes selected; an
                // existing valid selection keeps its highlight. For example, stocks [0,2,4]
                // starting from -1 select index 1.
                if (selectedAttrIndex == i || selectedAttrIndex == -1) {
                    selectedAttrIndex = i;
                    text.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
                    text.setTextColor(selectedTextColor);
                } else {
                    text.setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
                    text.setTextColor(normalTextColor);
                }
            }
            text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Tags with no stock ignore clicks, so the selection always points at an entry
                    // that has stock.
                    if(getStock(attrIndex)<=0) return;
                    if (selectedAttrIndex == attrIndex) return;
                    if (attrViews.get(selectedAttrIndex) != null) {
                        ((TextView)attrViews.get(selectedAttrIndex)).setTextColor(normalTextColor);
                        ((TextView)attrViews.get(selectedAttrIndex)).setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
                    }
                    text.setTextColor(selectedTextColor);
                    text.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
                    selectedAttrIndex = attrIndex;
                    updatePriceInfo();
                }
            });
            attrViews.put(i,text);
            typeLayout.addView(text);
        }
        // Places the cursor after the quantity already shown.
        buyNumInput.setSelection(buyNumInput.getText().length());
        buyNumInput.addTextChangedListener(new BuyNumWatcher());
        // Draws the price line for the selection settled above.
        updatePriceInfo();
    }

    /**
     * Keeps the quantity field between 1 and the capped stock of the selected entry while the user
     * types.
     */
    public class BuyNumWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each setText re-enters onTextChanged with the new text, so rewrites settle through
            // nested calls. Examples: "" or "0" becomes "1", "05" becomes "5", and "9" with a cap
            // of 3 becomes "3".
            String val = s.toString().trim();
            // Passes isCompared as true so the sale_max limit also applies to the quantity.
            int maxCount = getInventory(selectedAttrIndex, true);
            if (val.equals("0") || val.equals(""))
                buyNumInput.setText("1");
            else if (val.length() > 1 && val.substring(0, 1).equals("0"))
                buyNumInput.setText(val.substring(1, val.length()));
            // A maxCount of 0, meaning no stock or no valid selection, skips the upper clamp.
            if (maxCount > 0 && FormatUtils.parseInt(val) > maxCount) {
                buyNumInput.setText(maxCount + "");
            }
            // Puts the cursor back at the end after any rewrite.
            buyNumInput.setSelection(buyNumInput.getText().length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    // 連接網絡.
    public Runnable loadRunnable = new Runnable() {
        // Runs on loadThread, not the UI thread, and only assigns mallBean there. The views are
        // filled later by bindGoods when code 0 reaches onMessage.
        public void run() {
            mallBean = MallOrderRequests.getShelvesProductDetail(goodsId, goodsIndex, handler);
        }
    };

    // 獲取信息遍歷
    public void loadGoods() {
        // Dismisses any earlier dialog so only one wait dialog is open, and stops the carousel
        // timer while the data reloads.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        countDownTimer.stop();

        loadingDialog = DialogUtil.showTimedWaitDialog(activity, "", true);
        // A thread starts only when none is still running, so a finished load can be repeated.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new Thread(loadRunnable);
            loadThread.start();
        }
    }


    //加载界面
    public void loadIfNeeded(){
        // Loads only the first time, when there is no data and no thread was ever created. After
        // that it only restores the carousel page, scrolls to the top and restarts the timer.
        if (mallBean == null && loadThread == null) {
            loadingDialog = DialogUtil.showTimedWaitDialog(activity, "", true);
            loadThread = new Thread(loadRunnable);
            loadThread.start();
        }

        // The page is restored only while the pager has more child views than currentPage.
        if(currentPage >=0 && viewPager.getChildCount() > currentPage){
            viewPager.setCurrentItem(currentPage);
        }
        scrollView.scrollTo(0,0);
        countDownTimer.start();
    }

    //刷新价格信息
    public void updatePriceInfo(){
        // -1 becomes 0, so the line shows the first entry even when no entry has stock.
        if (selectedAttrIndex == -1)selectedAttrIndex = 0;
        if (selectedAttrIndex<mallBean.getJson_attr().size() && mallBean.getJson_attr() != null && mallBean.getJson_attr().size() != 0){
            SydeNexParamBean levelPrice = mallBean.getJson_attr().get(selectedAttrIndex);
            // The line is built from the price text and the bean text; the spans below count
            // positions from its start and its end.
            String value = activity.getString(R.string.vip_mall_level_price_str,getSelectedPriceText(),getSelectedBeanText());
            SpannableStringBuilder builder = new SpannableStringBuilder(value);
            AbsoluteSizeSpan abTextSize = new AbsoluteSizeSpan((int)(14*AppState.screenScale));
            AbsoluteSizeSpan abTextSize2 = new AbsoluteSizeSpan((int)(8*AppState.screenScale));
            // indexOfPt is the length of the currency-formatted price. It marks the character
            // right after the price part, which is colored gray.
            int indexOfPt = activity.getString(R.string.rmb_symbol,getSelectedPriceText()).length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray));
            // The whole line is orange, and the character at indexOfPt and the last character are
            // gray.
            builder.setSpan(colorSpan, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray)), indexOfPt, indexOfPt + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan2, value.length() - 1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan2, value.length() - 1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The whole line gets a size of 14 scaled units, while the first and last characters
            // get 8 scaled units.
            builder.setSpan(abTextSize, 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan((int)(8*AppState.screenScale)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(abTextSize2, value.length() - 1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            goodsType.setText(builder);
            // Freight, sold count, shelves count and the raw stock all come from the selected
            // entry.
            goodsLogistics.setText(activity.getString(R.string.malldetail_freigh,levelPrice.getPost_price()));
            volumeText.setText(String.valueOf(levelPrice.getSaled_count()));
            stockText.setText(String.valueOf(levelPrice.getShelves_count()));
            shelfStockText.setText(String.valueOf(getStock(selectedAttrIndex)));
            int limit_buy = levelPrice.getSale_max();//限制购买数目0为不限制
            limitBuyText.setText(activity.getString(R.string.malldetail_limit_buy_num,String.valueOf(limit_buy)));
            // Hidden when sale_max is 0, which means there is no per-person limit.
            limitBuyText.setVisibility(limit_buy == 0?View.GONE:View.VISIBLE);
        }
    }

    //更新状态
    public void updateStats(int tagId,int bean,int tag){
        // Driven by code 5, where tagId is the latest type, bean is type1Value and tag is
        // type2Value. bean 0 writes the price5 and bean5 line plus sold and remaining counts, for
        // example shelves 50 and sold 12 give 38. Otherwise tag 0 writes only price5 and bean5,
        // and id 1 writes price2 and bean2.
        int id = tagId;
        if(bean == 0){
            goodsType.setText("¥" + mallBean.getJson_attr().get(id).getPrice5() + "|" + mallBean.getJson_attr().get(id).getBean5());
            volumeText.setText(String.valueOf(mallBean.getJson_attr().get(id).getSaled_count()));
            stockText.setText(String.valueOf(mallBean.getJson_attr().get(id).getShelves_count() - mallBean.getJson_attr().get(id).getSaled_count()));
        }else if(tag == 0) {
            goodsType.setText("¥" + mallBean.getJson_attr().get(id).getPrice5() + "|" + mallBean.getJson_attr().get(id).getBean5());
        }else if(id == 1){
            goodsType.setText("¥" + mallBean.getJson_attr().get(id).getPrice2() + "|" + mallBean.getJson_attr().get(id).getBean2());
        }
        // The shelf text shows re_count when tag is 0 and count otherwise.
        if(tag == 0){
            shelfStockText.setText(String.valueOf(mallBean.getJson_attr().get(id).getRe_count()));
        }else {
            shelfStockText.setText(String.valueOf(mallBean.getJson_attr().get(id).getCount()));
        }
    }

    // 將網絡上的信息賦值給控件.
    public void bindGoods() {

        // Runs on message code 0, after loadRunnable has assigned mallBean.
        productScrollList = mallBean.getProduct_scroll(); // 圖片启动
        adapter = new GameDetailInfoViewPagerAdapter(activity, productScrollList, pageTag,AppState.screenWidth,pageWidth,handler);
        viewPager.setAdapter(adapter);

        countDownTimer.start();

        // A new adapter starts on page 0, so the reset keeps currentPage matching the first dot.
        currentPage = 0;

        //下面的圆点
        pointLayout.removeAllViews();
        // Adds one dot per carousel image, with only the first one lit.
        for (int j = 0; j < productScrollList.size(); j++) {
            ImageView img = new ImageView(activity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int w = (int) (AppState.screenScale * 5);
            p.setMargins(w, w, w, w);
            img.setLayoutParams(p);
            if(j == 0) img.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c1_s1);
            else img.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c3_s1);
            pointLayout.addView(img);
        }

        //// 设置標題信息
        goodsTitle.setText(mallBean.getName());
        goodsGrade.setText(mallBean.getProject_name() + mallBean.getLevel_name());
        goodsPrice.setText(activity.getString(R.string.vip_mall_level_saled_price,mallBean.getMin_sale_price(),mallBean.getMax_sale_price()));
        goodsEarnings.setText(activity.getString(R.string.vip_mall_level_profit_price,mallBean.getMin_profit(),mallBean.getMax_profit()));
        // Freight starts at "0.00" and stays so until updatePriceInfo, called from buildTabs, has
        // a valid entry to read.
        goodsLogistics.setText(activity.getString(R.string.malldetail_freigh,"0.00"));
        // Stays hidden until updatePriceInfo looks at the entry's sale_max.
        limitBuyText.setVisibility(View.GONE);

        //// 設置購買選項.
        buildTabs();
    }

    // 釋放內存.
    public void release() {
        // 關閉loading對話框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // 中止讀取線程.
        if (loadThread != null && !loadThread.isInterrupted()) {
            // The interrupt is sent once, unless the thread's interrupt flag is already set.
            loadThread.interrupt();
        }

        // 釋放底下圓圓的控件.
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        countDownTimer.stop();

        //清空容器布局
        attrViews.clear();
        // The tag maps are cleared so they no longer hold the removed TextViews.
        buyViews.clear();

        // 釋放主要畫面的控件.
        if (adapter != null)
            adapter.release();
        productScrollList.clear();
        adapter = null;
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.destroyDrawingCache();
        viewPager = null;

        scrollView.removeAllViews();
        // pointLayout, viewPager and scrollView are now null. The queued messages are dropped
        // next, because code 4 and page changes would touch them.
        scrollView = null;

        // 釋放消息佇列.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on msg.what: 0 binds loaded data, 1 shows a text, 3 opens the error page, 4 turns
     * the carousel, 5 updates stats, 10 stores paging data and 16 sets a loaded image.
     */
    @Override
    public void onMessage(Message msg) {
        // 第二個參數在頁面上的作用不是很明顯.
        AppState.logEvent(pageTag, msg.what + " goods_info  page=" + pageTag);
        switch (msg.what) {
            case 0 :// 連結信息頁面網絡返回.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                AppState.logEvent(pageTag, "goods oncreate show");
                // bindGoods rebuilds the adapter, the dots, the texts and the tags.
                bindGoods();
                break;
            case 1 :// 显示返回的提示信息
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // obj may be null, in which case only the dialog closes.
                String str = (String) msg.obj;
                if (str != null)
                    DateTimeUtils.showToastText(activity, str);
                break;
            case 3 :// 商品资料遗失
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                gotoErrorPage();
                break;
            case 4 :// 轉圖片、
                // Wraps to the first image after the last. With 3 images, page 2 goes to 0 and
                // page 1 goes to 2; an empty list gives 0.
                viewPager.setCurrentItem(currentPage >= productScrollList.size() - 1 ? 0 : currentPage + 1, true);
                break;
            case 5 :
                // arg2 picks which value arg1 replaces, so updateStats always gets the latest of
                // both values.
                int type = msg.arg2;
                lastType = type;
                if(type == 0)type1Value = msg.arg1;
                else type2Value = msg.arg1;
                updateStats(type,type1Value,type2Value);
                break;
            case 10 :
                totalPages = msg.arg1;
                totalCount = msg.arg2;
                url = (String) msg.obj;
                break;
            case 16 :
                if (msg.arg1 == 10) {
                    ImageView img = (ImageView) msg.obj;
                    str = msg.getData().getString("url");
                    // The bitmap is set only while the view's tag still names this url and the
                    // cached bitmap exists and is not recycled.
                    if (img != null && img.getTag().equals(str) && ImageCache.bitmapCache.get(str) != null && !((Bitmap) ImageCache.bitmapCache.get(str)).isRecycled())
                        img.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(str));
                }
                break;
        }
    }
    //更新小圆点图标
    public void updatePoint(int position) {
        // Unlights the dot of the old page and lights the new one, for example moving from 0 to 1
        // with 3 dots. currentPage is updated even when either dot is missing.
        ImageView curImg = (ImageView) pointLayout.getChildAt(currentPage);
        ImageView newImg = (ImageView) pointLayout.getChildAt(position);
        if (curImg != null && newImg != null) {
            curImg.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c3_s1);
            newImg.setBackgroundResource(R.drawable.commodity_a5_1080_r1_c1_s1);
        }
        currentPage = position;
    }
}
