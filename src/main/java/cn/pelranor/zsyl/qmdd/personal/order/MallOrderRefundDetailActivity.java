/*
 * Shows the after-sale records of one order, fetched on a worker thread by order number, as a row
 * of tabs above a detail page for the selected record. onCreate binds the views and calls onRetry,
 * which starts loadRunnable; a non-empty result is posted as message 0, and handleCustomMessage
 * then runs buildTabs, which draws the tabs and calls showInfo for currentIndex. showInfo fills
 * every section from one MallOrderAfterBackInfo, sets the five-step progress bar through
 * updateRefundTags and rebuilds the goods rows through showGoods. The two action buttons either
 * open the logistics entry screen or confirm an action that operateRunnable sends with
 * pendingOperation; a successful result then either finishes with RESULT_OK or reloads. The
 * dialog6 field holds whichever confirm or wait dialog is open, and each handler branch dismisses
 * it.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.MallOrderRequests;
import app.image.ImageCache;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundSetLogisticsActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackGoods;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;


import java.util.ArrayList;

import app.text.FormatUtils;
import app.text.MediaFileUtils;

// 售后订单详情Activity
public class MallOrderRefundDetailActivity extends NetworkTipsBaseActivity {
/**
 * Filled by showInfo from the selected record, so bindViews must run before any load finishes. The
 * refund and receive name, area, zip and phone fields share the same view ids, so each set is
 * looked up inside its own address container.
 */
TextView orderStateText, applyReasonText, applyReturnDateText, applyDateText,
  applyDescribeText, changeTypeText,
  backFeeTypeText, backFeeTotalText, backFeeDateText,orderNumberText,newOrderNumberText,
  refundNameText, refundZipText, refundAreaText, refundPhoneText, refundGoodsFeeText, refundBeansText, defundGoodsTitle,receiveAddressTitle,
  receiveNameText, receiveZipText, receiveAreaText, receivePhoneText,changeLogisticsNameText,changeLogisticsNoText,changeLogisticsDateText;

/**
 * Grid of the record's reason pictures; showInfo gives it a fresh adapter each time a record is
 * shown.
 */
SGridView reasonImageGrid;
PictureGridAdapter reasonImageAdapter;
/**
 * Sections whose visibility showInfo sets from the change type and state of the shown record;
 * bindViews hides five of them until then.
 */
LinearLayout refundAddressView, backFeeView, refundGoodsFeeView,backGoodsView, defundGoodsView,getAddressView, afterInfoView, refundStateView,
  cancelRefundView;

/**
 * The tab strip scrolls inside this view; selectTab moves it so the chosen tab stays in sight.
 */
HorizontalScrollView tabScrollView;
/**
 * Step badges of the progress bar; updateRefundTags clears the number on reached steps and keeps
 * it on the rest. Badge 1 never gets its text set here.
 */
TextView refundTag1Text, refundTag2Text, refundTag3Text, refundTag4Text, refundTag5Text;
/**
 * Step captions, orange when the step is reached and gray otherwise; showInfo also picks caption
 * 4's wording from the change type.
 */
TextView refundTag1Title, refundTag2Title, refundTag3Title, refundTag4Title, refundTag5Title;
/**
 * Connector bars on each side of a badge, colored orange up to the last reached step.
 */
ImageView refundTag1LeftImage, refundTag1RightImage;
ImageView refundTag2LeftImage, refundTag2RightImage;
ImageView refundTag3LeftImage, refundTag3RightImage;
ImageView refundTag4LeftImage, refundTag4RightImage;
ImageView refundTag5LeftImage, refundTag5RightImage;
/**
 * Set after an operation that reloads the page, so closeActivity reports RESULT_OK even when the
 * first record's state still matches afterState.
 */
boolean needResultOk = false;
TextView refundNotifyText;
/**
 * Each button carries one of two actions; showInfo sets its label and LoginClick reads the
 * record's flags again to choose what a tap does.
 */
Button logisticsButton,cancelButton;
/**
 * Index of the shown record in afterBackList and of the highlighted tab. It starts at 0 and a
 * reload does not reset it.
 */
int currentIndex;
/**
 * Width of one tab in pixels, set by buildTabs and used by selectTab to compute scroll offsets.
 */
int tabWidth;
int orderType;
int shelves;

LinearLayout tabPagerView;
/**
 * Resolved once in bindViews from resources; updateRefundTags and the tab underline use them.
 */
int grayColor, orangeColor, lucidColor;

/**
 * Holds the confirm dialog and then the wait dialog that replaces it, so every path dismisses and
 * clears it before opening another.
 */
private Dialog dialog6;



/**
 * Replaced whole by loadRunnable on every load that returns a list; currentIndex and each tab position index into it.
 */
ArrayList afterBackList = new ArrayList();
/**
 * The last worker started; each runnable sets it back to null only when it finishes without an
 * exception.
 */
Thread thread;
private final String TAG = MallOrderRefundDetailActivity.class.getSimpleName();
/**
 * Replaced in onCreate by the "order_num" extra before the first load.
 */
