/*
 * Adapts a type list whose first item is shown by a separate button, so row i displays item i+1.
 * Selection is kept as an item index plus id, and any row matching either is drawn in the selected
 * colour. Tapping a row sets the button to the normal colour and moves the selection to that row.
 * resetSelection returns the selection to item 0 and the button.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class TypeListAdapter extends RecycledViewAdapter {

	private Context context;

	public int normalColor;
	public int selectedColor;
	public int selectedPos;
	public String selectedId;
	Button button;

	public TypeListAdapter(Context context, Button button, int selectedPos, String selectedId) {
		this.context = context;
		this.selectedPos = selectedPos;
		this.button = button;
		this.selectedId = selectedId;
		selectedColor = context.getResources().getColor(R.color.red_FE5100);
		normalColor = context.getResources().getColor(R.color.black_171A1D);
	}

	@Override
	public int getCount() {
		// Example: 5 items give 4 rows showing items 1 to 4; 0 or 1 items give no rows.
		if (items != null && items.size() > 1)
			return items.size() - 1;
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		TypeViewHolder holder; //声明一个状态显示的对象
		if (convertView == null) {// 第一次显示的时候会执行
			convertView = View.inflate(context, R.layout.pop_type_item, null);
			holder = new TypeViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_option);
			convertView.setTag(holder); //将状态布局保存到一个类中
		} else { //第二次，第三次则从tag中获得状态布局
			holder = (TypeViewHolder) convertView.getTag();
		}

		//第一项固定由按钮显示，列表从第二项开始
		int ix = i + 1;
		if (ix >= items.size()) return convertView;

		final SimpleBean bean = (SimpleBean) items.get(ix);
		// selectedPos holds item indices, not row indices, so a value of 0 points at the button's
		// item and matches no row by position.
		if (ix != selectedPos
			&& (selectedId == null || !selectedId.equals(bean.id))
		) {
			holder.textView.setTextColor(normalColor);
		} else {
			selectedPos = ix;
			selectedId = bean.id;
			holder.textView.setTextColor(selectedColor);
		}

		holder.textView.setText(bean.name);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap updates only the selection and colours; no listener is called.
				if (selectedPos == ix) return;
				button.setTextColor(normalColor);
				selectedPos = ix;
				selectedId = bean.id;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Needs at least one item; it marks item 0 selected and gives the button the selected colour.
	 */
	public void resetSelection(){
		button.setTextColor(selectedColor);
		selectedPos = 0;
		selectedId = ((SimpleBean) items.get(0)).id;
		notifyDataSetChanged();
	}



	/**
	 * 一个视图holder的引用，相当于键值绑定
	 */
	public class TypeViewHolder {
		public TextView textView;
	}
}
