/*
 * Turns a string-array resource into a list of text rows and forwards each tap on a row's text to
 * a Handler instead of a listener. The message carries what 29, the row position in arg1 and the
 * row text in obj, so the handler's owner must dispatch on that what value.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

//在线商城 个人中心上架页面
public class MenuAdapter2 extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	public String[] menuItems;//内容显示
	Handler handler;

	public MenuAdapter2(Activity context, int menu_resid, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		menuItems = context.getResources().getStringArray(menu_resid);
	}

	@Override
	public int getCount() {
		// The count follows whatever array menuItems holds; the field is public and is filled from
		// the resource in the constructor.
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MenuItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_shelves_menu_item, null);
			holder = new MenuItemHolder();
			holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (MenuItemHolder) convertView.getTag();
		}

		// These checks build a holder or redo the title lookup when a recycled view has no holder
		// tag or its title was not found.
		if (holder == null) {
			holder = new MenuItemHolder();
		}
		if (holder.title == null) {
			holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
		}

		if (position >= menuItems.length)
			return convertView;
		holder.title.setText(menuItems[position]);
		// The listener sits on the title view, not on the whole row, so only taps on the text send
		// a message.
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 29;
				msg.arg1 = position;
				msg.obj = menuItems[msg.arg1];
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	public class MenuItemHolder {
		TextView title;
	}
}