String orderNum = "-1";
/**
 * Starts as the "after_state" extra, or 0 without one; if still 0, showInfo takes the first shown
 * record's state. closeActivity compares it with the first record's state.
 */
int afterState = 0;
/**
 * Passed to every ImageCache.loadLocal call in showGoods.
 */
ArrayList goodsImageUrls = new ArrayList();

// 加载售后订单数据线程
public Runnable loadRunnable = new Runnable()
{
  @Override
  public void run()
  {
    try
    {
      // Runs on the thread started by onRetry; the request is given handler as well.
      ArrayList list = MallOrderRequests.getReturnGoods(orderNum, handler);
      // A null result leaves the previous list in place, so whatever was shown before stays
      // consistent with afterBackList.
      if(list != null)
        afterBackList = list;
      // Message 0 goes out only for a non-empty list, so buildTabs never divides the screen width
      // by zero and showInfo always finds an entry at index 0.
      if((list != null) && (list.size() > 0))
        handler.sendEmptyMessage(0);
      // Only reached when no exception was thrown; after a failure thread keeps pointing at the
      // finished worker.
      thread = null;
    } catch(Exception e)
    {
      e.printStackTrace();
    }
  }
};
/**
 * Action code for operateRunnable: LoginClick sets 0 when the cancel button is tapped on a record
 * with the cancel flag, 2 when it is tapped otherwise, and 1 on the logistics button without the
 * logistics flag. Message 4 resets it to 0.
 */
int pendingOperation = 0;
// 处理售后订单线程
public Runnable operateRunnable = new Runnable()
{
  @Override
  public void run()
  {
    try{
      // Reads currentIndex when the thread runs, so the action targets whichever record is shown
      // at that moment.
      String srderNum = ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getOrder_num();
      // The trailing 4 matches case 4 of handleCustomMessage, which treats it as the action
      // result.
      MallOrderRequests.controlRefundOrder(srderNum,pendingOperation,handler,4);
      thread = null;
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
};


//选择当前TAB
private void selectTab(int index){
  // Tapping the already selected tab does nothing; otherwise the new tab's underline turns orange
  // and the old one takes lucidColor.
  if(this.currentIndex != index){
    AreaHolder holder = (AreaHolder) this.tabPagerView.getChildAt(index).getTag();
    holder.lineView.setBackgroundColor(this.orangeColor);
    holder = (AreaHolder) this.tabPagerView.getChildAt(this.currentIndex).getTag();
    holder.lineView.setBackgroundColor(this.lucidColor);
    // Keeps the chosen tab near the visible area. For example, index 0 or 1 scrolls to 0, index 2
    // or 3 to one tabWidth, and index 5 with tabWidth 270 gives value 3 and scrolls to 810.
    int value = index - 2;
    if(value < 0)
      this.tabScrollView.scrollTo(0, 0);
    else if(value > 1)
      this.tabScrollView.scrollTo(value * this.tabWidth, 0);
    else
      this.tabScrollView.scrollTo(this.tabWidth, 0);
    this.currentIndex = index;
    showInfo(this.currentIndex);
  }
}

// 显示页面标题
private void buildTabs(){
  // The cast binds to screenScale before doubling, so a scale of 2.75 gives 2 and an underline 4
  // pixels high.
  int height = (int) AppState.screenScale * 2;
  int size = afterBackList.size();
  // Up to four tabs fill the screen, more scroll. With a width of 1080, three records give tabs of
  // 360 each, while six give 270 each and a strip 1620 wide.
  tabWidth = AppState.screenWidth / 4;
  if(size < 4)
    tabWidth = AppState.screenWidth / size;
  // Removes the tabs of a previous load, since buildTabs runs again after every reload.
  if((this.tabPagerView != null) && (this.tabPagerView.getChildCount() > 0))
    this.tabPagerView.removeAllViews();
  // Strip width is tabWidth times the record count, which lets the horizontal scroll view scroll
  // when there are more than four.
  this.tabPagerView.setLayoutParams(new FrameLayout.LayoutParams(
    this.tabWidth * size, ViewGroup.LayoutParams.WRAP_CONTENT));
  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  // Tabs are only drawn for two or more records; a single record leaves the strip empty and only
  // its details show.
  if(afterBackList.size() > 1){
    size = afterBackList.size();
    for(int i = 0; i < size; i++){
      AreaHolder holder = new AreaHolder();
      View convertView = inflater.inflate(R.layout.game_detail_tab_item, null);
      convertView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      convertView.setPadding(0, 0, 0, 0);
      holder.titleView = (TextView) convertView.findViewById(androidx.media.R.id.title);
      holder.titleView.setTextColor(Color.WHITE);
      holder.lineView = (ImageView) convertView.findViewById(R.id.line);
      convertView.setTag(holder);
      // Tab labels count from 1, so the first record reads with number 1.
      holder.titleView.setText(getString(R.string.mall_order_defund_goods_no, (i + 1)));
      holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
              height));
      // Only the tab at currentIndex gets the orange underline, which keeps the highlight right
      // when the list is rebuilt.
      if(currentIndex == i)
        holder.lineView.setBackgroundColor(orangeColor);
      else
        holder.lineView.setBackgroundColor(lucidColor);
      LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.game_detail_tab_item);
      // Copied into a final local so each click listener keeps its own position.
      final int pos = i;
      linearLayout.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view){
          selectTab(pos);
        }
      });
      this.tabPagerView.addView(convertView);
    }
    // The strip always starts scrolled to its beginning after a rebuild.
    this.tabScrollView.scrollTo(0, 0);
  }
  // Runs even with a single record, so the details are always shown once data arrives.
  showInfo(currentIndex);
}

