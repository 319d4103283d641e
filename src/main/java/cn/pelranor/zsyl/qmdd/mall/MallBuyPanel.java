/*
 * Manages a product purchase panel inside a given root view. It binds its widgets lazily, builds
 * one attribute selector row per product attribute, and shows price, member-price option, stock
 * and buy count for the currently selected variant. All purchase state lives in the shared
 * MallProductInfo (sel_bean, buy_type, projectBean); the attribute selectors, the count watcher
 * and the click handlers update it, and refreshPrice redraws the panel from it. Only the two
 * buttons are found in the constructor, and every other view field stays null until the first
 * show() or bind(). The ItemClickListener receives action 0 after an attribute change, 1 for buy
 * and 2 for cart.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProjectBean;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.zxing.R;
import mall.adapter.ProductAttrSelector;

import java.util.ArrayList;

/**构建商品类型选择视图*/
public class MallBuyPanel implements View.OnClickListener{
    /**
     * Bitmaps handed to ImageCache.showPicture are tracked in this list so recycle() can release
     * them together.
     */
    ArrayList imageList = new ArrayList();		//要回收的资源库
    LinearLayout paramLayout;                   //属性选择视图容器
    View rootView;
    LayoutInflater attrInflater;                //属性选择视图生成
    ImageView productImage;										//产品缩略图
    TextView priceView;	    									    //商品价格
    TextView beanView;		    								    //商品积分
    TextView selectedAttrView;										//已选的商品属性名称
    TextView stockView;											//库存文字显示
    Button buyButton;												//买
    Button cartButton;												//添加购物车
    EditText buyNumEdit;                                //购买数量
    /**
     * Last trimmed text of the count field, written by BuyNumWatcher.afterTextChanged.
     */
    String buyCountText = "1";
    String priceText = "0.00";
    int orangeColor;
    int grayColor;
    int blackColor;

    Context context;
    MallProductInfo productInfo;
    /**
     * Set in the constructor to 77 density-scaled pixels and used as both thumbnail width and
     * height.
     */
    int iconSize;															//图标显示大小

