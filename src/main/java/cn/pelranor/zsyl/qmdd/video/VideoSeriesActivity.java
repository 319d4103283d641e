/*
 * Shows a grid of a video's series for the user to choose an episode, built from a JSON array
 * passed in the "series_data" extra. Each array element is copied into a VideoSerieBean and handed
 * to VideoSerieListAdapter, which starts with the currently playing series as its selection.
 * Tapping an item either just closes the screen, when the selection still equals the current
 * series, or returns the item's id and the selected series id with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import app.text.FormatUtils;

import org.json.JSONArray;

import app.video.adapter.VideoSerieListAdapter;

public class VideoSeriesActivity extends NetworkTipsBaseActivity {
	public String TAG = VideoSeriesActivity.class.getSimpleName();
	
	GridView gridView;
	VideoSerieListAdapter seriesAdapter;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			closeActivity(false);
			break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
	}
	
	@Override
	public void onRetry() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.normal_textview);
		
		setContentLayout(R.layout.normal_gridview);
		
		String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("video_title"));
		final String nowSeriesId = FormatUtils.nullToEmpty(getIntent().getStringExtra("now_series_id"));
		String series_data = FormatUtils.nullToEmpty(getIntent().getStringExtra("series_data"));
		// Column width defaults to 5 × spacing when the caller sends none. The same width is
		// passed to the adapter below so items match the columns.
		int show_item_w = getIntent().getIntExtra("show_item_w", 5 * spacing);	
		int serie_type = getIntent().getIntExtra("serie_type", 1);
		
		TextView titleView = (TextView)findViewById(androidx.media.R.id.title);
		titleView.setText(title);
		
		TextView normalTextView = (TextView)findViewById(R.id.normal_textview);
		normalTextView.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		// 1.5 × spacing in integer maths, e.g. spacing 10 gives 15 on every side.
		int d3s4 = 3 * spacing / 2;
		normalTextView.setPadding(d3s4, d3s4, d3s4, d3s4); 
		normalTextView.setText(R.string.video_detail_series_choose);
		
		// 1.3 × spacing, e.g. spacing 10 gives 13. It is used for vertical spacing and side
		// padding.
		int d13s10 = 13 * spacing / 10;
		gridView = (GridView)findViewById(R.id.normal_gridview);
		gridView.setColumnWidth(show_item_w);
		// AUTO_FIT fits as many columns of show_item_w as the width allows.
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(d13s10);
		gridView.setPadding(d13s10, spacing / 2, d13s10, spacing / 2);

		seriesAdapter = new VideoSerieListAdapter(this, false, new ItemClickListener() {
			
			@Override
			public void onItemClick(int index, int id) {
				// picking the series already playing just closes the screen
				if (seriesAdapter.selectedId.equals(nowSeriesId)) {
					closeActivity(false);
				} else {
					// The result carries the clicked id as "series_pos" and the adapter's
					// selectedId as "now_series_id".
					Intent retIntent = new Intent();
					retIntent.putExtra("series_pos", id);
					retIntent.putExtra("now_series_id", seriesAdapter.selectedId);
					VideoSeriesActivity.this.setResult(RESULT_OK, retIntent);
					VideoSeriesActivity.this.finish();
				}
			}
		});
		// Starting selectedId at the current series is what makes the comparison in the click
		// handler true when nothing else has changed it.
		seriesAdapter.selectedId = nowSeriesId;
		seriesAdapter.setListView(gridView);
		
		ArrayList<VideoSerieBean> series = new ArrayList<VideoSerieBean>();
		JSONArray array = JsonBeanUtil.parseJsonArray(series_data);
		// Missing, unparsable-to-null or empty data shows the empty state, and the adapter is
		// never attached to the grid.
		if (array == null || array.length() == 0) {
			showStateWithTextRes(2, R.string.no_datas);
		} else {
			for (int i = 0, len = array.length(); i < len; i++) {
				VideoSerieBean serie = new VideoSerieBean();
				// Elements are read in array order, so series order follows the JSON.
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), serie);
				series.add(serie);
			}
			gridView.setAdapter(seriesAdapter);
			seriesAdapter.setSeries(series, true, serie_type, show_item_w);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the adapter's cache when the screen is torn down.
		if (seriesAdapter != null) {
			seriesAdapter.clearCache();
		}
		super.onDestroy();
	}
}