//绑定控件与变量
private void bindViews(){
  tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
  this.tabPagerView = (LinearLayout) findViewById(R.id.tabPager);
  this.orderStateText = (TextView) findViewById(R.id.order_state);
  this.applyReasonText = (TextView) findViewById(R.id.mall_apply_after_sale_info_reason);
  this.applyDateText = (TextView) findViewById(R.id.mall_apply_after_sale_info_date);
  this.applyDescribeText = (TextView) findViewById(R.id.mall_apply_after_sale_info_describe);
  this.backFeeTypeText = (TextView) findViewById(R.id.after_sale_order_back_fee_info_type);
  this.backFeeTotalText = (TextView) findViewById(R.id.after_sale_order_back_fee_info_total);
  this.backFeeDateText = (TextView) findViewById(R.id.after_sale_order_back_fee_info_date);
  this.orderNumberText = (TextView) findViewById(R.id.mall_apply_after_sale_order_info_number);
  this.newOrderNumberText = (TextView) findViewById(R.id.mall_apply_after_sale_order_info_add_number);
  this.applyReturnDateText = (TextView) findViewById(R.id.mall_apply_after_sale_order_info_date);
  this.changeTypeText = (TextView) findViewById(R.id.mall_apply_after_sale_order_info_type);
  this.reasonImageGrid = (SGridView) findViewById(R.id.mall_apply_after_sale_info_grid);


  cancelRefundView = (LinearLayout) findViewById(R.id.cancel_refund_view);
  // The action button panel stays hidden until showInfo finds at least one action flag set on a
  // record.
  cancelRefundView.setVisibility(View.GONE);
  this.refundStateView = (LinearLayout) findViewById(R.id.refund_state_view);
  this.refundStateView.setVisibility(View.VISIBLE);
  this.refundTag1Text = (TextView) findViewById(R.id.refund_tag1);
  this.refundTag2Text = (TextView) findViewById(R.id.refund_tag2);
  this.refundTag3Text = (TextView) findViewById(R.id.refund_tag3);
  this.refundTag4Text = (TextView) findViewById(R.id.refund_tag4);
  this.refundTag5Text = (TextView) findViewById(R.id.refund_tag5);
  this.refundTag1Title = (TextView) findViewById(R.id.refund_tag1_title);
  this.refundTag2Title = (TextView) findViewById(R.id.refund_tag2_title);
  this.refundTag3Title = (TextView) findViewById(R.id.refund_tag3_title);
  this.refundTag4Title = (TextView) findViewById(R.id.refund_tag4_title);
  this.refundTag5Title = (TextView) findViewById(R.id.refund_tag5_title);
  this.refundTag1LeftImage = (ImageView) findViewById(R.id.refund_tag1_left);
  this.refundTag1RightImage = (ImageView) findViewById(R.id.refund_tag1_right);
  this.refundTag2LeftImage = (ImageView) findViewById(R.id.refund_tag2_left);
  this.refundTag2RightImage = (ImageView) findViewById(R.id.refund_tag2_right);
  this.refundTag3LeftImage = (ImageView) findViewById(R.id.refund_tag3_left);
  this.refundTag3RightImage = (ImageView) findViewById(R.id.refund_tag3_right);
  this.refundTag4LeftImage = (ImageView) findViewById(R.id.refund_tag4_left);
  this.refundTag4RightImage = (ImageView) findViewById(R.id.refund_tag4_right);
  this.refundTag5LeftImage = (ImageView) findViewById(R.id.refund_tag5_left);
  this.refundTag5RightImage = (ImageView) findViewById(R.id.refund_tag5_right);
  this.afterInfoView = (LinearLayout) findViewById(R.id.mall_apply_after_info_view);
  this.defundGoodsView = (LinearLayout) findViewById(R.id.defund_goods_view);
  this.refundAddressView = (LinearLayout) findViewById(R.id.order_refund_address_view);
  this.getAddressView = (LinearLayout) findViewById(R.id.order_get_address_view);
  this.backFeeView = (LinearLayout) findViewById(R.id.back_fee_view);
  this.refundGoodsFeeView = (LinearLayout) findViewById(R.id.refund_goods_fee_view);
  this.backGoodsView = (LinearLayout) findViewById(R.id.back_goods_view);
  this.refundAddressView.setVisibility(View.GONE);
  this.getAddressView.setVisibility(View.GONE);
  this.backFeeView.setVisibility(View.GONE);
  this.refundGoodsFeeView.setVisibility(View.GONE);
  this.backGoodsView.setVisibility(View.GONE);
  this.refundNotifyText = (TextView) findViewById(R.id.refund_notify);
  // These four fields are looked up inside refundAddressView; the receive fields below use the
  // same ids inside getAddressView.
  this.refundNameText = (TextView) this.refundAddressView.findViewById(R.id.order_refund_name);
  this.refundAreaText = (TextView) this.refundAddressView.findViewById(R.id.order_refund_area);
  this.refundZipText = (TextView) this.refundAddressView.findViewById(R.id.order_refund_zip);
  this.refundPhoneText = (TextView) this.refundAddressView.findViewById(R.id.order_refund_phone);
  this.receiveAddressTitle = (TextView)this.getAddressView.findViewById(R.id.address_view_title);
  // The receive address block reuses the refund address layout, so only its title is changed here.
  this.receiveAddressTitle.setText(R.string.after_sale_order_change_rec_address);
  this.defundGoodsTitle = (TextView)this.findViewById(R.id.defund_goods_view_title);
  this.receiveNameText = (TextView) this.getAddressView.findViewById(R.id.order_refund_name);
  this.receiveAreaText = (TextView) this.getAddressView.findViewById(R.id.order_refund_area);
  this.receiveZipText = (TextView) this.getAddressView.findViewById(R.id.order_refund_zip);
  this.receivePhoneText = (TextView) this.getAddressView.findViewById(R.id.order_refund_phone);
  this.refundGoodsFeeText = (TextView) findViewById(R.id.refund_goods_fee);
  this.refundBeansText = (TextView) findViewById(R.id.refund_beans);
  this.changeLogisticsNameText = (TextView) findViewById(R.id.after_sale_order_change_logistics_info_name);
  this.changeLogisticsNoText = (TextView) findViewById(R.id.after_sale_order_change_logistics_info_no);
  this.changeLogisticsDateText = (TextView) findViewById(R.id.after_sale_order_change_logistics_info_date);
  Resources res = getResources();
  // Colors are read from the zxing module's R class.
  this.grayColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.order_gray);
  this.orangeColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
  this.lucidColor = res.getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
  logisticsButton = (Button)findViewById(R.id.logistics_btn);
  cancelButton = (Button)findViewById(R.id.cancel_refund);
}

