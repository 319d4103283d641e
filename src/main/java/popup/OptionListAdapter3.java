/*
 * Lists options for single choice, showing each SimpleBean's name with a highlight colour and a
 * check icon on the selected row. The selection is kept both as a position and as an id. Any row
 * matching either one is drawn as selected. A click reports the row to the listener first, then
 * moves the selection and redraws if it changed.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


public class OptionListAdapter3 extends RecycledViewAdapter {

	private Context context;

	public int normalColor;
	public int selectedColor;
	/**
	 * A row counts as selected if it matches either of these; drawing such a row rewrites both to
	 * that row.
	 */
	public int selectedPos;
	public String selectedId;

	ItemClickListener listener;

	public OptionListAdapter3(Context context, int selectedPos, String selectedId, ItemClickListener listener) {
		this.context = context;
		this.selectedPos = selectedPos;
		this.selectedId = selectedId;
		this.listener = listener;
		selectedColor = context.getResources().getColor(R.color.red_FE5100);
		normalColor = context.getResources().getColor(R.color.black_171A1D);
	}

	@Override
	public int getCount() {
		// A null or empty item list gives zero rows.
		if (items != null && items.size() > 0)
			return items.size();
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AreaHolder holder; //声明一个状态显示的对象
		if (convertView == null) {// 第一次显示的时候会执行
			convertView = View.inflate(context, R.layout.pop_type_item2, null);
			// The holder is created as ProjectCheckHolder so the cast on a reused view matches.
			holder = new ProjectCheckHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_option);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_sel);
			convertView.setTag(holder); //将状态布局保存到一个类中
		} else { //第二次，第三次则从tag中获得状态布局
			holder = (ProjectCheckHolder) convertView.getTag();
		}

		// A position past the item list returns the row without binding data.
		if (position >= items.size()) return convertView;

		final SimpleBean bean = (SimpleBean) items.get(position);
		// Example: selectedPos -1 with selectedId "7" highlights the row whose id is "7" and makes
		// its index the new selectedPos.
		if (position != selectedPos
			&& (selectedId == null || !selectedId.equals(bean.id))
		) {
			holder.textView.setTextColor(normalColor);
			holder.selectedIcon.setVisibility(View.GONE);
		} else {
			// Since drawing moves the selection, if one row matches by position and another by id,
			// the stored selection ends on whichever is drawn later.
			selectedPos = position;
			selectedId = bean.id;
			holder.textView.setTextColor(selectedColor);
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}

		holder.textView.setText(bean.name);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears every click, including on the selected row; only a change of
				// row triggers a redraw.
				if(listener != null) listener.onItemClick(position, position);
				if (selectedPos == position) return;
				selectedPos = position;
				selectedId = bean.id;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class AreaHolder {
		TextView textView;
		ImageView selectedIcon;
	}

	static class ProjectCheckHolder extends AreaHolder {
	}
}
