/*
 * Shows a web page or HTML content inside a WebView, with a header whose title, share button and
 * visibility come from the launching intent. The chrome client and web client send page progress,
 * titles, errors and every navigation into handleUrl, which catches a few URL patterns to close
 * the page, open an order screen or run a real-name check, and otherwise opens the link outside or
 * loads it in place. Page scripts reach this activity through the "login" JavaScript interface,
 * and several of those calls post numbered messages that handleCustomMessage dispatches. The
 * params map is shared by the share popup, the collect request and the game notice loader. A file
 * chooser request parks its ValueCallback until onActivityResult or the picker's dismissal answers
 * it.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.LHAddOrderActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.AppWebViewClient;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.game3.GameNoticeLoader;
import app.report.task.ApplyReportThread;
import app.task.CollectSubscribeThread;
import app.ui2.ChatShare;
import app.ui2.FileIntents;
import app.ui2.ItemClickListener;
import app.ui2.SharePopup;
import app.text.ApiRequester;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.io.File;
import java.util.HashMap;

@SuppressLint({"JavascriptInterface"})
public class EventWebview extends NetworkTipsBaseActivity {
   // Used as the log tag and stored as AppState.currentPageTag in onResume.
   private final String TAG = EventWebview.class.getSimpleName();
   TextView titleView;
   String title;
   // When false the title view shows an empty string instead of any title.
   boolean showTitle;
   boolean hideHead;
   // Starts as the intent's "url"; message 6 replaces it with params "show_url" before loading.
   protected String url;
   public WebView webView;
   public Runnable loadRunnable;
   // Last URL seen by this page; the JavaScript getters check it with matchesAllowedHostNearStart
   // before handing out login data or the real-name status.
   String currentUrl;
   PopupWindow morePopup;
   Thread loadThread;
   // Callback from the openFileChooser overloads, used when onShowFileChooser did not fire; while
   // either callback is non-null, new chooser requests are not stored.
   ValueCallback uploadMessage;
   ValueCallback uploadMessageAboveL;
   final int requestCode;
   // Set when an item in the picker dialog is chosen, so the dismiss listener leaves the callback
   // for onActivityResult, which delivers the image and resets the flag.
   boolean hasPickedImage;
   // One slot shared by the wait dialog, the picker dialog and the account dialog, so each new
   // dialog first dismisses whatever is stored here.
   public Dialog loadingDialog;
   // targetGfid, targetAccount and targetName are set by chat() before loadRunnable reads them on
   // its thread.
   int targetGfid;
   int targetAccount;
   String targetName;
   // Set only when the initial url itself fails; it stops onProgressChanged from replacing the
   // error state, until onRetry clears it.
   boolean pageError;
   // The more button ignores clicks until this is true, which happens after loadContent or a
   // successful message 6.
   boolean pageLoaded;
   HashMap params;
   boolean reloadPending;
   int redirectCount;
   // A value of 1 turns off setBlockUnlisted on the web client in initWebView.
   int ignoreLimit;
   boolean shareEnabled;
   MyWebChromeClient chromeClient;
   AppWebViewClient webClient;
   boolean extraFlag;

   // Both clients are built here so they exist before onCreate calls initWebView.
   public EventWebview() {
      this.showTitle = true;
      this.requestCode = 1010;
      this.reloadPending = false;
      this.redirectCount = 0;
      this.hideHead = false;
      this.hasPickedImage = false;
      this.pageError = false;
      this.params = new HashMap();
      this.pageLoaded = false;
      this.ignoreLimit = 0;
      this.shareEnabled = false;
      this.chromeClient = new MyWebChromeClient(this) {
         public void onProgressChanged(WebView view, int progress) {
            AppState.logEvent(EventWebview.this.TAG, "page=wvcc progress shouldOverrideUrlLoading=" + view.getUrl());
            // From 50 percent on, the wait dialog goes away and state 0 is shown unless the
            // initial url failed. Below 50, each progress update passes the current URL to
            // handleUrl with openExternal false, so only the GF_service, goPay and realname
            // patterns act; no in-place load happens from here.
            if(progress >= 50) {
               if(EventWebview.this.loadingDialog != null) {
                  EventWebview.this.loadingDialog.dismiss();
                  EventWebview.this.loadingDialog = null;
               }

               if(!EventWebview.this.pageError) {
                  EventWebview.this.showState(0);
               }
            } else {
               EventWebview.this.handleUrl(view.getUrl(), false);
            }

         }

         public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
            // A title from the intent wins; the page title is used, and kept as the share title in
            // params, only when the intent gave none (empty after nullToEmpty).
            if(EventWebview.this.title.length() == 0) {
               EventWebview.this.titleView.setText(EventWebview.this.showTitle?receivedTitle:"");
               EventWebview.this.params.put("title", receivedTitle);
            }

            // The original URL of the page becomes both currentUrl and the share link, so the host
            // checks in the JavaScript getters follow the page actually shown.
            EventWebview.this.currentUrl = EventWebview.this.webView.getOriginalUrl();
            EventWebview.this.params.put("linkurl", EventWebview.this.currentUrl);
            AppState.logEvent(EventWebview.this.TAG, "page=wvcc title shouldOverrideUrlLoading=" + EventWebview.this.currentUrl);
         }

         public boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(EventWebview.this.TAG, "onShowFileChooser");
            // One request is kept at a time; returning true tells the WebView the app will answer
            // the callback, and message 5 opens the picker.
            if(EventWebview.this.uploadMessageAboveL != null) {
               return true;
            } else {
               EventWebview.this.uploadMessageAboveL = callback;
               EventWebview.this.handler.sendEmptyMessage(5);
               return true;
            }
         }

         public void openFileChooser(ValueCallback callback, String acceptType) {
            Log.d(EventWebview.this.TAG, "openFileChooser2");
            if(EventWebview.this.uploadMessage != null) {
               return;
            }

            EventWebview.this.uploadMessage = callback;
            EventWebview.this.handler.sendEmptyMessage(5);
         }

         // The one-argument and three-argument overloads both forward to the two-argument form, so
         // all share the same pending check.
         public void openFileChooser(ValueCallback callback) {
            Log.d(EventWebview.this.TAG, "openFileChooser1");
            this.openFileChooser(callback, "");
         }

         public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
            Log.d(EventWebview.this.TAG, "openFileChooser3");
            this.openFileChooser(callback, acceptType);
         }
      };
      this.webClient = new AppWebViewClient() {
         // Every failing load goes through handleUrl with openExternal true, but only a failure of
         // the initial url switches to error state 1.
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppState.logEvent("page=wvc onReceivedError", errorCode + " description=" + description + " failingUrl=" + failingUrl);
            EventWebview.this.handleUrl(failingUrl, true);
            if(failingUrl.equals(EventWebview.this.url)) {
               EventWebview.this.showStateWithMessage(1, "");
               EventWebview.this.pageError = true;
            }
         }

         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // Same title rule as onReceivedTitle, except that params is left unchanged here.
            if(EventWebview.this.title.length() == 0 && title != null) {
               EventWebview.this.titleView.setText(EventWebview.this.showTitle?title:"");
            }

         }

         // Newer request-based overload, reduced to the string form so both paths share one rule.
         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
         }

         // Returns true for every navigation, so the WebView never follows a link itself;
         // handleUrl decides whether to intercept, open outside through FileIntents.openUrl, or
         // load in place. A link not starting with "http" is dropped.
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppState.logEvent(EventWebview.this.TAG, "page=wvc load shouldOverrideUrlLoading=" + url);
            EventWebview.this.handleUrl(url, true);
            return true;
         }
      };
      this.extraFlag = false;
      // Runs on the thread started by chat() and makes sure the target gfid is in the friend store
      // before opening chat. If FriendDb already knows the gfid it goes straight to message 0;
      // otherwise it fetches the user, and a returned GF_ID of 0 means the record is built from
      // the account and name the page passed in. Any exception is printed and message 0 is not
      // sent, so no chat opens.
      this.loadRunnable = new Runnable() {
         public void run() {
            try {
               int gfid = EventWebview.this.targetGfid;
               if(!FriendDb.isFriendWithKey(gfid)) {
                  // The pending friend list is loaded first when the entrySparse cache is empty.
                  if(AppState.entrySparse.size() == 0) {
                     FriendDb.loadPendingFriends();
                  }

                  FriendListInfo info = ImServerApi.fetchFriendInfo(gfid);
                  if(info.getGF_ID() != 0) {
                     FriendDb.saveFriendFromSearch(info.getGF_ID(), info.getGF_ACCOUNT(), info.getGF_NAME(), info.getTX(), "", info.getGRQM(), info.getZT(), info.getVersion());
                  } else {
                     info.setGF_ID(gfid);
                     info.setGF_ACCOUNT(EventWebview.this.targetAccount);
                     info.setGF_NAME(EventWebview.this.targetName);
                     info.setTX("");
                     info.setGRQM("");
                     info.setZT(0);
                     FriendDb.saveFriendFromSearch(gfid, EventWebview.this.targetAccount, EventWebview.this.targetName, "", "", "", 0, 0);
                  }

                  AppState.entrySparse.put(gfid, info);
               }

               // Message 0 makes handleCustomMessage open the chat with the stored target.
               EventWebview.this.handler.sendEmptyMessage(0);
               EventWebview.this.loadThread = null;
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      };
   }

   @Override
   public void onSessionReady() {
      super.onSessionReady();
      // type_id 28 takes the notice route: GameNoticeLoader works with params and answers through
      // message 6, which sets url and title and then loads; every other type loads url at once.
      int val = FormatUtils.parseInt((String)this.params.get("type_id"));
      if(val == 28) {
         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
         }

         this.loadingDialog = DialogUtil.showWaitDialog(this);
         (new GameNoticeLoader(this.params, this.handler, 6)).start();
      } else {
         this.loadContent();
         this.pageLoaded = true;
      }

   }

   // Click handler for the header. Back closes the activity, copy closes the more popup and copies
   // currentUrl, and more shows the share menu only when sharing is on and params has a type_id;
   // otherwise more finishes the activity.
   @Override
   public void LoginClick(View v) {
      switch(v.getId()) {
      case R.id.back:
         this.closeActivity(false);
         break;
      case R.id.btn_copy:
         if(this.morePopup != null && this.morePopup.isShowing()) {
            this.morePopup.dismiss();
            this.morePopup = null;
         }

         TextHelper.copyToClipboard(this, this.currentUrl);
         break;
      case R.id.more:
         if(this.shareEnabled && this.params.get("type_id") != null) {
            if(!this.pageLoaded) {
               return;
            }

            // Any open share menu is dismissed before the popup is shown again; the SharePopup is
            // created on first use and reused after.
            if(this.taskHelper != null) {
               this.taskHelper.dismissAll();
            }

            // Type "5" is the plain-link share set up in onCreate; it needs a non-empty linkurl,
            // which onReceivedTitle fills, so a click before the page title arrives does nothing.
            if(((String)this.params.get("type_id")).equals("5")) {
               String linkUrl = FormatUtils.nullToEmpty((String)this.params.get("linkurl"));
               if(linkUrl.length() == 0) {
                  return;
               }

               if(this.taskHelper == null) {
                  this.taskHelper = new SharePopup(this, this.params, this.handler);
               }

               this.params.put("linkurl", linkUrl);
               this.taskHelper.showMenu(true, this.chatPicService);
            } else {
               if(this.taskHelper == null) {
                  this.taskHelper = new SharePopup(this, this.params, this.handler);
               }

               this.taskHelper.showWithPicture(this.params, this.chatPicService);
            }
         } else {
            this.finish();
         }
         break;
      }

   }

   @Override
   public void onRetry() {
      // State 2 and a new wait dialog are shown, and pageError is cleared so the next progress of
      // 50 or more can show state 0 again.
      this.showStateWithMessage(2, "");
      this.loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
      this.pageError = false;
      this.webView.reload();
   }

   @Override
   public void handleCustomMessage(Message msg) {
      AppState.logEvent(this.TAG, msg.what + "   page=" + this.TAG);
      int event = msg.what;
      // Messages: 0 opens chat, 1 opens the report page, 2 shows a toast, 3 finishes, 5 opens the
      // image picker, 6 handles the notice result, 7 handles a closed account, 29 starts a collect
      // request, and 33 handles its reply.
      switch(event) {
      case 0:
         ChatShare.startChat(this, this.targetAccount, this.targetGfid, this.targetName, 0, "", this.params);
         break;
      case 1:
         // report() always sends arg1 1, so its message always gets through.
         if(msg.arg1 != 1) {
            return;
         }

         Bundle intent = msg.getData();
         ApplyReportThread.startReportActivity(this, intent.getInt("type"), intent.getString("id"), intent.getString("report_str"));
         break;
      case 2:
         if(msg.obj != null) {
            DateTimeUtils.showErrorToast(this, (String)msg.obj);
         } else {
            DateTimeUtils.showToastResource(this, R.string.link_copied);
         }
         break;
      case 3:
         this.finish();
         break;
      // Opens the image picker for a pending file chooser request or for chooseImg.
      case 5:
         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
         }

         this.loadingDialog = PictureUtils.showPickDialogWithListener(this, null, 1, 0, new ItemClickListener() {
            public void onItemClick(int i, int position) {
               EventWebview.this.hasPickedImage = true;
            }
         });
         // Closing the picker without a choice answers the pending callback with null and clears
         // both callbacks, so the WebView can ask again. After a choice the flag keeps the
         // callback for onActivityResult.
         this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
               if(!EventWebview.this.hasPickedImage) {
                  if(EventWebview.this.uploadMessageAboveL != null) {
                     EventWebview.this.uploadMessageAboveL.onReceiveValue(null);
                  } else if(EventWebview.this.uploadMessage != null) {
                     EventWebview.this.uploadMessage.onReceiveValue(null);
                  }

                  EventWebview.this.uploadMessageAboveL = null;
                  EventWebview.this.uploadMessage = null;
               }
            }
         });
         break;
      case 6:
         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
         }

         // arg1 0 is the success case; url and title are then read from params and the page loads.
         // On any other value only the dialog is dismissed and nothing loads.
         if(msg.arg1 == 0) {
            this.pageLoaded = true;
            this.url = (String)this.params.get("show_url");
            this.title = (String)this.params.get("title");
            this.titleView.setText(this.showTitle?this.title:"");
            this.loadContent();
         }
         break;
      case 7:
         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
         }

         // The OK button only dismisses the dialog; the dismiss listener does the work, so closing
         // it any other way has the same result.
         this.loadingDialog = DialogUtil.showOkDialogByRes(this, R.string.account_quit, R.string.ok_btn, new View.OnClickListener() {
            public void onClick(View v) {
               EventWebview.this.loadingDialog.dismiss();
            }
         });
         this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
               // The service is told to quit before the login page opens, then RESULT_OK is set
               // and this page closes.
               if(EventWebview.this.chatPicService != null) {
                  try {
                     EventWebview.this.chatPicService.Quit();
                  } catch (RemoteException e) {
                     e.printStackTrace();
                  }
               }

               Intent intent = new Intent();
               intent.setClass(EventWebview.this, LoginPageActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
               EventWebview.this.startActivity(intent);
               EventWebview.this.setResult(RESULT_OK);
               EventWebview.this.finish();
            }
         });
         break;
      case 29:
         // Only arg1 1 starts the collect request; the thread takes share_type_id, id and the
         // current collect value from params and replies with message 33.
         if(msg.arg1 != 1) {
            return;
         }

         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
         }

         this.loadingDialog = DialogUtil.showTimedWaitDialog(this, "", true);
         (new CollectSubscribeThread((String)this.params.get("share_type_id"), (String)this.params.get("id"), FormatUtils.parseInt((String)this.params.get("collect")), 0, 33, this.handler)).start();
         break;
      case 33:
         if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
         }

         // arg2 0 marks success; arg1 0 then stores collect "1" and any other arg1 stores "0", and
         // the popup shows the new value. The toast from msg.obj shows either way.
         if(msg.arg2 == 0) {
            if(msg.arg1 == 0) {
               this.params.put("collect", "1");
            } else {
               this.params.put("collect", "0");
            }

            if(this.taskHelper != null) {
               this.taskHelper.collect(FormatUtils.parseInt((String)this.params.get("collect")));
            }
         }

         DateTimeUtils.showToastText(this, (String)msg.obj);
      }

   }

   // Returns the login sign id only when currentUrl passes the web client's host check; any other
   // page gets an empty string. getVisit_key follows the same rule.
   @JavascriptInterface
   public String getVisit_id() {
      return !this.webClient.matchesAllowedHostNearStart(this.currentUrl)?"":AppState.loginSignId;
   }

   @JavascriptInterface
   public String getVisit_key() {
      return !this.webClient.matchesAllowedHostNearStart(this.currentUrl)?"":AppState.loginSignKey;
   }

   @JavascriptInterface
   public String getServeTime() {
      return String.valueOf(ApiRequester.getServerTime());
   }

   // Returned without any host check.
   @JavascriptInterface
   public int getGfid() {
      return AppState.userId;
   }

   // userId 0 sends the user to the login page. An empty gfid or one parsing to 0 gives an error
   // toast, as does the user's own id. Otherwise the target is stored and loadRunnable runs on a
   // new thread; for example chat("123", "456", "x") with userId 789 sets targetGfid 123 and
   // targetAccount 456.
   @JavascriptInterface
   public void chat(String gfid, String account, String name) {
      if(AppState.userId == 0) {
         Intent loginIntent = new Intent();
         loginIntent.setClass(this, LoginPageActivity.class);
         loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
         this.startActivity(loginIntent);
      } else if(!gfid.equals("") && FormatUtils.parseInt(gfid) != 0) {
         if(FormatUtils.parseInt(gfid) == AppState.userId) {
            DateTimeUtils.showErrorToast(this, this.getString(R.string.sorry_cannot_chatself));
         } else {
            AppState.logEvent(this.TAG, "gfid=" + gfid + " acc=" + account + " name=" + name);
            this.targetGfid = FormatUtils.parseInt(gfid);
            this.targetAccount = FormatUtils.parseInt(account);
            this.targetName = name;
            this.loadThread = new Thread(this.loadRunnable);
            this.loadThread.start();
         }
      } else {
         DateTimeUtils.showErrorToast(this, this.getString(R.string.unit_not_opened_onlinebooking_try_contact_customer_service));
      }

   }

   // Uses the same login and zero-id checks as chat, then opens the club page, adding attention 1
   // when ChatDao reports that the user follows this club.
   @JavascriptInterface
   public void IntoClub(String member_id, String title) {
      if(AppState.userId == 0) {
         Intent loginIntent = new Intent();
         loginIntent.setClass(this, LoginPageActivity.class);
         loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
         this.startActivity(loginIntent);
      } else if(!member_id.equals("") && FormatUtils.parseInt(member_id) != 0) {
         Intent intent = new Intent();
         intent.putExtra("club_id", member_id);
         intent.putExtra("club_name", title);
         if(ChatDao.hasAttention(this, AppState.userId, "" + member_id)) {
            intent.putExtra("attention", 1);
         }

         intent.setClass(this, ClubDetailActivity.class);
         this.startActivity(intent);
      } else {
         DateTimeUtils.showErrorToast(this, this.getString(R.string.unit_not_applyfor_app_name_unit));
      }

   }

   // JavaScript interface methods run on the WebView's bridge thread, so closing is posted as
   // message 3 instead of calling finish here.
   @JavascriptInterface
   public void closeView() {
      this.handler.sendEmptyMessage(3);
   }

   @JavascriptInterface
   public void toRealView() {
      this.handler.sendEmptyMessage(4);
   }

   // Pages failing the host check get 3; otherwise loadServiceData runs first and the value comes
   // from AppState.realNameInfo.
   @JavascriptInterface
   public int getRealnamePass() {
      if(!this.webClient.matchesAllowedHostNearStart(this.currentUrl)) {
         return 3;
      } else {
         this.loadServiceData();
         return AppState.realNameInfo.getReal_pass();
      }
   }

   @JavascriptInterface
   public void chooseImg() {
      this.handler.sendEmptyMessage(5);
   }

   @JavascriptInterface
   public void closeAccount() {
      // Message 7 is sent only for a logged-in user whose state from fetchGfState is 2.
      if(AppState.userId > 0 && ImServerApi.fetchGfState(AppState.userId) == 2) {
         this.handler.sendEmptyMessage(7);
      }

   }

   @JavascriptInterface
   public void report(int type, String id, String report) {
      Bundle bundle = new Bundle();
      bundle.putInt("type", type);
      bundle.putString("id", id);
      bundle.putString("report_str", report);
      // arg1 == 1 tells the handler to open the report page
      Message msg = this.handler.obtainMessage(1, 1, 0);
      msg.setData(bundle);
      this.handler.sendMessage(msg);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      this.chatServiceEnabled = false;
      super.onCreate(savedInstanceState);
      this.loginAllowed = false;
      this.setContentLayout(R.layout.event_webview);
      Intent intent = this.getIntent();
      this.hideHead = intent.getBooleanExtra("hideHead", false);
      this.url = intent.getStringExtra("url");
      this.title = FormatUtils.nullToEmpty(intent.getStringExtra("title"));
      // A non-empty share_json turns sharing on and replaces params with the parsed JSON. Without
      // it, sharing from the "share" extra uses type_id "5" and the intent title.
      String shareJson = FormatUtils.nullToEmpty(intent.getStringExtra("share_json"));
      // A missing show_title defaults to 1, which shows the title.
      this.showTitle = intent.getIntExtra("show_title", 1) == 1;
      this.ignoreLimit = intent.getIntExtra("ignore_limit", 0);
      this.skipStartHandling = this.getIntent().getBooleanExtra("logopage", false);
      this.shareEnabled = this.getIntent().getBooleanExtra("share", false);
      boolean showImg = this.getIntent().getBooleanExtra("show_img", false);
      this.currentUrl = this.url;
      if(shareJson.length() == 0) {
         if(this.shareEnabled) {
            this.addHeadView(R.layout.header_views_right_pic);
            ((ImageView)this.findViewById(R.id.more)).setImageResource(R.drawable.more_btn_v_gray_50x40);
            this.params.put("type_id", "5");
            this.params.put("title", this.title);
         } else {
            this.addHeadView(R.layout.header_view_rno);
         }
      } else {
         this.shareEnabled = true;
         this.addHeadView(R.layout.header_views_right_pic);
         ((ImageView)this.findViewById(R.id.more)).setImageResource(R.drawable.more_btn_v_gray_50x40);
         this.params = JsonBeanUtil.parseStringToMap(shareJson);
      }

      this.titleView = (TextView)this.findViewById(androidx.media.R.id.title);
      this.titleView.setText(this.showTitle?this.title:"");
      this.titleView.setGravity(Gravity.CENTER);
      // This first wait dialog is dismissed at 50 percent progress or by an intercepting branch in
      // handleUrl.
      this.loadingDialog = DialogUtil.showWaitDialog(this);
      this.webView = (WebView)this.findViewById(R.id.about_web);
      // hideHead hides the header and the vertical scrollbar; with show_img the header_view_lucid
      // layout is added to baseLayout.
      if(this.hideHead) {
         this.setHeadVisibility(1);
         this.webView.setVerticalScrollBarEnabled(false);
         if(showImg) {
            View headView = this.inflater.inflate(R.layout.header_view_lucid, null);
            this.baseLayout.addView(headView);
         }
      }

      this.initWebView();
   }

   private void initWebView() {
      this.webView.setWebChromeClient(this.chromeClient);
      // Unless ignore_limit is 1, the web client blocks URLs not added through addAllowedUrl or
      // addAllowedHosts in loadContent.
      this.webClient.setBlockUnlisted(this.ignoreLimit != 1);
      this.webView.setWebViewClient(this.webClient);
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      // Pages are always fetched fresh; pinch zoom works but the on-screen zoom buttons stay
      // hidden.
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setSupportZoom(true);
      settings.setAllowFileAccess(true);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      settings.setSavePassword(false);
      settings.setDomStorageEnabled(true);
      this.webView.setScrollBarStyle(0);
      // Page scripts call the @JavascriptInterface methods as window.login.<name>.
      this.webView.addJavascriptInterface(this, "login");
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if(this.loadingDialog != null) {
         this.loadingDialog.dismiss();
         this.loadingDialog = null;
      }

      // Loading stops and both clients are detached before about:blank and destroy, so no further
      // page callback reaches this activity. webView is null afterwards, so nothing may use it
      // after this point.
      this.webView.onPause();
      this.webView.stopLoading();
      this.webView.clearAnimation();
      this.webView.clearHistory();
      this.webView.clearFormData();
      this.webView.removeAllViews();
      this.webView.setWebChromeClient(null);
      this.webView.setWebViewClient(null);
      this.webView.loadUrl("about:blank");
      this.webView.destroy();
      this.webView = null;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // With the header shown, back steps through page history while there is any; with hideHead
      // set, or with no history, the base class handles the key.
      if(keyCode == KeyEvent.KEYCODE_BACK && !this.hideHead) {
         this.webView.clearAnimation();
         if(this.webView.canGoBack()) {
            this.webView.goBack();
            return false;
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppState.currentPageTag = this.TAG;
      // Resumes the WebView that onStop paused.
      this.webView.onResume();
   }

   @Override
   protected void onStop() {
      super.onStop();
      this.webView.onPause();
      this.webView.stopLoading();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 1023 is the request code used for LHAddOrderActivity in handleUrl; an OK result reloads
      // the initial url.
      if(resultCode == RESULT_OK && requestCode == 1023) {
         WebViewUtils.loadUrlWithReferer(this, this.webView, this.url);
      } else if(this.hasPickedImage) {
         Uri result = null;
         switch(requestCode) {
         case 1003:
            if(resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
               String picPath1 = data.getStringArrayListExtra("pic").get(0);
               result = Uri.fromFile(new File(TextHelper.resolveImagePath(picPath1, AppState.fcCachePath)));
            }
            break;
         case 1004:
            if(resultCode == RESULT_OK && data != null && data.getStringExtra("pic") != null) {
               String picPath = data.getStringExtra("pic");
               result = Uri.fromFile(new File(TextHelper.resolveImagePath(picPath, AppState.fcCachePath)));
            }
         }

         this.hasPickedImage = false;
         // The newer callback takes an array and the older one a single Uri; both are cleared
         // afterwards so the next chooser request is accepted.
         if(this.uploadMessageAboveL != null) {
            this.uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
         } else if(this.uploadMessage != null) {
            this.uploadMessage.onReceiveValue(result);
         }

         this.uploadMessageAboveL = null;
         this.uploadMessage = null;
      }
   }

   private void loadContent() {
      // A url beginning with "http" loads as a page, and the allowlist gets this url plus the
      // comma-separated hosts from getUrlProtect; anything else is loaded as HTML content.
      if(this.url.indexOf("http") == 0) {
         WebViewUtils.loadUrlWithReferer(this, this.webView, this.url);
         this.webClient.addAllowedUrl(this.url);
         try {
            this.webClient.addAllowedHosts(TextHelper.splitToList(this.chatPicService.getUrlProtect(), ",", true));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else {
         WebViewUtils.loadHtmlContent(this, this.webView, this.url);
      }

   }

   // Checks run in order and the first match wins. GF_service dismisses the dialog, steps back and
   // finishes. goPay opens the order screen. realname runs initAndCheck. Any other URL is opened
   // outside, and only when FileIntents.openUrl returns false and openExternal is true is it
   // loaded in place with a wait dialog.
   private void handleUrl(String url, boolean openExternal) {
      if(url == null) {
         return;
      }

      if(url.startsWith("http")) {
         int index;
         if(url.indexOf("/JS/GF_service") != -1) {
            if(this.loadingDialog != null) {
               this.loadingDialog.dismiss();
               this.loadingDialog = null;
            }

            this.webView.clearAnimation();
            if(this.webView.canGoBack()) {
               this.webView.goBack();
            }

            this.finish();
         } else if(url.indexOf("goPay?project_id=") != -1) {
            if(this.loadingDialog != null) {
               this.loadingDialog.dismiss();
               this.loadingDialog = null;
            }

            index = url.indexOf("goPay?project_id=");
            int length = url.length();
            String projectId = url.substring(index + 17, length);
            Intent i = new Intent();
            i.putExtra("project_id", FormatUtils.parseInt(projectId));
            i.setClass(this, LHAddOrderActivity.class);
            this.startActivityForResult(i, 1023);
         } else {
            index = url.indexOf("JS/realname");
            // The match must come after position 0, so a URL starting with "JS/realname" is not
            // taken.
            if(index > 0) {
               if(this.loadingDialog != null) {
                  this.loadingDialog.dismiss();
                  this.loadingDialog = null;
               }

               this.initAndCheck(false);
            } else if(openExternal && !FileIntents.openUrl(this, url)) {
               if(this.loadingDialog != null) {
                  this.loadingDialog.dismiss();
                  this.loadingDialog = null;
               }

               this.loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
               WebViewUtils.loadUrlWithReferer(this, this.webView, url);
               // currentUrl follows in-place loads so the host checks see the new page;
               // redirectCount counts these loads.
               this.currentUrl = url;
               ++this.redirectCount;
            }
         }
      }

   }
}
