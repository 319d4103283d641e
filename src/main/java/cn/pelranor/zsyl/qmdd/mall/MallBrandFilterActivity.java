/*
 * Brand category picker that shows each category as a tag in a wrapping layout and returns the
 * chosen one to MallBrandStoreActivity. The list and the current selection come in through the
 * intent. When the list is empty, an all-products entry with id -1 is added and the categories are
 * fetched on a background thread, whose outcome reaches handleCustomMessage through the handler.
 * Tapping a tag moves the highlight and sets searchType, and the confirm button puts searchType
 * and the full list into the result before finishing.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.NewsApi;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MallBrandFilterActivity extends NetworkTipsBaseActivity {

	public Intent resultIntent;
	/**
	 * Id of the selected category; -1 matches the all-products entry added when no list was passed
	 * in.
	 */
	public int searchType = -1;
	LineWrapLayout brandTypeLayout;
	Paint measurePaint;
	LinearLayout brandTypeTitleView;
	ArrayList<ClubProject> brandTypes = new ArrayList<ClubProject>();	
	/**
	 * Maps each category id to its tag so a click can find and un-highlight the previously
	 * selected tag.
	 */
	HashMap<Integer, TextView> brandTextViews = new HashMap<Integer, TextView>();	
	int defaultTextColor;
	int selectedTextColor;
	Thread loadThread;
	String brandId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.mall_brand_filter);
		
		Intent intent = getIntent();		
		searchType = intent.getIntExtra("type", -1);
		brandId = intent.getStringExtra("brand_id");
		brandTypes = intent.getParcelableArrayListExtra("brand_type");
		
		initViews();
	}
	public void initViews(){
		TextView titleView = (TextView)findViewById(R.id.more);
		titleView.setText(R.string.filter_btn);		
		Button button = (Button)findViewById(R.id.more);
		button.setText(R.string.ok_btn);
		button.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		button.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));		
		button.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		button.setPadding(15, 10, 15, 10);
		button.setVisibility(View.VISIBLE);
		
		brandTypeLayout = (LineWrapLayout)findViewById(R.id.brand_type_view);
		measurePaint = new Paint();
		TextView brandTypeTitle = (TextView)findViewById(R.id.brand_type_title);
		// Tag widths are measured with the title's text size.
		measurePaint.setTextSize(brandTypeTitle.getTextSize());
		defaultTextColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		selectedTextColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);		
		brandTypeTitleView = (LinearLayout)findViewById(R.id.brand_type_title_view);
		brandTypeTitleView.setVisibility(View.GONE);
		// With no list from the caller, the all-products entry goes first and the rest is loaded;
		// otherwise the tags are built straight away.
		if(brandTypes.size() == 0){
			ClubProject clubProject = new ClubProject();
			clubProject.setId(-1);
			clubProject.setTitle(getString(R.string.brand_brand_pordouctAll));
			brandTypes.add(clubProject);
			onRetry();
		}else{
			addBrandViews();
		}
	}
	public void addBrandViews(){
		brandTypeTitleView.setVisibility(View.VISIBLE);
		int padding = (int)(5 * AppState.screenScale);
		for (int i = 0, size = brandTypes.size(); i < size; i++) {			
			TextView textView = new TextView(this);
			String text = brandTypes.get(i).getTitle();
			int textWidth = (int)(measurePaint.measureText(text) + padding * 2);
			// Width is capped at screenWidth minus six paddings and then raised to at least ten
			// paddings. With padding 15, a title measuring 40 gives 40 + 30 = 70, which the floor
			// lifts to 150, and every tag is 90 high.
			textWidth = textWidth > AppState.screenWidth - padding * 6 ? (AppState.screenWidth - padding * 6) : textWidth;
			textWidth = textWidth < padding * 10 ? (padding * 10) : textWidth;
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(textWidth, padding * 6);
			textView.setLayoutParams(lp);
			textView.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
			textView.setText(text);
			textView.setSingleLine(true);
			textView.setGravity(Gravity.CENTER);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// The tag whose id equals searchType starts in the selected style.
			if (searchType == brandTypes.get(i).getId()) {
				textView.setTextColor(selectedTextColor);
				textView.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
			}else{
				textView.setTextColor(defaultTextColor);
				textView.setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
			}
			final int index = i;
			textView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Clicking the tag that is already selected does nothing.
					if (searchType == brandTypes.get(index).getId()) {
						return;
					}
					// The tag for the old searchType is looked up by id and reset before the new
					// one is highlighted; if no tag has that id, nothing is reset.
					if (brandTextViews.get(searchType) != null) {
						brandTextViews.get(searchType).setTextColor(defaultTextColor);
						brandTextViews.get(searchType).setBackgroundResource(R.drawable.event_site_details_a1_1080_r4_c4_s1);
					}					
					textView.setTextColor(selectedTextColor);
					textView.setBackgroundResource(R.drawable.commoditydetails_a1_1080_r9_c17);
					searchType = brandTypes.get(index).getId(); 
				}
			});
			// Tags are keyed by id, so when two categories share an id only the later tag stays in
			// the map.
			brandTextViews.put(brandTypes.get(i).getId(), textView);
			brandTypeLayout.addView(textView);
		}
	}	
	@Override
	public void onRetry() {
		// A new load is skipped while loadThread still holds a thread. The runnable clears it on
		// both success and failure, which lets a later retry start again.
		if(loadThread != null && !loadThread.isInterrupted()){
			return;
		}
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		loadThread = new Thread(loadRunnable);
		loadThread.start();		
	}
	public Runnable loadRunnable = new Runnable() {		
		@Override
		public void run() {
			try {
				// Fetched categories are appended after whatever brandTypes already holds, so
				// after an empty start the all-products entry stays first.
				ArrayList<ClubProject> brandList = NewsApi.getBrandTypes(brandId);									
				if (brandList.size() > 0) {
					brandTypes.addAll(brandList);					
					brandList.clear();
				}				
				// Message 0 reports success and message 1 reports failure; both are handled on the
				// handler's thread in handleCustomMessage.
				handler.sendEmptyMessage(0);
				loadThread = null;
			} catch (Exception e) {
				e.printStackTrace();
				loadThread = null;
				handler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (dialog != null) {
				dialog.dismiss();
			}
			showState(stateNormal);
			// Tags are built only after the data arrives, and the title row becomes visible there.
			addBrandViews();	
			break;		
		case 1:
			if (dialog != null) {
				dialog.dismiss();
			}
			// A failure switches the screen to the retry state.
			showState(stateRetry);
			break;
		default:
			break;
		}
	}
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// The result carries searchType and the whole category list, so the store page can
			// reopen this screen later without fetching again.
			resultIntent = new Intent(this, MallBrandStoreActivity.class);
			resultIntent.putExtra("search_type", searchType);			
			resultIntent.putExtra("brand_type", brandTypes);
			setResult(RESULT_OK, resultIntent);
		// The more case has no break and falls through to finish, so confirming both sets the
		// result and closes the screen.
		case R.id.back:
			finish();
			break;		
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result; other keys return false after the base class has
		// seen them.
		super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return false;
		}
		return true;
	}
}
