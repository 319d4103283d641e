/*
 * Fills a LinearLayout with one name-and-content row per SimpleBean through the createView hook of
 * AbstractLinearAdapter. The item click callback is handed to the base class and is also kept in a
 * field here.
 */
package app.game2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.zxing.R;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;

public class OrganizationAdapter extends AbstractLinearAdapter {
	private LayoutInflater inflater;
	ItemClickListener callback;

	public OrganizationAdapter(LinearLayout container, Context context, ItemClickListener callback) {
		super(container, context, callback);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback = callback;
		// Rows are separated by a divider of size 1 in the lucid color.
		setDivider(1, R.color.lucid);
	}

	@Override
	public View createView(Object item, int position, View view) {
		SimpleBean data = (SimpleBean) item;
		view = getOrganizationView(data, position, view);
		return view;
	}

	private class OrganizationViewHolder {
		TextView name, content;
	}

	public View getOrganizationView(SimpleBean data, int position, View vi) {
		// Positions beyond items return the given view as it is.
		if (position >= items.size())
			return vi;
		OrganizationViewHolder holder;
		// Views are inflated once and their text views cached in the tag, so a reused view only
		// gets its texts replaced.
		if (vi == null) {
			holder = new OrganizationViewHolder();
			vi = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_detail_orgrination_item, null);
			holder.name = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_title);
			holder.content = (TextView) vi.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_content);

			vi.setTag(holder);
		} else {
			holder = (OrganizationViewHolder) vi.getTag();
		}
		holder.name.setText(data.name);
		holder.content.setText(data.content);
		return vi;
	}
}
