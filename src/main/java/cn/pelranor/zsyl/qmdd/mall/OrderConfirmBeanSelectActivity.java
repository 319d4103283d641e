/*
 * Shows the beans passed in the "datas" extra in a list. When the title-bar button is pressed, it
 * returns the adapter's items under the same key with RESULT_OK; back finishes without setting a
 * result. While alive, the activity is in AppState.activityStack, and it sets currentPageTag on
 * create and on resume.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import mall.adapter.BeanSelectAdapter;

public class OrderConfirmBeanSelectActivity extends MyBaseActivity {

	private final String tag =  OrderConfirmBeanSelectActivity.class.getSimpleName();
	
	ListView filterList;
	BeanSelectAdapter beanAdapter;
	
	/**
	 * A missing extra is replaced by an empty list, so the adapter always receives a list.
	 */
	ArrayList selectedBeans; // 通过Intent传入的数据
	
	@Override
	public void LoginClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			Intent intent = new Intent();
			// The result is read from the adapter's items, not from selectedBeans.
			intent.putParcelableArrayListExtra("datas", beanAdapter.items);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	public void initViews() {
		filterList = (ListView)findViewById(R.id.filter_list);
		
		beanAdapter = new BeanSelectAdapter(this, tag, false);
		filterList.setAdapter(beanAdapter);
		// This needs selectedBeans, which is why onCreate calls initViews only after reading the
		// extra.
		beanAdapter.setList(selectedBeans);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gf_rank_filter_select);
		
		AppState.currentPageTag = tag;
		AppState.activityStack.add(this);
		
		selectedBeans = getIntent().getParcelableArrayListExtra("datas");
		if(selectedBeans == null) selectedBeans = new ArrayList();
		
		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(R.string.order_goods_bean);
		
		Button more = (Button)findViewById(R.id.more);
		more.setText(R.string.ok_btn);
		more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
		more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		more.setPadding(15, 10, 15, 10);
		more.setVisibility(View.VISIBLE);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the add made in onCreate, so the stack holds no finished instance.
		AppState.activityStack.remove(this);
		System.gc();
	}
	
	/**
	 * view可见
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The tag is set again here so it points back to this page after returning from another
		// one.
		AppState.currentPageTag = tag;
	}
}