// 按售后状态设置进度标签
private void updateRefundTags(int orderState){
  // Maps an after-sale state to how many of the five steps count as reached: 1150 and 1156 give
  // one, 1151 and 1152 two, 1153 and 1287 three, 1154 and 1288 four, and 1155 all five.
  switch(orderState){
  // Three steps reached: badges 1 to 3 take the reached drawable and lose their numbers, and the
  // bar turns gray from badge 3's right side on.
  case 1287:
  case 1153:
    this.refundTag2Text.setText("");
    this.refundTag3Text.setText("");
    this.refundTag4Text.setText("4");
    this.refundTag5Text.setText("5");
    this.refundTag1Title.setTextColor(this.orangeColor);
    this.refundTag2Title.setTextColor(this.orangeColor);
    this.refundTag3Title.setTextColor(this.orangeColor);
    this.refundTag4Title.setTextColor(this.grayColor);
    this.refundTag5Title.setTextColor(this.grayColor);
    this.refundTag1Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag2Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag3Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag4Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag5Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag1RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3RightImage.setBackgroundColor(this.grayColor);
    this.refundTag4LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag4RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag5LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag5RightImage
      .setBackgroundColor(this.grayColor);
    break;
  // Four steps reached: only badge 5 keeps its number and the unreached drawable.
  case 1288:
  case 1154:
    this.refundTag2Text.setText("");
    this.refundTag3Text.setText("");
    this.refundTag4Text.setText("");
    this.refundTag5Text.setText("5");
    this.refundTag1Title.setTextColor(this.orangeColor);
    this.refundTag2Title.setTextColor(this.orangeColor);
    this.refundTag3Title.setTextColor(this.orangeColor);
    this.refundTag4Title.setTextColor(this.orangeColor);
    this.refundTag5Title.setTextColor(this.grayColor);
    this.refundTag1Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag2Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag3Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag4Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag5Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag1RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag4LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag4RightImage.setBackgroundColor(this.grayColor);
    this.refundTag5LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag5RightImage
      .setBackgroundColor(this.grayColor);

    break;
  // All five steps reached: every badge, caption and connector is set to the reached look.
  case 1155:
    this.refundTag2Text.setText("");
    this.refundTag3Text.setText("");
    this.refundTag4Text.setText("");
    this.refundTag5Text.setText("");
    this.refundTag1Title.setTextColor(this.orangeColor);
    this.refundTag2Title.setTextColor(this.orangeColor);
    this.refundTag3Title.setTextColor(this.orangeColor);
    this.refundTag4Title.setTextColor(this.orangeColor);
    this.refundTag5Title.setTextColor(this.orangeColor);
    this.refundTag1Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag2Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag3Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag4Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag5Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag1RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag3RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag4LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag4RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag5LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag5RightImage
      .setBackgroundColor(this.orangeColor);
    break;
  // Two steps reached: badges 3 to 5 keep their numbers, and bars after badge 2's left side are
  // gray.
  case 1151:
  case 1152:
    this.refundTag2Text.setText("");
    this.refundTag3Text.setText("3");
    this.refundTag4Text.setText("4");
    this.refundTag5Text.setText("5");

    this.refundTag1Title.setTextColor(this.orangeColor);
    this.refundTag2Title.setTextColor(this.orangeColor);
    this.refundTag3Title.setTextColor(this.grayColor);
    this.refundTag4Title.setTextColor(this.grayColor);
    this.refundTag5Title.setTextColor(this.grayColor);
    this.refundTag1Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag2Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag3Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag4Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag5Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag1RightImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2LeftImage
      .setBackgroundColor(this.orangeColor);
    this.refundTag2RightImage.setBackgroundColor(this.grayColor);
    this.refundTag3LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag3RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag4LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag4RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag5LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag5RightImage
      .setBackgroundColor(this.grayColor);
    break;
  case 1150:
  case 1156:
    // 只有第1个标签高亮
    this.refundTag2Text.setText("2");
    this.refundTag3Text.setText("3");
    this.refundTag4Text.setText("4");
    this.refundTag5Text.setText("5");
    this.refundTag1Title.setTextColor(this.orangeColor);
    this.refundTag2Title.setTextColor(this.grayColor);
    this.refundTag3Title.setTextColor(this.grayColor);
    this.refundTag4Title.setTextColor(this.grayColor);
    this.refundTag5Title.setTextColor(this.grayColor);
    this.refundTag1Text
      .setBackgroundResource(R.drawable.order_a3_r1_c3);
    this.refundTag2Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag3Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag4Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag5Text
      .setBackgroundResource(R.drawable.order_a3_r1_c7);
    this.refundTag1RightImage.setBackgroundColor(this.grayColor);
    this.refundTag2LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag2RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag3LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag3RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag4LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag4RightImage
      .setBackgroundColor(this.grayColor);
    this.refundTag5LeftImage.setBackgroundColor(this.grayColor);
    this.refundTag5RightImage
      .setBackgroundColor(this.grayColor);

    break;
  // Any other state leaves the bar exactly as the previously shown record left it.
  default:
    break;
  }
}
// 更新当前选中的订单信息
private void showInfo(int index){
  // index must be valid in afterBackList; callers pass currentIndex or a tab position from the
  // latest build.
  MallOrderAfterBackInfo afterInfo = (MallOrderAfterBackInfo) afterBackList.get(index);
  int orderState = afterInfo.getOrder_state();
  this.orderStateText.setText(afterInfo.getOrder_state_name());
  this.orderNumberText.setText(afterInfo.getOrder_num());
  this.newOrderNumberText.setText(afterInfo.getNew_order_num());
  this.applyReturnDateText.setText(afterInfo.getApply_return_date());
  this.changeTypeText.setText(afterInfo.getChange_type_name());
  // Captures a state only while afterState is still 0, so later tab switches and reloads keep the
  // first value for closeActivity's comparison.
  this.afterState = this.afterState == 0 ? orderState : this.afterState;
  /**
   *  设置标签4的文字
   */
  this.refundTag4Title.setText(afterInfo.getChange_type() == 1137?R.string.after_sale_order_state4:R.string.after_sale_order_state3);
  // State 1156 hides the after-sale info section and, below, the progress bar and both address
  // blocks.
  this.afterInfoView.setVisibility(orderState == 1156 ? View.GONE : View.VISIBLE);
  this.updateRefundTags(orderState);
  // The panel is hidden only when all four action flags are 0; otherwise both buttons are hidden
  // first and then at most one action per button is shown.
  if(afterInfo.getCancel_btn()== 0
    &&afterInfo.getLogistics_btn() == 0
    &&afterInfo.getGet_btn()==0
    &&afterInfo.getDelete_btn()==0 ){
    cancelRefundView.setVisibility(View.GONE);
  }else{
    cancelRefundView.setVisibility(View.VISIBLE);
    cancelButton.setVisibility(View.GONE);
    logisticsButton.setVisibility(View.GONE);
    // The cancel flag takes precedence over the delete flag for the left button, and the logistics
    // flag over the receipt flag for the right one, which matches the checks LoginClick makes.
    if(afterInfo.getCancel_btn()==1){
      cancelButton.setText(afterInfo.getChange_type() == 1137?R.string.mall_order_refund_cancel:R.string.mall_order_refund_cancel_change);
      cancelButton.setVisibility(View.VISIBLE);
    }
    else if(afterInfo.getDelete_btn()==1){
      cancelButton.setText(R.string.mall_delete_order);
      cancelButton.setVisibility(View.VISIBLE);
    }
    if(afterInfo.getLogistics_btn()==1){
      logisticsButton.setText(R.string.mall_logistic_info);
      logisticsButton.setVisibility(View.VISIBLE);
    }
    else if(afterInfo.getGet_btn()==1){
      logisticsButton.setText(R.string.mall_get_ok);
      logisticsButton.setVisibility(View.VISIBLE);
    }
  }
  this.refundNotifyText.setText(TextHelper.fromHtml(afterInfo.getDesc()));// 设置提示语
  // The return address shows from state 1151 upward except 1156; for example 1150 hides it and
  // 1153 shows it.
  if(orderState <= 1150 || orderState == 1156)
    this.refundAddressView.setVisibility(View.GONE);
  else
    this.refundAddressView.setVisibility(View.VISIBLE);
  this.refundStateView.setVisibility(orderState == 1156 ? View.GONE : View.VISIBLE);
  this.defundGoodsTitle.setText(afterInfo.getChange_type() == 1138? R.string.mall_apply_refund_products_change: R.string.mall_apply_refund_products);
  // The receive address only shows for change type 1138 outside state 1156, while the goods fee
  // section is shown for every other change type.
  this.getAddressView.setVisibility(afterInfo.getChange_type() == 1138 && orderState != 1156? View.VISIBLE: View.GONE);// 设置收货地址
  this.refundGoodsFeeView.setVisibility(afterInfo.getChange_type() == 1138? View.GONE: View.VISIBLE);
  // Payment and return goods sections only show in states 1154 and 1155, the former for change
  // type 1137 and the latter for 1138.
  this.backFeeView.setVisibility((afterInfo.getChange_type() == 1137)&&( orderState == 1154 || orderState == 1155)? View.VISIBLE: View.GONE);
  this.backGoodsView.setVisibility((afterInfo.getChange_type() == 1138)&&( orderState == 1154 || orderState == 1155)? View.VISIBLE: View.GONE);
  this.changeLogisticsNameText.setText(afterInfo.getChange_logistics_name());
  this.changeLogisticsDateText.setText(afterInfo.getChange_date());
  this.changeLogisticsNoText.setText(afterInfo.getChange_no());
  this.applyReasonText.setText(afterInfo.getReturn_reason());
  this.applyDateText.setText(afterInfo.getApply_return_date());
  this.applyDescribeText.setText(afterInfo.getReason());
  // The picture click listener does nothing, and setShowAddButton(false) keeps the grid read-only.
  reasonImageAdapter = new PictureGridAdapter(this, new ItemClickListener(){
    @Override
    public void onItemClick(int indexPath, int cell) {

    }
  }, index, afterInfo.getReason_img());
  reasonImageAdapter.setShowAddButton(false);
  this.reasonImageGrid.setAdapter(reasonImageAdapter);
  this.backFeeTypeText.setText(afterInfo.getPay_supplier_type_name());
  // The payment total and the goods fee both show ret_money in the rmb_symbol format.
  this.backFeeTotalText.setText(this.getString(R.string.rmb_symbol, afterInfo.getRet_money()));
  this.backFeeDateText.setText(afterInfo.getRet_date());
  this.refundNameText.setText(afterInfo.getConsignee());
  this.refundAreaText.setText(afterInfo.getAddress());
  this.refundZipText.setText(afterInfo.getNumber());
  this.refundPhoneText.setText(afterInfo.getPhone());
  this.receiveNameText.setText(afterInfo.getRec_name());
  this.receiveAreaText.setText(afterInfo.getRec_address());
  this.receivePhoneText.setText(afterInfo.getRec_phone());
  this.receiveZipText.setText(afterInfo.getZipcode());
  this.refundGoodsFeeText.setText(this.getString(R.string.rmb_symbol, afterInfo.getRet_money()));
  // Appending "" turns the bean total into a string for the format argument.
  this.refundBeansText.setText(this.getString(R.string.more_beans, afterInfo.getTotal_bean()+""));
  // Rebuilt on every call, so switching tabs replaces all goods rows.
  showGoods(afterInfo.getGoods_datas(),afterInfo.getChange_type());
}

