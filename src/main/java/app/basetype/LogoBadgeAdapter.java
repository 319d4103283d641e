/*
 * Shows menu entries as logos with a count and a badge image, and lets callers update one entry's
 * count by its id. Binding records each id's position in idToIndex, and setBadge uses that with
 * refreshItem to rebind a single child in place. Logos load through a shared ImageRequest2 whose
 * cache keys go into pendingLoads for clear.
 */
package app.basetype;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contacts.FriendPopupMenu;
import app.contacts.UserInfoLauncher;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.task.MenuLoader;
import app.ui2.HomeMenuNavigator;
import app.viewholder.LogoViewHolder;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import java.util.HashMap;

/**
 * Logo + badge item adapter for menus
 */
public class LogoBadgeAdapter extends AbstractLinearAdapter {


	public HashMap<String, Integer> idToIndex = new HashMap<String, Integer>();
	FriendPopupMenu shareDialog;

	public LogoBadgeAdapter(LinearLayout container, Context context) {
		super(container, context, null);
		// The divider width stays zero, so renderFrom's default applies: half a scaled pixel in a
		// vertical container, none in a horizontal one.
		super.dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
		container.setGravity(Gravity.CENTER_VERTICAL);
		int logoSize = (int) (22 * AppState.screenScale);
		imageLoader = new ImageRequest2(logoSize, logoSize).setCacheKeys(this.pendingLoads);
	}

	@Override
	public View createView(Object item, int position, View recycleView) {
		return bindLogoItem((HomeMenuBean) item, position, recycleView);
	}

	/**
	 * Returns -1 for ids not yet bound, since only bindLogoItem fills the map.
	 */
	public int indexOfId(String id) {
		return idToIndex.get(id) == null ? -1 : idToIndex.get(id);
	}

	public View bindLogoItem(final HomeMenuBean item, final int position,
			View recycleView) {
		View view = recycleView;
		LogoViewHolder holder;
		if (view == null) {
			holder = new LogoViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.menu_logo_num_item, null);
			holder.logo = (MyImageView) view.findViewById(R.id.logo);
			holder.logo.imageLoader = new ImageRequest(context, imageLoader).into(holder.logo);
			holder.title = (TextView) view.findViewById(R.id.num);
			holder.badgeView = (ImageView)view.findViewById(R.id.num0);
			view.setTag(holder);
		} else {
			holder = (LogoViewHolder) view.getTag();// 取view的holder的对象
		}
		if (position >= items.size()) return view;
		idToIndex.put(item.id, position);
		holder.logo.imageLoader.url(item.img).build();
		holder.logo.setContentDescription(item.name);
		// For ids 135 and 60, hide is overwritten from static unread counters on every bind.
		if(item.id.equals("135")) {
			item.hide = UserInfoLauncher.unreadReplies;
		}
        if(item.id.equals("60")) {
            item.hide = UserInfoLauncher.unreadOrders;
        }
        //未读消息按钮
        holder.title.setText(item.hide > 99 ? "99+" : String.valueOf(item.hide));
        holder.title.setVisibility(item.hide > 0 ? View.VISIBLE : View.GONE);
		holder.badgeView.setVisibility(item.hide != -1 ? View.INVISIBLE : View.VISIBLE);

		// Set whole block click handler
		view.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// Id 182 dismisses any open popup menu and opens a new one anchored on the logo;
				// every other id goes through HomeMenuNavigator.
				if (item.id.equals("182")) {
					if (shareDialog != null) shareDialog.dismiss();
					shareDialog = new FriendPopupMenu(context, MenuLoader.loadMenus(0, "68", false, null, 0), holder.logo);
				} else {
					HomeMenuNavigator.handleMenuClick((Activity) context, pendingLoads, item, null, null);
				}
			}
		});
		return view;
	}

	public void setBadge(String id, int count) {
		final int index = indexOfId(id);
		if (index == -1) return;
		// A positive count is stored as 1 and zero as 0, so the rebind shows 1 or hides the text.
		// An unchanged value skips the rebind.
		int hide = count > 0 ? 1 : 0;
		if (((HomeMenuBean) items.get(index)).hide == hide) return;
		((HomeMenuBean) items.get(index)).hide = hide;
		refreshItem(index);
	}


}
