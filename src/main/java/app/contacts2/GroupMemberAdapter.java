/*
 * Shows a group's members, each row with an avatar and a remark name, and opens a member's user
 * info, passing the group name, when a row is tapped. Avatars use options built once in the
 * constructor with setOriginal(false), and each recycled holder keeps its own loader. loadImage
 * lets callers show another image with the same options, creating that view's loader the first
 * time it is needed.
 */
package app.contacts2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.contacts.UserInfoLauncher;

public class GroupMemberAdapter extends RecycledViewAdapter {

	private Context context;
	int groupId;
	String groupName;
	private LayoutInflater inflater;

	public GroupMemberAdapter(Context context, int groupId, String name) {
		this.context = context;
		this.groupId = groupId;
		this.groupName = name;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Avatar edge is 48 units times the screen scale, so a scale of 1.5 gives 72 pixels.
		int avatarSize = (int)(48 * AppState.screenScale);
		imageOptions = new ImageRequest2(AppState.icCachePath, null, avatarSize, avatarSize)
				.setOriginal(false)
				.setCacheKeys(cacheKeys);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.group_member_list_item,
					null);

			holder = new ViewHolder();
			holder.avatar = (MyImageView) convertView.findViewById(androidx.media.R.id.icon);
			holder.avatar.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Out-of-range positions return the view as it is, without rebinding.
		if (position >= items.size()) {
			return convertView;
		}
		
		// The member id is captured as final, so a tap opens the member this row showed at bind
		// time.
		final int gfId = ((Crowd_members) this.items.get(position)).getGF_ID();
		String icon = FormatUtils.nullToEmpty(((Crowd_members) this.items.get(position)).getMEMBER_ICON());

		String markName = FormatUtils.nullToEmpty(((Crowd_members) this.items.get(position)).getMEMBER_MARK());
		// The remark name is both the loader's resource and the displayed text, and it becomes
		// empty when missing.
		holder.avatar.imageLoader.resource(markName).url(icon).build();
		holder.nameText.setText(markName);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 3 and 0 are passed to the launcher unchanged, along with the stored group name.
				UserInfoLauncher.startUserInfo(context, gfId, 3, 0, groupName);
			}
		});
		return convertView;
	}
	
	/**
	 * Creates the loader only when the view has none yet, so repeated calls on one view reuse it
	 * and only change the title and url.
	 */
	public void loadImage(MyImageView img, String title, String imgurl)
	{
		if(img.imageLoader==null)
			img.imageLoader = new ImageRequest(context, imageOptions).into(img);
		img.imageLoader.resource(title).url(imgurl).build();
	}

	public class ViewHolder {
		MyImageView avatar;
		TextView nameText;
	}
}
