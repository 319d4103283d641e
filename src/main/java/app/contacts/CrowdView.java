/*
 * Shows the user's groups in two collapsible sections, "created" and "joined". A background
 * CrowdListThread is handed the shared MyCrowd object, and the result comes back as message 0,
 * which fills both counts and both adapters from crowd.creater and crowd.joiner. Loads are started
 * by resume (when crowd.total is 0), pull-to-refresh, a return from request 1021, and the static
 * refreshActive, which goes through message 1. loadThread being non-null blocks new loads until
 * message 0 clears it, so loads do not overlap.
 */
package app.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.fwpt.FwptScrollView;
import cn.pelranor.zsyl.qmdd.pull.lib.PullToRefreshBase;
import cn.pelranor.zsyl.qmdd.pull.lib.PullToRefreshScrollView;
import cn.pelranor.zsyl.qmdd.sj.CrowdSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupCreateActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.MyCrowd;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SListView;

import app.contacts2.CrowdListAdapter;
import app.crowd.sync.CrowdListThread;
import app.image.ImageCache;

public class CrowdView extends BaseLayoutHelper implements ListCallback
{
    /**
     * Holds the most recent CrowdView to resume. It is replaced on every resume, so
     * refreshActive targets that latest instance.
     */
    private static ListCallback instance;	// 当前活动的实例

    /**
     * Both sections start expanded; each flag is flipped by a click on its header, together with
     * its arrow image and its list visibility.
     */
    boolean	creatorExpanded = true;		// 创建的群展开状态
    boolean	joinExpanded = true;		// 加入的群展开状态
    /**
     * Snapshot of AppState.filterMode; onResume compares it with the current global value to know
     * when the cached groups are stale.
     */
    int	filterMode;							// 过滤状态
    /**
     * Shared with the load thread and read back on the handler after message 0; its total decides
     * between the normal and the empty state.
     */
    MyCrowd	crowd = new MyCrowd();			// 群对象
    FwptScrollView scrollView;				// 滚动视图
    LinearLayout	 contentLayout;			// 内容视图
    PullToRefreshScrollView refreshView;	// 刷新视图
    View	creatorHeader;					// 我创建的头表头
    View	joinHeader;						// 我加入的头表头
    ImageView	creatorArrow;				// 我创建的群展开按钮
    ImageView	joinArrow;					// 我加入的群展开按钮
    TextView	creatorCount;				// 群数量
    TextView	joinCount;
    SListView	creatorList;				// 我创建的群列表
    SListView	joinList;
    CrowdListAdapter creatorAdapter;		// 群列表
    CrowdListAdapter joinAdapter;
    /**
     * Non-null while a load is in flight; set in loadCrowds and reset to null only by the message
     * 0 branch of onMessage.
     */
    Thread	loadThread;						// 加载线程
    final String TAG = CrowdView.class.getSimpleName();	// 类名

    // 构造函数
    public CrowdView(Activity activity)
    {
        // The base helper inflates the pull-to-refresh scroll layout; initViews then adds the
        // group content into its scrollable child.
        super(activity, R.layout.edit_list_refresh_scrollview);
        // 添加头表头视图(搜索表头)
        addHeadView(R.layout.header_search_button);
        // 设置根视图背景
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        // 设置搜索
        findView(R.id.header_search_view).setOnClickListener(this::onClick);
        // 设置过滤状态
        filterMode = AppState.filterMode;
        // 显示空状态
        setStateWithText(2, "");
        // 初始化控件
        initViews();
    }
    
