/*
 * Lists groups found by a search, each row showing the group's icon and name plus a join button
 * that appears only when the current user is not yet a member. Membership is read from ChatDao
 * when the row is bound and read again when the row is clicked, so a tap after joining opens the
 * group chat instead of the group's information page. The join button casts context to Activity to
 * start the apply screen for a result.
 */
package cn.pelranor.zsyl.qmdd.sj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.CrowdApplyActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupInformation;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

/**
 * 搜索群后展示结果的adapter
 */
public class CrowdSearchAdapter extends RecycledViewAdapter {
	private Context context;

	public CrowdSearchAdapter(Context context) {
		this.context = context;
		// Icon size is 40 times AppState.screenScale, e.g. 60 pixels at a scale of 1.5; these
		// options, with the shared cacheKeys, feed every row's loader.
		int scale = (int) (40.0f * AppState.screenScale);
		imageOptions = new ImageRequest2(AppState.icCachePath, null, scale, scale).setOriginal(false).setCacheKeys(cacheKeys);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end of items return convertView unchanged, which is null when no row
		// was recycled.
		if (position >= items.size()) return convertView;
		CrowdViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new CrowdViewHolder();
			convertView = View.inflate(context, R.layout.add_friend_list_item, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.friend_nc);
			viewHolder.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			// Each new row gets one loader bound to its image view; recycled rows keep it, so only
			// resource and url change per bind.
			viewHolder.icon.imageLoader = new ImageRequest(context, imageOptions).into(viewHolder.icon);
			// The layout's second text line stays hidden, since group rows show only a name.
			convertView.findViewById(R.id.tvText2).setVisibility(View.GONE);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CrowdViewHolder) convertView.getTag();
		}
		final Crowd_List crowd = (Crowd_List) items.get(position);
		final String icon = crowd.getBASE_IMG();//群图标
		final String name = crowd.getName();//群名称
		final int crowdId = ((Crowd_List) items.get(position)).getId();
		boolean joinFlag = ChatDao.hasJoinedCrowd(context, AppState.userId, crowdId);//当前用户是否已在群中
		viewHolder.icon.imageLoader.resource(name).url(icon).build();
		viewHolder.nameText.setText(name);
		// Visibility and text are reset on each bind because the view may be recycled from another
		// row.
		viewHolder.addButton.setVisibility(joinFlag ? View.GONE : View.VISIBLE);
		viewHolder.addButton.setText(R.string.crowd_apply_join);
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The apply screen's result returns to the hosting activity under request code
				// 1021.
				Intent intent = new Intent(context, CrowdApplyActivity.class);
				intent.putExtra("crowd_id", crowdId);// 群id
				intent.putExtra("crowd_name", name);// 群名称
				intent.putExtra("crowd_icon", icon);// 群图标
				((Activity) context).startActivityForResult(intent, 1021);

			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again at click time instead of reusing joinFlag, so the choice follows
				// the database as it is when tapped.
				boolean isFriend = ChatDao.hasJoinedCrowd(context, AppState.userId, crowdId);//当前用户是否已在群中

				if (isFriend) {// 直接进入聊天窗口
					Intent intent = new Intent();
					intent.putExtra("name", name);// 群名称
					intent.putExtra("grqm", "");
					intent.putExtra("tTX", icon);//群图标
					// The group id travels as gfid with group set to 1, and grqm is sent empty.
					intent.putExtra("gfid", crowdId);
					intent.putExtra("group", 1);
					intent.setClass(context, ChatActivity.class);
					context.startActivity(intent);
				} else {// 需要申请入群
					Intent intent = new Intent();
					intent.putExtra("crowd_id", crowdId);
					intent.setClass(context, GroupInformation.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	final class CrowdViewHolder {
		MyImageView icon;
		TextView nameText;
		Button addButton;
	}
}
