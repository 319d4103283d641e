/*
 * Shows ClubProject rows, each with a title, a logo, a checkbox and a letter header, and lets the
 * user tick at most ten of them. getView recycles rows through FavoriteViewHolder. Its click
 * listener flips the checkbox and the project's selection flag together, keeps selectedCount in
 * step and then sends message 2 to the supplied handler. The SectionIndexer methods link rows to
 * the character code of the first character of their sort letters.
 */
package app.home.menu;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;

import java.util.ArrayList;

public class FavoriteProjectAdapter extends RecycledViewAdapter implements SectionIndexer {
	public class FavoriteViewHolder {
		TextView symbolView;
		TextView titleView;
		MyImageView logo;
		CheckBox checkBox;
	}

	int itemIconSize;
	private String groupName;
	private Context context;
	/**
	 * Counts ticks made through row clicks. It starts at 0 and is public, so the owner may read or
	 * reset it; the cap check reads it before incrementing.
	 */
	public int selectedCount = 0;

	Handler handler;

	private final LayoutInflater inflater;
	public FavoriteProjectAdapter(Context context, String groupName, ArrayList<ClubProject> clubProjects, Handler handler) {
		super();
		this.groupName = groupName;
		this.items = clubProjects;
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Logo edge in pixels, scaled from 40, so a screenScale of 2.0 gives 80 px, used for both
		// width and height.
		itemIconSize = (int) (40 * AppState.screenScale);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan that returns the first row whose upper-cased first sort letter equals
		// sectionIndex as a char code; for example, 65 finds the first row starting with "A" or
		// "a". Returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			if(((ClubProject)items.get(i)).getSortLetters().toUpperCase().charAt(0) == sectionIndex)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw char code of the first sort letter, without upper-casing; an empty sort
		// string makes charAt throw.
		return ((ClubProject)items.get(position)).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavoriteViewHolder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.personal_favorite_list_item, null);
			holder = new FavoriteViewHolder();
			holder.symbolView = (TextView) view.findViewById(R.id.project_symbol);
			holder.titleView = (TextView) view.findViewById(R.id.favorite_item_title);
			holder.logo = (MyImageView) view.findViewById(R.id.favorite_item_logo);
			holder.checkBox = (CheckBox) view.findViewById(R.id.select);
			view.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
			view = convertView;
		}
		// A position past the end of the list returns the row still showing what it last held,
		// instead of throwing.
		if (position >= items.size()) {
			return view;
		}

		String title = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTitle());
		((ClubProject) items.get(position)).getId();
		boolean isSelection = ((ClubProject) items.get(position)).isSelection();
		String currentStr = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getSortLetters());
		String logo = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getLogo());
		holder.symbolView.setText(currentStr);
		// the letter header is shown only on the first item of each letter group
		if (position == 0) {
			holder.symbolView.setVisibility(View.VISIBLE);
		} else {
			String previousSortLetters = FormatUtils.nullToEmpty(((ClubProject) items.get(position - 1)).getSortLetters());
			if (currentStr.equals(previousSortLetters)) {
				holder.symbolView.setVisibility(View.GONE);
			} else {
				holder.symbolView.setVisibility(View.VISIBLE);
			}
		}
		// Loads the logo into the recycled image view at the square icon size, keyed through the
		// adapter's cacheKeys.
		ImageCache.showPicture(cacheKeys, holder.logo, logo, itemIconSize, itemIconSize);
		holder.titleView.setText(title);
		holder.checkBox.setChecked(isSelection);
		((LinearLayout) view.findViewById(R.id.personal_favorite_list_item)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder.checkBox.isChecked()) {
					selectedCount--;
					holder.checkBox.setChecked(false);
					((ClubProject)items.get(position)).setSelection(false);
				} else {
					// The check runs before incrementing, so counts 0 through 9 accept a tick and
					// the tenth tick brings the count to 10. An eleventh tick only shows a toast
					// and sends no handler message.
					if (selectedCount > 9) {
						DateTimeUtils.showToastResourceShort(context, R.string.mine_favorite_max);
						return;
					}
					selectedCount++;
					holder.checkBox.setChecked(true);
					((ClubProject)items.get(position)).setSelection(true);
				}
				handler.sendEmptyMessage(2);
			}
		});
		return view;
	}

}
