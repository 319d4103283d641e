/*
 * Lists projects as tappable rows that toggle between a selected style (orange border, dark orange
 * text) and a normal style (gray border, black text). Selection lives only in selectedMap, keyed
 * by project id. getView recolours each row from that map, and clicks add or remove keys in it.
 * getSelectedIds turns the current keys into the string the caller reads back.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import app.text.FormatUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import cn.pelranor.zsyl.qmdd.game.bean.GameRefereeEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class GameRefereeEnterProjectAdapter extends BaseListAdapter<GameRefereeEnterInfo.GameRefereeEnterBean> {

    private LayoutInflater inflater;

    private Context context;

    int selectedColor;
    int normalColor;

    /**
     * A key present means that project is selected; the stored value is always true. Ids pass
     * through nullToEmpty first, so rows with a null or empty id share the "" key and toggle
     * together.
     */
    public ArrayMap<String, Boolean> selectedMap = new ArrayMap<>();

    public GameRefereeEnterProjectAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        normalColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.darkorange);

        // The paddingPx field is declared below with = 0, but field initializers run before the
        // constructor body, so this assignment is the value that stays.
        paddingPx = (int) (10 * AppState.screenScale);
    }

    int paddingPx = 0;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A position past the end returns the recycled view unchanged, which may be null.
        if (position >= items.size()) return view;

        ProjectViewHolder holder;
        if (view == null) {
            view = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_enter_type_item, null);
            holder = new ProjectViewHolder();
            holder.titleText = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_title);
            // Padding is applied once at inflation and carried along when the view is recycled.
            holder.titleText.setPadding(0, paddingPx, 0, paddingPx);

            view.setTag(holder);
        } else {
            holder = (ProjectViewHolder) view.getTag();
        }

        String projectName = FormatUtils.nullToEmpty(items.get(position).game_project);
        String projectId = FormatUtils.nullToEmpty(items.get(position).id);
        Boolean selected = false;

        // Selection is worked out again from the map on every bind, so a recycled row never keeps
        // the previous row's style.
        if (selectedMap.get(projectId) != null) {
            selected = true;
        }

        holder.titleText.setText(projectName);

        if (selected) {
            holder.titleText.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp);
            holder.titleText.setTextColor(selectedColor);
        } else {
            holder.titleText.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
            holder.titleText.setTextColor(normalColor);
        }

        ProjectViewHolder finalHolder = holder;
        // A new listener is set on every bind and captures this row's projectId. It toggles the
        // map and restyles the row directly, without notifying the adapter.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMap.get(projectId) != null) {
                    selectedMap.remove(projectId);
                    finalHolder.titleText.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_gray_2dp);
                    finalHolder.titleText.setTextColor(normalColor);
                } else {
                    selectedMap.put(projectId, true);
                    finalHolder.titleText.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_corners_orange_2dp);
                    finalHolder.titleText.setTextColor(selectedColor);
                }
            }
        });

        return view;
    }

    /** The ids of the selected projects joined with ","; empty when none is selected. */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        // Keys come out in the ArrayMap's own order, not in click order. A comma goes only between
        // ids, e.g. two keys give "a,b" with no trailing comma.
        for (int i = 0, n = selectedMap.size(); i < n; i++) {
            if (ids.length() > 0) ids.append(",");
            ids.append(selectedMap.keyAt(i));
        }
        return ids.toString();
    }

    public class ProjectViewHolder {
        TextView titleText;
    }
}