private void showGoods(ArrayList list,int changeType){
  // Clears the rows of the previous record before new ones are inflated.
  this.defundGoodsView.removeAllViews();
  LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  int size = list.size();

  for(int j = 0; j < size; j++){
    View convertview = inflater.inflate(R.layout.order_refund_goods_list_item, null);
    TextView titleView = (TextView) convertview.findViewById(R.id.order_title);
    ImageView logoImage = (ImageView) convertview.findViewById(R.id.order_img);
    TextView priceView = (TextView) convertview.findViewById(R.id.order_goods_price);
    TextView paramsView = (TextView) convertview.findViewById(R.id.order_params);
    TextView payFeeView = (TextView) convertview.findViewById(R.id.pay_fee);
    TextView returnFeeView = (TextView) convertview.findViewById(R.id.back_fee);
    LinearLayout selectView = (LinearLayout) convertview.findViewById(R.id.select_view);

    String imageUrl = FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) list.get(j)).getProduct_ico());
    String detailName = FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) list.get(j)).getName());
    String price = FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) list.get(j)).getShip_price());
    String goodsNum = String.valueOf(((MallOrderAfterBackGoods) list.get(j)).getShip_count());
    String attrs = FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) list.get(j)).getJson_attr());
    String reatrn_attrs = FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) list.get(j)).getRet_json_attr());
    // Target picture size scales with the screen, for example a scale of 3.0 gives 300 pixels.
    int pictureSize = (int) (AppState.screenScale * 100);

    String fName = MediaFileUtils.buildFileName(imageUrl);
    // The cache file name comes from the image URL, and the row position j goes along with the
    // shared goodsImageUrls list.
    ImageCache.loadLocal(goodsImageUrls, fName, imageUrl,
      AppState.cachePath, null, j, TAG, logoImage, pictureSize);

    // total_pay is read as a field while the other values use getters; both pass through
    // formatDecimalString before display.
    String payFee = FormatUtils.formatDecimalString(((MallOrderAfterBackGoods) list.get(j)).total_pay);
    String returnFee = FormatUtils.formatDecimalString(((MallOrderAfterBackGoods) list.get(j)).getReturn_money());

    titleView.setText(detailName);
    priceView.setText(this.getString(R.string.rmb_symbol, price));
    priceView.setVisibility(View.VISIBLE);
    // Default parameter line: attributes, two tabs, then the count, for example "attrs\t\t*2"
    // inside the mall_car_params format.
    paramsView.setText(this.getString(R.string.mall_car_params, attrs + "\t\t*" + goodsNum));
    this.defundGoodsView.addView(convertview);
    payFeeView.setText(this.getString(R.string.rmb_symbol, payFee));
    returnFeeView.setText(this.getString(R.string.rmb_symbol, returnFee));

    // The select view shows only for change type 1137 and is hidden for all others.
    int selectViewVisible = 0;
    if(changeType == 1137)
      selectViewVisible = View.VISIBLE;
    else
      selectViewVisible = View.GONE;

    selectView.setVisibility(selectViewVisible);

    // For change type 1138 both lines are rewritten: the parameter line shows the bought
    // attributes and count, and the price line the return attributes, or stays empty without them.
    if(changeType == 1138){
      paramsView.setText(this.getString(R.string.after_sale_order_change_buy_param, attrs, goodsNum));
      if(reatrn_attrs.length() == 0)
        priceView.setText("");
      else
        priceView.setText(this.getString(R.string.after_sale_order_change_param,reatrn_attrs, goodsNum));
    }
  }
}

