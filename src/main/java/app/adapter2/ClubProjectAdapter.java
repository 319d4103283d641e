/*
 * Shows club projects as a checkable list grouped by sort letter, with a letter header on the
 * first row of each group. It also answers SectionIndexer lookups for fast scrolling. The
 * constructor's list becomes items directly. Tapping a row toggles its checkbox and the item's
 * selection flag, changes selectedCount by one, and sends message 2 to the handler. getItem and
 * getItemId return fixed values and getSections returns null, so callers work with positions and
 * items.
 */
package app.adapter2;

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
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;

import java.util.ArrayList;

public class ClubProjectAdapter extends RecycledViewAdapter implements
        SectionIndexer {

    /**
     * Taps that checked a row minus taps that unchecked one. It starts at 0 and is not computed
     * from the items' existing selection flags.
     */
    public int selectedCount = 0;

    private String category;
    private Context context;
    private LayoutInflater inflater;
    Handler handler;
    int logoSize;

    public ClubProjectAdapter(Context context, String category, ArrayList list, Handler handler) {
        this.category = category;
        items = list;
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Logos are loaded square at 40 times screenScale.
        logoSize = (int) (AppState.screenScale * 40);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int paramInt) {
        return null;
    }

    public long getItemId(int paramInt) {
        return 0L;
    }

    /**
     * Scans linearly for the first item whose upper-cased first sort letter has the char code
     * given as section. For example, 66 matches an item sorted under "b" or "B". Returns -1 when
     * no item matches.
     */
    public int getPositionForSection(int section) {
        int i = 0;
        while (i < getCount()) {
            String sortStr = ((ClubProject) items.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
            i += 1;
        }
        return -1;
    }

    /**
     * The section is the first sort character's code; for example, 'A' gives 65.
     */
    public int getSectionForPosition(int paramInt) {
        return ((ClubProject) items.get(paramInt)).getSortLetters().charAt(0);
    }

    public Object[] getSections() {
        return null;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ClubProjectHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_favorite_list_item, null);
            holder = new ClubProjectHolder();
            holder.symbolText = (TextView) convertView.findViewById(R.id.project_symbol);
            holder.titleText = (TextView) convertView.findViewById(R.id.favorite_item_title);
            holder.logoView = (MyImageView) convertView.findViewById(R.id.favorite_item_logo);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        } else {
            holder = (ClubProjectHolder) convertView.getTag();
        }
        // A position past the list returns the inflated row without filling it.
        if (position >= items.size())
            return convertView;
        String title = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTitle());
        ((ClubProject) items.get(position)).getId();
        boolean selection = ((ClubProject) items.get(position)).isSelection();
        String symbol = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getSortLetters());
        String icon = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getLogo());
        holder.symbolText.setText(symbol);
        // The header shows on row 0 and wherever the sort letter differs from the previous row's.
        // For example, the letters A, A, B show headers on rows 0 and 2 only.
        if (position == 0) {
            holder.symbolText.setVisibility(View.VISIBLE);
        } else {
            String last_symbol = FormatUtils.nullToEmpty(((ClubProject) items.get(position - 1)).getSortLetters());
            if (symbol.equals(last_symbol)){
                holder.symbolText.setVisibility(View.GONE);
            }else {
                holder.symbolText.setVisibility(View.VISIBLE);
            }
        }
        // Loads the logo at logoSize square, passing the adapter's cacheKeys.
        ImageCache.showPicture(cacheKeys, holder.logoView, icon, logoSize, logoSize);
        holder.titleText.setText(title);
        holder.checkBox.setChecked(selection);
        // The final copy lets the click listener reach this row's views. The listener is replaced
        // on every bind, so position refers to the item now shown.
        final ClubProjectHolder clickHolder = holder;
        LinearLayout favorite_list_item = (LinearLayout) convertView.findViewById(R.id.personal_favorite_list_item);
        favorite_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state, not the item's flag, decides which way the toggle goes; both
                // are then set to the same new value.
                if (clickHolder.checkBox.isChecked()){
                    selectedCount--;
                    clickHolder.checkBox.setChecked(false);
                    ((ClubProject) items.get(position)).setSelection(false);
                }else {
                    selectedCount++;
                    clickHolder.checkBox.setChecked(true);
                    ((ClubProject) items.get(position)).setSelection(true);
                }
                // Message 2 carries no arguments; the handler can read selectedCount to learn the
                // new total.
                handler.sendEmptyMessage(2);
            }
        });
        return convertView;
    }


    /**
     * Holds the row's views and is stored as the row's tag for reuse.
     */
    public class ClubProjectHolder {
        TextView symbolText;
        MyImageView logoView;
        TextView titleText;
        CheckBox checkBox;
    }

}
