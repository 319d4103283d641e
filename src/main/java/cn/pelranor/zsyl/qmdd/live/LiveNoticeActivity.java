/*
 * Shows live-stream notices as a month calendar above a list of the notices for the selected day
 * and type. Calendar callbacks and the type dropdown write the selection into the shared
 * noticeInfo. LiveNoticeLoader threads read noticeInfo and report back through handler: what 0
 * carries a list page and what 1 carries the month's marked dates. Every loader start checks that
 * loadThread is null, so at most one loader runs at a time. handleCustomMessage clears loadThread
 * and starts a fresh list load if the selected date moved on while the loader was busy.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import app.dateutil.DateUtil;
import app.live.task.LiveNoticeLoader;
import app.normerio.LiveGridAdapter;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.YearMenuPopup;

/**
 * 直播预告的界面
 */
public class LiveNoticeActivity extends NetworkTipsBaseActivity {
	public String TAG = LiveNoticeActivity.class.getSimpleName();
	// 保存服务器返回的直播预告数据
	LiveNoticeInfo noticeInfo = new LiveNoticeInfo();
	// 用于加载网络数据的线程
	Thread loadThread;
	// 年、月显示文本
	TextView tvYear, tvMonth;
	/**
	 * Opens the type dropdown; hidden while the calendar's year-select layout is shown, and shown
	 * again when that layout closes or the month changes.
	 */
	Button btnType;
	// 日期组件对象
	CalendarLayout calendarLayout;
	CalendarView calendarView;
	// 列表对象
	ListView listView;
	// 列表Adapter对象
	LiveGridAdapter noticeAdapter;
	DropDownPopup typePopup;
	// 年份列表
	YearMenuPopup yearPopup;
	// 超时提示视图的边距
	int tabWidth;
	int pageIndex = 0;
	/**
	 * The type id and date that the last list load was started with, compared with noticeInfo
	 * afterwards to decide whether another load is needed.
	 */
	String selectedTypeId, selectedDate;
	LinearLayout tabPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加返回、标题栏
		addHeadView(R.layout.header_view_rno);
		addHeadView(R.layout.header_view_calendar_rbtn);
		// 初始化正文视图
		setContentLayout(R.layout.activity_notice_view);
		// 初始化标题文本
		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.video_live_notify);
		// 初始化界面组件
		initViews();
	}

	@Override
	protected void onDestroy() {
		// 如果有加载线程正在运行，中断该线程
		if(loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread = null;
		}
		if(typePopup != null)
			typePopup.dismiss();
		if(noticeAdapter != null) {
			// 释放列表Adapter引用资源
			noticeAdapter.release();
			noticeAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while type_datas is empty, so returning to this screen does not refetch once
		// type data is held.
		if(noticeInfo.type_datas.size() == 0)
			loadNotices(true);
	}

	public void reloadIfChanged() {
	    // Returns without loading when both the type and the date match what the last list load
	    // was started with.
	    if(noticeInfo.notice_type_id == selectedTypeId && selectedDate.equals(noticeInfo.sel_date)) return;
        loadNotices(true);
    }

	public void initViews() {
		// 初始化年、月文本及类型按钮
		tvYear = findViewById(R.id.tv_year);
		tvMonth = findViewById(R.id.tv_month);
		btnType = findViewById(R.id.btn_type);
		btnType.setText(R.string.video_live_type);
		// 初始化监听事件
		btnType.setOnClickListener(this::LoginClick);
        tvYear.setOnClickListener(this::LoginClick);
        tvMonth.setOnClickListener(this::LoginClick);
		// 取得标签滚动组件
		HorizontalScrollView tabScroll = findViewById(R.id.scroll_tab);
		tabPager = findViewById(R.id.tabPager);
		// 取得当前年、当前月
		noticeInfo.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
		noticeInfo.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
		noticeInfo.sel_month = noticeInfo.this_month;
		noticeInfo.sel_date = noticeInfo.today;
		// 取得当前年、月、日
		int year_index = noticeInfo.sel_date.indexOf("-");
		// year_index is taken from sel_date but applied to this_month; both share the same "yyyy-"
		// prefix, so for a four-digit year it is 4, characters 0-3 give the year and characters
		// from 5 give the month.
		noticeInfo.mYear = FormatUtils.parseInt(noticeInfo.this_month.substring(0, year_index));
		// The calendar range and the year popup both span ten years either side of the current
		// year, so popup row i maps to year nyear + i.
		noticeInfo.nyear = noticeInfo.mYear - 10;
		noticeInfo.xyear = noticeInfo.mYear + 10;
		noticeInfo.mMonth = FormatUtils.parseInt(noticeInfo.this_month.substring(year_index + 1));
		noticeInfo.mDay = FormatUtils.parseInt(noticeInfo.today.substring(year_index + 2));
		// 显示当前年、月日期
		tvYear.setText(getString(R.string.year_show, noticeInfo.mYear));
		tvMonth.setText(getString(R.string.month_show, noticeInfo.mMonth));
		calendarLayout = findViewById(R.id.calendarLayout);
		calendarView = findViewById(R.id.calendarView);
		// Allows selection from 1 January of nyear through 31 December of xyear.
		calendarView.setRange(noticeInfo.nyear, 1, 1,
				noticeInfo.xyear, 12, 31);
		// 设置年改变时监听
		calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
			@Override
			public void onYearChange(int year) {
				tvYear.setText(getString(R.string.year_show, year));
			}
		});
		// 日改变后监听
		calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
			@Override
			public void onCalendarSelect(Calendar day, boolean isClick) {
				noticeInfo.mYear = day.getYear();
				noticeInfo.mMonth = day.getMonth();
				noticeInfo.mDay = day.getDay();
				// Builds a zero-padded yyyy-MM-dd string so that sel_date can be prefix-matched
				// against sel_month, for example month 3 and day 7 give "-03-07".
				noticeInfo.sel_date = noticeInfo.mYear + "-" + ( noticeInfo.mMonth < 10 ? "0" : "" ) + noticeInfo.mMonth +
						"-" + ( noticeInfo.mDay < 10 ? "0" : "" ) + noticeInfo.mDay;
				tvYear.setText(getString(R.string.year_show, noticeInfo.mYear));
				tvMonth.setText(getString(R.string.month_show, noticeInfo.mMonth));
				reloadIfChanged();
			}
			@Override
			public void onCalendarOutOfRange(Calendar day) {
			}
		});
		// 月改变后监听
		calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
			@Override
			public void onMonthChange(int year, int month) {
				noticeInfo.mYear = year; noticeInfo.mMonth = month;
				// Zero-pads the month the same way, so month 9 gives "-09", matching the start of
				// a sel_date in that month.
				noticeInfo.sel_month = noticeInfo.mYear + "-" + ( noticeInfo.mMonth < 10 ? "0" : "" ) + noticeInfo.mMonth;
				btnType.setVisibility(View.VISIBLE);
				tvYear.setText(getString(R.string.year_show, noticeInfo.mYear));
				tvMonth.setText(getString(R.string.month_show, noticeInfo.mMonth));
				// Hides the list when the selected day is not in the month now displayed.
				updateCalendarVisibility();
				// 当前月发生变化后，重新查询该月的日期数据
				if(listView != null && loadThread == null) {
					loadThread = new LiveNoticeLoader(true, noticeInfo,
							handler, 1);
					loadThread.start();
				}
			}
		});
		// 年选择视图与月选择视图切换监听
		calendarView.setOnYearViewChangeListener(new CalendarView.OnYearViewChangeListener() {
			@Override
			public void onYearViewChange(boolean isMonthView) {
				// When the year layout closes, the button and timeout view are shown first.
				// Message 2, sent 20 ms later, re-runs updateCalendarVisibility, which hides the
				// timeout view again if the selected day is outside the displayed month.
				if (!calendarView.isYearSelectLayoutVisible()) {
					btnType.setVisibility(View.VISIBLE);
					setTimeoutVisible(true);
					handler.sendEmptyMessageDelayed(2, 20);
				} else {
					setTimeoutVisible(false);
				}
			}
		});
		// 取得当前年、月、日
		noticeInfo.mYear = calendarView.getCurYear();
		noticeInfo.mMonth = calendarView.getCurMonth();
		noticeInfo.mDay = calendarView.getCurDay();
		// selectedDate must be non-null before any day is picked, because reloadIfChanged calls
		// equals on it.
		selectedDate = noticeInfo.sel_date;
		// 设置日历到当前年月日
		calendarView.scrollToCalendar(noticeInfo.mYear, noticeInfo.mMonth, noticeInfo.mDay);
		// 初始化列表
		listView = findViewById(R.id.refresh_listview);
		// 创建列表Adapter
		noticeAdapter = new LiveGridAdapter(this,0, false);
		listView.setAdapter(noticeAdapter);
		// 初始化列表滚动事件监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Fires on every scroll state change. It loads the next page only when the last row is
			// visible, no loader runs and the server total exceeds the items held. For example, 20
			// items with per_page 10 gives (20 + 9) / 10 + 1 = 3. No wait dialog is shown for
			// these pages.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到最底部加载更多
				if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1
						&& noticeInfo.total_count > noticeAdapter.items.size()) {
					// 设置加载更多
					noticeInfo.page = (noticeAdapter.items.size() + noticeInfo.per_page - 1) / noticeInfo.per_page + 1;
					// 重新启动线程加载数据
					loadThread = new LiveNoticeLoader(false, noticeInfo,
							handler, 0);
					loadThread.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
        // 取屏幕高度的1/2
        tabWidth = AppState.screenHeight / 2;
        // Half the screen height is used as the padding of the timeout view.
        setTimeoutPadding(tabWidth);
    }

	/**
	 * 加载直播预告列表
	 */
	private void loadNotices(boolean refreshAll) {
        // The visibility update always runs. The load itself is skipped while loadThread is set;
        // a date picked meanwhile is loaded when that loader finishes.
        updateCalendarVisibility();
        // 如果没有正在运行线程，则启动新线程
        if(listView != null && loadThread == null) {
            // 显示加载Dialog
            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Records what this load requests, so handleCustomMessage can tell whether the
            // selection changed before the result arrived.
            selectedDate = noticeInfo.sel_date;
            selectedTypeId = noticeInfo.notice_type_id;
            dialog = DialogUtil.showWaitDialog(this);
            // 计算当前页数
            noticeInfo.page = refreshAll ? 1 : (noticeAdapter.items.size() + noticeInfo.per_page - 1) / noticeInfo.per_page + 1;
            // 重新启动线程加载数据
            loadThread = new LiveNoticeLoader(false, noticeInfo,
                    handler, 0);
            loadThread.start();
        }
	}

    /**
     * The list and timeout views are shown only when sel_date starts with sel_month, that is, when
     * the selected day lies in the displayed month. The null check covers calls made before
     * initViews has found listView.
     */
    private void updateCalendarVisibility() {
        if (listView == null) {
            return;
        }
        if(!noticeInfo.sel_date.startsWith(noticeInfo.sel_month)) {
            listView.setVisibility(View.GONE);
            networkTimeoutView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            networkTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When calendarView.isYearSelectLayoutVisible() is true, back calls i() and restores the year and month texts instead
     * of finishing. The return value is always closeAll.
     */
    @Override
	public boolean closeActivity(boolean closeAll) {
		// 判断月选择列表是否弹出，弹出则先关闭该列表
		if(calendarView.isYearSelectLayoutVisible()) {
			// The year popup may have put an unconfirmed year in tvYear, so both texts are reset
			// to the held selection.
			calendarView.closeYearSelectLayout();
			tvYear.setText(getString(R.string.year_show, noticeInfo.mYear));
			tvMonth.setText(getString(R.string.month_show, noticeInfo.mMonth));
		} else if (!closeAll) {
            finish();
        }
		return closeAll;
	}

	@Override
	public void LoginClick(View v) {
		// 根据点击事件的view对象ID区分
		switch(v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.tv_year:	// 点击年对象
				if(yearPopup != null)
					yearPopup.dismissPopup();
				// Places the popup one spacing to the left of the tapped text and directly below
				// it.
				int pop_x = DateTimeUtils.getViewX(v) - spacing;
				int pop_y = DateTimeUtils.getViewY(v) + v.getHeight();
				yearPopup = new YearMenuPopup(this, noticeInfo.nyear, noticeInfo.xyear, noticeInfo.mYear, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 当前选择的年份=开始年份+点击项下标
						int select_year = noticeInfo.nyear + position;
						tvYear.setText(getString(R.string.year_show, select_year));
						// Opens the calendar's year-select layout at the chosen year; the type
						// button stays hidden until that layout closes.
						calendarView.showYearSelectLayout(select_year);
						btnType.setVisibility(View.GONE);
						yearPopup.dismissPopup();
						yearPopup = null;
					}
				},
						pop_x, pop_y, spacing / 5);
				break;
			case R.id.tv_month:		// 点击月对象
				// 如果月选择弹框是可弹出的，则弹出/收起月选择弹框
				if(calendarView.isYearSelectLayoutVisible()) {
					calendarView.closeYearSelectLayout();
					tvYear.setText(getString(R.string.year_show, noticeInfo.mYear));
					tvMonth.setText(getString(R.string.month_show, noticeInfo.mMonth));
					break;
				}
				calendarView.showYearSelectLayout(noticeInfo.mYear);
                btnType.setVisibility(View.GONE);
				break;
            case R.id.btn_type:     // 点击类型按钮
                // Without any type data there is nothing to offer, so the tap is ignored.
                if(noticeInfo.type_datas == null || noticeInfo.type_datas.size() == 0) return;
                if(typePopup != null)
                    typePopup.dismiss();
                if(noticeInfo.type_datas.size() > 0) {
                    typePopup = new DropDownPopup(this, noticeInfo.type_datas, -1,
                            noticeInfo.notice_type_id, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 选择的类型与当前类型不同时重新加载
                            String selected_id = noticeInfo.type_datas.get(position).id;
                            // Picking the current type again only closes the popup. A new type
                            // triggers a full reload, and id "0" keeps the default button label.
                            if(!selected_id.equals(noticeInfo.notice_type_id)) {
                                noticeInfo.notice_type_name = noticeInfo.type_datas.get(position).content;
                                noticeInfo.notice_type_id = selected_id;
                                btnType.setText(noticeInfo.notice_type_name);
                                if (selected_id.equals("0")) {
                                    btnType.setText(R.string.video_live_type);
                                }
                                loadNotices(true);
                            }
                            typePopup.dismiss();
                            typePopup = null;
                        }
                    }, btnType, spacing * 14, spacing / 5);
                }
                break;
			default:
				break;
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg_obj) {
		switch (msg_obj.what) {
		// Message 2 is the delayed visibility check posted when the year layout closes.
		case 2:
		    updateCalendarVisibility();
			break;
		case 1:	// 按月查询线程处理完成后，更新日历标记日期
			// Marks the days that have notices in the displayed month, when the loader returned
			// data for that month.
			if (noticeInfo != null) {
				// 设置有数据的日期
				if(noticeInfo.day_map != null && noticeInfo.day_map.get(noticeInfo.sel_month) != null)
					calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
			}
			// 清除线程对象
			loadThread = null;
			// A day picked while the month loader ran was skipped by loadNotices, so it is loaded
			// now.
			if(!noticeInfo.sel_date.equals(selectedDate))
				loadNotices(true);
			break;
		case 0:
			// 隐藏加载Dialog
			if(dialog != null) {
				dialog.dismiss();
			}
			// 根据返回码取得当前信息
			if(msg_obj.arg1 == 0) {
				// 判断是否刷新数据，如果刷新则清除全部数据
				if (msg_obj.arg2 == 1) {
					// 更新列表数据
					noticeAdapter.setLiveState(noticeInfo.stateBean);
					noticeAdapter.setDataList(noticeInfo.datas, true);
					listView.setSelection(0);
					// 设置可选日期列表
					calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
				} else
					noticeAdapter.addItems(noticeInfo.datas, true);
				// An empty result shows state 2 with the text carried in msg.obj; otherwise state
				// 0 shows the list.
				if(noticeAdapter.items.size() == 0)
					showStateWithMessage(2, msg_obj.obj.toString());
				else
					showState(0);
			} else
			{
				// 刷新失败，清除当前数据，显示错误页面
				noticeAdapter.clearData();
				// On failure the held items are cleared and state 1 is shown.
				showState(1);
			}
			// 清除线程对象
			loadThread = null;
			// Same catch-up as for message 1: a date picked during this load is requested now.
			if(!noticeInfo.sel_date.equals(selectedDate))
				loadNotices(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRetry() {
		// Retrying always reloads from page 1.
		loadNotices(true);
	}
}
