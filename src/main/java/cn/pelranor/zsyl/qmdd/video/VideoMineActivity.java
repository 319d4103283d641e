/*
 * Shows a single list: onCreate sets the title from the "title" extra, attaches a
 * VideoMineItemAdapter to the list view and starts a MenuLoader. Its result arrives as message 0
 * and replaces the adapter's data. The back button closes the screen, and onRetry does nothing, so
 * there is no reload path after the first load.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.task.MenuLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.video.adapter.VideoMineItemAdapter;

import java.util.ArrayList;

public class VideoMineActivity extends NetworkTipsBaseActivity {
	public String tag = VideoMineActivity.class.getSimpleName();

	ListView listView;
	VideoMineItemAdapter itemAdapter;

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
		switch (msg.what) {
		case 0:
			// A null result leaves the list as it was.
			if (msg.obj != null) {
				ArrayList beans = (ArrayList) msg.obj;
				itemAdapter.setData(beans);
			}
			break;
		}
	}

	@Override
	public void onRetry() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addHeadView(R.layout.header_view_right_pic);
		this.setContentLayout(R.layout.normal_listview_none_divider);
		this.setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		// 设置标题
		TextView headerView = (TextView) this.findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
		// There is no fallback title here, so without the extra the title shows no text.
		headerView.setText(title);

		listView = (ListView) this.findViewById(R.id.normal_listview);
		listView.setBackgroundColor(this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		itemAdapter = new VideoMineItemAdapter(this);
		listView.setAdapter(itemAdapter);

		// 启动异步任务：获取列表数据
		MenuLoader loader = new MenuLoader(this.handler, 0, 57);
		loader.start();
	}

	@Override
	protected void onDestroy() {
		// The adapter's cache is cleared before the base class tears down.
		if (itemAdapter != null)
			itemAdapter.clearCache();
		super.onDestroy();
	}
}
