/*
 * Builds, fills and at once shows the app's PopupWindow dialogs, menus, pickers and previews, each
 * through one static method that returns the window to its caller. Each method inflates a layout,
 * sets texts and visibility from its arguments, wraps the view in a PopupWindow (mostly full
 * screen with a transparent or dimmed background) and shows it with showAtLocation. The only
 * exception is showDelCopyReport, which returns null without showing anything when it has no
 * button to offer. Close, cancel or root-view listeners dismiss the window; buttons left without
 * listeners here are reached through the returned window. The date and month pickers hand their
 * result to a SelectCallback as zero-padded text, or as an empty string when the checkbox says no
 * date. The only mutable state shared between calls is current_mpw, which limits the
 * del/copy/report popup to one open instance.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.HomeMenuNavigator;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;
import sydenex.detail.VipTableBuilder;

import java.util.ArrayList;

public class ChannelFactory {

	/** Where the main screen jumps on its next start (set by ActivityNav.openMainTab/openMainTabAlt). */
	public static String jumpType = "";
	public static int tabIndex;

	/**
	 * Holds the one open popup built by showDelCopyReport; a new call dismisses the previous one,
	 * and the dismiss listener resets this to null, so it is non-null only while that popup
	 * exists.
	 */
	private static PopupWindow current_mpw = null;

	/**
	 * Full-screen overlay with a title taken from data, coloured with the lucid background; a tap
	 * anywhere on it closes it.
	 */
	public static PopupWindow showSetMenu(Context mContext, String data) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.gf_menu_setview, null);
		TextView set_title = (TextView) view.findViewById(R.id.set_title);
		set_title.setText(data);
		// MATCH_PARENT in both directions lets the inflated root cover the screen, so a root click
		// listener catches every tap outside inner clickable views.
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 整个屏幕
		window.setBackgroundDrawable(
				new ColorDrawable(mContext.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		// Tapping the root view is the only dismissal path wired here; outside touches are
		// disabled above.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;
	}

	// 订阅中菜单
	public static PopupWindow showSubscribeMenu(Context mContext, String title, int top_height) {

		// The subscribe menu is full screen; top_height becomes top padding so the menu content
		// begins below that many pixels, leaving the area above it uncovered by content.
		View view = LayoutInflater.from(mContext).inflate(R.layout.subscribe_menuview, null);
		view.findViewById(R.id.subscribe_menuview).setPadding(0, top_height, 0, 0);
		TextView set_title = (TextView) view.findViewById(R.id.tab_title);
		set_title.setText(title);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 整个屏幕

		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();

		// Only the close view dismisses this menu; there is no root click listener, so taps
		// elsewhere are left to the layout.
		view.findViewById(R.id.subscribe_tabmenu_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();

			}
		});
		return window;
	}

	// 会员卡说明弹出菜
	public static PopupWindow showVipTable(Context mContext, Button view, ArrayList list) {

		// Column widths scale with screen density: eight-column width is 30 units and the last
		// column 35 units, for a 305-unit table in total.
		int width = (int) (30 * AppState.screenScale);
		int width_last = (int) (35 * AppState.screenScale);

		int list_width = (int) (305 * AppState.screenScale);
		// If the scaled table is wider than the screen, the nine narrow columns shrink to share
		// what is left after the last column and a 10-unit margin. With scale 3 and screen width
		// 720: list_width 915 exceeds 720, so width = (720 - 105 - 30) / 9 = 65 and list_width =
		// 65 * 9 + 105 = 690.
		if (list_width > AppState.screenWidth) {
			width = (AppState.screenWidth - width_last - (int) (10 * AppState.screenScale)) / 9;
			list_width = width * 9 + width_last;
		}
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popview_viptable_view, null);
		final PopupWindow popuoWindow = new PopupWindow(contentView, list_width, LayoutParams.WRAP_CONTENT);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popuoWindow.setBackgroundDrawable(dw);
		// 设置因子
		popuoWindow.setOutsideTouchable(true);
		popuoWindow.setFocusable(true);

		// The popup sits at the right edge with a 5-unit gap if there is more than 10 units of
		// spare width, otherwise at 5 units from the left. In the scale 3 example, spare width is
		// 720 - 690 = 30, which is not above 30, so left becomes 15.
		int left = AppState.screenWidth - list_width;
		if (left > (int) (10 * AppState.screenScale)) {
			left = AppState.screenWidth - list_width - (int) (5 * AppState.screenScale);
		} else {
			left = (int) (5 * AppState.screenScale);
		}
		// The popup is raised 85 scaled units above the Y position of the button given as view.
		int top = DateTimeUtils.getViewY(view) - (int) (85 * AppState.screenScale);

		popuoWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, left, top);
		// 设置pop位置
		popuoWindow.update();

		LinearLayout viptable_view = (LinearLayout) contentView.findViewById(R.id.viptable_view);
		// The table builder receives the same last-column and column widths used to size the
		// window, so the rows fit list_width.
		VipTableBuilder viptable = new VipTableBuilder(viptable_view, mContext, width_last, width, R.style.textsize_24px);
		viptable.setData(list, false);
		ImageView arraw = (ImageView) contentView.findViewById(R.id.viptable_view_rectangle);
		LinearLayout.LayoutParams params_arraw = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The arrow is right-aligned, with a right margin of one column width less 7 units, so it
		// points into the last narrow column; with width 65 and scale 3 the margin is 44.
		params_arraw.setMargins(0, 0, (width - (int) (7 * AppState.screenScale)), 0);
		params_arraw.gravity = Gravity.RIGHT;
		arraw.setLayoutParams(params_arraw);
		return popuoWindow;

	}

	// 排行榜筛选框: 筛选记录 gv_record, 筛选项 filter_list, 按钮回到 Activity 的 LoginClick
	public static PopupWindow showFilterPopup(Context mContext, View parent) {
		// Filter popup for the ranking screen, dimmed with a translucent black background.
		View view = LayoutInflater.from(mContext).inflate(R.layout.gf_rank_filter_popup, null);
		PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setFocusable(true);
		// Unlike most builders here it is anchored to the caller's parent view rather than to its
		// own content, and update is not called after showing.
		window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		return window;
	}

	// 屏幕底部弹出filter菜单
	public static PopupWindow showBottomGrid(Context mContext, int content_id) {
		// Bottom grid sheet titled from a string resource id; the caller fills the grid and closes
		// it through the returned window.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_grid, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
		set_title.setText(content_id);
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		// Non-focusable bottom sheets do not take key focus; these windows close only through
		// their own views or a caller's dismiss.
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		return window;
	}

	// 屏幕底部弹出list菜单，标题为资源id，0表示不显示标题
	public static PopupWindow showBottomList(Context mContext, int content_id, final boolean ifdismiss) {
		// Bottom list sheet; a cancel button always closes it, and the dim area closes it only
		// when ifdismiss is true.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_list, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// A title id of 0 hides the whole title bar; any other id is passed to setText as a string
		// resource.
		if (content_id == 0) {
			view.findViewById(R.id.title_view).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
			TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
			set_title.setText(content_id);
		}
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		view.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// close_touch is the tap area around the list; it dismisses only when ifdismiss is set, so
		// callers can force a choice from the list.
		view.findViewById(R.id.close_touch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ifdismiss)
					window.dismiss();
			}
		});
		return window;
	}

	// 屏幕底部弹出list菜单
	public static PopupWindow showBottomListWithTitle(Context mContext, String content, final boolean ifdismiss) {
		// Same bottom list as showBottomList, but the title is a plain string.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_list, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// nullToEmpty makes a null title behave like an empty one, so both hide the title bar.
		if (FormatUtils.nullToEmpty(content).length() == 0) {
			view.findViewById(R.id.title_view).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
			TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
			set_title.setText(content);
		}
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		view.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		view.findViewById(R.id.close_touch).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ifdismiss)
					window.dismiss();
			}
		});
		return window;
	}

	public static PopupWindow showBottomListCancel(Context mContext, final boolean ifdismiss) {
		// Bottom list with its own cancel layout and no title.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_list_bcancel, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		view.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// Here the root view plays the close_touch role: a tap on it dismisses only when ifdismiss
		// is true.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ifdismiss)
					window.dismiss();
			}
		});
		return window;
	}

	public static PopupWindow showBottomOptionList(Context mContext, String content) {
		// Option list sheet; no dismiss listeners are attached here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_list_option, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
		set_title.setText(content);
		// An empty content string hides the title; content is read without a null check.
		set_title.setVisibility((content.length() > 0) ? View.VISIBLE : View.GONE);
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		return window;
	}

	// 屏幕底部弹出选择列表：标题、列表、左右两个按钮；按钮由调用者设置点击
	public static PopupWindow createSelectPopup(Context mContext, int title_id, int left_id, int right_id) {
		// Title and the two button labels are string resource ids; the buttons get no listeners
		// here.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_bottom_type_list, null);
		((TextView) view.findViewById(R.id.title)).setText(title_id);
		((TextView) view.findViewById(R.id.left_btn)).setText(left_id);
		((TextView) view.findViewById(R.id.right_btn)).setText(right_id);
		// WRAP_CONTENT height with Gravity.BOTTOM places this sheet at the bottom edge, instead of
		// covering the screen like the other bottom sheets.
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		window.update();
		return window;
	}

	public static PopupWindow showBottomNotify(Context mContext, String content, String ok, String cancel) {
		// Bottom notice with an ok label and an optional cancel label; only close_view dismisses
		// in this method.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_notify, null);
		TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
		// An empty content hides the title, and an empty cancel hides the cancel button; both
		// strings are compared with equals, so they must not be null.
		if (content.equals("")) {
			set_title.setVisibility(View.GONE);
		} else {
			set_title.setText(content);
		}
		((TextView) view.findViewById(R.id.ok)).setText(ok);
		TextView cancel_tv = (TextView) view.findViewById(R.id.cancel);
		if (cancel.equals("")) {
			cancel_tv.setVisibility(View.GONE);
		} else {
			cancel_tv.setText(cancel);
		}
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		((Button) view.findViewById(R.id.close_view)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;
	}

	public static PopupWindow showBottomWebView(Activity mContext, int title_id, String url, int ok_label_id,
			final boolean isshow) {
		// Bottom sheet showing a web page inside a WebView, closed by the ok button.
		View view = LayoutInflater.from(mContext).inflate(R.layout.popview_bottom_webview, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// isshow true hides the title bar; false sets the title from title_id.
		if (isshow) {
			view.findViewById(R.id.title_view).setVisibility(View.GONE);
		} else {
			TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
			set_title.setText(title_id);
		}
		((TextView) view.findViewById(R.id.ok_btn)).setText(ok_label_id);
		WebView mwebview = (WebView) view.findViewById(R.id.webview);
		// The page is laid out at the WebView's own width rather than a wide viewport, password
		// saving and the database storage API are turned off, and the initial scale is fixed at
		// 100 percent.
		mwebview.getSettings().setUseWideViewPort(false);
		mwebview.getSettings().setSavePassword(false);
		mwebview.getSettings().setDatabaseEnabled(false);
		mwebview.setInitialScale(100);
		mwebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The URL is loaded through WebViewUtils, with a Referer added according to its name,
		// before the window is shown further down.
		WebViewUtils.loadUrlWithReferer(mContext, mwebview, url);
		view.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		return window;
	}

	// 日期选择
	public static PopupWindow showDatePicker(Context mContext, String title, boolean ifcheck, String date, int year,
			final SelectCallback callback) {
		// Year-month-day picker; the result goes to callback.onTextSelected when ok is pressed.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_datepicker, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(0x50000000));
		window.setOutsideTouchable(false);
		window.setFocusable(false);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();

		final LinearLayout lley_edit = (LinearLayout) view.findViewById(R.id.date_view);
		LinearLayout check_view = (LinearLayout) view.findViewById(R.id.check_view);
		final CheckBox check_box = (CheckBox) view.findViewById(R.id.check_box);
		// Extra vertical padding of 85 units keeps the checkbox area tall while the date fields
		// are hidden.
		final int check_pad = (int) (85 * AppState.screenScale);
		// With ifcheck, the checkbox lets the user choose between a date and no date; it starts
		// checked only if date already holds a dash after its first character.
		if (ifcheck) {
			check_view.setVisibility(View.VISIBLE);
			// 当前设定
			check_view.setPadding(0, 0, 0, 0);
			if (date.length() != 0 && date.indexOf("-") > 0) {
				check_box.setChecked(true);
				lley_edit.setVisibility(View.VISIBLE);
				check_view.setPadding(0, 0, 0, 0);
			} else {
				check_box.setChecked(false);
				lley_edit.setVisibility(View.GONE);
				check_view.setPadding(0, check_pad, 0, check_pad);
			}
		} else {
			// Without ifcheck the checkbox is hidden but forced checked, so ok always returns a
			// date.
			check_view.setVisibility(View.GONE);
			check_box.setChecked(true);
		}
		// In this picker a checked box means a date is wanted: the fields appear and the padding
		// goes away; unchecked hides the fields.
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lley_edit.setVisibility(View.VISIBLE);
					check_view.setPadding(0, 0, 0, 0);
				} else {
					lley_edit.setVisibility(View.GONE);
					check_view.setPadding(0, check_pad, 0, check_pad);
				}
			}
		});
		((TextView) view.findViewById(R.id.date_title)).setText(title);
		final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.numberPicker_year);
		final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.numberPicker_month);
		final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.numberPicker_day);

		// A missing or dash-less date falls back to today's date, so the split below always has at
		// least a year part.
		date = (date.length() == 0 || date.indexOf("-") <= 0) ? DateTimeUtils.getNowDate() : date;
		String[] dateArray = date.split("-");
		// If the year part parses to 0, the year argument is used instead; year is also the
		// picker's maximum, so the range is 1900 to year.
		int yearNow = FormatUtils.parseInt(dateArray[0]);
		if (yearNow == 0) {
			yearNow = year;
		}
		// A date with fewer than three parts gets month 1 or day 1 for the missing parts.
		int monthNow = FormatUtils.parseInt((dateArray.length < 2) ? "1" : dateArray[1]);
		int dayNow = FormatUtils.parseInt((dateArray.length < 3) ? "1" : dateArray[2]);
		yearPicker.setMaxValue(year);
		yearPicker.setMinValue(1900);
		yearPicker.setNumber(yearNow);
		yearPicker.setFocusable(true);
		yearPicker.setFocusableInTouchMode(true);
		// A year change matters only in February: the day maximum becomes 29 in a leap year and 28
		// otherwise, and a day past it is pulled back.
		yearPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
			@Override
			public void onNumChange() {
				int yearK = FormatUtils.parseInt(yearPicker.getNumber());
				int monthK = FormatUtils.parseInt(monthPicker.getNumber());
				int dayK = FormatUtils.parseInt(dayPicker.getNumber());
				if (monthK == 2) {
					if (DateUtil.isLeapYear(yearK)) {
						dayPicker.setMaxValue(29);
						if (dayK > 29)
							dayPicker.setNumber(29);
					} else {
						dayPicker.setMaxValue(28);
						if (dayK > 28)
							dayPicker.setNumber(28);
					}
				}
			}
		});
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		monthPicker.setNumber(monthNow);
		monthPicker.setFocusable(true);
		monthPicker.setFocusableInTouchMode(true);
		// A month change resets the day maximum: 31 for the seven long months, 28 or 29 for
		// February, and 30 for the rest, with any larger current day clamped. The 31-day case only
		// raises the maximum and does not change the day.
		monthPicker.setOnNumChangeListener(new NumberPicker.OnNumChangeListener() {
			@Override
			public void onNumChange() {
				int yearK = FormatUtils.parseInt(yearPicker.getNumber());
				int monthK = FormatUtils.parseInt(monthPicker.getNumber());
				int dayK = FormatUtils.parseInt(dayPicker.getNumber());
				switch (monthK) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					dayPicker.setMaxValue(31);
					break;
				case 2:
					if (DateUtil.isLeapYear(yearK)) {
						dayPicker.setMaxValue(29);
						if (dayK > 29)
							dayPicker.setNumber(29);
					} else {
						dayPicker.setMaxValue(28);
						if (dayK > 28)
							dayPicker.setNumber(28);
					}
					break;
				default:
					dayPicker.setMaxValue(30);
					if (dayK > 30)
						dayPicker.setNumber(30);
					break;
				}
				// February is handled again after the switch with the same values, so it gives the
				// same limits as the case 2 branch.
				if (monthK == 2) {
					if (DateUtil.isLeapYear(yearK)) {
						dayPicker.setMaxValue(29);
						if (dayK > 29)
							dayPicker.setNumber(29);
					} else {
						dayPicker.setMaxValue(28);
						if (dayK > 28)
							dayPicker.setNumber(28);
					}
				}
			}
		});
		// The initial day range comes from DateUtil for the starting year and month, so the first
		// day shown fits that month before any listener runs.
		dayPicker.setMaxValue(DateUtil.getDaysInMonth(yearNow, monthNow));
		dayPicker.setMinValue(1);
		dayPicker.setNumber(dayNow);
		dayPicker.setFocusable(true);
		dayPicker.setFocusableInTouchMode(true);

		TextView _cancel = (TextView) view.findViewById(R.id.cancel);
		TextView _ok = (TextView) view.findViewById(R.id.ok);
		_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// The window is dismissed before the result is built; the callback receives an empty
		// string when the box is unchecked.
		_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				String date = "";
				if (check_box.isChecked()) {
					String _month = monthPicker.getNumber();
					// Month and day are padded to two digits, e.g. month 3 becomes 03, giving
					// year-MM-dd; the year text is used as the picker returns it.
					_month = (_month.length() == 1) ? "0" + _month : _month;
					String _day = dayPicker.getNumber();
					_day = (_day.length() == 1) ? "0" + _day : _day;
					date = yearPicker.getNumber() + "-" + _month + "-" + _day;
				} else {
					date = "";
				}
				if (callback != null) {
					callback.onTextSelected(date);

				}
			}
		});
		return window;
	}

	// 当前相关工作菜单
	public static PopupWindow showDelCopyReport(final Context mContext, final int type, final String id,
			final String content, final String copytext, int x, int y, int gravity, final Handler handler,
			final int position, boolean bdel, boolean breport) {
		// With no delete, no report and no copy text there is nothing to show, so null is
		// returned; callers must handle null.
		if (!bdel && !breport && FormatUtils.nullToEmpty(copytext).length() == 0) {
			return null;
		}
		// Only one such popup is kept; any popup still showing from an earlier call is closed
		// first.
		if (current_mpw != null && current_mpw.isShowing()) {
			current_mpw.dismiss();
		}
		int margin = (int) (10 * AppState.screenScale);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popview_del_copy_report, null);

		LinearLayout popviewreport = (LinearLayout) contentView.findViewById(R.id.popview_report);
		popviewreport.setGravity((gravity == 0) ? Gravity.CENTER_HORIZONTAL : gravity);

		Button reportbtn = (Button) contentView.findViewById(R.id.pop_report);
		Button copybtn = (Button) contentView.findViewById(R.id.pop_copy);
		Button delbtn = (Button) contentView.findViewById(R.id.pop_del);
		delbtn.setVisibility(bdel ? View.VISIBLE : View.GONE);
		reportbtn.setVisibility(breport ? View.VISIBLE : View.GONE);
		copybtn.setVisibility(FormatUtils.nullToEmpty(copytext).length() > 0 ? View.VISIBLE : View.GONE);

		LinearLayout discuss_view = (LinearLayout) contentView.findViewById(R.id.discuss_view);
		// The count of visible buttons sets the popup width, 40 units per button.
		int btn_visible_count = 0;
		if (breport)
			btn_visible_count++;
		if (bdel)
			btn_visible_count++;
		if (FormatUtils.nullToEmpty(copytext).length() > 0)
			btn_visible_count++;
		int width = (int) ((40 * btn_visible_count) * AppState.screenScale);
		// On the right half of the screen the background is switched and the popup moves left by
		// its width. With scale 2, screen width 1080 and two buttons, width is 160, so x 700
		// becomes 540.
		if (x > AppState.screenWidth / 2) {
			discuss_view.setBackgroundResource(R.drawable.discuss_more_black_bg);
			x = x - width;

		}

		current_mpw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 设置背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		current_mpw.setBackgroundDrawable(dw);
		// 设置因子
		current_mpw.setOutsideTouchable(false);
		current_mpw.setFocusable(true);

		// A popup that would still reach the right edge moves left by its width; 540 + 160 = 700
		// stays below 1080, so x stays at 540.
		x = (x + width >= AppState.screenWidth) ? (x - width) : x;
		// The popup is raised by 3.5 margins, 35 units; with scale 2, margin is 20 and y drops by
		// 70.
		y = y - (margin * 35 / 10);
		current_mpw.showAtLocation(contentView, Gravity.NO_GRAVITY, x, y);
		// 设置pop位置
		current_mpw.update();

		reportbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button reads current_mpw when it is clicked; dismissing triggers the
				// listener below, which sets the field to null.
				current_mpw.dismiss();
				ApplyReportThread.startReportActivity((Activity) mContext, type, id, content);
			}
		});

		copybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				current_mpw.dismiss();
				TextHelper.copyToClipboard(mContext, copytext);
			}
		});

		delbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					// Delete sends message 3001 with arg1 = position, arg2 = 1 and obj = id; no
					// message is sent when handler is null, but the popup still closes.
					handler.sendMessage(handler.obtainMessage(3001, position, 1, id));
				}
				current_mpw.dismiss();
			}
		});

		// Clearing the field on dismiss makes the next call skip dismissing a window that is
		// already closed.
		current_mpw.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				current_mpw = null;
			}
		});
		return current_mpw;
	}

	public static PopupWindow showDelCopyReportSimple(final Context mContext, final int type, final String id,
			final String content, final String copytext, int x, int y, int gravity, final Handler handler, boolean canDel) {
		// Passes position -1 and shows exactly one of delete or report: delete when canDel is
		// true, report otherwise.
		return showDelCopyReport(mContext, type, id, content, copytext, x, y, gravity, handler, -1, canDel, !canDel);
	}

	public static PopupWindow showSetMessage(Context mContext, String data) {

		// Same overlay as showSetMenu, titled from data; a tap anywhere on the root closes it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.gf_menu_setview, null);
		TextView set_title = (TextView) view.findViewById(R.id.set_title);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_content);
		set_title.setText(data);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 整个屏幕
		window.setBackgroundDrawable(
				new ColorDrawable(mContext.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;
	}

	public static PopupWindow showTabMenu(Context mContext, String btntitle, String name_main) {

		// Full-screen tab menu; the content line is hidden when name_main is empty.
		View view = LayoutInflater.from(mContext).inflate(R.layout.gf_menuview, null);
		Button btntab_title = (Button) view.findViewById(R.id.tab_title);
		TextView tab_content = (TextView) view.findViewById(R.id.tab_content);
		btntab_title.setText(btntitle);
		tab_content.setVisibility((name_main.length() == 0) ? View.GONE : View.VISIBLE);
		tab_content.setText(name_main);

		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 整个屏幕

		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		// 设定指定view隐藏
		OnClickListener hide = new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		};
		// The close view and the title button share one listener, so either closes the menu.
		view.findViewById(R.id.gf_tabmenu_close).setOnClickListener(hide);
		btntab_title.setOnClickListener(hide);
		return window;
	}

	// popupwindow的listview
	public static PopupWindow showListView(Context mContext, int offsetX, int offsetY, int pop_width, int bg_color) {

		// List popup whose width and background colour come from the caller, placed at the given
		// offsets; the caller fills the list.
		View view = LayoutInflater.from(mContext).inflate(R.layout.normal_listview_none_divider, null);

		final PopupWindow window = new PopupWindow(view, pop_width, LayoutParams.WRAP_CONTENT);// 支持自定义宽度

		window.setBackgroundDrawable(new ColorDrawable(bg_color));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, offsetX, offsetY);
		window.update();
		return window;
	}

	public static PopupWindow showTitleTopMenu(Context mContext, String title, String msg, int res_dialog, int offsetY,
			int title_color, int content_color) {

		// Full-screen message with a title and optional content over a translucent grey
		// background, closed by a tap on the root.
		View view = LayoutInflater.from(mContext).inflate(R.layout.more_menuview_title_top, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setVisibility((msg.length() == 0) ? View.GONE : View.VISIBLE);
		tv_content.setText(msg);

		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 设置背景
		window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.translucent_gray_80606060)));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		// offsetY moves the window down from the top of the screen.
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, offsetY);
		window.update();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;

	}

	// 月选择
	public static PopupWindow showMonthPicker(Context mContext, String title, boolean ifcheck, String date, int year,
			final SelectCallback callback) {
		// Year-month picker; like showDatePicker it reports through callback, but its checkbox has
		// the opposite meaning.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_month_picker, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		window.update();

		final LinearLayout lley_edit = (LinearLayout) view.findViewById(R.id.date_view);
		LinearLayout check_view = (LinearLayout) view.findViewById(R.id.check_view);
		final CheckBox check_box = (CheckBox) view.findViewById(R.id.check_box);
		final int check_pad = (int) (85 * AppState.screenScale);
		// Here a checked box means no date: it starts checked when date is empty or has no dash
		// after its first character, which hides the fields.
		if (ifcheck) {
			check_view.setVisibility(View.VISIBLE);
			// 当前设定
			check_view.setPadding(0, 0, 0, 0);
			if (date.length() == 0 || date.indexOf("-") <= 0) {
				check_box.setChecked(true);
				lley_edit.setVisibility(View.GONE);
				check_view.setPadding(0, check_pad, 0, check_pad);
			} else {
				check_box.setChecked(false);
				lley_edit.setVisibility(View.VISIBLE);
				check_view.setPadding(0, 0, 0, 0);
			}
		} else {
			// Without ifcheck the hidden box is forced unchecked, so ok always returns a year and
			// month.
			check_view.setVisibility(View.GONE);
			check_box.setChecked(false);
		}
		// Checking hides the fields and adds the tall padding; unchecking shows them again.
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					lley_edit.setVisibility(View.GONE);
					check_view.setPadding(0, check_pad, 0, check_pad);
				} else {
					lley_edit.setVisibility(View.VISIBLE);
					check_view.setPadding(0, 0, 0, 0);
				}
			}
		});
		((TextView) view.findViewById(R.id.date_title)).setText(title);
		final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.numberPicker_year);
		final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.numberPicker_month);

		// As in the date picker, a missing date falls back to today, a zero year to the year
		// argument, and a missing month to 1.
		date = (date.length() == 0 || date.indexOf("-") <= 0) ? DateTimeUtils.getNowDate() : date;
		String[] dateArray = date.split("-");
		int yearNow = FormatUtils.parseInt(dateArray[0]);
		if (yearNow == 0) {
			yearNow = year;
		}
		int monthNow = FormatUtils.parseInt((dateArray.length < 2) ? "1" : dateArray[1]);
		yearPicker.setMaxValue(year);
		// Years run from 2000 to the year argument here, not from 1900.
		yearPicker.setMinValue(2000);
		yearPicker.setNumber(yearNow);
		yearPicker.setFocusable(true);
		yearPicker.setFocusableInTouchMode(true);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		monthPicker.setNumber(monthNow);
		monthPicker.setFocusable(true);
		monthPicker.setFocusableInTouchMode(true);
		TextView _cancel = (TextView) view.findViewById(R.id.cancel);
		TextView _ok = (TextView) view.findViewById(R.id.ok);
		_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				String date = "";
				// An unchecked box yields year-MM with the month padded to two digits; a checked
				// box yields an empty string.
				if (!check_box.isChecked()) {
					String _month = monthPicker.getNumber();
					_month = (_month.length() == 1) ? "0" + _month : _month;
					date = yearPicker.getNumber() + "-" + _month;
				} else {
					date = "";
				}
				if (callback != null) {
					callback.onTextSelected(date);

				}
			}
		});
		return window;
	}

	// 居中弹出菜单
	public static PopupWindow showCenterDialog(Context mContext, String title, String content, String ok, String cancel,
			boolean ifclose, boolean ifdismiss) {
		// Centred dialog with optional title and cancel; no listeners are attached to ok or cancel
		// in this method.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_center, null);
		LinearLayout msg_set = (LinearLayout) view.findViewById(R.id.dialog_setlay);
		// The dialog body is the screen width less 40 scaled units, a 20-unit gap on each side.
		int wide = AppState.screenWidth - ((int) (40 * AppState.screenScale));
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(wide, LayoutParams.WRAP_CONTENT);
		msg_set.setLayoutParams(msgParams);
		// This top padding is 10 raw pixels, not a scaled value.
		msg_set.setPadding(0, 10, 0, 0);

		TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
		if (title.equals("")) {
			set_title.setVisibility(View.GONE);
		} else {
			set_title.setText(title);
		}
		((TextView) view.findViewById(com.bun.miitmdid.R.id.content)).setText(content);
		((TextView) view.findViewById(R.id.ok)).setText(ok);
		LinearLayout cancel_view = (LinearLayout) view.findViewById(R.id.cancel_view);
		// An empty cancel hides the whole cancel view; title and cancel are compared with equals,
		// so neither may be null.
		if (cancel.equals("")) {
			cancel_view.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.cancel)).setText(cancel);
		}
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		window.update();
		return window;
	}

	// 账单下拉菜单
	public static PopupWindow showBillMenu(Context mContext, int offsetY) {
		// Bill menu of wrap-content size at the left edge, offsetY down from the top.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.personal_bill_menu_view, null);
		PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置因子
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, offsetY);
		popupWindow.update();
		return popupWindow;
	}

	// 真实姓名验证提示
	public static PopupWindow showRealnameNotify(Context mContext, boolean finish) {
		// Shows the real-name dialog with its default message.
		return showRealnameDialog(mContext, finish, "");
	}

	// 真实姓名验证提示
	public static PopupWindow showRealnameDialog(Context mContext, boolean finish, String info) {
		// Real-name prompt built on the centred dialog layout; mContext must be an Activity,
		// because the buttons cast it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_center, null);
		LinearLayout msg_set = (LinearLayout) view.findViewById(R.id.dialog_setlay);
		int wide = AppState.screenWidth - ((int) (40 * AppState.screenScale));
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(wide, LayoutParams.WRAP_CONTENT);
		msg_set.setLayoutParams(msgParams);
		msg_set.setPadding(0, 10, 0, 0);

		TextView set_title = (TextView) view.findViewById(androidx.media.R.id.title);
		set_title.setText(R.string.sorry);
		set_title.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView set_content = (TextView) view.findViewById(com.bun.miitmdid.R.id.content);
		set_content.setGravity(Gravity.LEFT);
		// With empty or null info the title and default notice show; otherwise the title is hidden
		// and info is rendered as HTML.
		if (FormatUtils.nullToEmpty(info).length() == 0) {
			set_title.setVisibility(View.VISIBLE);
			set_content.setText(R.string.no_realname_notify);
		} else {
			set_title.setVisibility(View.GONE);
			set_content.setText(TextHelper.fromHtml(info));
		}
		// The cancel slot carries the go-to-real-name label in dark orange, and the ok slot
		// carries the cancel label, so the two buttons swap roles.
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setText(R.string.goto_realname_btn);
		cancel.setTextColor(mContext.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
		LinearLayout cancel_view = (LinearLayout) view.findViewById(R.id.cancel_view);

		((TextView) view.findViewById(R.id.ok)).setText(R.string.cancel_btn);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		window.update();
		// The real-name button opens the help page through HomeMenuNavigator, then closes the
		// dialog.
		view.findViewById(R.id.cancel_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeMenuNavigator.openHelpPage((Activity) mContext);
				window.dismiss();
			}
		});
		// The other button only closes the dialog.
		view.findViewById(R.id.ok_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// With finish set, closing also ends the host Activity.
				if (finish) {
					((Activity) mContext).finish();
				}
			}
		});
		return window;
	}

	// 图片预览
	public static PopupWindow showPicPopup(Context mContext, ImageRequest2 ir, String fn, int res_id) {
		// Full-screen image preview with a dark background and a close button.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_show_pic, null);
		MyImageView show_pic = (MyImageView) view.findViewById(R.id.show_pic);
		// The image request is sized to the full screen before the image at fn is loaded into
		// show_pic.
		ir.setCell(AppState.screenWidth, AppState.screenHeight);
		new ImageRequest(mContext, ir).into(show_pic).url(fn).build();
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(0xe0000000));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		window.update();

		view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;
	}

	public static PopupWindow showMoreMenu(Context mContext, int resid) {
		// More menu with its share tab row hidden; close_view dismisses it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.more_menu_view, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		((HorizontalScrollView) view.findViewById(R.id.share_tab_view)).setVisibility(View.GONE);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		window.setOutsideTouchable(false);
		window.setFocusable(true);
		window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		window.update();
		((Button) view.findViewById(R.id.close_view)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		return window;
	}

}
