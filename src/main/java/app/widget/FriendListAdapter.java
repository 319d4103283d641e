/*
 * Binds FriendListInfo rows (avatar, name, signature) for a letter-indexed friend list, showing a
 * letter header on the first row of each run of equal initials and an optional check icon for
 * multi-select. As a SectionIndexer it maps a letter to the first row with that initial;
 * selectSection uses this to scroll there and highlight that row's header, tracked in lastSection.
 * Row clicks flip the check icon according to selectedMap, honour the selectMode limit, and pass
 * the position to the ItemClickListener. The header logic expects rows with equal initials to be
 * adjacent.
 */
package app.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

public class FriendListAdapter extends BaseListAdapter implements SectionIndexer {
    /**
     * Selected friends keyed by GF_ID; a non-null entry shows the checked icon. This adapter reads
     * the map and clears it in clearCache but never adds or removes entries.
     */
    public SparseArray selectedMap = new SparseArray();
    public int avatarSize;
    /**
     * With the default of 1 the check icons are hidden and clicks go straight to the listener.
     */
    int selectMode = 1;			// greater than 1: multi-select with at most this many
    /**
     * Shown as an error toast when the selection limit blocks a click; an empty message shows no
     * toast.
     */
    String tipMessage="";
    public SparseArray checkedCache = new SparseArray();
    int checkedIcon = R.drawable.gx_orange_60x60;
    int uncheckedIcon = R.drawable.circular_border_gray_dddddd_20x20;
    ItemClickListener listener;

	private Context context;
	int normalColor;
	int highlightColor;
    /**
     * Position whose header is highlighted, or -1 before any section is selected.
     */
    private int lastSection = -1;

	public FriendListAdapter(Context context, ItemClickListener listener) {
		this.context = context;
        // Avatar edge in pixels: 50 scaled by screenScale, e.g. 100 at a scale of 2.0.
        avatarSize = (int)(AppState.screenScale * 50);
        this.listener = listener;
        normalColor = context.getResources().getColor(R.color.gray_787878);
        highlightColor = context.getResources().getColor(R.color.orange_ff9936);

        // Built once and shared by the image loader of every row.
        imageOptions = new ImageRequest2(AppState.icCachePath, null, avatarSize, avatarSize).
                setOriginal(true).setCacheKeys(cacheKeys).setStyleOverride(cn.pelranor.zsyl.R.drawable.lucid);
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Compares the uppercased first letter of each initial with section as a char code, so
		// section 'B' (66) finds the first row starting with B or b; returns -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			if(((FriendListInfo)this.items.get(i)).getInitial().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		
		return -1;
	}
	

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw char code of the initial's first letter, without the uppercasing used in
		// getPositionForSection.
		return ((FriendListInfo)this.items.get(position)).getInitial().charAt(0);
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ViewHolder clickHolder;
        View view = null;
        // Only new rows are inflated and have their child views stored in a ViewHolder tag;
        // recycled rows reuse them and are fully rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.recommend_friend_item,
                    null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.friend_nc);
            holder.check = (ImageView) convertView.findViewById(R.id.selct_member);
            holder.avatar = (MyImageView) convertView.findViewById(R.id.ivIcon);
            // Each row gets its own loader bound to its avatar view, reused on every rebind.
            holder.avatar.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatar);
            holder.signature = (TextView) convertView.findViewById(R.id.tvText2);
            holder.initial = (TextView) convertView.findViewById(R.id.friend_py);
            // Visibility of the check icon is set from selectMode when the row is inflated.
            holder.check.setVisibility(selectMode > 1 ? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        clickHolder = holder;
        // Every field is reset on each bind because a recycled row still carries the previous
        // row's state.
        holder.initial.setTextColor(position == lastSection ? highlightColor : normalColor);
        holder.initial.setVisibility(View.GONE);
        String sWebUrl = ((FriendListInfo) this.items.get(position)).getTX();
        final int gfId = ((FriendListInfo) this.items.get(position)).getGF_ID();
        String initial = ((FriendListInfo) this.items.get(position)).getInitial();
        final String name = ((FriendListInfo) this.items.get(position)).getShowName();

        holder.avatar.imageLoader.resource(name).url(sWebUrl).build();
        holder.name.setText(name);
        holder.signature.setText(((FriendListInfo) this.items.get(position)).getGRQM());
        if(selectedMap.get(gfId) != null) {
            holder.check.setImageResource(checkedIcon);
        } else {
            holder.check.setImageResource(uncheckedIcon);
        }
        // show the initial header on the first item of each group
        if (position == 0) {
            holder.initial.setVisibility(View.VISIBLE);
            holder.initial.setText(initial);
        } else if(position > 0 && !initial.equals(((FriendListInfo) this.items.get(position - 1)).getInitial())) {
            // E.g. initials A, A, B show headers on rows 0 and 2 only.
            holder.initial.setVisibility(View.VISIBLE);
            holder.initial.setText(initial);
        }
        view = convertView;
        // The listener is replaced on every bind so the captured position and gfId match the row
        // now shown.
        convertView.findViewById(R.id.linear_item_tree).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In multi-select only the icon is flipped here; the listener still runs for both
                // select and deselect.
                if(selectMode > 1) {
                    if(selectedMap.get(gfId) != null) {
                        clickHolder.check.setImageResource(uncheckedIcon);
                    } else {
                        // Refuses a new selection once selectedMap holds selectMode entries, e.g.
                        // limit 3 with 3 selected, and returns before the listener is called.
                        if(selectMode != -1 && selectedMap.size() >= selectMode) {
                            if(tipMessage.length() > 0) DateTimeUtils.showErrorToast(context, tipMessage);
                            return;
                        }
                        clickHolder.check.setImageResource(checkedIcon);
                    }
                }
                if(listener != null) listener.onItemClick(0, position);
            }
        });
		return view;
	}


    @Override
    public void clearCache() {
        super.clearCache();
        // Selections are dropped along with the base cache.
        selectedMap.clear();
        checkedCache.clear();
    }

    public void selectSection(String key, ListView listView) {
        // The key's first char is used as the section code and matched as in
        // getPositionForSection.
        int pos = getPositionForSection(key.charAt(0));
        if(pos == -1) return;
        // Only the old and new header rows that are on screen are recoloured here; off-screen rows
        // get their colour from lastSection when next bound.
        if(lastSection != pos) {

            int lastSelected = lastSection;
            lastSection = pos;
            View view = findItemView(listView, lastSelected);
            if(view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // lastSection was just changed, so this test is false and the old header goes back
                // to the normal colour.
                holder.initial.setTextColor(lastSection == lastSelected ? highlightColor : normalColor);

            }
            view = findItemView(listView, pos);
            if(view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.initial.setTextColor(lastSection == pos ? highlightColor : normalColor);
            }
            
            listView.setSelection(pos);
        }
    }
	
	final class ViewHolder {
		TextView name;
		ImageView check;
        TextView signature;
        MyImageView avatar;
        TextView initial;
	}
	

    /**
     * The row view of position while it is on screen, else null.
     */
    private View findItemView(ListView listView, int position) {
        // E.g. position 12 with row 10 first on screen is child 2; positions outside the visible
        // range give null.
        int index = position - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }
}
