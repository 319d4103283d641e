/*
 * Builds an invoice form inside a LinearLayout by reusing BaseTypeFormAdapter's item views. Before
 * any views are made, addItems3 hides rows whose type_no does not match the company-or-personal
 * choice stored in billInfo. It also records the type_id of the company_personer row into
 * billInfo. addItems then creates a view and a divider for every entry in items, and reset clears
 * the container and rebuilds it from the same entries.
 */
package mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBillInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.basetype.BaseTypeFormAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

/** 产品开票 */
public class MallBillAdapter extends BaseTypeFormAdapter {

	/**
	 * Holds the current company_personer choice, which decides which rows are hidden, and is
	 * updated as rows are added.
	 */
	MallBillInfo billInfo;
	
	public MallBillAdapter(LinearLayout container, Context context, ItemClickListener listener, MallBillInfo mallBill) {
		super(container, context, listener, "");
		 
		billInfo = mallBill;
		textColor = context.getResources().getColor(R.color.black_1a1a1a);
		highlightColor =  context.getResources().getColor(R.color.black_1a1a1a);
		rightAligned = false;
		float sc = AppState.screenScale;
		
		setLayoutOptions((int)( sc* 87), (int)(sc*14),  R.string.must_input_red);
		setDividerWithMargins( (int)(AppState.screenScale*0.5), cn.pelranor.zsyl.qmdd.zxing.R.color.white, 0, 0);
	}
	
	public void addItems3(ArrayList list) {
		
		int len = list.size();
		for (int i = 0; i < len; i++) {
			BaseTypeInforBean item = (BaseTypeInforBean)list.get(i);
			int type_no = item.type_no;
			item.setHide_set(false);
			// Rows with type_no 0 and lists where no choice is set yet are always shown. For
			// example, with company_personer 1, a row with type_no 2 is hidden.
			if (type_no >0 && billInfo.company_personer>0) {
				if(billInfo.company_personer != type_no)
					item.setHide_set(true);
			}
			// The choice is recorded after this row's check, so only rows later in the same list
			// are filtered by the new value.
			if(item.getType_key().equals("company_personer")){
				billInfo.company_personer = item.getType_id();
			}
				
				
			// Each new row is appended to items, so rows from earlier calls stay ahead of it.
			items.add(item);
		}
	}
	@Override
	public void addItems(ArrayList list) {
		addItems3(list);
		list.clear();
		// Views are created for all of items, not only the new rows, which is why reset empties
		// the container before calling this.
		int len = items.size();
		for (int i = 0; i < len; i++) {
			int state = ((BaseTypeInforBean)items.get(i)).getState();
			((BaseTypeInforBean)items.get(i)).setState(state);
			View view = createItemView((BaseTypeInforBean)items.get(i), i, null);
			container.addView(view, childParams);
			TextView divider = new TextView(context);
			// The divider's height is dividerWidth, with the side margins set by
			// setDividerWithMargins.
			ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerWidth);
			lp.setMargins(marginLeft, 0, marginRight, 0);
			divider.setLayoutParams(lp);
			divider.setBackgroundColor(context.getResources().getColor(dividerColor));
			container.addView(divider, lp);
			
			// No divider under hidden rows, rows of states 109, 108 and 32, or state 21 rows without a title
			divider.setVisibility(View.VISIBLE);			
			if(   ((BaseTypeInforBean)items.get(i)).isHide_set() || state == 109 || state == 108 || state == 32 || (state == 21 && FormatUtils.nullToEmpty(((BaseTypeInforBean)items.get(i)).getType_title()).length() ==0) )
				divider.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void reset() {
		// A copy is needed because items is cleared before addItems copies the rows back in.
		ArrayList backup = new ArrayList();
		backup.addAll(items);
		
		if(container!=null) container.removeAllViews();
		items.clear();
		addItems(backup);
	}

	
}
