/*
 * Builds one text chip per history string for a LineWrapLayout, sizes each chip from its measured
 * text width, and starts a new mall search when a chip is tapped. The search screen is opened for
 * a result and receives the filter fields of the history object passed in, and clicked records
 * that a chip started a search.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.basetype.AbstractLineWrapAdapter;
import cn.pelranor.zsyl.qmdd.mall.MallHomeSearchActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSearchHistoryInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

/**
 * 搜索历史记录适配器
 */
public class SearchHistoryAdapter extends AbstractLineWrapAdapter {
	Paint paint;
	int maxWidth;
	int minWidth;		//最小的Item宽度
	int itemHeight;		//Item高度
	int textColor;
	public boolean clicked = false;
	public MallSearchHistoryInfo history;
	
	public SearchHistoryAdapter(LineWrapLayout view, Context context, MallSearchHistoryInfo history) {
		super(view, context);
		Resources res = context.getResources();
		textColor = res.getColor(R.color.black);
		this.history = history;
		
		paint = new Paint();
		// All sizes scale with AppState.screenScale. At scale 2 the measuring text size is 24,
		// chips are 60 high and between 120 and screenWidth minus 40 wide.
		paint.setTextSize(12 * AppState.screenScale);
		minWidth = (int) (60 * AppState.screenScale);
		itemHeight = (int) (30 * AppState.screenScale);
		maxWidth = AppState.screenWidth - (int) (10 * 2 * AppState.screenScale);
	}

	@Override
	public View createView(Object obj, int position, View convertView) {
		return createTextView((String) obj, position, convertView);
	}

	public View createTextView(final String text, int position, View convertView) {
		// Out-of-range positions return the recycled view as given, which may be null.
		if (position >= items.size())
			return convertView;
		TextView view = null;
		// 控件复用
		if(convertView != null && convertView instanceof TextView) 
			view = (TextView) convertView;
		else {
			view = new TextView(context);
			view.setTextAppearance(context, cn.pelranor.zsyl.qmdd.activity.R.style.textsize_36px);
			view.setSingleLine(true);// 单行
			view.setEllipsize(TextUtils.TruncateAt.END);// 结尾显示省略号
			view.setTextColor(textColor);
		}
		// A recycled TextView keeps the styling set when it was created, so from here only the
		// text, size and listener are set on every chip.
		view.setText(text);
		int count = (int) paint.measureText(text);
		// The measured width is clamped to that range: at scale 2, text measuring 80 widens to
		// 120, and text wider than the limit is capped, with the end ellipsis covering the cut
		// text.
		if (count > maxWidth)
			count = maxWidth;
		if (count < minWidth)
			count = minWidth;
		final int width = count;
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(width, itemHeight);
		view.setLayoutParams(lParams);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSearch(text);
			}
		});
		return view;
	}
	
	/**
	 * 搜索
	 * @param str
	 */
	public void startSearch(String str) {
		clicked = true;
        Intent intent=new Intent(context, MallHomeSearchActivity.class);
        intent.putExtra("search", str);
        intent.putExtra("club_id", history.club_id);
        intent.putExtra("type_code", history.type_code);
		intent.putExtra("brand_id", history.brand_id);
        ((Activity) context).startActivityForResult(intent, 1021);
	}
}
