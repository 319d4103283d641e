/*
 * Lists servant entries with a title, content, state text and an optional lock time, passing
 * title, content and state through HtmlUtils.fromHtml and setting each row's minimum height from
 * displayMode. When DateUtil.isAfter(effective_time, null) holds, the "effective_time" placeholder
 * in show_state is replaced by a formatted interval and the state view is added to stateViews.
 * refreshStates recomputes those views from the bean stored in each view's tag and drops the ones
 * whose condition no longer holds, so a caller can invoke it repeatedly to update them. Clicking a
 * row opens ServantDetailsActivity for a result with the bean's id.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineDalrizoServantBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantDetailsActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import java.util.ArrayList;
import java.util.Iterator;


import app.dateutil.DateUtil;

public class ServantDalrizoAdapter extends BaseListAdapter {

	/** 显示模式，为1时使用较矮的行高 */
	public int displayMode = 1;

	/**
	 * Must be an Activity, because the row click casts it to call startActivityForResult.
	 */
	Context context;

	/** 行高 */
	int tallHeight, shortHeight;

	/** 状态显示视图缓存 */
	public ArrayList<TextView> stateViews = new ArrayList<TextView>();

	public ServantDalrizoAdapter(Context context) {
		super();
		this.context = context;
		// Row heights scale with screen density; with screenScale 2 they become 210 and 140.
		tallHeight = (int) (105 * AppState.screenScale);
		shortHeight = (int) (70 * AppState.screenScale);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A position past the end of items returns convertView unchanged, before any holder is
		// created.
		if (position >= items.size()) {
			return convertView;
		}

		final ServantViewHolder holder;
		if (convertView == null) {

			holder = new ServantViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.servant_dalrizo_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.lockTimeView = (TextView) convertView.findViewById(R.id.tv_lock_time);
			// Hidden when the view is created; each bind then decides whether to show it.
			holder.lockTimeView.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ServantViewHolder) convertView.getTag();
		}

		// displayMode 1 uses the short height; any other value uses the tall one.
		int minHeight = displayMode == 1 ? shortHeight : tallHeight;
		convertView.setMinimumHeight(minHeight);

		final MineDalrizoServantBean bean = (MineDalrizoServantBean) items.get(position);
		holder.titleView.setText(HtmlUtils.fromHtml(bean.show_name));
		holder.contentView.setText(HtmlUtils.fromHtml(bean.show_content));
		// The bean is stored on the state view so refreshStates can rebuild the text later without
		// knowing the row position.
		holder.stateView.setTag(bean);
		if (DateUtil.isAfter(bean.effective_time, null)) {
			// For example, a show_state of "starts effective_time" becomes "starts " followed by
			// the text DateUtil.formatInterval returns.
			holder.stateView.setText(HtmlUtils.fromHtml(bean.show_state.replace("effective_time", DateUtil.formatInterval(bean.effective_time, false))));
			// A recycled view can be added again, but its tag always holds the latest bean, so
			// refreshStates renders the current row.
			stateViews.add(holder.stateView);
		} else {
			holder.stateView.setText(HtmlUtils.fromHtml(bean.getShow_state()));
		}
		// An empty lock_time hides the view; the else branch is needed because a recycled row may
		// have shown one.
		if (bean.lock_time.length() > 0) {
			holder.lockTimeView.setText(bean.lock_time);
			holder.lockTimeView.setVisibility(View.VISIBLE);
		} else {
			holder.lockTimeView.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The details screen receives the bean id under "id", and the result comes back to
				// the Activity's onActivityResult with request code 1018.
				intent.putExtra("id", bean.id);
				intent.setClass(context, ServantDetailsActivity.class);
				((Activity) context).startActivityForResult(intent, 1018);
			}
		});

		return convertView;
	}

	/** 刷新状态视图 */
	public void refreshStates() {
		// An explicit iterator is used so entries can be removed inside the loop without a
		// ConcurrentModificationException.
		for (Iterator<TextView> iterator = stateViews.iterator(); iterator.hasNext();) {
			final TextView textView = iterator.next();
			// Views whose tag is not a servant bean are skipped but stay in the list.
			if (textView.getTag() != null && textView.getTag() instanceof MineDalrizoServantBean) {
				MineDalrizoServantBean bean = (MineDalrizoServantBean) textView.getTag();
				if (DateUtil.isAfter(bean.effective_time, null)) {
					textView.setText(HtmlUtils.fromHtml(bean.show_state.replace("effective_time", DateUtil.formatInterval(bean.effective_time, false))));
				} else {
					textView.setText(HtmlUtils.fromHtml(bean.getShow_state()));
					// Once the condition fails the static state text is shown and the view is
					// dropped, so later refreshes no longer touch it.
					iterator.remove();
				}
			}
		}

	}


	static class ServantViewHolder {
		TextView contentView, lockTimeView, stateView, titleView;
	}
}
