/*
 * Shows the user's points summary and a paged list of point records, fetching each page on a
 * worker thread. loadRunnable fetches a page into info and sends message 0 on success or 1 on
 * failure; the matching cases in handleCustomMessage update the totals, append the rows to the
 * adapter and clear loading. The list's scroll listener checks loading before it starts the next
 * fetch. The exchange button passes the last fetched rate and usable credit to
 * IntegralExchangeActivity.
 */
package cn.pelranor.zsyl.qmdd.personal.Integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.request.IntegralRequester;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

public class IntegralActivity extends NetworkTipsBaseActivity {
	private TextView titleView; // 标题
	private Button exchangeGiftButton; // 礼物兑换
	private Button exchangeIntegralButton; // 积分兑换
	private TextView nowIntegralView;
	private TextView allIntegralView;
	private TextView sendIntegralView;
	private TextView noDataView;
	private ListView interestList;
	private IntergtralAdapter adapter;
	/**
	 * page is the last page requested; total is the record count from the last reply, and stays 0
	 * until the first reply arrives.
	 */
	private int page = 1, pageSize = 10, total = 0;
	/**
	 * Starts true so that scroll events before the first reply cannot start a second fetch; only a
	 * successful reply sets it false, so after a failure scrolling starts no further fetch.
	 */
	private boolean loading = true;
	private Thread loadThread;

	/*
	 * 初始化积分列表
	 */
	private void initList() {
		adapter = new IntergtralAdapter(this);
		interestList.setAdapter(adapter);
		interestList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches more only when idle and when fewer rows are shown than total; e.g. with
				// total 25 and pageSize 10, fetches start at 10 and 20 shown rows and stop at 25.
				if (!loading && total > adapter.items.size()) {
					loading = true;
					loadThread = new Thread(loadRunnable);
					loadThread.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The first page is fetched at once, without waiting for a scroll.
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// While total is below one page, including 0 before any reply, page 1 is requested
			// again; otherwise the next page is. With total 25 the requests are page 1, then 2,
			// then 3.
			if (total < pageSize) {
				page = 1;
			} else {
				page++;
			}
			// Runs on the worker thread; info is written here and read on the handler side after
			// message 0.
			info = IntegralRequester.requestIntegral(page, pageSize);
			if (info != null) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};

	/*
	 * 获取组件
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		titleView.setText("");
		noDataView = (TextView) findViewById(R.id.no_data);
		nowIntegralView = (TextView) findViewById(R.id.now_intergral);
		allIntegralView = (TextView) findViewById(R.id.all_integral);
		sendIntegralView = (TextView) findViewById(R.id.send_intergral);
		interestList = (ListView) findViewById(R.id.interest_list);
		exchangeGiftButton = (Button) findViewById(R.id.gift_exchange);
		exchangeIntegralButton = (Button) findViewById(R.id.integral_exchange);
	}

	private IntegralInfo info;

	/*
	 * 填充文字
	 */
	private void refreshInfo() {
		// The usable credit is shown as text, and an empty value is replaced by 0.
		nowIntegralView.setText(info.getUsableCredit().toString());
		if (info.getUsableCredit().toString().equals("")) {
			nowIntegralView.setText("0");
		}
		allIntegralView.setText(String.valueOf(info.getAllIntegral()));
		sendIntegralView.setText(String.valueOf(info.getSendIntegral()));
	}

	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back: // 返回
				finish();
				break;
			case R.id.gift_exchange: // 兑换礼物
				break;
			case R.id.integral_exchange: // 积分兑换
				Intent intent = new Intent();
				// Extras are added only after a successful fetch; without them the exchange screen
				// falls back to its own defaults.
				if (info != null) {
					intent.putExtra("credit", info.getExchangeRate().getCredit().toString());
					intent.putExtra("beans", info.getExchangeRate().getBeans().toString());
					intent.putExtra("usable_credit", info.getUsableCredit().toString());
				}
				intent.setClass(this, IntegralExchangeActivity.class);
				// No break follows, so control falls into default, which only breaks.
				startActivity(intent);

			default:
				break;
		}
	}

	@Override
	public void onRetry() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// total comes from each reply, so it drives both the next page number and the
				// scroll check.
				total = info.getTotal();
				refreshInfo();
				// An empty page hides the list and shows the no-data text, even if earlier pages
				// were displayed.
				if (info.getItems() != null && info.getItems().size() > 0) {
					interestList.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					// Rows are appended, so each page adds to the rows already shown.
					adapter.addData(info.getItems());
				} else {
					interestList.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				loading = false;
				break;
			case 1:
				showState(2);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header is added before the content layout, and views are bound before initList uses
		// the list.
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.integral_header_layout);
		bindViews();
		initList();
	}
}
