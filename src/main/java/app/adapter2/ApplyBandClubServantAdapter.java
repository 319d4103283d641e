/*
 * Lists servants for a band-club selection screen and keeps at most one of them selected. getView
 * reuses a row cached by the base adapter, or inflates a new row, tags it with its holder and
 * caches it. It then fills in the servant name and a formatted line built from the state and club
 * name. Servants that already have a band_club_name are drawn greyed on the lucid background.
 * Other servants are drawn on white, with dark orange text when their seravnt_id matches
 * selectedServant. A tap toggles selectedServant, redraws every row and then tells the listener.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ApplyBandClubServantSelectBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class ApplyBandClubServantAdapter extends RecycledViewAdapter {
    private Context context;
    /**
     * The single chosen servant, or null. Rows are matched against it by seravnt_id, so a
     * different bean with the same id still counts as selected. It is public, so the owner can
     * read it after a tap or preset it.
     */
    public ApplyBandClubServantSelectBean selectedServant;
    public int lucidColor;
    public int whiteColor;
    public int textColor2;
    public int blackColor;
    public int darkOrangeColor;
    private LayoutInflater inflater;

    ItemClickListener listener;

    public ApplyBandClubServantAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Colours are resolved once here, so each getView call only applies stored ints.
        lucidColor = context.getResources().getColor(R.color.lucid);
        whiteColor = context.getResources().getColor(R.color.white);
        textColor2 = context.getResources().getColor(R.color.text_color2);
        blackColor = context.getResources().getColor(R.color.black);
        darkOrangeColor = context.getResources().getColor(R.color.darkorange);
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null result means the base adapter holds no cached row for this position, so one is
        // built below and stored with putCachedView.
        View view = super.getView(position, convertView, parent);
        ApplyBandClubServantHolder holder;
        if (view == null) {
            view = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.apply_band_club_servant_select_item, null);
            holder = new ApplyBandClubServantHolder();
            holder.servantText = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.servant);
            holder.joinClubText = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.join_club);
            holder.container = view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.apply_band_club_servant_select_item);
            view.setTag(holder);
            putCachedView(position, view);
        } else {
            holder = (ApplyBandClubServantHolder) view.getTag();
        }
        if (holder == null) {
            holder = new ApplyBandClubServantHolder();
        }
        final ApplyBandClubServantSelectBean servant = (ApplyBandClubServantSelectBean) items.get(position);
        holder.servantText.setText(servant.getServantName());
        holder.joinClubText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.servant_band_club_state,
                servant.band_club_state_name, servant.band_club_name));
        // A servant with a non-empty band_club_name is never shown in orange. For example, a
        // servant with band_club_name "" whose seravnt_id equals the selected one gets a white
        // background and dark orange text.
        if (servant.band_club_name.length() > 0) {
            holder.container.setBackgroundColor(lucidColor);
            holder.servantText.setTextColor(textColor2);
        } else {
            holder.container.setBackgroundColor(whiteColor);
            holder.servantText.setTextColor(selectedServant != null && servant.seravnt_id.equals(selectedServant.seravnt_id) ? darkOrangeColor : blackColor);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping any row, greyed ones included, makes it the selection unless it is
                // already selected.
                if (selectedServant != null && servant.seravnt_id.equals(selectedServant.seravnt_id)) {
                    selectedServant = null; // 重复点击 则取消选择
                } else {
                    selectedServant = servant;
                }
                // Redraws every row so the previous selection loses its orange before the listener
                // runs. The listener always gets 0 as its first argument and this row's position
                // as the second.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(0, position);
                }

            }
        });
        return view;
    }


    /**
     * Caches the three view lookups so a reused row does not search its layout again.
     */
    public class ApplyBandClubServantHolder {
        TextView servantText;
        TextView joinClubText;
        View container;
    }

}
