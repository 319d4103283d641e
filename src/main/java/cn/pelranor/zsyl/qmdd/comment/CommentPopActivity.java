/*
 * Shows a comment popup for one item, named by the type_id, news_id and news_title extras, where
 * the user can read comments page by page, post a comment, reply to one, praise one and delete
 * one. Background task threads do the network work and report back to the handler with numeric
 * codes: 3 for a publish result, 4 for a page of comments, 5 for a praise result, 10 for a new
 * total and 3002 for a delete result. The workThread field acts as a busy flag: publishing,
 * praising and paging start only while it is null, and the handler's result cases set it back to
 * null. Each new total is also forwarded as a "comment" event, through the bound uni service or
 * through UniMpBridge when no service is bound.
 */
package cn.pelranor.zsyl.qmdd.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentInfo;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.TouchTargetFinder;
import app.comment.task.CommentPublishThread;
import app.comment.task.PraiseCommentThread;
import app.comment.task.DeleteCommentThread;
import app.comment.task.CommentListThread;
import comment.adapter.CommentAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentPopActivity extends MyBaseActivity {
	CommentAdapter adapter;
	ListView commentListView;
	Button sendButton;
	public TextView commentNumView;
	public EditText commentEditText;
	TextView closeNotifyView;
	PopupWindow popupWindow;
	CommentItem replyTarget;
	Thread workThread;
	InputMethodManager inputMethodManager;
	Activity activity;
	View etView,commentView;
	View commentEtView;
	CommentInfo commentInfo=new CommentInfo();
	Dialog progressDialog;

	/**
	 * Created during construction, so it runs on the main thread, and dispatches on msg.what; the
	 * whole switch sits in a try, so a bad payload such as a non-String msg.obj is only logged.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 0:
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
						// A non-empty "msg_phone" string in the data bundle is shown as HTML and
						// takes precedence over the plain text in msg.obj.
						if (msg.getData() != null) {
							String error = FormatUtils.nullToEmpty(msg.getData().getString("msg_phone", ""));
							if(error.length()>0){
								DateTimeUtils.showToast(activity, Html.fromHtml(error));
							}else {
								DateTimeUtils.showToastText(activity, (String) msg.obj);
							}
						}else {
							DateTimeUtils.showToastText(activity, (String) msg.obj);
						}
						break;
					case 1:
						adapter.notifyDataSetChanged();
						break;
					case 2:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					// Publish result: arg1 0 with arg2 1 counts as success, which clears the reply
					// target and the input box but leaves workThread set; any other pair dismisses
					// the dialog and frees workThread.
					case 3:
						if (msg.arg2 == 1 && msg.arg1==0) {
							replyTarget = null;
							commentEditText.setText("");
						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							workThread = null;
						}
						DateTimeUtils.showToastText(activity,(String)msg.obj);
						break;
					case 4:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						workThread = null;
						// arg1 1 replaces the whole list, and any other value appends the page to
						// the end.
						if (msg.obj != null) {
							if (msg.arg1 == 1) {//刷新状态
								adapter.setList((ArrayList) msg.obj);
							} else {
								adapter.addList((ArrayList) msg.obj);
							}
						}
						break;
					case 5:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// arg2 carries the list position and is checked against the current size,
						// because rows may have changed while the request ran; only arg1 0 updates
						// the row.
						if (msg.arg1 == 0 && msg.arg2 < adapter.items.size()) {
							adapter.onPraise(msg.arg2);
						}
						// Shows the text sent with the result, or the link_outtime2 string when
						// there is none.
						if (msg.obj != null && ((String) msg.obj).length() > 0) {
							DateTimeUtils.showToastText(activity, (String) msg.obj);
						} else {
							DateTimeUtils.showToastResourceShort(activity, R.string.link_outtime2);
						}
						workThread = null;
						break;
					// arg1 is the new total; it updates commentInfo, the header label and an event
					// payload such as {"comment_num":"12"}.
					case 10:
						int discuss_total = msg.arg1;
						commentInfo.discuss_total = discuss_total;
						commentNumView.setText(activity.getString(R.string.comment_num, String.valueOf(discuss_total)));
						JSONObject object = new JSONObject();
						JsonBeanUtil.putString(object, "comment_num", String.valueOf(commentInfo.discuss_total));
						// The bound uni service is preferred; a RemoteException is only logged and
						// the event is not resent through UniMpBridge.
						if (uniAidlService != null) {
							try {
								uniAidlService.sendUni("comment", object.toString());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							UniMpBridge.sendEvent("comment", object);
						}
						break;
					// msg.obj, as text, is handed to the delete thread, which replies with code
					// 3002; this path does not touch workThread, so a delete can run alongside
					// another task.
					case 3001:
						new DeleteCommentThread(handler, 3002, commentInfo.type, msg.obj.toString()).start();
						break;
					case 3002:
						if (progressDialog!=null) {
							progressDialog.dismiss();
						}
						// On arg1 0 the adapter's popup is closed and the list reloads from page
						// 1; the message text is shown whether or not the delete succeeded.
						if (msg.arg1 == 0) {
							if (adapter.popup != null) {
								adapter.popup.dismiss();
								adapter.popup = null;
							}
							loadComments(true);
						}
						DateTimeUtils.showErrorToast(activity, msg.obj.toString());
						break;
				}
				super.handleMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	private void checkPosition(int position) {
		if (position >= 0) {
			adapter.items.size();
		}
	}

	/**
	 * Posts a comment, or a reply when replyTarget is set. Nothing happens unless open_comment is
	 * 1 and no other task is running; the thread reports with codes 3, 4 and 10.
	 */
	public void submitComment(int type, String comment, ArrayList images) {
		if (commentInfo != null) {
			if (commentInfo.open_comment == 1 && workThread == null) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				workThread = new CommentPublishThread(commentInfo.type, type, comment, images, commentInfo.news_id, replyTarget, handler, 3, 4, 10);
				workThread.start();
			}
		}
	}

	/**
	 * Starts a praise request for the comment at position, and only when the total is non-zero, no
	 * task is running and position is inside the list; the result comes back as code 5.
	 */
	public void loadCommentDetail(int position) {
		if (commentInfo != null) {
			if (commentInfo.discuss_total != 0 && workThread == null && position < adapter.items.size()) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				workThread = new PraiseCommentThread(commentInfo.type, ((CommentItem) adapter.items.get(position)).getId(), position, handler, 5);
				workThread.start();
			}
		}
	}

	/**
	 * commentInfo, carrying the page chosen here, is passed to CommentListThread, whose page
	 * arrives as code 4; calls made while a task runs are ignored.
	 */
	public void loadComments(boolean isRefresh) {
		if (commentInfo == null) {
			return;
		}
		if (workThread == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (isRefresh) {
				commentInfo.page = 1;
			} else {
				int size = adapter.items.size();
				// Next page after the rows already loaded, rounding a partial page up: with
				// per_page 10 and 25 rows, (25 + 9) / 10 = 3, so page 4 is requested; per_page
				// must be positive.
				commentInfo.page = 1 + ((size + commentInfo.per_page - 1) / commentInfo.per_page);
			}
			workThread = new CommentListThread(commentInfo, handler, 4, 10);
			workThread.start();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard(IBinder token) {
		// Hides the keyboard from the window of token, and only when the input method is active.
		if (token != null) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 是否隐藏软键盘
	 */
	public boolean shouldHideKeyboard(View v, MotionEvent event) {
		// Returns true, so the keyboard is hidden, when the touch lands on an EditText or the send
		// button, or, while the comment panel is visible, anywhere inside etView.
		if (v != null) {
			if (v instanceof EditText || v.getId() == sendButton.getId()) {
				return true;
			}
		}
		if (commentView.getVisibility() == View.VISIBLE) {
			if (TouchTargetFinder.isTouchInView(etView, event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Clears the inherited hideKeyboardOnTouch flag on every event; the decision is made here
		// only on ACTION_DOWN, using the view under the touch point, and the event is then always
		// passed on.
		super.hideKeyboardOnTouch = false;
		if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			//寻找事件UI分发目标控件
			View v = TouchTargetFinder.findTouchTarget(this, (int) ev.getX(), (int) ev.getY());
			if (v != null) {
				if (shouldHideKeyboard(v, ev)) {
					hideKeyboard(v.getWindowToken());
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 and 0 removes the exit animation, so the popup closes without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1045, discuss_pos picks the row, defaulting to 0 when absent.
		if (requestCode == 1045) {
			int discussPos = data.getIntExtra("discuss_pos", 0);
			int replyTotal = data.getIntExtra("reply_total", 0);
			int zanTotal = data.getIntExtra("zan_total", 0);
			int del = data.getIntExtra("del", 0);
			// del 1 removes the row; the size check skips positions that no longer exist.
			if (del == 1) {
				if (adapter.items.size() > discussPos) {
					adapter.items.remove(discussPos);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Otherwise the row's reply and praise counts are copied back, and the list
				// redraws only when one of them changed.
				if (adapter.items.size() > discussPos) {
					if (replyTotal != ((CommentItem) adapter.items.get(discussPos)).getMessage_num() || zanTotal != ((CommentItem) adapter.items.get(discussPos)).getAgree_num()) {
						((CommentItem) adapter.items.get(discussPos)).setMessage_num(replyTotal);
						((CommentItem) adapter.items.get(discussPos)).setAgree_num(zanTotal);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_send:
				// The text is trimmed, so whitespace-only input counts as empty and only shows a
				// prompt.
				String commentText = commentEditText.getText().toString().trim();
				if(commentText.equals("")) {
					DateTimeUtils.showToastText(this.activity, this.activity.getString(R.string.input_comment_please));// 请输入评论
				}else {
					// Hides the keyboard from the focused view before posting; a post from here is
					// always type 0 text with no images.
					if (this.activity.getCurrentFocus().getWindowToken() != null) {
						inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					submitComment(0, commentText, null);
				}
				break;
			// Tapping the background closes the popup; clicks on other ids, such as the show view,
			// match no case and do nothing.
			case R.id.commemt_bg:
				closeActivity(false);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate runs, including activity, which the handler
		// and the adapter use for toasts and strings.
		statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
		activity = this;
		bindUniService = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_popview);
		Intent intent = getIntent();
		commentInfo.type = intent.getIntExtra("type_id", 0);
		commentInfo.news_id = intent.getStringExtra("news_id");
		commentInfo.news_title = intent.getStringExtra("news_title");

		commentView = findViewById(R.id.comment_view);
		View bg = findViewById(R.id.commemt_bg);
		bg.setVisibility(View.VISIBLE);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		View comment_show_view = commentView.findViewById(R.id.commemt_show);
		comment_show_view.setOnClickListener(this::onClick);
		bg.setOnClickListener(this::onClick);
		commentNumView = (TextView) commentView.findViewById(R.id.comment_num);
		commentListView = (ListView) commentView.findViewById(R.id.comment_list);
		commentNumView.setText(activity.getString(R.string.comment_num, "0"));
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(commentNumView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		etView = commentView.findViewById(R.id.et_view);
		closeNotifyView = (TextView) commentView.findViewById(R.id.comment_close_notify);
		closeNotifyView.setVisibility(View.GONE);
		commentEtView = commentView.findViewById(R.id.comment_et_view);
		commentEditText = (EditText) commentView.findViewById(R.id.comment_et);
		sendButton = (Button) commentView.findViewById(R.id.comment_send);
		sendButton.setOnClickListener(this::onClick);
		// Item clicks carry a type: 1 starts a praise request, 2 makes that comment the reply
		// target for the next send, and 3 goes to checkPosition; the size check drops clicks on
		// rows that are gone.
		adapter = new CommentAdapter(activity, handler, new ItemClickListener() {
			@Override
			public void onItemClick(int type, int position) {
				if (position < adapter.items.size()) {
					switch (type) {
						case 1:
							loadCommentDetail(position);
							break;
						case 2:
							replyTarget = (CommentItem) adapter.items.get(position);
							break;
						case 3:
							checkPosition(position);
							break;
					}
				}
			}
		}, 7, false);
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the scroll state changes with the last row visible, the next page is
				// requested; loadComments ignores this while another task runs.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					loadComments(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		commentListView.setAdapter(adapter);
		// The first load starts at page 1 and replaces the list.
		loadComments(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's cache once the activity is gone.
		if (adapter != null) {
			adapter.clearCache();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
