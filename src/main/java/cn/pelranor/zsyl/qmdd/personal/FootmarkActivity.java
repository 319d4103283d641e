/*
 * Shows one user's footprint list under a header with that user's name, sex, age, avatar and mood
 * picture. onCreate reads "f_gfid" and "name" from the intent, builds the views and calls onRetry,
 * which runs loadRunnable on a background thread; that thread asks MoodApi.getFoot for a page, and
 * the reply comes back to handleCustomMessage as message 0, which fills the adapter and redraws
 * the header. Scrolling to the last row starts the next page while fewer than total_count items
 * are held. The loadThread field is the shared guard: a new load starts only while it is null, and
 * message 0 clears it.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.list.DesignSize;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.MoodApi;
import app.api.JsonBeanUtil;
import app.text.BackgroundTaskRunner;
import app.text.SecureRequestParams;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogListAdapter;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.xq.adapter.FootmarkAdapter;
import cn.pelranor.zsyl.qmdd.xq.bean.XqFootInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户足迹
 */
public class FootmarkActivity extends NetworkTipsBaseActivity{
	ListView listView;       //清单空间
	FootmarkAdapter adapter; //访问足迹清单
	/**
	 * Cache keys shared by the avatar and mood image loaders built in initViews.
	 */
	ArrayList photoList=new ArrayList(); //缓存图片key

	/**
	 * Filled by MoodApi.getFoot on the loader thread and read on the UI thread when message 0
	 * arrives.
	 */
	XqFootInfo footInfo=new XqFootInfo();  //当前用户信息内容
	int pageSize=20;
	TextView titleText;
	ImageView moreButton;
	private View headView;          //表头视图
	MyImageView moodImage;          //当前心情
	MyImageView friendAvatar;         //底部照片显示头像
	TextView nameText;     //当前用户的名字
	ImageView sexImage;    //性别图标
	TextView ageText;      //年龄
	Thread loadThread;     //加载清单线程
	UserBean user=null;   //足迹所属用户的信息

