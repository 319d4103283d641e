/*
 * Connects the live detail screen's bottom bar and its gift, red-envelope, coin and club buttons
 * to popups and background tasks, then carries each flow forward in handleMessage. The owning code
 * must pass messages from the shared handler into handleMessage. Every task or popup started here
 * gets that handler plus a code (11, 12, 15, 16, 17, 20, 21, 33), and handleMessage picks the next
 * step by that code. For example, an envelope choice on 16 starts a send task on 17, and 17 opens
 * the pay screen. detailInfo is the shared model whose counters are changed in place and then
 * redrawn through bottomBar.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveGiftPanel;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.ui2.SelectCallback;
import app.ui2.SharePopup;

import app.basetype.StatisticsAdapter;

import app.live.EnvelopesPopup;
import app.live.VirtualCoinPopup;

import app.live.task.CoinBalanceLoader;
import app.live.task.EnvelopesTask;
import app.live.task.SendEnvelopeTask;
import app.live.task.VirtualCoinExchangeLoader;
import app.live.task.VirtualCoinOrderTask;
import app.live.task.LiveDetailLoader2;

import detail.DetailBottomView;

import app.comment.CommentPopup;

import app.task.CollectSubscribeThread;

import app.text.FormatUtils;

// 直播详情辅助类
public class LiveDetailController implements OnClickListener {
	public DetailBottomView bottomBar;
    LiveDetailInfo detailInfo;
	NetworkTipsBaseActivity activity;
	RelativeLayout rootLayout;
	InputMethodManager inputMethodManager;
	public Dialog dialog;
	/**
	 * Starts empty and is handed to the bottom bar, which owns its contents from then on.
	 */
	ArrayList comments = new ArrayList();
	Handler handler;
	SelectCallback callback;
	LinearLayout giftView;
	LiveGiftPanel giftAdapter;
	VirtualCoinPopup coinDialog;
	EnvelopesPopup envelopesDialog;
	/**
	 * Non-null while a balance load is in flight, so refreshMyCoin starts no second one; case 12
	 * clears it.
	 */
	CoinBalanceLoader coinThread = null;
	/**
	 * Non-null while a subscribe request runs, so repeated taps in onBottomAction or case 29 are
	 * ignored until case 33 clears it.
	 */
	Thread subscribeThread;
	/**
	 * Counts each like taken through case 22 or action 184. Nothing here ever decreases it.
	 */
	int pendingLikes = 0;

	/**
	 * The gift panel starts hidden. Item taps on the bottom bar are routed to onBottomAction with
	 * the item's code.
	 */
	public LiveDetailController(final NetworkTipsBaseActivity activity, RelativeLayout rootLayout, InputMethodManager inputMethodManager, LiveDetailInfo detailInfo, SelectCallback callback, Handler handler) {
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.inputMethodManager = inputMethodManager;
		this.detailInfo = detailInfo;
		this.callback = callback;
		this.handler = handler;

		bottomBar = new DetailBottomView(activity, comments, inputMethodManager,
				activity.findViewById(R.id.discuss_edit_btn_view), detailInfo.bottom_bean, new StatisticsAdapter.OnItemActionListener() {
					@Override
					public void onItemClick(View view, int pos, int data) {
						onBottomAction(view, pos, data);
					}
				});

		activity.findViewById(R.id.v_club).setOnClickListener(this);
		activity.findViewById(R.id.v_lw).setOnClickListener(this);
		activity.findViewById(R.id.v_hb).setOnClickListener(this);
		giftView = (LinearLayout) activity.findViewById(R.id.im_gift_view);
		giftView.setOnClickListener(this);
		giftView.findViewById(R.id.coin_num).setOnClickListener(this);
		giftView.setVisibility(View.GONE);
	}
	
	/**
	 * Taken from the pay data in case 17, forced to 1 for order type 364, and reset to 0 by
	 * refreshMyCoin.
	 */
	int exchangeNum = 0;
	public void handleMessage(Message msg) {
		switch(msg.what) {
		// Gift list loaded: arg1 0 plus a non-empty list toggles the panel. The panel is built
		// once and forwards the chosen gift's JSON through callback with code 32.
		case 11: {
			if(msg.arg1 == 0 && detailInfo.reward_datas.size() > 0) {
				if(giftAdapter == null) giftAdapter = new LiveGiftPanel(activity, giftView, detailInfo, new LiveGiftPanel.OnGiftJsonListener() {
					@Override
					public void onSend(String json) {
						giftAdapter.hide();
						callback.onSelected(32, json);
					}
				});
				if(giftAdapter.isShowing()) {
					giftAdapter.hide();
				} else {
					giftAdapter.show();
				}
			}else {
				DateTimeUtils.showErrorToast(activity, detailInfo.notifyInfo.gift_close);
			}
			break;
		}
		case 12: {
			// Cleared before checking arg1, so a failed load still lets the next refresh start.
			coinThread = null;
			if(msg.arg1 == 0) {
				if(giftAdapter != null) {
					giftAdapter.updateCoinText();
				}
			}
			break;
		}
		case 15:
			// Builds a new envelope popup on each load. The popup reports the user's choice on 16.
			if(msg.arg1 == 0 && detailInfo.envelopesinfo != null && detailInfo.envelopesinfo.data.size() > 0) {
				(envelopesDialog = new EnvelopesPopup(activity, detailInfo, handler, 16)).showMenu();
			} else {
                DateTimeUtils.showErrorToast(activity, detailInfo.notifyInfo.evelopes_close);
			}
			break;
		case 16:
			if(dialog != null) dialog.dismiss();
			// A null obj means nothing was chosen, so no send task starts; the send result comes
			// back on 17.
			if(msg.obj != null) new SendEnvelopeTask(detailInfo, handler, 17).start();
			break;
		case 17:
			if(dialog != null) dialog.dismiss();
			// Code 17 is shared by envelope sends and coin orders. arg1 10 means an order was
			// created, with its number in obj and price details in the data bundle.
			if(msg.arg1 == 10) {
				int order_type = 0;
				// 跳转到支付中心
				Intent intent = new Intent();
				intent.putExtra("order_num", (String) msg.obj);
				Bundle data = msg.getData();
				order_type = data != null ? data.getInt("order_type") : 0;
				if (data != null) {
					intent.putExtra("price", data.getString("price"));
					intent.putExtra("bean", data.getInt("bean"));
					intent.putExtra("order_type", data.getInt("order_type"));

					exchangeNum = data.getInt("exchange_num", 0);
				}
				intent.putExtra("from", 0);
				intent.setClass(activity, PayActivity.class);
				// The request code depends on order type: 1424 gives 1042, 364 gives 1041,
				// anything else gives 1023. With no bundle, order_type stays 0 and 1023 is used.
				activity.startActivityForResult(intent, order_type == 1424 ? 1042 : order_type == 364 ? 1041 : 1023);
				if(order_type == 364 && coinDialog != null) {
					exchangeNum = 1;
					coinDialog.dismiss();
				}
			} else {
				// On failure, the server's message is shown if present, otherwise a timeout
				// string.
				if(msg.obj != null) DateTimeUtils.showToastText(activity, (String) msg.obj);
				else DateTimeUtils.showToastResourceShort(activity, R.string.link_outtime2);
			}
			break;
		case 20:
			// Coin options loaded. arg2 1 shows the popup at once; otherwise it is only prepared
			// for the next tap on coin_num.
			if(detailInfo.virtualCoinInfo.datas.size() > 0) {
				coinDialog = new VirtualCoinPopup(activity, detailInfo.virtualCoinInfo, handler, 21);
				if(msg.arg2 == 1) coinDialog.show();
			}
			break;
		case 21:
			if(dialog != null) dialog.dismiss();
			// A chosen coin package becomes an order, which reports on 17 and so shares the
			// envelope pay path.
			if(msg.obj != null) new VirtualCoinOrderTask((VirtualCoinBean) msg.obj, handler, 17).start();
			break;
		case 22:
			// Posted by onBottomAction when a like arrives off the main thread.
			pendingLikes++;
			addLikes(1, true);
			break;
		case 29:
			if(msg.arg1 == 1) {
				if(subscribeThread != null) return;
				// Unlike action 187, which passes 0, this passes the parsed project id.
				subscribeThread = new CollectSubscribeThread("5", detailInfo.id, detailInfo.bottom_bean.subscribed, FormatUtils.parseInt(detailInfo.project_id),
						33, handler);
				subscribeThread.start();
			}
			break;
		case 33:
			// arg2 0 means the request succeeded. arg1 0 then means now subscribed, so the count
			// goes up; any other arg1 means unsubscribed and the count goes down.
			if(msg.arg2 == 0) {
				if(msg.arg1 == 0) {
					detailInfo.bottom_bean.subscribed = 1;
					detailInfo.bottom_bean.subscribes++;
				} else {
					detailInfo.bottom_bean.subscribed = 0;
					detailInfo.bottom_bean.subscribes--;
				}
				// 187 is the subscribe item's code, the same one onBottomAction uses.
				bottomBar.refreshItem(187);
				if(activity.taskHelper != null) activity.taskHelper.collect(detailInfo.bottom_bean.subscribed);
			}
			// Cleared even on failure, so the user can retry.
			subscribeThread = null;
			break;
		}
	}

	/**
	 * pos is the bottom bar item code: 184 adds a like, 185 opens sharing, 186 opens comments, 187
	 * toggles subscribe. data is not used here.
	 */
	public void onBottomAction(View view, int pos, int data) {
		// 只在UI线程执行
		if(!Thread.currentThread().getName().equals("main")) {
			if(pos == 184) handler.sendEmptyMessage(22);
			return;
		}

		switch (pos) {
			case 184:
				pendingLikes++;
				addLikes(1, true);
				break;
			case 185:
				// Sharing needs a picture in the map. Live fields are copied into it and the
				// "collect" key is removed before it is shown. The popup is kept on
				// activity.taskHelper and reused, and case 33 also reports to it.
				if(detailInfo.bottom_bean.map.get("pic") == null) return;
				detailInfo.bottom_bean.map.put("title", detailInfo.bean.title);
				detailInfo.bottom_bean.map.put("live_program_id", detailInfo.bean.program_id);
				detailInfo.bottom_bean.map.put("live_program_title", detailInfo.bean.program_title);
				detailInfo.bottom_bean.map.put("show_hb", "1");
				activity.taskHelper = activity.taskHelper == null ? new SharePopup(activity, detailInfo.bottom_bean.map, handler) : activity.taskHelper;
				detailInfo.bottom_bean.map.remove("collect");
				activity.taskHelper.showWithParams(detailInfo.bottom_bean.map);
				break;
			case 186:
				if(bottomBar.refresher == null) {
					// Created once and kept on bottomBar.refresher. Its callback writes the new
					// comment count back into the model and redraws the counts.
					bottomBar.refresher = new CommentPopup(activity, rootLayout, 3, detailInfo.id, detailInfo.bean.title, inputMethodManager, dialog);
					bottomBar.refresher.setListener(new SelectCallback() {
						@Override
						public void onIndexSelected(int commentNum) {
							detailInfo.bottom_bean.comment_num = commentNum;
							bottomBar.updateCounts();
						}
					});
				}
				// Applied on every open so the current open_comments value and closed-comments
				// text are used.
				bottomBar.refresher.setCommentConfig(detailInfo.bean.open_comments, detailInfo.notifyInfo.comment_close_btn);
				bottomBar.refresher.show();
				break;
			case 187:
				if(subscribeThread != null) return;
				subscribeThread = new CollectSubscribeThread("5", detailInfo.id, detailInfo.bottom_bean.subscribed, 0, 33, handler);
				subscribeThread.start();
				break;
		}
	}

	/**
	 * num > 0 starts a balance load unless one is pending; in that case the method returns before
	 * exchangeNum is reset. Otherwise exchangeNum goes back to 0.
	 */
	public void refreshMyCoin(int num) {
		if(num > 0) {
			if(coinThread != null) return;
			coinThread = new CoinBalanceLoader(detailInfo.mycoin, handler, 12);
			coinThread.start();
		}
		exchangeNum = 0;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.im_gift_view:
				if(giftAdapter != null && giftAdapter.isShowing()) {
					giftAdapter.hide();
				}
				break;
			case R.id.coin_num:
				// Reuses the prepared coin popup when it has options. Otherwise it loads them on
				// 20 with 1 as the last argument.
				if(dialog != null) dialog.dismiss();
				if(coinDialog == null || detailInfo.virtualCoinInfo.datas.size() <= 0) {
					new VirtualCoinExchangeLoader(detailInfo.virtualCoinInfo, handler, 20, 1).start();
				} else {
					coinDialog.show();
				}
				break;
			case R.id.v_lw:
				if(detailInfo != null && detailInfo.bean != null) {
					// is_reward 0 means gifts are closed: the closed notice is shown and nothing
					// loads.
					if(detailInfo.bean.is_reward == 0) {
						DateTimeUtils.showErrorToast(activity, detailInfo.notifyInfo.gift_close);
						return;
					}
					// The balance is refreshed before the panel opens so the coin text can be
					// updated in case 12.
					refreshMyCoin(1);
					if(detailInfo.reward_datas.size() == 0) {
						// With no gift list yet, it is loaded first, and case 11 opens the panel
						// once it arrives.
						new LiveDetailLoader2(detailInfo, handler, 11).start();
					} else {
						if(giftAdapter == null) {
							giftAdapter = new LiveGiftPanel(activity, giftView, detailInfo, new LiveGiftPanel.OnGiftJsonListener() {
								@Override
								public void onSend(String json) {
									giftAdapter.hide();
									callback.onSelected(32, json);
								}
							});
						}
						if(giftAdapter.isShowing()) {
							giftAdapter.hide();
						} else {
							giftAdapter.show();
						}
					}
				}
				
				break;
			case R.id.v_hb:
				if(detailInfo != null && detailInfo.bean != null) {
					if(detailInfo.bean.is_reward_red_packets == 0) {
						DateTimeUtils.showErrorToast(activity,detailInfo.notifyInfo.evelopes_close);
						return;
					}
				} else {
					return;
				}
				// Reuses an existing envelope popup, else builds one from the cached list, else
				// fetches the list on 15.
				if(envelopesDialog != null) {
					envelopesDialog.showMenu();
				} else if(detailInfo.envelopesinfo != null && detailInfo.envelopesinfo.data.size() > 0) {
					(envelopesDialog = new EnvelopesPopup(activity, detailInfo, handler, 16)).showMenu();
				} else new EnvelopesTask(detailInfo.envelopesinfo, handler, 15).start();
				break;
			case R.id.v_club:
				Intent flag = new Intent(activity, ClubDetailActivity.class);
				flag.putExtra("club_id", detailInfo.bottom_bean.club_id);
				activity.startActivity(flag);
		}
	}

	/**
	 * Returns 1 if the gift panel was open and has just been hidden, otherwise 0.
	 */
	public int closeGiftPanel() {
		if(giftAdapter != null && giftAdapter.isShowing()) {
			giftAdapter.hide();
			return 1;
		}
		return 0;
	}

	public void release() {
		if(bottomBar != null) bottomBar.release();
        if(giftAdapter != null) giftAdapter.hide();
	}

	public void updateRewardButtons() {
		if(bottomBar != null) bottomBar.updateCounts();
		// A flag of 0 hides the gift or envelope button; any other value shows it.
		activity.findViewById(R.id.v_lw).setVisibility(detailInfo.bean.is_reward == 0 ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.v_hb).setVisibility(detailInfo.bean.is_reward_red_packets == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adding bumps both the click and online counts and redraws. Removing only lowers online_num,
	 * with no redraw.
	 */
	public void updateOnlineCount(boolean add) {
		if(add) {
			detailInfo.bottom_bean.clicks_num++;
			detailInfo.bean.online_num++;
			bottomBar.updateCounts();
		} else {
			detailInfo.bean.online_num--;
		}
	}

	public void addLikes(final int num, boolean doAnim) {
		StatisticsAdapter bar = bottomBar.bottomMenu;
		// Without the bottom menu or its highlight view, the like is not counted at all.
		if (bar == null || bar.highlightView == null) return;
		detailInfo.bottom_bean.likes += num;
		bottomBar.refreshItem(184);
		// When doAnim is set, it stops the menu's curve animation instead of starting one.
		if(doAnim) {
			if (bottomBar.bottomMenu != null) {
				bottomBar.bottomMenu.stopCurveGif();
			}
		}
	}
}
