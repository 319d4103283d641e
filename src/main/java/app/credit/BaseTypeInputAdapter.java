/*
 * Builds attribute form rows that can be shown and edited. A row whose type_key is "short_name"
 * gets its own layout. That layout shows the "real_name" row's title and value above an edit field
 * whose text is written back into the bean as the user types. All other rows use the base form
 * adapter. Those rows may be forced visible when hiding is turned off.
 */
package app.credit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.BaseTypeFormAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

/**
 * 属性适配器（输入，显示和修改）
 */
public class BaseTypeInputAdapter extends BaseTypeFormAdapter {

	/**
	 * Maps a type_key to that row's index in items. It must hold an Integer under "real_name"
	 * before a "short_name" row is built, because that lookup is unboxed without a check.
	 */
	public HashMap keyMap = new HashMap();
	/** While false, rows marked hide_set are shown like the others. */
	private boolean hideEnabled = true;

	public BaseTypeInputAdapter(LinearLayout parent, Context context,
			ItemClickListener listener) {
		super(parent, context, listener, "");
		rightAligned = true;
		// Layout sizes are screen-scaled. 80 and 10 units become 160 and 20 px at a scale of 2.
		setLayoutOptions((int)(80 * AppState.screenScale), (int)(10 * AppState.screenScale), R.string.must_input_red);
		setDividerWithMargins((int)(0.5 * AppState.screenScale), R.color.gray_f3f3f3, (int)(10 * AppState.screenScale), (int)(10 * AppState.screenScale));
	}

	@Override
	public View createView(Object item, int position, View view) {
		return createItemView((BaseTypeInforBean) item, position, view);
	}

	@Override
	public View createItemView(final BaseTypeInforBean item,
			final int position, View view) {
		// Only the "short_name" attribute uses the combined show-and-input layout. Every other key
		// falls through to the base class.
		if (item.getType_key().equals("short_name")) {
			// 输入布局
			BaseTypeViewHolder holder;
			if (view == null) {
				holder = new BaseTypeViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_basetype_show_and_input, null);
				holder.showTitle = (TextView) view
						.findViewById(R.id.show_title);

				holder.showContent = (TextView) view
						.findViewById(R.id.show_content);

				holder.typeTitle = (TextView) view
						.findViewById(R.id.type_title);
				holder.typeContent = (TextView) view
						.findViewById(R.id.type_content);

				holder.typeEdit = (EditText) view.findViewById(R.id.type_edit);

				holder.showTitle.setMinWidth(minWidth);
				holder.showTitle.setMinHeight((int)(43 * AppState.screenScale));
				view.setTag(holder);

			} else {
				holder = (BaseTypeViewHolder) view.getTag();
			}
			
			// A value of -1 means no extra indent. Otherwise the title area is shifted by the
			// extra padding minus the normal padding.
			if (getExtraPadding() != -1)
	        	view.findViewById(R.id.show_title_view).setPadding(getExtraPadding() - padding, 0, 0, 0);
			
			//显示姓名
			BaseTypeInforBean showItem = (BaseTypeInforBean) items.get((Integer)keyMap.get("real_name"));
			 
			holder.showTitle.setText(showItem.getType_title());
			holder.showContent.setText(showItem.getTitle());

			holder.typeTitle.setText(item.getType_title());
			holder.typeContent.setText(item.getTitle());
			// The old watcher must come off before setText. Otherwise setting the text on a
			// recycled row would fire the previous row's watcher and overwrite that row's bean
			// with this row's title.
			if (holder.watcher != null)
				holder.typeEdit.removeTextChangedListener(holder.watcher);
			holder.typeEdit.setText(item.getTitle());
			
			holder.typeContent.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.typeEdit.setVisibility(editMode ? View.GONE : View.VISIBLE);
			
            holder.typeEdit.setHint(item.type_notify);
            
            final BaseTypeViewHolder viewHolder = holder;
            // Each change copies the full edit-field text into the bound item's title. The item is
            // the form's data model, not just the display.
            holder.watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String content = viewHolder.typeEdit.getText().toString();
					
					item.setTitle(content);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
            // The watcher is attached only after setText, so filling the field does not count as
            // an edit.
            holder.typeEdit.addTextChangedListener(holder.watcher);
		} else {
			View itemView = super.createItemView(item, position, view);
			// The base class may hide rows marked hide_set. Turning hiding off overrides that by
			// setting the row visible again.
			if (!hideEnabled && item.isHide_set()) itemView.setVisibility(View.VISIBLE);
			return itemView;
		}
		return view;
	}

	public void setHideEnabled(boolean hideEnabled) {
		this.hideEnabled = hideEnabled;
	}

	public class BaseTypeViewHolder {
		public TextView showTitle;
		public TextView showContent;
		public TextView typeTitle;
		public TextView typeContent;
		public EditText typeEdit;
		public TextWatcher watcher;
	}
}
