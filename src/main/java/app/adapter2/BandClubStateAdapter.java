/*
 * Shows band-club state records. Each row pairs the logged-in user's icon with the club's logo,
 * the names, the club type, the state and control text, and an optional auto-unband time. The
 * constructor builds one ImageRequest2 option set sized to 30 scaled units and tied to the
 * adapter's cacheKeys. Each new row creates an ImageRequest from that option set for each of its
 * two image views. getView checks the position and then delegates to buildItemView, which reuses
 * the holder tagged on a convertView. Tapping a row passes the record's id to the SelectCallback.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.SelectCallback;

public class BandClubStateAdapter extends RecycledViewAdapter {

    Context context;
    SelectCallback listener;

    public BandClubStateAdapter(Context context, SelectCallback listener) {
        this.context = context;
        this.listener = listener;
        // Images are requested square at 30 times screenScale; for example, a screenScale of 2
        // gives 60 pixels.
        int size = (int) (AppState.screenScale * 30);
        imageOptions = new ImageRequest2(size,size).setCacheKeys(cacheKeys);
    }

    private View buildItemView(final int position, View convertView) {
        final BandStateHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new BandStateHolder();
            view = LayoutInflater.from(context).inflate(R.layout.settle_band_state_item, null);
            holder.iconImage = (MyImageView) view.findViewById(R.id.iv_icon);
            // Each image view keeps the loader built here for the row's whole life. Binding later
            // only sets the resource and url and calls build.
            holder.iconImage.imageLoader = new ImageRequest(context, imageOptions).into(holder.iconImage);
            holder.name = (TextView) view.findViewById(io.dcloud.base.R.id.tv_name);
            holder.sname = (TextView) view.findViewById(R.id.tv_sname);

            holder.clubLogo = (MyImageView) view.findViewById(R.id.iv_club_logo);
            holder.clubLogo.imageLoader = new ImageRequest(context, imageOptions).into(holder.clubLogo);
            holder.clubName = (TextView) view.findViewById(R.id.tv_club_name);
            holder.clubType = (TextView) view.findViewById(R.id.tv_club_type);
            holder.state = (TextView) view.findViewById(R.id.tv_state);
            holder.control = (TextView) view.findViewById(R.id.tv_control);
            holder.cancelTime = (TextView) view.findViewById(R.id.tv_cancel_time);


            view.setTag(holder);
        } else {
            holder = (BandStateHolder) convertView.getTag();
        }
        final BandClubStateBean clubState = (BandClubStateBean) items.get(position);
        // The icon comes from AppState and is the same on every row; only the club logo changes
        // with the record.
        holder.iconImage.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();
        holder.clubLogo.imageLoader.resource(clubState.club_name).url(clubState.club_logo).build();
        holder.name.setText(clubState.name);
        holder.sname.setText(clubState.sname);
        holder.clubName.setText(clubState.club_name);
        holder.clubType.setText(clubState.club_type);
        // state_name and control_name may carry HTML markup, which HtmlUtils.fromHtml renders.
        holder.state.setText(HtmlUtils.fromHtml(clubState.state_name));
        // An empty state_name hides the state view completely, so it takes no space.
        holder.state.setVisibility(clubState.state_name.length() > 0 ? View.VISIBLE : View.GONE);
        holder.control.setText(HtmlUtils.fromHtml(clubState.control_name));
        // Reset first because a reused row may still be showing the previous record's cancel time.
        holder.cancelTime.setVisibility(View.GONE);
        // Shown only when unband_autotime is non-empty and still to come.
        if (clubState.unband_autotime.length() > 0 && DateTimeUtils.isLaterThan(clubState.unband_autotime, null)) {
            holder.cancelTime.setText(HtmlUtils.fromHtml(clubState.unband_autotime));
            holder.cancelTime.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a reused row reports the id of the record it
        // now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTextSelected(clubState.id);
                }
            }
        });
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of items returns the given convertView unchanged, which may be
        // null.
        if (position >= items.size()) {
            return convertView;
        }
        return buildItemView(position, convertView);
    }


    /**
     * Static holder of the row's views, stored as the row's tag so a reused row skips
     * findViewById.
     */
    static class BandStateHolder {
        MyImageView clubLogo, iconImage;
        TextView cancelTime, clubName, clubType, control, name, sname, state;
    }
}
