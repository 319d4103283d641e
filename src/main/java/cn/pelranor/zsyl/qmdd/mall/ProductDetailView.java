/*
 * Builds a scrolling product detail screen from one MallProductInfo: a picture and video banner,
 * price and collect state, a rating header, a list of evaluations, an HTML description in a
 * WebView and a two-column grid of similar products. The constructor stores the product, then
 * initViews wires each section in a fixed order; the price and collect views are first filled from
 * inside initProductInfo. After that, refresh, refreshPrice and refreshCollect re-read the same
 * product object, so callers change its fields and then call them. scrollToSection jumps to the
 * section header views found during init, and the inner EvaluateListAdapter inflates one reused
 * row per evaluation.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.basetype.MarkRatingAdapter;
import app.discuss.PicGridAdapter;
import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.game.ViewPagerScrollView;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;
import mall.adapter.MallListAdapter;

public class ProductDetailView extends BaseLayoutHelper{
	/**
	 * Header views whose getTop value is the scroll target used by scrollToSection.
	 */
	public View describeTitle,recommendTitle,evaluateHeaderTitle;//三个位置,描述,推荐,评价
	public View priceView;
	ViewPagerScrollView scrollView;//当前显示视图
	View detailLayout;//详情的滑动视图
	TextView minPriceView,minPriceStartView,originalCostView,levelFeeView,levelNameView,salesView,postageView,collectTitleView;//最低价,原价,参商币价格,销量,邮费,收藏/取消收藏文字
	public WebView describeWebView;
	View originalCostLine,levelShowLine;//原价
	MallProductInfo product;
	ImageView collectIcon;
	LiveBannerController banner;//轮播控制实体
	
	EvaluateListAdapter evaluateAdapter;//评价返回列表
	Button paramButton,attributeButton;
	/**
	 * The product must be assigned before initViews runs, because every init step reads from it.
	 */
	public ProductDetailView(Activity activity, MallProductInfo info){
		super(activity, R.layout.mall_product_detail);
		product= info;
		initViews();
	}

	protected void initViews() {
		scrollView= (ViewPagerScrollView)findView(R.id.mall_product_detail);
		detailLayout= findView(R.id.mall_product_detail_linear);
		priceView= findView(R.id.price_view);
		LinearLayout evaluateList= (LinearLayout)findView(R.id.mall_product_evaluate_list);
		// The adapter is built before initProductInfo because refreshCollect, called from there,
		// reads the adapter's pendingLoads.
		evaluateAdapter= new EvaluateListAdapter(evaluateList);
		initProductInfo();
		initEvaluateHeader();
		initDescribe();
		initRecommend();
		// Evaluation rows are filled only after the header, description and recommend sections
		// exist.
		evaluateAdapter.setItems(product.eva_datas);
		startBanner();
		// setState(0) is the same state the description page sets when its load progress reaches
		// 100.
		setState(0);
    }
	/**
	 * Re-reads price and collect fields from the current product and restarts the banner if it is
	 * ready.
	 */
	public void refresh() {
		refreshPrice();
		refreshCollect();
		startBanner();
	}
	public void refreshBanner(){
		startBanner();
	}
	
	/**
	 * 滚动到指定部分
	 * @param type 0产品,1总评价,2描述,3推荐
	 */
	public void scrollToSection(int type){
		switch(type){
			case 0:
				scrollView.scrollTo(0, 0);
				break;
			case 1:
				scrollView.scrollTo(0, evaluateHeaderTitle.getTop());
				break;
			case 2:
				scrollView.scrollTo(0, describeTitle.getTop());
				break;
			case 3:
				scrollView.scrollTo(0, recommendTitle.getTop());
				break;
		}
	}
	public void refreshPrice() {
		// Nothing happens before initProductInfo has found the price views, or while no
		// specification is selected.
		if(minPriceView==null||product.sel_bean==null)return;
		minPriceView.setText(product.sel_bean.price);
		// The "from" marker shows only when the selected price is below max_price; for example,
		// price 50 with max 80 shows it, and equal prices hide it.
		minPriceStartView.setVisibility(FormatUtils.parseDouble(product.sel_bean.price)<FormatUtils.parseDouble(product.max_price)?View.VISIBLE:View.GONE);
		// The original cost line is shown only when original_cost parses to more than zero.
		originalCostLine.setVisibility(FormatUtils.parseFloat(product.sel_bean.original_cost)>0?View.VISIBLE:View.GONE);
		originalCostView.setText(activity.getString(R.string.rmb_symbol, product.sel_bean.original_cost));
		levelFeeView.setText(activity.getString(R.string.rmb_symbol_bean, product.sel_bean.levevl_price,product.sel_bean.level_beans));
		levelNameView.setText(product.show_project_level);
		// The level line starts GONE in initProductInfo and is shown only while index 2 of
		// buy_price is non-null.
		if(product.sel_bean.buy_price.get(2)!=null){
			levelShowLine.setVisibility(View.VISIBLE);
		}else{
			levelShowLine.setVisibility(View.GONE);
		}
		salesView.setText(activity.getString(R.string.mall_saled_num_str,product.sel_bean.saled));
		paramButton.setText(product.sel_bean.attr_show);
	}
	public void refreshCollect(){
		// Only the value 1 counts as collected; any other value shows the uncollected text and
		// icon.
		if(product.is_subscribe==1){
    		collectTitleView.setText(R.string.collect_already);
    		collectIcon.setImageBitmap(ImageCache.getResourceBitmap(evaluateAdapter.pendingLoads,R.drawable.evaluate_select));
    	}else{
    		collectTitleView.setText(R.string.collect);
    		collectIcon.setImageBitmap(ImageCache.getResourceBitmap(evaluateAdapter.pendingLoads,R.drawable.evaluate_unselect));
    	}
	}
	public void startBanner(){
		if(banner!=null)banner.startIfReady();
	}
	/**
	 * Stops the banner rotation timer and any video the banner is playing.
	 */
	public void stopBanner(){
		if(banner!=null)banner.stopTimer();
		if(banner.picVideoAdapter!=null)banner.picVideoAdapter.stopVideo();
	}
	@Override
	public void onMessage(Message msg) {
		switch(msg.what){
		}
	}
	@Override
	public void dismissDialog(){
		super.dismissDialog();
		// Releases the banner video and empties the evaluation rows when the dialog closes.
		if(banner.picVideoAdapter!=null)banner.picVideoAdapter.releaseVideo();
		if(evaluateAdapter!=null){
			evaluateAdapter.clear();
			evaluateAdapter= null;
		}
	}
	public void initProductInfo() {
		// The banner width is the screen width minus padding*14/10 on each side, in integer math.
		// For example, screen 1080 and padding 30 give 42 per side and width 996; the height is
		// then 996*558/997 = 557.
		int tempWidth= AppState.screenWidth-padding*14/10*2;
		int tempHeight=tempWidth*558/997;
		View adView= detailLayout.findViewById(R.id.ad_viewpager);
		banner= new LiveBannerController(activity, adView, 1, tempWidth, tempHeight, 5, 0, R.drawable.circular_orange_3dp, R.drawable.circular_border_orange_3dp, handler, 2);
		// product_scroll is split on "|" into the picture list, and the video is passed on its
		// own.
		banner.setPicData(product.product_video, TextHelper.splitToList(product.product_scroll, "|", true));//载入数据
		TextView name= (TextView)detailLayout.findViewById(R.id.product_name);
		TextView salesNum= (TextView)detailLayout.findViewById(R.id.saled_num);
		name.setText(product.name);
		salesNum.setText(product.sales_quantity);
		paramButton= (Button)detailLayout.findViewById(R.id.sel_param);

		minPriceView= (TextView)detailLayout.findViewById(R.id.min_price);
		minPriceStartView= (TextView)detailLayout.findViewById(R.id.min_price_start);
		originalCostView= (TextView)detailLayout.findViewById(R.id.original_cost);
		originalCostLine=  detailLayout.findViewById(R.id.v_original_cost);
		// It starts hidden, and refreshPrice decides whether it shows.
		originalCostLine.setVisibility(View.GONE);
		levelFeeView= (TextView)detailLayout.findViewById(R.id.level_fee);
		levelNameView= (TextView)detailLayout.findViewById(R.id.level_name);
		levelShowLine= detailLayout.findViewById(R.id.level_show_view);
		levelShowLine.setVisibility(View.GONE);
		salesView= (TextView)detailLayout.findViewById(R.id.saled);	
		// This runs only after every view that refreshPrice touches, including paramButton, has
		// been found.
		refreshPrice();
		collectTitleView= (TextView)detailLayout.findViewById(R.id.collect_title);
		collectIcon= (ImageView)detailLayout.findViewById(R.id.collect);
		// The collect views must be found first, and evaluateAdapter must already exist for its
		// pendingLoads.
		refreshCollect();
		postageView= (TextView)detailLayout.findViewById(R.id.product_postage);
		postageView.setText(product.post_price);
		attributeButton= (Button)detailLayout.findViewById(R.id.product_attribute);
		attributeButton.setText(product.brand_name);
	}
	public void initDescribe() {
		describeTitle= (View)findView(R.id.mall_product_describe_title);
		describeWebView= (WebView)detailLayout.findViewById(R.id.mall_product_describe);
		describeWebView.setWebChromeClient(new MyWebChromeClient(activity){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The load counts as finished only at 100, and only then is the state reset.
				if(newProgress>=100){//认为等于100时才是结束
					setState(0);
				}
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		describeWebView.setWebViewClient(new WebViewClient() {
			
				// Load errors are ignored, so a failed description leaves the WebView as it is.
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true keeps the WebView from following tapped links, so the
					// description stays on its first page.
					return true;
				}
	
        });
        WebSettings setting= describeWebView.getSettings();
		setting.setSupportZoom(true);
		setting.setAllowFileAccess(true);
        setting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        setting.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        setting.setBuiltInZoomControls(true);//显示缩放按钮
        setting.setDisplayZoomControls(false);
        setting.setSavePassword(false);
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        describeWebView.setScrollBarStyle(0);
        // The description field holds the URL of the page, which is loaded with a referer header.
        String url= product.description;
		WebViewUtils.loadUrlWithReferer(activity, describeWebView, url);
	}
	public void initEvaluateHeader() {
		evaluateHeaderTitle= (View)findView(R.id.evaluate_header_title);
		TextView title= (TextView)detailLayout.findViewById(R.id.evaluate_num);
		// The evaluation total is passed through formatCount before it goes into the title string.
		title.setText(activity.getString(R.string.evaluate_num_s,DateTimeUtils.formatCount(product.evat_total)));
		LinearLayout markList= (LinearLayout)detailLayout.findViewById(R.id.evaluate_header);
		AbstractLinearAdapter markAdapter= new MarkRatingAdapter(markList, activity, false);
		markAdapter.dividerVisible= false;
		markAdapter.setItems(product.mark_array);//加载评论项
	}
	public void initRecommend() {
		recommendTitle= (View)findView(R.id.mall_product_recommend_title);
		SGridView recommendGrid= (SGridView)findView(R.id.mall_product_recommend);

		// The grid width is the screen width minus 4.2 paddings, halved for two columns. For
		// example, 1080 and padding 30 give 1080 - 126 = 954, so each item is 477.
		final int width= AppState.screenWidth-padding*42/10;
		final int itemWidth= width/2;
		ArrayAdapterBase adapter= new MallListAdapter(activity, itemWidth, handler, 0);
		recommendGrid.setAdapter(adapter);
		adapter.setItems(product.similar);
	}
    class EvaluateListAdapter extends AbstractLinearAdapter{//评价列表
    	private LayoutInflater	inflater;
    	public EvaluateListAdapter(LinearLayout list) {
			super(list,activity, null);
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The avatar size is 34 scaled by screenScale; a scale of 3 gives 102 pixels square.
			int size= (int) (34*AppState.screenScale);
			imageLoader= new ImageRequest2(size,size).setOriginal(false);
			// Avatar loads record their keys in the same pendingLoads set that refreshCollect
			// passes to ImageCache.
			imageLoader.cacheKeys= pendingLoads;
		}
    	@Override
    	public View createView(Object item, int position, View convertView){
			DetailEvaluateInfo.DetailEvaluateBean bean = (DetailEvaluateInfo.DetailEvaluateBean) item;
			return createItemView(bean,position,convertView);
		}
    	
		public View createItemView(DetailEvaluateInfo.DetailEvaluateBean bean,final int position,View convertView) {
			// A position past the item count returns convertView unchanged, which may be null.
			if(position>=items.size())return convertView;
			EvaluateViewHolder holder;
			if (convertView == null) {
				// New rows start with the reply block hidden, and the holder is kept in the view
				// tag for reuse.
				convertView = inflater.inflate(R.layout.detail_discuss_list_item, null);
				holder = new EvaluateViewHolder();
				holder.avatarImage= (MyImageView) convertView.findViewById(R.id.discuss_img);
				holder.timeView= (TextView) convertView.findViewById(R.id.discuss_time);
				holder.titleView= (TextView) convertView.findViewById(R.id.discuss_title);
				holder.contentView= (TextView) convertView.findViewById(R.id.discuss_content);
				holder.imageGrid= (SGridView) convertView.findViewById(R.id.discuss_grid);
				holder.replyView= convertView.findViewById(R.id.club_reply_view);
				holder.replyView.setVisibility(View.GONE);
				holder.replyText= (TextView) convertView.findViewById(R.id.club_reply);
				holder.moreButton= (ImageView) convertView.findViewById(R.id.discuss_item_more);
				convertView.setTag(holder);
			} else {
				holder = (EvaluateViewHolder) convertView.getTag();
			}
			if(position>=items.size())return convertView;
            final int gfId = bean.gf_id;
            // Each field is turned from null into an empty string, so setText and the reply length
            // check never see null.
            final String icon = FormatUtils.nullToEmpty(bean.gf_icon);
            final String id = FormatUtils.nullToEmpty(bean.id);
            final String name = FormatUtils.nullToEmpty(bean.gf_name);
            FormatUtils.nullToEmpty(bean.json_attr);
            final String times = FormatUtils.nullToEmpty(bean.order_date);
            final String content = FormatUtils.nullToEmpty(bean.evaluate_info);
            final String club_reply =  FormatUtils.nullToEmpty(bean.club_reply_html);
            ImageRequest imageRequest= new ImageRequest(activity, imageLoader);
            imageRequest.into(holder.avatarImage).url(icon).build();
    		holder.titleView.setText(name);
    		holder.timeView.setText(times);
    		holder.contentView.setText(content);

			holder.replyText.setText(HtmlUtils.fromHtml(club_reply));
			// Visibility is set both ways because a reused row may still show the previous item's
			// reply.
			if(club_reply.length()>0){
				holder.replyView.setVisibility(View.VISIBLE);
			}else{
				holder.replyView.setVisibility(View.GONE);
			}
    		// imgs must be non-null. Each grid adapter is recorded by row position, so a later row
    		// at the same position replaces the earlier entry.
    		if(bean.imgs.size()>0){
				holder.imageGrid.setVisibility(View.VISIBLE);
    			PicGridAdapter gridAdapter= new PicGridAdapter(activity, bean.imgs,position,content, handler);
    			holder.imageGrid.setAdapter(gridAdapter);
    			imageAdapters.put(position, gridAdapter);//标记已添加adapter

    		}else {
				holder.imageGrid.setVisibility(View.GONE);
			}
    		holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is anchored at the right edge and vertical middle of the more
					// button; a button at (900,400) sized 60x40 gives x 960 and y 420. The last
					// argument is true when the commenter is the current user.
					int[] v_location= DateTimeUtils.getViewLocation(v);
					int x= v_location[0]+v.getWidth();
					int y= v_location[1]+v.getHeight()/2;
					ChannelFactory.showDelCopyReportSimple(activity, product.report_type, id, activity.getString(R.string.report_evaluate, name), "", x,y,5, handler,gfId==AppState.userId);
				}});
			return convertView;
		}
		/**
		 * Keys are row positions and values are the PicGridAdapter given to that row.
		 */
		public SparseArray imageAdapters= new SparseArray();//记录图片adapter,

		/**
		 * Holds the child views of one row, found once when the row is inflated.
		 */
		public class EvaluateViewHolder{
    		public MyImageView avatarImage;
    		TextView timeView,titleView,contentView;
    		SGridView imageGrid;//图片列表
    		ImageView moreButton;
    		TextView replyText;
    		View replyView;
    	}
	}
}
