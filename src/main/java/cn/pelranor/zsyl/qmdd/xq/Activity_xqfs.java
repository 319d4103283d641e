/*
 * Composes a post from typed text, a picture grid or a shared web link, and publishes it on a
 * background thread. onCreate reads share extras into the sendBean that every handler writes to,
 * shows either the picture grid or the web-link card, and restores a saved draft only when
 * share_type is 0. Child screens for visibility, reminders, picture viewing and cropping report
 * back through onActivityResult, which updates sendBean and the labels. Messages from the picture
 * adapter and the publish thread arrive in handleCustomMessage. Leaving with text or pictures
 * offers to save or discard the draft.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import cn.pelranor.zsyl.qmdd.xq.adapter.PicEditGridAdapter;
import app.ui2.PermissionUtil;
import app.xq.MoodPublishThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageScanActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.xq.bean.XqSendBean;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//发布类
public class Activity_xqfs extends NetworkTipsBaseActivity {
	private TextView remindText;
	ScrollView scrollView;
	// 弹出视图
	PopupWindow popupWindow;
	View webLayout;
	TextView visibleRangeText;// 限制类型文本
	ImageView remindIcon;// 提醒标记
	
	/**
	 * Its items list is the single source of picture paths: send, draft and button state all read
	 * it.
	 */
	PicEditGridAdapter picAdapter;// 图片容器
	SGridView picGrid;// 图片显示
	/**
	 * updateSendButton switches between these two backgrounds: the first when there is nothing to
	 * send, the second when there is.
	 */
	int sendBgDisabled = R.drawable.rounded_orange_ffc994_10dp;
	int sendBgEnabled = R.drawable.rounded_orange_ff9936_10dp;
	// 说说编辑类
	EditText contentEdit;// 说说内容
	// 网页显示
	MyImageView webImage;
	Button sendButton;// 发送按钮
	/**
	 * Last state applied to the button, so updateSendButton only touches the background when the
	 * answer changes.
	 */
	boolean hasContent;// 是否有内容
	/**
	 * Set while a publish is running and reset to null by message 6, so a second release tap is
	 * ignored until then.
	 */
	Thread uploadThread;// 上传附件、说说线程
	// 保存表单数据
	XqSendBean sendBean = new XqSendBean();
	
	private String TAG = Activity_xqfs.class.getSimpleName();
	// 保存选择的好友
	ArrayList selectedFriends = new ArrayList();
	/**
	 * True after media permission was requested for non-local pictures, so onResume after the
	 * grant knows to redraw them.
	 */
	boolean pendingPicLoad=false;
	
	/**
	 * Input counts as present if the trimmed text is non-empty, the grid has any picture, or a web
	 * link exists; text of only spaces with no pictures or link counts as empty.
	 */
	private void updateSendButton() {
		boolean hasInput = contentEdit.getText().toString().trim().length() > 0 || picAdapter.items.size() > 0 || sendBean.web_link.length() > 0;
		// Returning when nothing changed avoids resetting the background on every keystroke.
		if (hasInput == hasContent) return;
		hasContent = hasInput;
		sendButton.setBackgroundResource(hasInput ? sendBgEnabled : sendBgDisabled);
	}
	
	// 无媒体权限且有非本地图片时申请权限，授权后刷新图片
	private void syncPendingPics(){
		String value;
		if(!PermissionUtil.hasAllPermissions(this, PermissionUtil.getMediaPermissions())){
			// A request is already out, so no second prompt is raised before the user answers.
			if(pendingPicLoad) return;
			// web_pic is checked first; grid items are checked only when web_pic is empty.
			if(sendBean.web_pic.length()>0){
				value=sendBean.web_pic;
				List<String> values=TextHelper.splitToList(value, ",", true);
				for(String url:values){
					// Paths under AppState.basePath need no media permission. The first path
					// outside it triggers the request, and the loop stops there.
					if(!url.startsWith(AppState.basePath)){
						pendingPicLoad=true;
						PermissionUtil.requestMediaPermission(this, false);
						return;
					}
				}
			}else if(picAdapter.items.size() > 0){
				for(String url:picAdapter.items){
					if(!url.startsWith(AppState.basePath)){
						pendingPicLoad=true;
						PermissionUtil.requestMediaPermission(this, false);
						return;
					}
				}
			}
		}else if(pendingPicLoad){
			if(picAdapter.items.size() > 0) picAdapter.notifyDataSetChanged();
			if (sendBean.web_link.length() > 0) {
				  value = sendBean.web_pic;
				if(value.length()>0){
					String fullPath=MediaFileUtils.buildFileName(value);
					// The last argument is 50 times screenScale cut to an int, so a scale of 2.75
					// gives 137.
					ImageCache.loadLocal(picAdapter.cacheKeys,fullPath,value,AppState.cachePath, handler, 0, TAG, webImage, (int)(50*AppState.screenScale));
				}
			}
			pendingPicLoad=false;
		}
	}

	// 重写基类关闭函数
	@Override
	protected boolean closeActivity(boolean back) {
		// Nothing typed and no pictures closes at once through the base class; a web link alone
		// does not trigger the prompt.
		if ((contentEdit.getText().toString().trim()).equals("") && picAdapter.items.size() == 0) return super.closeActivity(back);
		// Any earlier prompt is dismissed so only one popup is showing.
		if (popupWindow != null) popupWindow.dismiss();
		popupWindow = ChannelFactory.showBottomNotify(this, getString(R.string.xq_edit_save_notify),getString(R.string.save_btn), getString(R.string.dont_save_btn));
		// 点击保存草稿按钮
		TextView select = (TextView) popupWindow.getContentView().findViewById(R.id.ok);
		// 点击忽略草稿按钮
		TextView cancel = (TextView) popupWindow.getContentView().findViewById(R.id.cancel);
		// 修改取消按钮为深橙色
		cancel.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// buildDraftJson copies non-local pictures into AppState.cachePath, so the draft
				// points at files this app keeps.
				saveUserField(buildDraftJson(), "Activity_xqfs", "xq_fb");
				popupWindow.dismiss();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Discarding calls the same two-argument saveUserData that a successful publish
				// calls, then closes.
				saveUserData("Activity_xqfs", "xq_fb");
				popupWindow.dismiss();
				finish();
			}
		});
		// Returning false keeps the screen open; the popup buttons call finish themselves.
		return false;
	}
	
	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.back:// 返回
			closeActivity(false);
			break;
		case R.id.limit_lay:// //谁可以看
			// Current visibility and both lists go to the limit screen; its answer comes back
			// under request code 1022.
			Intent intent = new Intent(Activity_xqfs.this, Activity_xqfs_limit.class); 
			intent.putExtra("limit",sendBean.is_show);
			if(sendBean.show_friends!=null) intent.putExtra("show_friends", sendBean.show_friends);
			if(sendBean.show_lable!=null) intent.putExtra("lable", sendBean.show_lable);
			startActivityForResult(intent, 1022);
			break;
		case R.id.xq_remind:// 提醒谁看
			// is_show 2 means only the poster can see the post, so reminding others is blocked.
			if(sendBean.is_show==2){
				return;// 仅自已看,不能设置提醒
			}
			intent = new Intent(Activity_xqfs.this, XqFs_remind.class); 
			intent.putExtra("title", getString(R.string.xq_remind_friend).toString());
			intent.putExtra("type", 8);
			intent.putParcelableArrayListExtra("select_friend", selectedFriends);
			startActivityForResult(intent, 1006);
			break;
		case R.id.xq_release:// 说说发布
			// A thread that is still set means a publish is in progress.
			if(uploadThread != null && !uploadThread.isInterrupted()) return;//上传中...
			if (dialog != null) dialog.dismiss();
			sendBean.str_xq = contentEdit.getText().toString().trim();
			// Same emptiness rule as updateSendButton, checked again because the button stays
			// clickable while it looks disabled.
			if (sendBean.str_xq.equals("") && picAdapter.items.size() == 0 && sendBean.web_link.equals("")) {
				DateTimeUtils.showToastText(this,getString(R.string.edit_mood_send));
				return;
			}
			// pics is rebuilt from the grid on every attempt so pictures removed since a failed
			// try are not sent.
			sendBean.pics.clear();
			if(picAdapter.items.size()>0) sendBean.pics.addAll(picAdapter.items);
			dialog = DialogUtil.showProgressDialog(this, getString(R.string.release));
			// The thread gets the handler and code 6; case 6 below treats arg1 0 as success.
			uploadThread = new MoodPublishThread(this, sendBean,handler,6);
			uploadThread.start();
			break;
		}
	}
	
	//处理自定义的消息类型
	@Override
	public void handleCustomMessage(Message msg){
		AppState.logEvent(TAG, msg.what+"   page="+msg.arg1+","+msg.arg2);
		switch(msg.what){
		case 2:// 更新图片Grid尺寸
			picGrid.requestLayout();// 重置Grid大小
			picAdapter.notifyDataSetChanged();// 刷新图片Grid
			updateSendButton();
			break;
		case 3: //滚动到顶部
			scrollView.scrollTo(0, 0);
			break;
		case 4:   //未打开
			DateTimeUtils.showToastResourceShort(this,R.string.no_open);
			break;
		case 5:// 处理图片点击
			// arg1 equal to the item count is the cell after the last picture, which opens the
			// picker; e.g. with 3 pictures, position 3 picks while 0 to 2 open the viewer, whose
			// edited list returns under 1003.
			if(msg.arg1 == picAdapter.items.size())
				dialog=PictureUtils.showPickDialog(this, picAdapter.items, 9,2);
			else {
				Intent intent = new Intent(Activity_xqfs.this, PicShowViewPagerActivity.class);
				intent.putExtra("position", msg.arg1); //当前页
				intent.putExtra("f_con","");
				intent.putStringArrayListExtra("data", picAdapter.items);//所有图片地址
				startActivityForResult(intent, 1003);
			}
			break;
		case 6:// 日志发布完毕
			if(dialog != null){
				DialogUtil.updateProgressDialog(dialog, 100,null);
				dialog.dismiss();
				dialog = null;
			}
			uploadThread=null;
			// Plain posts show a toast; shares set the two flags that other screens read instead.
			if(msg.arg1 == 0){
				if(sendBean.share_type==0) DateTimeUtils.showToastResourceShort(this, R.string.send_success);
				else{
					AppState.moodPublished=true;//发布成功(用于消息接收处理)
					MoodFeedView.pendingReload = true;
				}
				saveUserData("Activity_xqfs","xq_fb");
				Intent intent=new Intent();
				intent.putExtra("num",1);//表示发送成功
				setResult(RESULT_OK, intent);
				finish();
			}else DateTimeUtils.showToastText(this,msg.obj.toString());
			break;
		case 16:
			if(dialog != null) dialog.dismiss();
			// arg1 10 carries a loaded bitmap; the view's tag must still equal the url so a reused
			// view never shows another picture.
			if(msg.arg1 == 10){
				View v = (ImageView) msg.obj;
				String url=msg.getData().getString("url");
				if(v != null && v.getTag().equals(url)){
					if(ImageCache.bitmapCache.get(url) != null) ((ImageView) v).setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
				}
			}
			break;
		case 501:
			if(dialog != null){
				// A positive arg1 is a progress value with optional text; otherwise only the tip
				// text changes.
				if(msg.arg1>0){
					DialogUtil.updateProgressDialog(dialog, msg.arg1,(msg.obj!=null)?msg.obj.toString():null);
					break;
				}
				if(msg.obj != null) DialogUtil.updateProgressTip(dialog,msg.obj.toString());
			}
			break;
		}
	}
	
	@Override
	public void onRetry(){
		
	}

	// 重写基类Activity结果返回方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK && data!=null) {
			switch (requestCode) {
			case 1003:
				if (data.getStringArrayListExtra("pic") != null) {// 返回的图片地址
					picGrid.requestLayout();// 重置Grid大小
					picAdapter.setPics(data.getStringArrayListExtra("pic"), true); //当前图片显示
				}
				updateSendButton();
				break;
			case 1004:
				// A chosen picture path goes to ShowImageScanActivity, whose cropped result
				// returns under 1005.
				String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));//返回的图片地址
				if(pic.trim().length()>0){
					Intent intent = new Intent();
					intent.setClass(this, ShowImageScanActivity.class);
					intent.putExtra("path", pic);
				    startActivityForResult(intent, 1005);
				}
				break;
			case 1005:// 返回裁切好的图片
				picGrid.requestLayout();// 重置Grid大小
				// The cropped picture is appended after the last grid item.
				picAdapter.addPic(data.getStringExtra("pic_cut"),picAdapter.items.size());
				updateSendButton();
				break;
			case 1006:
				sendBean.remind_friends=data.getStringExtra("remind_gfid");
				// A null id list turns reminding off with value 2; any non-null list, even an
				// empty one, sets 1.
				sendBean.if_remind = sendBean.remind_friends==null?2:1;
				String remind = data.getStringExtra("remind_str");
				remindText.setText(remind);
				selectedFriends.clear();
				selectedFriends.addAll((ArrayList) data.getParcelableArrayListExtra("select_friend"));
				break;
			case 1022:
				// A missing extra falls back to 0, the value shown as all visible.
				sendBean.is_show=data.getIntExtra("limit",0);
				sendBean.show_friends = (XqfsLimitLableBean) data.getParcelableExtra("show_friends");
				sendBean.show_lable = (XqfsLimitLableBean) data.getParcelableExtra("lable");
				updateVisibleRange();
				break;
			}
		}
	}

	// 限制种类设置后，更新界面显示
	private void updateVisibleRange() {
		// Values other than 0, 2, 3 and 4 leave the label unchanged.
		switch (sendBean.is_show) {
		case 0:// 全部可见
			visibleRangeText.setText(R.string.visible_range_all);
			break;
		case 2:// 仅自己可见
			visibleRangeText.setText(R.string.visible_range_me);
			break;
		case 3:// 部分可见
			visibleRangeText.setText(R.string.visible_range_part);
			break;
		case 4:// 不给谁可见
			visibleRangeText.setText(R.string.visible_range_part_not);
			break;
		}
		// Self-only posts drop every remind setting so none is sent with the post.
		if (sendBean.is_show==2) {
			sendBean.remind_friends=null;
			sendBean.if_remind=2;
			remindText.setText(R.string.career_remind_not);
			remindIcon.setVisibility(View.GONE);
			selectedFriends.clear();
		} else {
			remindText.setText("");
			remindIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.xq_fs);
		Intent intent=getIntent();
		// nullToEmpty turns missing extras into empty strings, so the later length checks never
		// meet null.
		sendBean.share_type=intent.getIntExtra("share_type",0);//转发类型
		sendBean.share_str=FormatUtils.nullToEmpty(intent.getStringExtra("share"));//转发文字
		sendBean.web_link=FormatUtils.nullToEmpty(intent.getStringExtra("weblink"));//网页地址
		sendBean.web_title=FormatUtils.nullToEmpty(intent.getStringExtra("web_title"));//网页标题
		sendBean.web_content=FormatUtils.nullToEmpty(intent.getStringExtra("web_content"));//网页内容
		sendBean.web_pic=FormatUtils.nullToEmpty(intent.getStringExtra("web_pic"));//图片地址
		sendBean.linkurl=FormatUtils.nullToEmpty(intent.getStringExtra("linkurl"));//链接地址
		
		// 设置标题
		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.release);
		sendButton = (Button) findViewById(R.id.xq_release);
		// 初始化提醒谁看组件
		remindText = (TextView) findViewById(R.id.xq_mind_text);
		remindIcon = (ImageView) findViewById(R.id.iv_xq_mind);
		remindIcon.setVisibility(View.VISIBLE);
		// Defaults before any draft or screen changes them: no reminder and visible to all.
		sendBean.if_remind=2;
		sendBean.remind_friends="";
		sendBean.is_show=0;
		
		scrollView = (ScrollView) findViewById(R.id.mScrollView);
		picGrid = (SGridView) findViewById(R.id.xq_pic);
		contentEdit = (EditText) findViewById(R.id.xq_con);
		picAdapter = new PicEditGridAdapter(this, null, handler, 2, 5);
		picGrid.setAdapter(picAdapter);
		scrollView.scrollTo(0, 0);// 设置滑动视图的滑动位置为置顶
		visibleRangeText = (TextView) findViewById(R.id.limit_xq);// 限制范围文本
		
		//加入网址形式显示
		webLayout = findViewById(R.id.fs_web);
		// Without a web link the grid is used, and comma-separated web_pic entries become grid
		// pictures; the text watcher is attached only in this mode.
		if(sendBean.web_link.length()==0 ){
			picGrid.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
			//渲染转发图片
			if(sendBean.web_pic.length()>0){
				List<String> pics=TextHelper.splitToList(sendBean.web_pic, ",",true);
				picAdapter.addPics(pics); //批量添加
			}
			contentEdit.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					updateSendButton();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
			});
		}else{
			// In web-link mode the grid is hidden and the card shows the title, optional content
			// and a picture built from web_pic.
			picGrid.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			webImage=(MyImageView)findViewById(R.id.fs_web_img);
			// 网页图片
			webImage.imageLoader = new ImageRequest(this, picAdapter.imageOptions).into(webImage);
			((TextView) findViewById(R.id.fs_web_title)).setText(sendBean.web_title);
			TextView write = (TextView) findViewById(R.id.fs_web_content);
			write.setText(sendBean.web_content);
			write.setVisibility((sendBean.web_content.length()>0)?View.VISIBLE:View.GONE);
			webImage.imageLoader.size(R.drawable.lianjie).url(sendBean.web_pic).build();
		}
		
		//转发默认文字
		if(sendBean.share_str!=null && !sendBean.share_str.equals("")){
			contentEdit.setText(sendBean.share_str);
		}
		// A pubType of 0 becomes 2 when share text or a web title was passed in.
		if(sendBean.pubType==0 && 
		   (FormatUtils.nullToEmpty(sendBean.share_str).length()>0 || 
		    FormatUtils.nullToEmpty(sendBean.web_title).length()>0)){
			sendBean.pubType=2;//小应用转发
		}
		// Shares start clean; only ordinary posts restore the saved draft.
		if(sendBean.share_type==0){//转发不用恢复数据
			String json=getUserData("Activity_xqfs","xq_fb");
			restoreDraft(json);// 恢复草稿数据
		}
		updateSendButton();
	}
	
	//恢复草稿数据
	private void restoreDraft(String json){
		JSONObject map=JsonBeanUtil.parseJsonObject(json);
		// Unparseable or absent draft JSON leaves the screen as onCreate set it.
		if(map==null) return; //转换不成功
		String value;
		value=JsonBeanUtil.getString(map, "xq_str");//恢复文字
		contentEdit.setText(value);
		value=JsonBeanUtil.getString(map, "imgs");//图片地址
		// The true flag drops invalid entries, so an empty imgs value yields no pictures; the
		// saved web_link is not read back.
		List<String> imgList=TextHelper.splitToList(value, ",",true);//表示需要过滤无效值
		picAdapter.setPics(imgList, true); //批量添加
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		picAdapter.release();
		selectedFriends.clear();
		// Cleared before being nulled so nothing else holding the list keeps the selection.
		selectedFriends = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag=TAG;
		// The permission check and picture refresh run only when isCloseAllowed(true) returns
		// true.
		if(isCloseAllowed(true)) syncPendingPics();
	}
	
	//获取草稿Json字串
	public String buildDraftJson(){
		Map<String,String> map = new HashMap<String,String>();
		StringBuffer buffer=new StringBuffer();
		String item;
		if(picAdapter.items.size() > 0 ){
			for(String str : picAdapter.items){
				if(buffer.length()>0) buffer.append(",");
				item = str;
				if(!str.startsWith(AppState.basePath)){//地址不是本地文件
					item=MediaFileUtils.copyFileToDirectory(str, AppState.cachePath);//地址修正
				}
				buffer.append(item);
			}
		}
		map.put("xq_str", contentEdit.getText().toString().trim());
		map.put("imgs", buffer.toString());
		// web_link is written to the draft although restoreDraft reads only xq_str and imgs.
		map.put("web_link",sendBean.web_link);//网址也保存
		JSONObject object=JsonBeanUtil.mapToJsonObject(map);
		return object.toString();
	}

}