    public MallBuyPanel(View rootView, Context context, MallProductInfo info, ItemClickListener listener) {
        this.rootView = rootView;
        this.context = context;
        this.productInfo = info;
        this.listener = listener;
        // The panel starts hidden; it becomes visible only through show(), bind() or
        // showLevelMode().
        rootView.setVisibility(View.GONE);
        Resources r = context.getResources();
        blackColor = r.getColor(R.color.black);
        orangeColor = r.getColor(R.color.darkorange);
        grayColor = r.getColor(R.color.text_gray);
        contextInflater = LayoutInflater.from(context);
        // For example a screenScale of 1.5 gives 115.5, truncated to 115.
        iconSize = (int)(77* AppState.screenScale);
        // Only the two buttons are looked up here, so setButtonLabels works before the remaining
        // views are bound on the first show.
        buyButton = (Button)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_to_buy);
        cartButton = (Button)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_to_cart);
        buyButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    /**初始化界面*/
    private void initViews(){
        // Runs once, from the first show() or bind(); afterwards productImage is non-null, which
        // is the flag those methods test.
        productImage = (ImageView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_img);			//展示图片
        priceView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_price);				//商品价格
        beanView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_bean);				//商品积分
        beanView.setText("");
        selectedAttrView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_content);		//已选择的属性
        buyNumEdit = (EditText)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.goods_buy_num);				//产品购买数量
        stockView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.product_shold_num);				//产品库存显示
        //购买方式选择控件定义
        buyWayView = rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_view);							//购买方式选择视图
        normalBuyView = rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_normal);						//普通购买模式
        levelBuyView = rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level);							//会员购买模式
        normalCheck = (CheckBox)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_normal_check);			//普通购买选择框
        normalNameView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_normal_name);		//普通购买模式
        levelCheck = (CheckBox)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_check);			//会员购买选择框
        levelNameButton = (Button)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_name);			//会员购买模式
        levelPriceView = (TextView)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_price);		//会员价格
        // The buy-way row stays hidden until refreshPrice decides whether the selected variant has
        // a member price.
        buyWayView.setVisibility(View.GONE);
        normalBuyView.setOnClickListener(this);
        levelBuyView.setOnClickListener(this);
        levelNameButton.setOnClickListener(this);
        rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_notice).setOnClickListener(this);
        //构建属性选择视图
        paramLayout = (LinearLayout)rootView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.param_linear);
        attrInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // buildAttrViews fills the count field with productInfo.num before the watcher is
        // attached, so this first setText is not clamped; later rebuilds do pass through
        // BuyNumWatcher.
        buildAttrViews();
        buyNumEdit.setSelection(buyNumEdit.getText().length());
        buyNumEdit.addTextChangedListener(new BuyNumWatcher());
    }

    /**刷新属性选择*/
    private void refreshAttrAdapters(){
        // With no rows built, no adapter sits in a visible layout, so there is nothing to refresh.
        if(paramLayout.getChildCount()==0)
            return;
        for(MallProductInfo.AttrBean attr : productInfo.attr_array) {
            if(attr.adapter!=null)
                attr.adapter.refreshSelection();
        }
    }

    /**刷新价格显示*/
    private void refreshPrice(){
        // Without a selected variant the widgets keep whatever they showed before.
        if(productInfo==null||productInfo.sel_bean==null)
            return;
        MallProductInfo.ProductBean bean = productInfo.sel_bean;
        ImageCache.showPicture(imageList, productImage, bean.product_ico, iconSize, iconSize);		//商品缩略图
        selectedAttrView.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.product_sel_attr, productInfo.sel_bean.attr_show));//商品属性
        //各购买方式的价格
        MallBuyPrice normalBean = null;
        MallBuyPrice proBean = null;
        int proType = 0;
        // A buy_array id of "1" means normal purchase and any other id is treated as the
        // member-price type. proType ends as the last such id even when the variant has no price
        // for it. buy_type_name is overwritten by each entry that has a price, so it keeps the
        // name of the last one.
        for(SimpleBean ib : productInfo.buy_array) {
            int type = FormatUtils.parseInt(ib.id);
            if(type == 1) {
                if(productInfo.sel_bean.buy_price.get(type)!=null) {
                    productInfo.buy_type_name = ib.name;
                    normalNameView.setText(productInfo.buy_type_name);
                    normalBean = productInfo.sel_bean.buy_price.get(type);
                }
            } else {
                if(productInfo.sel_bean.buy_price.get(type)!=null) {
                    productInfo.buy_type_name = ib.name;
                    proBean = productInfo.sel_bean.buy_price.get(type);
                    levelNameButton.setText(productInfo.projectBean!=null?productInfo.projectBean.member_project_name + productInfo.show_level:productInfo.show_level);
                    levelPriceView.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.rmb_symbol_bean, proBean.getPrice(), proBean.getBean()));
                }
                proType = type;
            }
        }
        // Falls back to whichever price exists. Example: ids "1" and "2", a variant priced only
        // for type 2 and buy_type 1 give buy_type 2, so the member price and its bean count are
        // shown. The next check does the reverse when the member price is missing.
        if(productInfo.buy_type==1&&normalBean==null&&proBean!=null)
            productInfo.buy_type=proType;
        if(productInfo.buy_type==proType&&proBean==null&&normalBean!=null)
            productInfo.buy_type=1;
        if(productInfo.buy_type==1&&normalBean!=null) {
            priceView.setText(normalBean.getPrice());
            beanView.setText("");
        } else if(productInfo.buy_type==proType&&proBean!=null) {
            priceView.setText(proBean.getPrice());
            beanView.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.product_show_bean, FormatUtils.parseInt(proBean.getBean())));
        } else {
            priceView.setText("");
            beanView.setText("");
        }
        // Both rows show when the variant has two prices. Only the member row shows when the
        // current type is the member type; otherwise the whole chooser is hidden.
        if(productInfo.sel_bean.buy_price.size()==2) {
            normalBuyView.setVisibility(View.VISIBLE);
            levelBuyView.setVisibility(View.VISIBLE);
            buyWayView.setVisibility(View.VISIBLE);
        } else if(productInfo.buy_type==proType) {
            normalBuyView.setVisibility(View.GONE);
            levelBuyView.setVisibility(View.VISIBLE);
            buyWayView.setVisibility(View.VISIBLE);
        } else
            buyWayView.setVisibility(View.GONE);
        // -1 keeps buy_type and only repaints the check boxes and colours for it.
        setBuyType(-1);
        stockView.setText(HtmlUtils.fromHtml(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.product_shold_num, productInfo.sel_bean.inventory)));
    }

    /**
     * Keeps the count field within stock and copies its value into sel_bean.buy_count.
     */
    public class BuyNumWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            if(productInfo.sel_bean==null)
                return;
            // Reads the field rather than s, so the value stored is the one left after
            // onTextChanged's corrections.
            buyCountText = buyNumEdit.getText().toString().trim();
            productInfo.sel_bean.buy_count = FormatUtils.parseInt(buyCountText);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(productInfo.sel_bean==null)
                return;
            String temp = s.toString().trim();
            int store = productInfo.sel_bean.inventory;
            // Example with inventory 5: "" or "0" becomes "1", "03" becomes "3", and "12" becomes
            // "5". Each setText re-enters this watcher with the corrected text, which then passes
            // the checks, so the nesting stops after one level.
            if(store>0) {
                if(temp.equals("0")||temp.equals(""))
                    buyNumEdit.setText("1");
                else if(temp.length()>1 && temp.substring(0,1).equals("0"))
                    buyNumEdit.setText(temp.substring(1, temp.length()));
                if(FormatUtils.parseInt(temp)>store) {
                    buyNumEdit.setText(""+store);
                }
                // Puts the cursor at the end after any replacement, so typing continues after the
                // digits.
                buyNumEdit.setSelection(buyNumEdit.getText().length());
            } else if(FormatUtils.parseInt(temp)>0) {
                buyNumEdit.setText("0");
            }
        }
    }

    /**
     * Rebuilds one title-plus-selector row per entry of attr_array and records in builtInfo which
     * product the rows belong to, so show() can tell when a rebuild is needed.
     */
    private void buildAttrViews() {
        if (paramLayout.getChildCount() > 0) {
            paramLayout.removeAllViews();
        }
        builtInfo = productInfo;
        // The count field is reset to productInfo.num on every build.
        buyNumEdit.setText(String.valueOf(productInfo.num));    //产品数量显示
        int index = 0;
        //具体属性显示
        for (MallProductInfo.AttrBean attr : productInfo.attr_array) {
            View view = attrInflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.mall_product_detail_attr_item, null);
            TextView tv = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.param_title);
            LineWrapLayout lwLayout = (LineWrapLayout) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.param_line_view);
            tv.setText(attr.name);
            // An adapter already stored on the attribute is reused, keeping its selection across
            // rebuilds. A new one receives the row index and the shared productInfo.
            ProductAttrSelector adapter = attr.adapter;
            if(adapter==null)
                adapter = new ProductAttrSelector(index, lwLayout, context, productInfo, new ItemClickListener() {
                    public void onItemClick(int position, int action) {
                        // A selection change can replace sel_bean, so price and stock are redrawn
                        // before the listener is told with action 0.
                        refreshPrice();
                        if(listener!=null)
                            listener.onItemClick(0, 0);
                    }
                });
            attr.adapter = adapter;
            adapter.refreshSelection();
            paramLayout.addView(view);
            index++;
        }
    }

    Dialog noticeDialog;
    DropDownPopup projectPopup;

    /**
     * A type equal to the current buy_type returns without repainting; -1 repaints for the current
     * type without changing it. Type 1 checks the normal row and any other type checks the member
     * row.
     */
    private void setBuyType(int type){
        if(type==productInfo.buy_type)
            return;
        if(type!=-1)
            productInfo.buy_type = type;
        if (productInfo.buy_type==1) {
            normalCheck.setChecked(true);
            normalNameView.setTextColor(orangeColor);
            levelCheck.setChecked(false);
            // The member price is gray when the project list is empty, the case in which onClick
            // only shows level_buy_notify.
            levelPriceView.setTextColor(productInfo.project.size() > 0 ? blackColor : grayColor);
        } else {
            normalCheck.setChecked(false);
            normalNameView.setTextColor(blackColor);
            levelCheck.setChecked(true);
            levelPriceView.setTextColor(orangeColor);
        }
    }

    /**选择框事件*/
    public void onClick(View v) {
        switch(v.getId()) {
            case cn.pelranor.zsyl.qmdd.activity.R.id.buyway_normal:
                productInfo.buy_type = 1;
                refreshPrice();
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level:
            case cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_name:
                // With no member project, a toast is shown and buy_type stays unchanged.
                if(productInfo.project.size()==0) {
                    DateTimeUtils.showErrorToast(context, productInfo.level_buy_notify);
                    return;
                }
                // Tapping the row with a project already chosen just switches to member price;
                // tapping the name button goes on to the project list.
                if(v.getId()==cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level&&productInfo.projectBean!=null) {
                    productInfo.buy_type = 2;
                    refreshPrice();
                    break;
                }
                // The popup is built only for more than one project. It sits under levelBuyView
                // and is 12 margins wide. Example: with scale 2, margin 20 and width 240, view x
                // 900 and screen width 1080 give posX 880; 880+240 exceeds 1080, so posX becomes
                // 1080-240-20=820.
                if(productInfo.project.size()>1) {
                    int defaultMargin = (int)(10* AppState.screenScale);
                    int width = 12*defaultMargin;
                    int posX = DateTimeUtils.getViewX(levelBuyView)-defaultMargin;
                    if(posX + width > AppState.screenWidth)
                        posX = AppState.screenWidth-width-defaultMargin;
                    int posY = DateTimeUtils.getViewY(levelBuyView)+levelBuyView.getHeight();
                    projectPopup = new DropDownPopup(context, productInfo.project, -1, null, new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            int proIndex = productInfo.project.get(position).member_project_id;
                            // Picking the project already chosen only closes the popup.
                            if(productInfo.projectBean==null||proIndex!=productInfo.projectBean.member_project_id) {
                                productInfo.projectBean = productInfo.project.get(position);
                                productInfo.buy_type = 2;
                                refreshPrice();
                            }
                            projectPopup.dismiss();
                            projectPopup = null;
                        }
                    }, posX, posY, width, defaultMargin/5);
                }
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.buyway_level_notice:
                // Any earlier notice dialog is closed first, so only one is open.
                if(noticeDialog!=null)
                    noticeDialog.dismiss();
                noticeDialog = DialogUtil.showOkDialog(context, productInfo.level_price_notify, "", new View.OnClickListener() {
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }
                });
                // The dialog's notify text is replaced with the HTML-rendered notice and aligned
                // left.
                TextView tv = (TextView)noticeDialog.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.notify);
                tv.setText(Html.fromHtml(productInfo.level_price_notify));
                tv.setGravity(Gravity.LEFT);
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_to_buy:
                //会员购买但未选择项目时，先弹出项目选择
                if(productInfo.buy_type==2 && productInfo.projectBean==null) {
                    showLevelPicker();
                } else if(listener!=null) {
                    // Action 1 asks the listener to buy; the cart case below sends action 2.
                    listener.onItemClick(0, 1);
                }
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.goods_type_to_cart:
                //会员购买但未选择项目时，先弹出项目选择
                if(productInfo.buy_type==2 && productInfo.projectBean==null) {
                    showLevelPicker();
                } else if(listener!=null) {
                    listener.onItemClick(0, 2);
                }
                break;
        }
    }

    /**
     * Shares onClick's project popup logic: a toast when the list is empty, and a popup only for
     * more than one project. Choosing a project also sets buy_type 2 and redraws the price.
     */
    private void showLevelPicker() {
        if(productInfo.project.size()==0)
            DateTimeUtils.showErrorToast(context, productInfo.level_buy_notify);
        if(productInfo.project.size()>1) {
            int defaultMargin = (int)(10* AppState.screenScale);
            int width = 12*defaultMargin;
            int posX = DateTimeUtils.getViewX(levelBuyView)-defaultMargin;
            if(posX + width > AppState.screenWidth)
                posX = AppState.screenWidth-width-defaultMargin;
            int posY = DateTimeUtils.getViewY(levelBuyView)+levelBuyView.getHeight();
            projectPopup = new DropDownPopup(context, productInfo.project, -1, null, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int proIndex = productInfo.project.get(position).member_project_id;
                    if(productInfo.projectBean==null||proIndex!=productInfo.projectBean.member_project_id) {
                        productInfo.projectBean = productInfo.project.get(position);
                        productInfo.buy_type = 2;
                        refreshPrice();
                    }
                    projectPopup.dismiss();
                    projectPopup = null;
                }
            }, posX, posY, width, defaultMargin/5);
        }
    }

    ItemClickListener listener;
    View normalBuyView;										//普通购买方式使用的视图
    View levelBuyView;											//会员价购买方式使用的视图
    CheckBox normalCheck;										//普通购买的选择框
    TextView normalNameView;									//普通购买名称
    CheckBox levelCheck;										//会员价购买的选择框
    Button levelNameButton;										//会员价购买名称
    TextView levelPriceView;									//会员购买价格
    View buyWayView;											//选择购买方式的视图
    LayoutInflater contextInflater;
    MallProductInfo builtInfo;                                  //属性视图对应的商品
    /**
     * The first call builds the views. Later calls only refresh the existing attribute selections,
     * and rebuild them only when the product has been replaced.
     */
    public void show() {
        if(productImage==null)
            initViews();
        else if(builtInfo!=productInfo)
            buildAttrViews();
        else
            refreshAttrAdapters();
        // Price, stock and buy way are redrawn on every call, after the attribute rows are in
        // place.
        refreshPrice();
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**控件回收，避免出现内存泄露问题*/
    public void recycle() {
        // paramLayout is null until the first show() or bind(), hence the check.
        if(paramLayout!=null) {
            paramLayout.removeAllViews();
        }
        //清除其他图片
        if(imageList.size()>0){
            // Releases the bitmaps collected through showPicture for the thumbnail.
            ImageCache.recycleBitmaps(imageList);
        }
    }

    /**
     * A resource id of 0 hides the matching button; any other value is used as its string
     * resource.
     */
    public void setButtonLabels(int cartRes, int buyRes) {
        if(cartRes==0)
            cartButton.setVisibility(View.GONE);
        else {
            cartButton.setVisibility(View.VISIBLE);
            cartButton.setText(cartRes);
        }
        if(buyRes==0)
            buyButton.setVisibility(View.GONE);
        else {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText(buyRes);
        }
    }

    /**
     * The cart button becomes the only button, labelled with level_show_notify. Its clicks still
     * take the cart path: action 2, or the project picker when a member purchase has no project.
     */
    public void showLevelMode() {
        cartButton.setVisibility(View.VISIBLE);
        cartButton.setText(productInfo.level_show_notify);
        buyButton.setVisibility(View.GONE);
        show();
    }

    public void setProductInfo(MallProductInfo after) {
        // Only swaps the reference; the next show() sees builtInfo differ and rebuilds the
        // attribute rows.
        productInfo = after;
    }

    /**设置商品数据并显示，未初始化时先初始化窗体*/
    public void bind(MallProductInfo after) {
        // Unlike show(), an initialised panel always rebuilds its rows here, even for the same
        // product.
        productInfo = after;
        if(productImage==null)
            initViews();
        else
            buildAttrViews();
        refreshPrice();
        rootView.setVisibility(View.VISIBLE);

    }
}