@Override
public boolean closeActivity(boolean smooth){
  // Reports RESULT_OK when an action forced a reload, or when the first record's state differs
  // from afterState, so the caller can refresh its list.
  if((needResultOk) ||((afterBackList.size() > 0 )&&(afterState != ((MallOrderAfterBackInfo) afterBackList.get(0)).getOrder_state())) )
    setResult(RESULT_OK);
  return super.closeActivity(smooth);
}

@Override
public void LoginClick(View v){
  // Handles taps on the action buttons, back and more.
  switch(v.getId()){
  case R.id.cancel_refund:
    // Guards against taps before data arrives or after a reload returned fewer records than
    // currentIndex expects.
    if(currentIndex >= afterBackList.size())
      return;
    if(dialog6!=null){
      dialog6.dismiss();
      dialog6 = null;
    }
    // The same button cancels when the cancel flag is set and otherwise deletes, matching the
    // label showInfo gave it.
    if(((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getCancel_btn()==1)
      pendingOperation = 0;
    else
      pendingOperation = 2;
    // Confirming swaps dialog6 for a wait dialog and starts operateRunnable; the message that
    // carries the result closes the wait dialog.
    dialog6 = DialogUtil.showResDialog(this,
      pendingOperation == 0?R.string.mall_order_refund_cancel_notify:R.string.mall_order_refund_delete_notify, 0,
      R.string.ok_btn,R.string.cancel_btn,
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog6.dismiss();
          dialog6 = DialogUtil.showTimedWaitDialog(MallOrderRefundDetailActivity.this, "", false);
          thread = new Thread(operateRunnable);
          thread.start();
        }
      },
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog6.dismiss();
        }
      });
    break;
  case R.id.logistics_btn:
    if(currentIndex >= afterBackList.size())
      return;
    // With the logistics flag the button opens the logistics entry screen, passing the current
    // return logistics values so they can be edited.
    if(((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getLogistics_btn()==1){
      Intent intent = new Intent(this, MallRefundSetLogisticsActivity.class);
      intent.putExtra("order_num", ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getOrder_num());
      intent.putExtra("ret_logistics", ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getRet_logistics());
      intent.putExtra("ret_logistics_id", ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getRet_logistics_id());
      intent.putExtra("ret_logistics_name", ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).getRet_logistics_name());
      // Request code 1021 is matched in onActivityResult, which copies the edited values back.
      startActivityForResult(intent,1021);
    }
    else{
      // Without the logistics flag the button confirms receipt through operateRunnable with code
      // 1.
      pendingOperation = 1;
      if(dialog6!=null){
        dialog6.dismiss();
        dialog6 = null;
      }
      dialog6 = DialogUtil.showResDialog(this,
        R.string.mall_get_ok_notify, 0,
        R.string.ok_btn,R.string.cancel_btn,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog6.dismiss();
            dialog6 = DialogUtil.showTimedWaitDialog(MallOrderRefundDetailActivity.this, "", false);
            thread = new Thread(operateRunnable);
            thread.start();
          }
        },
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog6.dismiss();
          }
        });
    }
    break;
  case R.id.back:
    closeActivity(false);
    break;
  case R.id.more:
    // The more button only shows a not-open toast.
    DateTimeUtils.showToastResource(this,R.string.no_open);
    break;
  default:
    break;
  }
}
@Override
public void handleCustomMessage(Message msg) {
  // Logs every message with the page tag before it is handled.
  AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + msg.what);
  switch (msg.what) {
  // 显示加载的数据
  case 0:
    if (dialog6 != null) {
      dialog6.dismiss();
      dialog6 = null;
    }
    // Data loaded: draw tabs and details first, then switch the page to state 0.
    buildTabs();
    showState(0);
    break;
  // 错误消息
  case 1:
    if (dialog6 != null) {
      dialog6.dismiss();
      dialog6 = null;
    }
    // Only shows a toast when the error message is present; the page state stays as it was.
    if (msg.obj != null) {
      String errMsg = (String) msg.obj;
      DateTimeUtils.showErrorToast(this, errMsg);
    }
    break;
  // 关闭等待框并切换页面状态
  case 2:
    if (dialog6 != null) {
      dialog6.dismiss();
      dialog6 = null;
    }
    // Closes the wait dialog and switches the page to state 1.
    showState(1);
    break;
  // 操作订单结果
  case 4:
    if (dialog6 != null) {
      dialog6.dismiss();
      dialog6 = null;
    }
    pendingOperation = 0;
    if (msg.obj != null) {
      String errMsg = (String) msg.obj;
      DateTimeUtils.showErrorToast(this, errMsg);
    }
    // arg1 of 0 counts as success. With arg2 equal to 2 the page closes with RESULT_OK; any other
    // success reloads the records and marks needResultOk.
    if(msg.arg1 == 0){
      if(msg.arg2 == 2){
        setResult(RESULT_OK);
        finish();
      }
      else{
        needResultOk = true;
        onRetry();
      }
    }

    break;
  }
}
@Override
public void onRetry() {
  // Clears any open dialog first, so the wait dialog opened below is the only one shown during the
  // reload.
  if (dialog6 != null) {
    dialog6.dismiss();
    dialog6 = null;
  }
  // Puts the page in state 2 with an empty message while loading.
  showStateWithMessage(2,"");
  this.dialog6 = DialogUtil.showTimedWaitDialog(this, "", false);
  this.thread = new Thread(this.loadRunnable);
  this.thread.start();
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
  super.onActivityResult(requestCode, resultCode, data);
  // Only successful returns are handled; a cancelled logistics screen leaves the record untouched.
  if (RESULT_OK != resultCode)
    return;
  switch (requestCode)
  {
    case 1021: {//退货寄回物流信息
      // Stores the edited logistics values on the shown record without reloading, so the next
      // launch of the logistics screen sends them back. A missing extra becomes an empty string
      // through nullToEmpty.
      if(data!=null){
        ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).setRet_logistics(FormatUtils.nullToEmpty(data.getStringExtra("ret_logistics")));
        ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).setRet_logistics_id(FormatUtils.nullToEmpty(data.getStringExtra("ret_logistics_id")));
        ((MallOrderAfterBackInfo)afterBackList.get(currentIndex)).setRet_logistics_name(FormatUtils.nullToEmpty(data.getStringExtra("ret_logistics_name")));
      }
    }
    default: {
    }
    break;
  }
}

