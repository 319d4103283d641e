/*
 * Shows one course: the id from the launching intent drives a background load, and the result is
 * bound into a banner, title, explanation, gallery, video list and a bottom action bar. Worker
 * threads report back through the shared handler, and handleCustomMessage dispatches on msg.what:
 * 0 load, 1 buy, 4 like, 5 subscribe, 29 a subscribe request. The thread fields double as
 * in-flight guards and are cleared when their result message arrives. A buy either marks the
 * course signed at once or opens PayActivity for request 1017, and a successful payment then
 * updates the same counters and labels.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.basetype.StatisticsAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseDetailShowAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseDetailInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ColorClickableSpan;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;

import app.comment.CommentPopup;

import app.course.CourseFilterPage;

import app.course3.BuyCourseThread;
import app.course3.CourseDetailThread;

import app.course2.CourseVideoAdapter;

import detail.DetailBottomView;

import app.subscribe.task.PraiseTask;
import app.subscribe.task.SectorSubscribeTask;

import app.text.TextHelper;

import app.ui2.SelectCallback;
import app.ui2.SharePopup;
import app.ui2.TouchTargetFinder;

public class CourseDetailActivity extends NetworkTipsBaseActivity {
	View adContainer;
	AdBannerController adPager;
	TextView titleView;
	TextView explainView;
	TextView buyTitleView;
	TextView buyNumView;
	SGridView showGrid;
	/**
	 * One shared instance: the load and buy threads, the bottom bar and the share popup all read
	 * or write these same fields, so it must never be replaced.
	 */
	CourseDetailInfo courseInfo = new CourseDetailInfo();
	/**
	 * Shared by both the detail load and the buy request; while non-null, onRetry and a new buy
	 * are refused. Handler cases 0 and 1 reset it.
	 */
	Thread loadThread;
	CourseDetailShowAdapter showAdapter;
	CourseVideoAdapter videoList;
	DetailBottomView bottomBar;
	InputMethodManager inputManager;
	/**
	 * Banner aspect ratio; the height is scaled from the screen width, e.g. a width of 1000 gives
	 * 573 * 1000 / 1020 = 561 with integer division.
	 */
	private int designWidth = 1020;
	private int designHeight = 573;
	MallDetailPopup mallPop;
	/**
	 * Passed to MallDetailPopup; it is 0 when the intent has no "from_gfid" extra.
	 */
	int fromGfid;
	Thread subscribeThread;
	Thread likeThread;
	String courseType = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		// Without an id nothing can be loaded, so the activity closes before any view or thread is
		// set up.
		fromGfid = getIntent().getIntExtra("from_gfid", 0);
		courseInfo.id = getIntent().getStringExtra("id");
		if (courseInfo.id == null) {
			closeActivity(false);
			return;
		}
		ImageView headMore = (ImageView)findViewById(R.id.more);
		headMore.setImageResource(R.drawable.gd_black_66x66);
		onRetry();
	}

	@Override
	protected void onDestroy() {
		// Every view helper is null-checked because they are built only after the first successful
		// load.
		if (adPager != null && adPager.picVideoAdapter != null) {
			adPager.picVideoAdapter.release();
		}
		if (showAdapter != null) {
			showAdapter.clearCache();
		}
		if(videoList!=null){
			videoList.clear();
		}
		if (bottomBar != null) {
			bottomBar.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Videos and the auto-scroll timer stop while the activity is hidden; onResume restarts
		// the banner only if it is ready.
		if (adPager != null) {
			if (adPager.picVideoAdapter != null) {
				adPager.picVideoAdapter.stopAllVideos();
			}
			adPager.stopTimer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adPager != null) {
			adPager.startIfReady();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case 1045:
				// Comment-related results are forwarded only while the comment popup exists and is
				// showing.
				if(bottomBar.refresher != null && bottomBar.refresher.isShowing()){
					bottomBar.refresher.onActivityResult(requestCode, data);
				}
				break;
			case 1017:
				// Payment succeeded: the course is treated as signed locally, the count goes up by
				// one, videos become playable and the course list is flagged for refresh.
				returnResult = true;
				CourseFilterPage.needRefresh = true;
				courseInfo.sign_total++;
				courseInfo.is_sign = 1;
				if(videoList != null) {
					videoList.setPlayable(true);
				}
				buyTitleView.setText(courseInfo.is_sign == 1?R.string.course_enter_learning : R.string.course_buy);
				buyNumView.setText(getString(R.string.course_enterd, DateTimeUtils.formatCount(courseInfo.sign_total)));
				break;
			case 1016:
				if(data != null && data.getParcelableExtra("address") != null) {
					if(mallPop != null) mallPop.setAddress((MallAddressInfo)data.getParcelableExtra("address"));
				}
				break;
			case 1047:
				// The share count grows by the "num" extra, defaulting to 1.
				int count = data.getIntExtra("num", 1);
				courseInfo.share_num += count;
				bottomBar.updateCounts();
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			// Load result: arg1 0 binds the data, and any other value shows the deleted notice.
			// Clearing loadThread allows a later retry.
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0) {
					bindCourseData();
				} else {
					showDeleteNotice();
				}
				loadThread = null;
				break;
			// Buy result: if the course is now signed, the count and labels update in place;
			// otherwise payment is opened with the order data the buy thread stored in courseInfo.
			case 1:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (msg.arg1 == 0) {
					buyTitleView.setText(courseInfo.is_sign == 1?R.string.course_enter_learning : R.string.course_buy);
					if(videoList != null) {
						videoList.setPlayable(courseInfo.is_sign == 1);
					}
					if (courseInfo.is_sign == 1) {
						courseInfo.sign_total++;
						buyNumView.setText(getString(R.string.course_enterd,
								DateTimeUtils.formatCount(courseInfo.sign_total)));
						CourseFilterPage.needRefresh = true;
					} else {
						Intent intent = new Intent(this, PayActivity.class);
		    			intent.putExtra("order_num", courseInfo.order_num);
		    			intent.putExtra("price", courseInfo.course_money);
		    			intent.putExtra("from", 0);
		    			intent.putExtra("order_type", courseInfo.order_type);
		        		startActivityForResult(intent, 1017);
					}
				} else {
					// On failure, msg.obj carries the error text to show.
					DateTimeUtils.showErrorToast(this, msg.obj.toString());
				}
				loadThread = null;
				break;
			case 4:
				if (msg.arg1 == 0) {
					Bundle bundle = msg.getData();
					int action = bundle.getInt("action");
					int add = bundle.getInt("add");
					int likedNum = bundle.getInt("liked_num");
					// liked becomes 1 only when add and action are both 0. likes goes up when add
					// is 1 or action is 0, and down otherwise. Example: 10 likes, add 0, action 1
					// gives liked 0 and 9 likes; a server liked_num of 12 then raises it to 12.
					courseInfo.liked = add == 0  && action == 0? 1: 0;
					courseInfo.likes += add == 1 || action == 0? 1: -1;
					if(likedNum > courseInfo.likes){
						courseInfo.likes = likedNum;
					}
					// 184 is the like action code, so only that bottom item is redrawn.
					bottomBar.refreshItem(184);
					if(add == 1 && bottomBar.bottomMenu != null){
						bottomBar.bottomMenu.stopCurveGif();
					}
				}
				likeThread = null;
				break;
			case 5:
				if (msg.arg1 == 0) {
					int control = msg.getData().getInt("control");
					// control 0 means subscribed: the flag becomes 1 and the count rises by one;
					// any other control sets 0 and subtracts one. The share popup is synced with
					// the new state.
					courseInfo.subscribed = control == 0? 1: 0;
					courseInfo.subscribes += control != 0? -1: 1;
					bottomBar.refreshItem(187);
					if(taskHelper != null){
						taskHelper.collect(courseInfo.subscribed);
					}
				}
				subscribeThread = null;
				break;
			case 29:
				// With arg1 1 this starts the same subscribe toggle as action 187, still refused
				// while one is in flight.
				if(msg.arg1 == 1) {
					if (subscribeThread != null) return;
					subscribeThread= new SectorSubscribeTask(courseType,
							courseInfo.id, 0, courseInfo.subscribed, handler, 5);
					subscribeThread.start();
				}
				break;
		}
	}

	/**
	 * The first call inflates the layout and creates all helpers; later calls, after a retry, only
	 * refresh the bottom bar header and rebind the data.
	 */
	private void bindCourseData() {
		// An empty id after loading is treated the same as a deleted course.
		if (courseInfo == null || courseInfo.id.length() == 0) {
			showDeleteNotice();
			return;
		}
		// bottomBar doubles as the marker that the layout has already been built.
		if (bottomBar == null) {
			setContentLayout(R.layout.course_detail);
			// 调整广告
			int width = AppState.screenWidth - spacing * 2;
			int height = designHeight * width / designWidth;
			adContainer = findViewById(R.id.ad_viewpager);
			adContainer.setPadding(spacing, spacing, spacing, spacing);
			adContainer.setVisibility(View.GONE);
			adPager = new AdBannerController(this, adContainer, 1, width, height
					, 5, 5, 0, 0, handler, 2);

			titleView = findViewById(R.id.course_title);
			explainView = findViewById(R.id.course_explain);
			showGrid = findViewById(R.id.course_show);
			showAdapter = new CourseDetailShowAdapter(this);
			showGrid.setAdapter(showAdapter);

			LinearLayout courseVideoLinear = findViewById(R.id.course_video_linear);
			// Each video item's width is the screen width minus six spacings, divided by three.
			videoList = new CourseVideoAdapter(courseVideoLinear,this,
					(AppState.screenWidth - spacing * 6)/3, courseInfo.sign_notify);

			buyTitleView = findViewById(R.id.course_buy_title);
			buyNumView = findViewById(R.id.course_buy_num);

			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(titleView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			addBottomView(R.layout.bottom_detail);
			// Bottom bar item clicks are routed to onActionClick with their action code.
			bottomBar = new DetailBottomView(this, videoList.pendingLoads, inputManager,
                    findViewById(R.id.bottom_detail), courseInfo, new StatisticsAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View view, int action, int position) {
					onActionClick(view, action);
                }
            });
		} else {
			bottomBar.updateHeader();
		}

		// course_big_pic is a comma-separated list; the banner is shown only when it is non-empty.
		if (courseInfo.course_big_pic.length() > 0) {
			adContainer.setVisibility(View.VISIBLE);
			adPager.setPicVideoData(courseInfo.show_video,
					TextHelper.splitToList(courseInfo.course_big_pic, ",", true));
			adPager.startIfReady();
		} else {
			adContainer.setVisibility(View.GONE);
		}
		titleView.setText(courseInfo.course_title);
		if (courseInfo.explain.length() > 0) {
			// The text is the coloured title followed by the explanation stripped of HTML. It is
			// cut to three lines across the screen width minus four spacings, with a "more"
			// suffix.
			StringBuffer all = new StringBuffer();
			String title = getString(R.string.course_explain);
			all.append(title).append(HtmlUtils.fromHtml(courseInfo.explain).toString());
			String seemore = getString(R.string.course_explain_more);
            String mText = TextViewUtils.ellipsizeWithSuffix(explainView
                    , AppState.screenWidth - spacing * 4, all.toString(), seemore, 3);
			// The clickable range is the last seemore.length() characters of the returned text.
			// Tapping it opens the full explanation, passed as "url".
			int endIndex = mText.length();
	        SpannableString msp = new SpannableString(mText);
	        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_ff9936)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        msp.setSpan(new ColorClickableSpan(getResources().getColor(R.color.black_1a1a1a), new ColorClickableSpan.OnSpanClickListener() {
				@Override
				public void onSpanClick(View widget) {
					Intent intent = new Intent();
					intent.putExtra("url", courseInfo.explain);
					intent.setClass(CourseDetailActivity.this, CourseDetailExplainActivity.class);
					CourseDetailActivity.this.startActivity(intent);
				}
			}), endIndex - seemore.length(), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        explainView.setText(msp);
			// A transparent highlight avoids a coloured flash on tap, and LinkMovementMethod is
			// what lets the clickable span receive touches.
			explainView.setHighlightColor(getResources().getColor(android.R.color.transparent));
	        explainView.setMovementMethod(LinkMovementMethod.getInstance());
			explainView.setVisibility(View.VISIBLE);
		} else {
			explainView.setVisibility(View.GONE);
		}
		showAdapter.setData(courseInfo.show_datas);

		videoList.setItems(courseInfo.video_datas);

		if(videoList != null) {
			videoList.setPlayable(courseInfo.is_sign == 1);
		}
		buyTitleView.setText(courseInfo.is_sign == 1?R.string.course_enter_learning : R.string.course_buy);
		buyNumView.setText(getString(R.string.course_enterd, DateTimeUtils.formatCount(courseInfo.sign_total)));

	}

	@Override
	public void onRetry() {
		// Only one load runs at a time; any previous dialog is dismissed before a new wait dialog
		// replaces it.
		if (loadThread != null) return;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new CourseDetailThread(courseInfo, handler, 0);
		loadThread.start();
	}

	@Override
	public void LoginClick(View view) {

		switch (view.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.course_buy:
				// Signed users go straight to the video list; isDoubleClick drops repeated taps.
				if(courseInfo.is_sign == 1) {
					if (isDoubleClick()) return;
					Intent intent = new Intent(this, CourseVideoListActivity.class);
					intent.putExtra("id", courseInfo.id);
					startActivity(intent);
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// The dialog is dismissed first, and then a buy is refused while a load or buy is
				// still running.
				if (loadThread != null) return;
				// A non-empty buy notice asks for confirmation first. Confirming starts the same
				// buy thread as the direct path below.
				if(!courseInfo.buy_notify.isEmpty()){
					dialog = DialogUtil.showNormalDialog(
							this, courseInfo.buy_notify, courseInfo.buy_notify_content, courseInfo.buy_notify_ok
							,getString(R.string.cancel_btn)
							,new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									loadThread = new BuyCourseThread(courseInfo, handler, 1);
									loadThread.start();
									dialog = DialogUtil.showWaitDialogWithMessage(CourseDetailActivity.this, "");
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					return;
				}
				loadThread = new BuyCourseThread(courseInfo, handler, 1);
				loadThread.start();
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
				break;
			case R.id.more:
				// Sharing requires a picture in the share map; the popup is created once and
				// reused.
				if(courseInfo.map.get("pic") == null) return;
				if(taskHelper != null) taskHelper.dismissAll();
				taskHelper = taskHelper == null? new SharePopup(this, courseInfo.map, handler): taskHelper;
				// The header menu passes the current subscribe state as "collect", while the
				// bottom-bar share (action 185) removes that key.
				courseInfo.map.put("collect", String.valueOf(courseInfo.subscribed));
				taskHelper.showWithParams(courseInfo.map);
				break;
			case R.id.course_video:
				if (isDoubleClick()) return;
				Intent intent = new Intent(this,CourseVideoListActivity.class);
				intent.putExtra("id", courseInfo.id);
				startActivity(intent);
				break;
			case R.id.club_logo:
			case R.id.club_name:
				if (isDoubleClick()) return;
				intent = new Intent(this,ClubDetailActivity.class);
				intent.putExtra("club_id", courseInfo.club_id);
				intent.putExtra("club_name", courseInfo.club_name);
				startActivity(intent);
				break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		hideKeyboardOnTouch = false;
		if(ev != null) {
	        int action = ev.getAction();
	        if(action == MotionEvent.ACTION_DOWN) {
				// On each touch down, the keyboard is hidden if the comment popup exists and does
				// not claim the touched view.
				View target = TouchTargetFinder.findTouchTarget(this, (int)ev.getX(), (int)ev.getY());
				if(target != null && bottomBar != null && bottomBar.refresher != null
						&& !bottomBar.refresher.shouldInterceptTouch(target, ev)){
					bottomBar.refresher.hideKeyboard(target.getWindowToken());
				}

	        }
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Action codes: 184 like, 185 share, 186 comment, 187 subscribe, 7 mall popup.
	 */
	public void onActionClick(View view, int action) {
		// off the main thread only the like action is handled
		if(!Thread.currentThread().getName().equals("main") && action != 184) return;
		switch (action){
			case 186: {
				// The comment popup is created once. Its callback stores the new comment count and
				// redraws the bottom counters.
				if(bottomBar.refresher == null){
                    bottomBar.refresher = new CommentPopup(this,
                            baseLayout, courseInfo.comment_type, courseInfo.id, courseInfo.course_title, inputManager, dialog);
                    bottomBar.refresher.setListener(new SelectCallback() {

                        @Override
                        public void onIndexSelected(int num) {
                            courseInfo.comment_num = num;
                            bottomBar.updateCounts();
                        }
                    });
                }
				// Comment open/closed settings are reapplied on every show so they follow the
				// latest loaded data.
				bottomBar.refresher.setCommentConfig(courseInfo.open_comments, courseInfo.comment_close_notice);
				bottomBar.refresher.show();

			} break;
			case 185:
				if(courseInfo.map.get("pic") == null) return;
				if(taskHelper != null) taskHelper.dismissAll();
				taskHelper = taskHelper == null? new SharePopup(this, courseInfo.map, handler): taskHelper;
				courseInfo.map.remove("collect");
				taskHelper.showWithParams(courseInfo.map);
				break;
			case 187:
				if(subscribeThread != null) return;
				subscribeThread= new SectorSubscribeTask(courseType,
						courseInfo.id, 0, courseInfo.subscribed, handler, 5);
				subscribeThread.start();
				break;
			case 184:
				if(likeThread != null) return;
				likeThread = new PraiseTask("4", courseInfo.id
						, courseInfo.liked, 4, handler, 0);
				likeThread.start();
				break;
			case 7:
				// The first tap creates the mall popup full-size over baseLayout and loads it.
				// Later taps toggle its visibility, reloading each time it is shown.
				if(mallPop == null) {
					mallPop = new MallDetailPopup(this,  fromGfid, "4", courseInfo.id, R.layout.mall_pop, baseLayout);
					mallPop.getRootView().findViewById(R.id.mall_pop_title).setVisibility(View.GONE);
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					baseLayout.addView(mallPop.getRootView(), layout);
					mallPop.getRootView().setVisibility(View.VISIBLE);
					mallPop.onRetry();
				} else {
					if(mallPop.getRootView().getVisibility() == View.VISIBLE) {
						mallPop.getRootView().setVisibility(View.GONE);
					} else {
						mallPop.getRootView().setVisibility(View.VISIBLE);
						mallPop.onRetry();
					}
				}
				break;
		}
	}

}
