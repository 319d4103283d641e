/*
 * Binds ClubProject rows for an alphabetical project list, using the items and cacheKeys inherited
 * from RecycledViewAdapter. getPositionForSection answers the activity's side bar by scanning rows
 * for a first sort letter. getView shows each row's title, a letter header only where the sort
 * letters change from the row above, and a logo from ImageCache. It also wires a click that opens
 * the project's page in EventWebview.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.api.ApiUrls;
import app.image.ImageCache;
import app.text.FormatUtils;

public class AboutProjectAdapter extends RecycledViewAdapter implements SectionIndexer {
    /**
     * logoSize is the square logo edge. The two colours are chosen per row by the project's show
     * flag.
     */
    int logoSize, selectedTextColor, unselectedTextColor;
    private LayoutInflater inflater = null;
    private Context context = null;

    public AboutProjectAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The (int) cast truncates: a screenScale of 2.5 gives 100, and 1.5 gives 60.
        logoSize = (int) (40 * AppState.screenScale);
        selectedTextColor = context.getResources().getColor(R.color.black_1a1a1a);
        unselectedTextColor = context.getResources().getColor(R.color.gray_909090);
    }

    /**
     * Cached on each row view through setTag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView titleView, symbolView;
        MyImageView logoView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan returning the first index whose upper-cased first sort letter equals the
        // index; sort letters "b" become "B", char 66, which matches a side-bar touch on B. The
        // side bar therefore lands on the top of that letter's run.
        for (int i = 0;i < getCount();i++){
            ClubProject project = (ClubProject) items.get(i);
            String enName = project.getSortLetters().toUpperCase();
            char firstChar = enName.charAt(0);
            if (firstChar == sectionIndex)
                return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int pos) {
        // Returns the char code of the row's first sort letter as stored, with no upper-casing.
        ClubProject project = (ClubProject) items.get(pos);
        String letters = project.getSortLetters();
        return letters.charAt(0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.project_select_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.project_title);
            viewHolder.logoView = (MyImageView) convertView.findViewById(R.id.project_logo);
            viewHolder.symbolView = (TextView) convertView.findViewById(R.id.project_symbol);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A position past the current items returns the inflated row without binding it.
        if (position >= items.size())return convertView;
        // Captured as final so the click listener below opens the project this row showed when it
        // was bound.
        final int projectId = ((ClubProject)items.get(position)).getId();
        String valueString = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTitle());
        String labelIndex = FormatUtils.nullToEmpty(((ClubProject)items.get(position)).getSortLetters());
        int show = ((ClubProject)items.get(position)).getShow();
        viewHolder.titleView.setText(valueString);
        viewHolder.symbolView.setText(labelIndex);
        // show == 1 draws the title in the dark colour, and any other value in the grey colour.
        viewHolder.titleView.setTextColor(show == 1 ? selectedTextColor : unselectedTextColor);
        // The first row always shows its letter header. A later row hides it when its sort letters
        // equal the previous row's. For letters A, A, B the headers are visible, gone, visible.
        if (position == 0) {
            viewHolder.symbolView.setVisibility(View.VISIBLE);
        } else {
            ClubProject prev = (ClubProject) items.get(position - 1);
            String lastLetter = FormatUtils.nullToEmpty(prev.getSortLetters());
            if (labelIndex.equals(lastLetter)) {
                viewHolder.symbolView.setVisibility(View.GONE);
            } else {
                viewHolder.symbolView.setVisibility(View.VISIBLE);
            }
        }
        String logoCode = FormatUtils.nullToEmpty(((ClubProject)items.get(position)).getLogo());
        // Loads the logo into a logoSize square and passes the adapter's cacheKeys with it.
        ImageCache.showPicture(cacheKeys, viewHolder.logoView, logoCode, logoSize, logoSize);
        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // always follows the current position.
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", ApiUrls.getPageSwitchUrl(String.valueOf(projectId)));
                intent.setClass(context, EventWebview.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