@Override
public void onCreate(Bundle paramBundle){
  // Header views and the content layout are added before any findViewById call, so the title and
  // all fields bound afterwards can be found.
  super.onCreate(paramBundle);
  addHeadView(R.layout.header_view_gzh);
  addHeadView(R.layout.horizontal_scrollview);
  setContentLayout(R.layout.mall_order_refund_detail);
  AppState.currentPageTag = TAG;
  TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
  Intent intent = getIntent();
  orderNum = intent.getStringExtra("order_num");
  afterState = intent.getIntExtra("after_state", 0);
  orderType = intent.getIntExtra("order_type", 351);
  shelves = intent.getIntExtra("shelves", 0);
  titleView.setText(R.string.mall_apply_after_sale_detail);
  // bindViews must come before onRetry, since a finished load calls showInfo, which writes into
  // the bound fields.
  bindViews();
  onRetry();
}

@Override
protected void onDestroy(){
  super.onDestroy();
  // Dismisses any dialog still showing so it is not left on a destroyed activity.
  if(dialog6!=null){
    dialog6.dismiss();
    dialog6 = null;
  }
  System.gc();
}

@Override
protected void onResume() {
  super.onResume();
  // Set again on each resume so the page tag names this screen while it is visible, as in
  // onCreate.
  AppState.currentPageTag = TAG;
}

    /** Views of one row, kept in the row's tag. */
    static class AreaHolder {
        TextView titleView;
        ImageView lineView;
    }
}