	private Runnable loadRunnable=new Runnable(){
		@Override
		public void run() {
			// The user info is fetched only for the first page, while the adapter is still empty.
			if(adapter.items.size()==0){
				user= ImServerApi.fetchUserInfo(footInfo.gfid);
			}
			// Ceiling division plus one gives the next page: 0 items gives page 1, 20 items gives
			// (39/20)+1 = 2, and 25 items gives (44/20)+1 = 3.
			int now_page=(adapter.items.size()+pageSize-1)/pageSize+1;
			MoodApi.getFoot(footInfo,now_page,pageSize,handler,0); //获取足迹清单
		}
	};

	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.more:
				PopupWindow p=ChannelFactory.showBottomList(this,0,true);
				ArrayList list=new ArrayList();
				// The single menu entry offers "set private" while is_show is 2 and "set open"
				// otherwise.
				list.add(getString(footInfo.is_show==2?R.string.career_set_private:R.string.career_set_open));
				p.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
				ListView listView=(ListView)p.getContentView().findViewById(R.id.listview);
				listView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				DialogListAdapter dialogListAdapter=new DialogListAdapter(this,list);
				dialogListAdapter.setGravity(Gravity.CENTER);
				listView.setAdapter(dialogListAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
						SecureRequestParams params=new SecureRequestParams();
						// is_show toggles between 2 and 0. footInfo.is_show is changed only in
						// case 3, from the asked params handed back under "ask".
						params.putInt("is_show",footInfo.is_show==2?0:2);
						// The reply arrives as message 3, where the stored is_show is updated.
						BackgroundTaskRunner.sendRequestMessage(ApiUrls.getGfimUrl("Set_foot_show"),params,handler,3);
						p.dismiss();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what){
			case 0:  //加载清单完成
				if(dialog!=null)dialog.dismiss();
				if(footInfo.foot.size()>0){
					// When arg2 is 1 the page replaces the current list; otherwise it is appended.
					if(msg.arg2==1)
						adapter.setItems(footInfo.foot);
					else
						adapter.addItems(footInfo.foot);
				}
				// Clearing the guard lets the next scroll-to-end or onRetry start a new load.
				loadThread=null;
				if(adapter.items.size()==0){
					// An empty list after loading shows error state 2 with the reply text.
					showErrorState(2,msg.obj.toString());
				}
				// From now on loadImages also loads the avatar, since the user's data has arrived.
				footInfo.showTx=true;
				refreshHeader();
				break;
			case 2: //关注信息
				if(dialog!=null)dialog.dismiss();
				if(msg.arg1==0){
					DateTimeUtils.showToastResourceShort(this,R.string.foot_attention_success);
				}else{
					DateTimeUtils.showToastResourceShort(this,R.string.foot_attention_fail);
				}
				break;
			case 3: //设置足迹公开或失效
				// is_show is updated only on success (arg1 0) with reply data; the toast falls
				// back to a timeout text when no message text is given.
				if(msg.arg1==0 && msg.getData()!=null){
					HashMap ask=JsonBeanUtil.parseStringToMap(msg.getData().getString("ask"));
					//更新存储的公开信息
					footInfo.is_show=FormatUtils.parseInt((String)ask.get("is_show"));
				}
				DateTimeUtils.showToastText(this,msg.obj!=null?msg.obj.toString():getString(R.string.link_outtime2));
				break;
			default:
				break;
		}
	}

	@Override
	public void onRetry() {
		// A load is already running; its message 0 will finish the work.
		if(loadThread!=null)return;
		if(dialog!=null)dialog.dismiss();
		dialog= DialogUtil.showWaitDialog(this);
		loadThread=new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the content draw behind the status bar, which is then made fully
		// transparent.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.setStatusBarColor(0);
		setContentLayout(R.layout.career_footmark);
		headView=findViewById(R.id.head_view);
		// Pushes the header down by two and a half spacing units, e.g. 20 px when spacing is 8.
		headView.setPadding(0,spacing*5/2,0,0);
		Intent intent=getIntent();
		footInfo.gfid=intent.getIntExtra("f_gfid",0);
		footInfo.name=intent.getStringExtra("name");
		timeoutPadded=true;
		initViews();
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if(adapter!=null)adapter.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		footInfo.gfid=intent.getIntExtra("f_gfid",0);
		footInfo.name=intent.getStringExtra("name");
		// Until the new user's list arrives, the avatar is not reloaded, so the header shows only
		// the new name.
		footInfo.showTx=false;
		refreshHeader();
		adapter.clearCache();
		onRetry();
	}

	private void refreshHeader(){
		// The "my footprints" title is used only when someone is logged in (userId above 0) and
		// the list belongs to them.
		if(AppState.userId>0 && AppState.userId==footInfo.gfid)
			titleText.setText(R.string.my_foot_title);
		else
			titleText.setText(getString(R.string.foot_title_who,footInfo.name));
		nameText.setText(footInfo.name);
		sexImage.setImageResource(footInfo.sex==1?R.drawable.sex_male_white:R.drawable.sex_female_white);
		ageText.setText(String.valueOf(footInfo.age));
		loadImages();
	}

	public void waitForLayout() {
		// The listener removes itself on the first layout pass, so it runs once.
		headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				headView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * 布局初始化
	 */
	public void initViews() {
		titleText=(TextView)findViewById(androidx.media.R.id.title);
		moreButton=(ImageView)findViewById(R.id.more);
		moreButton.setImageResource(R.drawable.more_btn_white);
		// Only the owner of the list gets the more button and its visibility toggle.
		moreButton.setVisibility(footInfo.gfid==AppState.userId?View.VISIBLE:View.GONE); //本人才显示更多
		listView=(ListView)findViewById(R.id.normal_listview);
		View view=inflater.inflate(R.layout.career_footmark_head,null);
		listView.addHeaderView(view);  //增加表头
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header view, so this fires when the last real row is
				// visible.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					if(loadThread==null && adapter.items.size()<footInfo.total_count){
						loadThread=new Thread(loadRunnable);
						loadThread.start();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		moodImage=(MyImageView)view.findViewById(R.id.friend_img);
		friendAvatar=(MyImageView)view.findViewById(R.id.friend_tx);
		// The avatar is decoded at 60 units scaled by the screen scale, in both width and height.
		int tx_size=(int)(AppState.screenScale*60);
		ImageRequest2 request2=new ImageRequest2(AppState.icCachePath,"",tx_size,tx_size).setCacheKeys(photoList);
		friendAvatar.imageLoader=new ImageRequest(this,request2).into(friendAvatar);
		nameText=(TextView)view.findViewById(R.id.friend_name);
		sexImage=(ImageView)view.findViewById(R.id.sex_img);
		ageText=(TextView)view.findViewById(R.id.age);
		waitForLayout();

		// Scaling the design height by the same ratio keeps the design's aspect ratio, so a screen
		// twice the design width gets a mood image twice the design height.
		final float drawScale=((float)AppState.screenWidth)/(float)DesignSize.DESIGN_WIDTH; //计算显示像图比例
		int face_size=(int)(DesignSize.DESIGN_HEIGHT*drawScale);
		ImageRequest2 request3=new ImageRequest2(AppState.screenWidth,face_size).setCacheKeys(photoList);
		moodImage.imageLoader=new ImageRequest(this,request3).into(moodImage);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,face_size);
		moodImage.setLayoutParams(layoutParams);
		moodImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		adapter=new FootmarkAdapter(this);
		listView.setAdapter(adapter);
		refreshHeader();
	}

	public void loadImages(){
		// The avatar is loaded only after the user's data has arrived; the mood picture is loaded
		// on every call.
		if(footInfo.showTx)
			friendAvatar.imageLoader.resource(footInfo.name).url(footInfo.gf_icon).build();
		moodImage.imageLoader.url(footInfo.mood_pic).build();
	}
}
