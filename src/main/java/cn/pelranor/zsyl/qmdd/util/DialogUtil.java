/*
 * Builds and shows the app's modal dialogs. Each static method inflates a layout, fills in its
 * title, text, buttons or images, and creates a Dialog with the loading_dialog style. It then sets
 * how the back key and outside touches cancel it and returns the dialog, so the caller can find
 * views in it or dismiss it. Many methods set the dialog_setlay panel to the screen width minus a
 * margin scaled by AppState.screenScale. The progress dialog pairs with updateProgressDialog and
 * updateProgressTip, which look up pg_bar and tv_tishi in the shown dialog's window. Resource-id
 * variants resolve strings and delegate to showNormalDialog, showConfirmDialog or
 * showTimedWaitDialog.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ImageActionMenu;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;

import java.util.HashMap;

/**
 * Holds only static factory methods; being abstract, it is not instantiated directly.
 */
public abstract class DialogUtil {
	
	/**
	 * Shows a circular progress dialog whose CirclePgBar starts at 0 and whose tip line is hidden
	 * when the text is empty. It returns the DelayDialog so that updateProgressDialog and
	 * updateProgressTip can later find pg_bar and tv_tishi in its window.
	 */
	public static DelayDialog showProgressDialog(Context context, String text) {
		String msg = FormatUtils.nullToEmpty(text);
		View v = LayoutInflater.from(context).inflate(R.layout.message_weit_progress, null);
		CirclePgBar pgbar = (CirclePgBar) v.findViewById(R.id.pg_bar);
		pgbar.setProgress(0);
		TextView tishi = (TextView) v.findViewById(R.id.tv_tishi);
		// An empty text collapses the tip with GONE so no blank line is left. Otherwise the tip
		// gets a left padding of 16 scaled units, e.g. (int)(16f*3.0) = 48 px at a scale of 3.0.
		if (msg.equals("")) tishi.setVisibility(View.GONE);
		else {
			tishi.setText(msg);
			tishi.setPadding((int)(16f*AppState.screenScale), 0, 0, 0);
			tishi.setVisibility(View.VISIBLE);
		}
		DelayDialog dialog = new DelayDialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// The key listener swallows BACK by returning true, so the back key cannot close this
		// dialog even though setCancelable(true) is set; the caller has to dismiss it. Other keys
		// return false and get default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Expects a dialog whose window holds pg_bar and tv_tishi, as built by showProgressDialog. A
	 * null or no longer showing dialog is ignored, so an update that arrives after dismissal does
	 * nothing.
	 */
	public static void updateProgressDialog(Dialog dialog, int pg, String text) {
		if (dialog == null || !dialog.isShowing()) return;
		View pgbar = dialog.getWindow().findViewById(R.id.pg_bar);
		View tipview = dialog.getWindow().findViewById(R.id.tv_tishi);
		// Progress only moves forward: pg must be positive and above the bar's current value. E.g.
		// with the bar at 40, a call with 30 is ignored and a call with 60 sets 60; pg 0 can never
		// reset the bar.
		if (pg > 0 && pgbar != null && pgbar instanceof CirclePgBar) {
			CirclePgBar pgView = (CirclePgBar) pgbar;
			int cur_pg = pgView.getCurProgress();
			if (cur_pg < pg) pgView.setProgress(pg);
		}
		// A null text leaves the tip as it is, so callers can update the progress alone; an empty
		// text hides the tip.
		if (text != null && tipview != null && tipview instanceof TextView) {
			TextView tishi = (TextView) tipview;
			String msg = FormatUtils.nullToEmpty(text);
			if (msg.equals("")) tishi.setVisibility(View.GONE);
			else {
				tishi.setText(msg);
				tishi.setPadding((int)(16f*AppState.screenScale), 0, 0, 0);
				tishi.setVisibility(View.VISIBLE);					
			}
		}
	}
	
	/**
	 * Uses the same tip logic as updateProgressDialog but without its null guard: the text goes
	 * straight through FormatUtils.nullToEmpty, and the tip is hidden whenever that yields an
	 * empty string.
	 */
	public static void updateProgressTip(Dialog dialog, String text) {
		if (dialog == null || !dialog.isShowing()) return;
		View tipview = dialog.getWindow().findViewById(R.id.tv_tishi);
		if (tipview != null && tipview instanceof TextView) {
			TextView tishi = (TextView) tipview;
			String msg = FormatUtils.nullToEmpty(text);
			if (msg.equals("")) tishi.setVisibility(View.GONE);
			else {
				tishi.setText(msg);
				tishi.setPadding((int)(16f*AppState.screenScale), 0, 0, 0);
				tishi.setVisibility(View.VISIBLE);		
			}
		}
	}
	
	/**
	 * Wait dialog without a tip; because the text is null, it appears only after the 5000 ms
	 * delay.
	 */
	public static DelayDialog showWaitDialog(Context context) {
		return showTimedWaitDialog(context, null, false);
	}
	
	/**
	 * Wait dialog with a message; since the text is not null it is shown at once, even when the
	 * message is empty.
	 */
	public static DelayDialog showWaitDialogWithMessage(Context context, String text) {
		return showTimedWaitDialog(context, text, false);
	}
	
	/**
	 * Builds the wait dialog behind both wrappers. The context must be an Activity, because the
	 * BACK handler casts it, dismisses the dialog and finishes that activity, so backing out of a
	 * wait also leaves the screen.
	 */
	public static DelayDialog showTimedWaitDialog(final Context context, String text, boolean timeout) {
		// msg drives only the tip view. The show step below tests the raw text, so a null text
		// delays showing by 5000 ms, while an empty string shows at once with the tip hidden.
		String msg = FormatUtils.nullToEmpty(text);
		View v = LayoutInflater.from(context).inflate(R.layout.message_weit, null);
		TextView tishi = (TextView) v.findViewById(R.id.tv_tishi);
		if (msg.equals("")) tishi.setVisibility(View.GONE);
		else {
			tishi.setText(msg);
			tishi.setPadding((int)(16f*AppState.screenScale), 0, 0, 0);
			tishi.setVisibility(View.VISIBLE);			
		}
		final DelayDialog dialog = new DelayDialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					dlg.dismiss();
					((Activity)context).finish();
					return true;
				}
				return false;
			}
		});
		// Without a message the dialog only appears after a delay
		if (text == null) dialog.showDelayed(5000L);
		else dialog.show();
		return dialog;
	}
	
	/**
	 * Shows the dialog_listview_select frame with a centred title taken from a string resource. No
	 * list content is filled here, so the caller fills it through the returned dialog. cancelRange
	 * controls closing on an outside touch and cancelBtn controls the back key.
	 */
	public static Dialog showSelectTitleDialog(Context context, int title_id, boolean cancelRange, boolean cancelBtn) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_listview_select, null);
		TextView title = (TextView)v.findViewById(androidx.media.R.id.title);
		title.setText(title_id);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(cancelRange);
		dialog.setCancelable(cancelBtn);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Resolves msg_id with context.getString and delegates.
	 */
	public static Dialog showConfirmResDialog(Context context, int msg_id, View.OnClickListener yesListener, View.OnClickListener noListener) {
		return showConfirmDialog(context, context.getString(msg_id), yesListener, noListener);
	}
	/**
	 * Two-button confirmation. The panel is as wide as the screen minus 60 scaled units, e.g. 1080
	 * - (int)(60*3.0) = 900 px. Nothing here dismisses the dialog on a click, so a supplied
	 * listener has to dismiss the returned dialog itself. A null listener leaves that button's
	 * layout behaviour unchanged.
	 */
	public static Dialog showConfirmDialog(Context context, String msg, View.OnClickListener yesListener, View.OnClickListener noListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_notify_co, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (60 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		TextView notify = (TextView) root.findViewById(R.id.notify);
		notify.setText(msg);
		Button yes = (Button) root.findViewById(R.id.ok);
		Button no = (Button) root.findViewById(R.id.cancel);
		if (yesListener != null) yes.setOnClickListener(yesListener);
		if (noListener != null) no.setOnClickListener(noListener);
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Works like showNormalDialog plus a checkbox row: tapping the v_sel row flips cb_sel. The box
	 * state is not passed to either listener, so a handler reads it from the dialog's views. An
	 * empty yes_btn falls back to R.string.ok_btn. An empty no_btn leaves the cancel button with
	 * its layout text and behaviour rather than hiding it.
	 */
	public static Dialog showCheckSelectDialog(Context context, String title, String msg, String text_msg, String yes_btn, String no_btn, View.OnClickListener yesListener, View.OnClickListener noListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_normal_sel_co, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (60 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		TextView view = (TextView)root.findViewById(androidx.media.R.id.title);
		if (FormatUtils.nullToEmpty(title).length()==0) view.setVisibility(View.GONE);
		else {
			view.setText(title);
			view.setVisibility(View.VISIBLE);
		}
		view = (TextView)root.findViewById(com.bun.miitmdid.R.id.content);
		// An empty message hides the content view. Unlike the title, the else branch sets no
		// explicit VISIBLE, so the layout's default visibility applies.
		if (FormatUtils.nullToEmpty(msg).length()==0) view.setVisibility(View.GONE);
		else view.setText(msg);

		TextView tv_msg = (TextView)root.findViewById(R.id.tv_sel);
		// text_msg is set as given, with no empty check.
		tv_msg.setText(text_msg);
		
		Button yes = (Button) root.findViewById(R.id.ok);
		String yes_msg = FormatUtils.nullToEmpty(yes_btn);
		if (yes_msg.length()==0) yes_msg = context.getString(R.string.ok_btn);
		yes.setText(yes_msg);
		if (yesListener != null) yes.setOnClickListener(yesListener);
		
		String no_msg = FormatUtils.nullToEmpty(no_btn);
		if (no_msg.length() > 0) {
			Button no = (Button) root.findViewById(R.id.cancel);
			no.setText(no_msg);
			if (noListener != null) no.setOnClickListener(noListener);
		}
		
		// Declared final so the anonymous row listener can capture it.
		final CheckBox checkBox = (CheckBox) root.findViewById(R.id.cb_sel);
		root.findViewById(R.id.v_sel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Pay prompt for a live fee (livePay true) or a video fee. By default the title is formatted
	 * with mprice and the normal-fee row stays hidden.
	 */
	public static Dialog showLivePayDialog(Context context, boolean livePay, String price, String mprice, boolean member) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_live_pay, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (40 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		
		View norm_fee_view = v.findViewById(R.id.normal_fee_view);
		norm_fee_view.setVisibility(View.GONE);
		TextView norm_fee_title = (TextView) v.findViewById(R.id.normal_fee_title);
		norm_fee_title.setText(livePay ? R.string.livedetail_live_fee : R.string.videodetail_fee);
		int msg = livePay ? R.string.livedetail_live_fee_show : R.string.videodetail_fee_show;
		TextView text_title = (TextView) v.findViewById(androidx.media.R.id.title);
		text_title.setText(context.getString(msg, mprice));
		// Only a member whose price differs from mprice gets the row showing mprice, with the
		// title switched to the member string formatted with price. E.g. member true, price "8",
		// mprice "10": the row reads "10" and the title uses "8". With member false, price is
		// never read; with member true it must not be null.
		if (member && !price.equals(mprice)) {
			norm_fee_view.setVisibility(View.VISIBLE);
			TextView norm_fee = (TextView) v.findViewById(R.id.normal_fee);
			norm_fee.setText(mprice);
			text_title.setText(context.getString(R.string.livedetail_live_fee_member_show, price));
		}

		// Neither the back key nor an outside touch closes it; cancel_view dismisses it, and no
		// other view gets a listener in this method.
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		dialog.show();
		
		// v is already the dialog's content view, so looking up cancel_view after show finds the
		// same view.
		View button = v.findViewById(R.id.cancel_view);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Delegates with pwd true, so this variant always uses the masked password field.
	 */
	public static Dialog showEditDialog(Context context, String title, String msg, String def_text, String yes_title, String no_title) {
		return showEditDialogWithPassword(context, title, msg, def_text, yes_title, no_title, true);
	}
	/**
	 * title, def_text and no_title must be non-null, since equals and length are called on them.
	 * An empty title hides the title, and an empty no_title hides the whole cancel_view. OK and
	 * cancel get no click handlers here, and back or outside touches cannot cancel the dialog, so
	 * callers close it through views they wire on the returned dialog.
	 */
	public static Dialog showEditDialogWithPassword(Context context, String title, String msg, String def_text, String yes_title, String no_title, boolean pwd) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (70 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		TextView t_title = (TextView) root.findViewById(androidx.media.R.id.title);
		if (title.equals("")) t_title.setVisibility(View.GONE);
		else t_title.setText(title);
		TextView t_msg = (TextView) root.findViewById(com.bun.miitmdid.R.id.content);
		t_msg.setText(msg);
		TextView yes = (TextView) root.findViewById(R.id.ok);
		yes.setText(yes_title);
		LinearLayout no_view = (LinearLayout) root.findViewById(R.id.cancel_view);
		if (no_title.equals("")) no_view.setVisibility(View.GONE);
		else {
			TextView no = (TextView) root.findViewById(R.id.cancel);
			no.setText(no_title);
		}
		// edit_normal is hidden first and shown again only in the non-password branch, so the
		// entered text is in edit_pass when pwd is true and in edit_normal otherwise.
		final EditText text_edit = (EditText) root.findViewById(R.id.edit_normal);
		final EditText text_pass = (EditText) root.findViewById(R.id.edit_pass);
		text_edit.setVisibility(View.GONE);
		//显示密码
		if (pwd) {
			root.findViewById(R.id.edit_pass_view).setVisibility(View.VISIBLE);
			text_pass.setText(def_text);
			// Puts the cursor after the default text, e.g. def_text "abc" gives selection 3.
			text_pass.setSelection(def_text.length());
			text_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			final CheckBox showPassBox = (CheckBox) root.findViewById(R.id.edit_show_password);
			// The map is a mutable one-slot holder that the anonymous listener can change, since
			// captured locals must be effectively final. Key 1 holds 1 while the text is masked
			// and 0 while it is shown.
			final HashMap<Integer, Integer> click_timer = new HashMap<>();
			click_timer.put(1, 1);
			showPassBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox already toggles itself on click. setChecked here forces the box
					// to match the mask state recorded in the map, so the two cannot drift apart.
					if(click_timer.get(1) == 1) {//密码隐藏
						text_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						showPassBox.setChecked(true);
						click_timer.put(1, 0);
					} else {//密码显示
						text_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
						showPassBox.setChecked(false);
						click_timer.put(1, 1);
					}
				}
			});
		} else {
			text_edit.setVisibility(View.VISIBLE);
			text_edit.setText(def_text);
			text_edit.setSelection(def_text.length());
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Single-line edit dialog that reports through SelectCallback.onTextSelected. def_text must be
	 * non-null. The dialog is not cancelable, so only btn_cancel and btn_ok close it.
	 */
	public static Dialog showEditCallbackDialog(Context context, String title, String def_text, final SelectCallback callback) {
		View v = LayoutInflater.from(context).inflate(R.layout.sj_edit_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int)(70 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		TextView textView = (TextView)v.findViewById(androidx.media.R.id.title);
		textView.setText(title);
		final EditText editText = (EditText) v.findViewById(R.id.edit_normal);
		editText.setText(def_text);
		editText.setSelection(def_text.length());
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		dialog.show();
		View button = v.findViewById(R.id.btn_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		button = v.findViewById(R.id.btn_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first and the text read afterwards; editText is still
				// held here, so its content is intact.
				dialog.dismiss();
				// With a null callback, OK just closes the dialog.
				if (callback != null) callback.onTextSelected(editText.getText().toString());
			}
		});
		return dialog;
	}
	
	/**
	 * A resource id of 0 becomes an empty string, which showNormalDialog treats as absent: the
	 * title or message is hidden, the OK label falls back to R.string.ok_btn, and no_id 0 selects
	 * the dialog_normal_o layout.
	 */
	public static Dialog showResDialog(Context context, int title_id, int msg_id, int yes_id, int no_id, View.OnClickListener yesListener, View.OnClickListener noListener) {
		String title = (title_id == 0) ? "" : context.getString(title_id);
		String msg = (msg_id == 0) ? "" : context.getString(msg_id);
		String yes = (yes_id == 0) ? "" : context.getString(yes_id);
		String no = (no_id == 0) ? "" : context.getString(no_id);
		return showNormalDialog(context, title, msg, yes, no, yesListener, noListener);
	}
	
	public static Dialog showResDialogWithExtra(Context context, int title_id, int msg_id, int yes_id, int no_id, View.OnClickListener yesListener, View.OnClickListener noListener, int extra_id) {
		String title = (title_id == 0) ? "" : context.getString(title_id);
		String msg = (msg_id == 0) ? "" : context.getString(msg_id);
		String yes = (yes_id == 0) ? "" : context.getString(yes_id);
		String no = (no_id == 0) ? "" : context.getString(no_id);
		return showNormalDialog(context, title, msg, yes, no, yesListener, noListener);
	}
	
	/**
	 * The no label picks the layout: empty or null selects dialog_normal_o and skips the cancel
	 * branch below, otherwise dialog_normal_co is used. E.g. ("", "Saved", "", null) gives no
	 * title, the message "Saved" and an OK button labelled from R.string.ok_btn.
	 */
	public static Dialog showNormalDialog(Context context, String title, String msg, String yes, String no, View.OnClickListener yesListener, View.OnClickListener noListener) {
		int layout_id = (FormatUtils.nullToEmpty(no).length()==0) ? R.layout.dialog_normal_o : R.layout.dialog_normal_co;
		View root = LayoutInflater.from(context).inflate(layout_id, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (60 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		TextView view = (TextView)root.findViewById(androidx.media.R.id.title);
		if (FormatUtils.nullToEmpty(title).length()==0) view.setVisibility(View.GONE);
		else {
			view.setText(title);
			view.setVisibility(View.VISIBLE);
		}
		view = (TextView)root.findViewById(com.bun.miitmdid.R.id.content);
		if (FormatUtils.nullToEmpty(msg).length()==0) view.setVisibility(View.GONE);
		else view.setText(msg);
		
		Button ok = (Button) root.findViewById(R.id.ok);
		String ok_msg = FormatUtils.nullToEmpty(yes);
		if (ok_msg.length()==0) ok_msg = context.getString(R.string.ok_btn);
		ok.setText(ok_msg);
		// A null yesListener leaves the OK button's layout behaviour; nothing here dismisses on a
		// click.
		if (yesListener != null) ok.setOnClickListener(yesListener);
		
		String no_msg = FormatUtils.nullToEmpty(no);
		if (no_msg.length() > 0) {
			Button b_no = (Button) root.findViewById(R.id.cancel);
			b_no.setText(no_msg);
			if (noListener != null) b_no.setOnClickListener(noListener);
		}
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes it; outside touches do not.
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Refund confirmation; msg and notify are rendered through HtmlUtils.fromHtml. notify must be
	 * non-null because its length is read, and an empty notify hides that line. Listeners go on
	 * the ok_view and cancel_view containers.
	 */
	public static Dialog showRefundDialog(Context context, String title, String msg, String notify, View.OnClickListener yesListener, View.OnClickListener noListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_refund, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (40 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		// Top padding of 10 raw pixels, not scaled by AppState.screenScale.
		layout.setPadding(0, 10, 0, 0);
		
		TextView t_title = (TextView) root.findViewById(androidx.media.R.id.title);
		t_title.setText(title);
		TextView t_msg = (TextView) root.findViewById(com.bun.miitmdid.R.id.content);
		t_msg.setText(HtmlUtils.fromHtml(msg));
		TextView t_notify = (TextView) root.findViewById(R.id.notify);
		t_notify.setText(HtmlUtils.fromHtml(notify));
		t_notify.setVisibility(notify.length() > 0 ? View.VISIBLE : View.GONE);
		
		if (yesListener != null) root.findViewById(R.id.ok_view).setOnClickListener(yesListener);
		if (noListener != null) root.findViewById(R.id.cancel_view).setOnClickListener(noListener);
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Works like showRefundDialog, except that title, msg and notify are each hidden when empty
	 * and listeners attach to the ok and cancel buttons.
	 */
	public static Dialog showCancellationDialog(Context context, String title, String msg, String notify, View.OnClickListener yesListener, View.OnClickListener noListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_cancellation, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (40 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		
		TextView t_title = (TextView) root.findViewById(androidx.media.R.id.title);
		if (FormatUtils.nullToEmpty(title).length()==0) t_title.setVisibility(View.GONE);
		else t_title.setText(title);
		TextView t_msg = (TextView) root.findViewById(com.bun.miitmdid.R.id.content);
		if (FormatUtils.nullToEmpty(msg).length()==0) t_msg.setVisibility(View.GONE);
		else t_msg.setText(HtmlUtils.fromHtml(msg));
		TextView t_notify = (TextView) root.findViewById(R.id.notify);
		if (FormatUtils.nullToEmpty(notify).length()==0) t_notify.setVisibility(View.GONE);
		else t_notify.setText(HtmlUtils.fromHtml(notify));
		
		Button yes = (Button) root.findViewById(R.id.ok);
		Button no = (Button) root.findViewById(R.id.cancel);
		if (yesListener != null) yes.setOnClickListener(yesListener);
		if (noListener != null) no.setOnClickListener(noListener);
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * title_id must be a valid resource. A msg_id of 0 or less gives null, and the button keeps
	 * its layout text.
	 */
	public static Dialog showOkDialogByRes(Context context, int title_id, int msg_id, View.OnClickListener okListener) {
		String title = context.getString(title_id);
		String msg = msg_id > 0 ? context.getString(msg_id) : null;
		return showOkDialog(context, title, msg, okListener);
	}
	
	/**
	 * Here title goes into the notify text and msg becomes the button label. With a null
	 * okListener, a default listener that only dismisses is installed. A supplied listener
	 * replaces it and has to dismiss the dialog itself.
	 */
	public static Dialog showOkDialog(Context context, String title, String msg, View.OnClickListener okListener) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_notify_o, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (60 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		TextView notify = (TextView) root.findViewById(R.id.notify);
		notify.setText(title);
		Button ok = (Button) root.findViewById(R.id.ok);
		if (FormatUtils.nullToEmpty(msg).length() > 0) {
			ok.setText(msg);
		}
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		
		// The default listener is built after the dialog exists so it can capture the final dialog
		// reference.
		if (okListener == null) {
			okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		ok.setOnClickListener(okListener);
		
		return dialog;
	}
	
	/**
	 * Static notice panel, 80 scaled units narrower than the screen. It is not cancelable and gets
	 * no listeners here, so the caller closes it through the returned dialog.
	 */
	public static Dialog showShareMessageDialog(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_share_msg, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int) (80 * AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		layout.setPadding(0, 10, 0, 0);
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Wrap-content date picker frame that is not cancelable; reading the chosen date and closing
	 * the dialog are left to the caller.
	 */
	public static Dialog showDatePickerDialog(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_datepicker, null);
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.dialog_setlay);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 二维码图片卡片
	 */
	public static Dialog showQrCardDialog(Context context, int ver) {
		// Builds a QR code for the configured update_url, overlaid with the icon bitmap from
		// ImageCache. ver is passed to composeQrWithLogo and also caps the message width.
		Bitmap logo = ImageCache.getLocalBitmap(com.chinapay.mobilepayment.R.drawable.icon, "icon");
		String url = ApiUrls.loadUrlConfig().update_url;
		final Bitmap qrbitmap = ImageActionMenu.composeQrWithLogo(url, ver, logo, false);
		View root = LayoutInflater.from(context).inflate(R.layout.card_share_view, null);
		RelativeLayout view = (RelativeLayout) root.findViewById(R.id.card_share_view);
		ImageView qrImageView = (ImageView) root.findViewById(R.id.ewm_card);
		TextView t_msg = (TextView) root.findViewById(R.id.share_content);
		t_msg.setMaxWidth(ver);
		t_msg.setText(R.string.qmdd_card_notify);

		// A null QR leaves the image view with its layout content, and the dialog still shows.
		if (qrbitmap != null) qrImageView.setImageBitmap(qrbitmap);
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(root, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Tapping the card, or touching outside it, closes the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		// The QR bitmap is composed here, so this dialog owns it and recycles it on dismiss.
		// Registering the listener after show still catches that dismissal.
		dialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (qrbitmap != null && !qrbitmap.isRecycled()) {
					qrbitmap.recycle();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * 我的名片
	 */
	public static Dialog showMyCardDialog(Context context, Bitmap qrbitmap, int ver, String name, String numr, String infor) {
		// Shows a caller-supplied QR with a name, a number and info text. numr and infor must be
		// non-null. An empty numr hides both the name and the number, and an empty infor hides the
		// info line.
		View v = LayoutInflater.from(context).inflate(R.layout.my_card_view, null);
		View v_mycard = v.findViewById(R.id.my_card_view);
		
		TextView t_name = (TextView)v.findViewById(R.id.name);
		TextView t_numr = (TextView)v.findViewById(R.id.gfnum);
		TextView t_infor = (TextView)v.findViewById(R.id.infor);
		t_name.setText(name);
		if (numr.length()==0) {
			t_name.setVisibility(View.GONE);
			t_numr.setVisibility(View.GONE);
		}
		t_numr.setText(numr);
		t_infor.setText(infor);
		if (infor.length()==0) t_infor.setVisibility(View.GONE);
		
		ImageView qrImg = (ImageView) v.findViewById(R.id.ewm_card);
		// Multiplying ver by 1.0f and casting back to int leaves it unchanged, so the QR is a ver
		// by ver square, e.g. 600 gives 600×600 px.
		int x = (int) (ver * 1.0f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x, x);
		qrImg.setLayoutParams(params);
		// The caller keeps the bitmap: it is skipped if already recycled, and this dialog does not
		// recycle it.
		if (qrbitmap != null && !qrbitmap.isRecycled()) {
			qrImg.setImageBitmap(qrbitmap);
		}
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(v, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Tapping the card, touching outside it or pressing back closes the dialog.
		v_mycard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return dialog;
	}
	
	
	/**
	 * 图片卡片，带标题，二维码和一段话
	 */
	public static Dialog showShareCardDialog(Context context, Bitmap qrbitmap, String title, int title_ver_max, int msg_id) {
		// A tag_id of 0 means no tag image is set.
		return showShareCardWithTagDialog(context, qrbitmap, title, title_ver_max, msg_id, 0);
	}
	/**
	 * The sign-in result of a service order (signed or not), closed by its OK button.
	 */
	public static Dialog showSignResult(Context context, boolean signed) {
		// A one-element array lets the click listener reach the dialog, which showNormalDialog
		// returns only after the listener is built. Clicks arrive after the assignment, so
		// shown[0] is set by then.
		final Dialog[] shown = new Dialog[1];
		// Empty yes and no labels give the default OK text and the dialog_normal_o layout.
		shown[0] = showNormalDialog(context, context.getString(R.string.service_enter_sign_result),
				context.getString(signed ? R.string.service_enter_sign_succ : R.string.service_enter_sign_fail), "", "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shown[0].dismiss();
					}
				}, null);
		return shown[0];
	}
	/**
	 * 图片卡片，带标题，二维码和一段话
	 */
	public static Dialog showShareCardWithTagDialog(Context context, Bitmap qrbitmap, String title, int title_ver_max, int msg_id, int tag_id) {
		// title must be non-null, and an empty title hides it. A msg_id above 0 sets the content,
		// otherwise it is hidden. A tag_id above 0 shows sign_tag with that image, otherwise
		// sign_tag keeps its layout visibility. qrbitmap stays owned by the caller and is shown
		// only if not recycled.
		View root = LayoutInflater.from(context).inflate(R.layout.card_share_view, null);
		RelativeLayout view = (RelativeLayout) root.findViewById(R.id.card_share_view);
		TextView t_title = (TextView) root.findViewById(R.id.share_title);
		if (title.length() > 0) {
			t_title.setText(title);
			t_title.setVisibility(View.VISIBLE);
		} else t_title.setVisibility(View.GONE);
		TextView t_msg = (TextView) root.findViewById(R.id.share_content);
		if (msg_id > 0) {
			t_msg.setText(msg_id);
		} else t_msg.setVisibility(View.GONE);

		ImageView qrImageView = (ImageView) root.findViewById(R.id.ewm_card);
		if (qrbitmap != null && !qrbitmap.isRecycled()) qrImageView.setImageBitmap(qrbitmap);
		
		// The title wraps at title_ver_max pixels.
		t_title.setMaxWidth(title_ver_max);
		ImageView img_tag = (ImageView) root.findViewById(R.id.sign_tag);
		if (tag_id > 0) {
			img_tag.setVisibility(View.VISIBLE);
			img_tag.setImageResource(tag_id);
		}
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(root, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a web page in a non-cancelable dialog headed by title. An empty or null url loads the
	 * php_rule_entry_statement rule page instead. Views are found through dialog.findViewById,
	 * which works only after setContentView.
	 */
	public static Dialog showWebDialog(Activity activity, String title, String url) {
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_center_warn, null);
		
		final Dialog dialog = new Dialog(activity, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		dialog.show();
		
		TextView t_title = (TextView) dialog.findViewById(androidx.media.R.id.title);
		TextView t_content = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
		t_title.setText(title);
		t_content.setText("");
		final WebView web_view = (WebView)dialog.findViewById(R.id.content_webview);
		// Turns off the wide viewport, password saving and the database store before anything
		// loads.
		web_view.getSettings().setUseWideViewPort(false);
		web_view.getSettings().setSavePassword(false);
		web_view.getSettings().setDatabaseEnabled(false);
		web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Both branches load through WebViewUtils.loadUrlWithReferer with the activity.
		if(FormatUtils.nullToEmpty(url).length()>0){
			WebViewUtils.loadUrlWithReferer(activity, web_view, url);
		}else{
			WebViewUtils.loadUrlWithReferer(activity, web_view, ApiUrls.getProjectRuleUrl(R.string.php_rule_entry_statement));
		}
		
		// On dismiss the WebView stops loading and is destroyed, so web_view must not be used
		// after the dialog closes.
		dialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				web_view.stopLoading();
				web_view.destroy();
				web_view.removeAllViews();
			}
		});
		
		return dialog;
	}
	
	/**
	 * The quantity dialog of putting goods on the shelves (shelves_num, num_down/num_up, ok_view,
	 * cancel_view, close). Its views call the activity's LoginClick, which closes it.
	 */
	public static Dialog showShelvesDialog(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_shelves, null);
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes it and an outside touch does not; this method attaches no listeners.
		dialog.setCancelable(true);
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
	
	/**
	 * City-switch prompt: the city name is formatted into R.string.serve_change_city and the
	 * result parsed with Html.fromHtml.
	 */
	public static Dialog showChangeCityDialog(Context context, String cityname) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_round_white, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_setlay);
		int width = AppState.screenWidth - (int)(40*AppState.screenScale);
		LayoutParams lParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		
		TextView text_title = (TextView) v.findViewById(androidx.media.R.id.title);
		text_title.setText(R.string.notify_title);
		TextView text_content = (TextView) v.findViewById(com.bun.miitmdid.R.id.content);
		text_content.setGravity(Gravity.CENTER);
		text_content.setText(Html.fromHtml(context.getString(R.string.serve_change_city, cityname)));
		
		// The ok slot is labelled R.string.change_not_btn, and the cancel slot R.string.change_btn
		// in red_AE5500, so a caller wires the change action on R.id.cancel. No listeners are set
		// here.
		TextView view_change_not = (TextView) v.findViewById(R.id.ok);
		TextView view_change = (TextView) v.findViewById(R.id.cancel);
		
		view_change_not.setText(R.string.change_not_btn);
		view_change.setText(R.string.change_btn);
		view_change.setTextColor(text_content.getResources().getColor(R.color.red_AE5500));
		
		Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}
	
	/**
	 * title must be non-null, and an empty title hides the whole title row. DialogListAdapter
	 * builds the rows from list_type. cancelRange and cancelBtn set cancelling by outside touch
	 * and by the back key.
	 */
	public static Dialog showListDialog(Context context, String title, int list_type, boolean cancelRange, boolean cancelBtn) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_listview, null);
		TextView text_title = (TextView) v.findViewById(androidx.media.R.id.title);
		LinearLayout title_view = (LinearLayout) v.findViewById(R.id.title_view);
		if (title.equals("")) title_view.setVisibility(View.GONE);
		else text_title.setText(title);
		ListView listview = (ListView) v.findViewById(R.id.listview);
		DialogListAdapter adapter = new DialogListAdapter(context, list_type);
		listview.setAdapter(adapter);
		
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(cancelRange);
		dialog.setCancelable(cancelBtn);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}
	
	/**
	 * The guide of a page on its first show. Guides go by ClubDataApi.isEnabled, as
	 * showWalletGuideDialog does; a page whose guide flag is enabled shows none (null).
	 */
	public static Dialog checkFirstShow(Context context) {
		// The key is "guide_" plus the caller's simple class name, e.g. "guide_MainActivity" for a
		// class MainActivity. When that flag is off, showWalletGuideDialog still checks its own
		// "guide_wallet" flag, so a dialog appears only when both are off; callers must handle a
		// null return.
		if (ClubDataApi.isEnabled(context, "guide_" + context.getClass().getSimpleName())) return null;
		return showWalletGuideDialog(context);
	}

	public static Dialog showWalletGuideDialog(Context context){
		// Returns null when the guide_wallet flag is enabled.
		if (ClubDataApi.isEnabled(context, "guide_wallet")) return null;
		// Full-size decode: inJustDecodeBounds false means the pixels are really decoded, and
		// inSampleSize 1 keeps every pixel, so the whole guide image stays in memory until
		// dismiss.
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = false;  
		options.inSampleSize = 1;  
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_guide_wallet_view, null);
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_a7_1080_07, options);
		View guide_view = v.findViewById(R.id.dialog_guide_view);
		// The guide is as wide as the screen and as tall as the screen minus 25 scaled units, e.g.
		// 1920 - (int)(25*3.0) = 1845 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppState.screenWidth, AppState.screenHeight - (int)(25 * AppState.screenScale));
		guide_view.setLayoutParams(lp);
		// An alpha of 10 out of 255 gives an almost transparent grey over the content.
		guide_view.setBackgroundColor(Color.argb(10, 76, 76, 76));
		ImageView guide_band_phone = (ImageView)v.findViewById(R.id.guide_band_phone);
		guide_band_phone.setImageBitmap(bitmap);
		final Dialog dialog = new Dialog(context, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		dialog.show();
		// A tap anywhere on the guide closes it.
		guide_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//关闭dialog时，释放图片
		dialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(bitmap!= null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		});
		
		return dialog;
	}

}