    // 初始化控件
    private void initViews() {
    	// 获取下拉刷新视图
    	refreshView = (PullToRefreshScrollView) findView(R.id.edit_list_refresh_scrollview);
    	// 设置下拉刷新监听
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onPullToRefresh() {}

            @Override
            public void onReleaseToRefresh(){}

            @Override
            public void onReset() {}

            @Override
            public void onRefresh() {
                // A pull gesture reuses the normal load path, and message 0 calls
                // onRefreshComplete to end the pull animation.
                loadCrowds();		// 加载群列表
            }
        });
        // 将获取可刷新的滚动视图
        scrollView = refreshView.getRefreshableView();	
        // 获取内容视图
        contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sj_qz_linearview, null);
        // 添加到滚动视图中
        scrollView.addView(contentLayout);
        // 获取我创建的头表头
        creatorHeader = findView(R.id.qz_creater_view);
        // 获取我加入的头表头
        joinHeader = findView(R.id.qz_join_view);
        // 给头表头设置单击监听
        creatorHeader.setOnClickListener(this::onClick);
        // Both headers go to onClick, which tells them apart by view id.
        joinHeader.setOnClickListener(this::onClick);
        // 获取我创建的切换箭头
        creatorArrow = (ImageView) findView(R.id.qz_creater_jt);
        // 获取我加入的切换箭头
        joinArrow = (ImageView) findView(R.id.qz_join_jt);
        // 获取我创建的数量视图
        creatorCount = (TextView) findView(R.id.qz_creater);
        // 获取我加入的数量视图
        joinCount = (TextView) findView(R.id.qz_join);
        // 设置我创建的数量
        creatorCount.setText(activity.getString(R.string.crowd_creater_view_num, crowd.creater.size()));
    	// 设置我加入的数量
        joinCount.setText(activity.getString(R.string.crowd_member_view_num, crowd.joiner.size()));
    	// 获取我创建的群列表视图
        creatorList = (SListView)findView(R.id.qz_creater_list);
        // 设置群列表适配器
        creatorAdapter = new CrowdListAdapter(activity, handler);
        // Each adapter gets this page's handler, so messages it posts arrive in onMessage.
        creatorList.setAdapter(creatorAdapter);
    	// 获取我加入的群列表视图
        joinList = (SListView)findView(R.id.qz_join_list);
        // 设置群列表适配器
        joinAdapter = new CrowdListAdapter(activity, handler);
        joinList.setAdapter(joinAdapter);
    }
    
    // 处理消息
    @Override
    public void onMessage(Message mag) {
    	// 日志
    	AppState.logEvent(TAG, TAG + " mag-> " + mag.what);
    	// 分类处理
    	switch (mag.what)
    	{
	    	// arg1 0 means the load succeeded; any other value empties both lists, but the count
	    	// texts keep their previous values.
	    	case 0:	// 加载完成
	    		// 如果有等待对话框则取消它
	    		if (dialog != null)
	    			dialog.dismiss();
	    		// 如果成功
	    		if (mag.arg1 == 0)
	    		{
	    			// 更新数量
	        		creatorCount.setText(activity.getString(R.string.crowd_creater_view_num, crowd.creater.size()));
	            	// Counts are re-read from crowd, e.g. 3 created and 5 joined groups produce
	            	// the two formatted strings with 3 and 5.
	            	joinCount.setText(activity.getString(R.string.crowd_member_view_num, crowd.joiner.size()));
	        		// 刷新列表
	            	creatorAdapter.setItems(crowd.creater);
	            	joinAdapter.setItems(crowd.joiner);
	    		}
	    		else
	    		{
	    			// On failure the empty or normal state below still follows crowd.total, not
	    			// the cleared adapters.
	    			creatorAdapter.clear();
	    			joinAdapter.clear();
	    		}
	    		// 结束刷新
	    		refreshView.onRefreshComplete();
	    		// 如果有群则设为正常，否则设为空
	    		if (crowd.total > 0)
	    			setState(0);
	    		else
	    			setStateWithResId(2, R.string.group_none);
	    		// 将线程设为空
	    		loadThread = null;
	    		break;
	    	// Image-ready message: obj is the target ImageView and the data bundle carries its
	    	// url.
	    	case 16:	// 显示已加载的图片
	    		// Only arg1 10 is handled; the tag check skips a view whose tag now holds another
	    		// url, so a reused row never shows the wrong picture.
	    		if (mag.arg1 == 10)
	    		{
	    			// 获取图像视图
	                ImageView avatar = (ImageView)mag.obj;
	                // 获取url
	                String url = mag.getData().getString("url");
	                // 如果图像视图和图像缓存有效则显示到图像视图上
	                if (avatar != null && avatar.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
	                	avatar.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
	                }
	    		}
                break;
            // Posted by onRefresh2, so a reload requested from refreshActive starts on the
            // handler's thread.
            case 1: // 更新列表
            	loadCrowds();
    	}
    }
    
    // 重新从第一项显示
    public void scrollToTop()
    {
    	// Scrolls the content scroll view back to its top-left corner.
    	scrollView.scrollTo(0, 0);
    }
    
    // 页面显示
 	public void onResume()
 	{
 		// 获取当前活动的实例
 		instance = this;
 		// 当过滤模式改变时更新
 		int filter = AppState.filterMode;
 		// A changed global filter makes the loaded groups invalid, so counts, lists and
 		// crowd.total are reset to force the reload below.
 		if (filterMode != filter)
 		{
 			filterMode = filter;
 			// 清空列表
 			crowd.total = 0;
 			creatorCount.setText(activity.getString(R.string.crowd_creater_view_num, 0));
 			joinCount.setText(activity.getString(R.string.crowd_member_view_num, 0));
     		creatorAdapter.clear();
     		joinAdapter.clear();
     		// 显示空状态
     		setStateWithText(2, "");
 		}
 		// 没有群时加载数据
 		if (crowd.total == 0)
 			loadCrowds();
 	}
 	
 	// 更新我所在的群列表
    public static void refreshActive()
    {
    	// Acts on the last resumed instance; it does nothing if no page has been resumed yet.
    	if (instance != null)
    		instance.onRefresh2();
    }
    
    @Override
	public void onRefresh2() { // 更新列表
		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onSearch(String text) {}	// 搜索
	
	@Override
	public void onClick(View v) {
		// 分类处理
		switch (v.getId()) {
			// Same rapid-click guard as search; opens group creation with request 1021 so
			// handleActivityResult reloads on return.
			case R.id.group_none:	// 创建群
				if (isRapidClick(v))
					return;
				// 切换到群创建页面
				Intent intent = new Intent(this.activity, GroupCreateActivity.class);
				// 1021 is shared with the search page, so returning from either page reloads the
				// list.
				activity.startActivityForResult(intent, 1021);
				break;
			// Collapsing hides the list with GONE, so it takes no space, and switches the arrow to
			// the right-pointing image.
			case R.id.qz_creater_view:	// 我创建的头表头
				// 切换状态
				if (creatorExpanded) {
					creatorExpanded = false;
					creatorArrow.setImageResource(R.drawable.arrow_right_black_24x14);
					creatorList.setVisibility(View.GONE);
				} else  {
					creatorExpanded = true;
					creatorArrow.setImageResource(R.drawable.arrow_down_black_24x14);
					creatorList.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.qz_join_view: // 我加入的头表头
				// 切换状态
				if (joinExpanded) {
					joinExpanded = false;
					joinArrow.setImageResource(R.drawable.arrow_right_black_24x14);
					joinList.setVisibility(View.GONE);
				} else  {
					joinExpanded = true;
					joinArrow.setImageResource(R.drawable.arrow_down_black_24x14);
					joinList.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.header_search_view: // 搜索
				if (isRapidClick(v))
					return;
				// 切换到搜索页面
				Intent searchIntent = new Intent(this.activity, CrowdSearchActivity.class);
				// The "mine" flag set to true is passed to the search page.
				searchIntent.putExtra("mine", true);
				activity.startActivityForResult(searchIntent, 1021);
				break;
		}
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode and data are ignored; any return with code 1021 triggers a reload and is
		// reported as handled.
		if (requestCode == 1021) // 从群页面返回
		{
			// 更新列表
			loadCrowds();
			return true;
		}
		return false;
	}
	
	// 获取群列表
	public void loadCrowds()
	{
		// Skips the call while an earlier load thread is still recorded and not interrupted, so a
		// pull-to-refresh during a load shows no second dialog.
		if (loadThread != null && !loadThread.isInterrupted())
			return;
		// 如果前面有等待对话框就取消它
		if (this.dialog != null)
			this.dialog.dismiss();
		// 显示等待对话框
		this.dialog = DialogUtil.showWaitDialog(activity);
		// The thread gets the shared crowd and this page's handler; its result is handled in the
		// message 0 branch.
		loadThread = new CrowdListThread(crowd, this.handler, 0);
		loadThread.start();
	}
}
