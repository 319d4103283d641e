/*
 * Fills club search rows from SearchUnitBean items and routes taps: the apply button opens a
 * student or member join screen chosen by member_type, and a tap elsewhere on the row opens the
 * club detail screen. Rows start from the base adapter's view for the position; new ones are
 * inflated, given a holder in their tag and passed back through putCachedView.
 */
package app.club.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club.MemberJoinClubActivity;
import cn.pelranor.zsyl.qmdd.club.StudentJoinClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.member.bean.SearchUnitBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class SearchUnitAdapter extends RecycledViewAdapter {

	/**
	 * Kept in the row's tag so that a reused row skips its findViewById lookups.
	 */
	public class ViewHolder {
		Button applyButton;
		TextView clubName;
		ImageView logo;
		TextView typeName;
	}

	int listType;
	private Context context;
	private LayoutInflater inflater;
	int logoSize;

	public SearchUnitAdapter(Context context, int listType) {
		this.context = context;
		this.listType = listType;
		this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		// Logo edge in pixels, scaled from 30; at a screen scale of 2.0 the logo is requested at
		// 60 by 60.
		this.logoSize = (int) (AppState.screenScale * 30.0f);
	}

	@Override
	public View getView(int position, View cacheView, ViewGroup parent) {
		View convertView = super.getView(position, cacheView, parent);
		// Positions at or past the end of the item list get the base view back unfilled.
		if (position >= this.items.size()) {
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_search_unit_adapter, null);
			holder = new ViewHolder();
			holder.clubName = (TextView) convertView.findViewById(R.id.club_name);
			holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
			holder.logo = (ImageView) convertView.findViewById(R.id.club_logo);
			holder.applyButton = (Button) convertView.findViewById(R.id.apply_btn);
			convertView.setTag(holder);
			putCachedView(position, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that both listeners bind this row's item; each call sets new listeners, so a
		// reused row does not keep its previous item's taps.
		final SearchUnitBean unitBean = (SearchUnitBean) this.items.get(position);
		String id = unitBean.id;
		holder.clubName.setText(unitBean.club_name);
		holder.typeName.setText(unitBean.member_type_name);
		ImageCache.displayImage(holder.logo, FormatUtils.nullToEmpty(unitBean.club_logo_pic), this.logoSize, this.logoSize);
		holder.applyButton.setText(unitBean.member_type == 1 ? R.string.apply_band_student : R.string.apply_band_member);
		holder.applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Both branches send the club id and name with request code 1021. The cast
				// requires the adapter's context to be an Activity, otherwise the tap throws
				// ClassCastException.
				if (unitBean.member_type == 1) {
					intent = new Intent(context, StudentJoinClubActivity.class);
					intent.putExtra("club_id", unitBean.id);
					intent.putExtra("club_name", unitBean.club_name);
					((Activity) context).startActivityForResult(intent, 1021);
				} else {
					intent = new Intent(context, MemberJoinClubActivity.class);
					intent.putExtra("club_id", unitBean.id);
					intent.putExtra("club_name", unitBean.club_name);
					((Activity) context).startActivityForResult(intent, 1021);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClubDetailActivity.class);
				intent.putExtra("club_id", unitBean.id);
				intent.putExtra("club_name", unitBean.club_name);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
