/*
 * Supplies list rows for gift certificates. Each row is inflated from its layout once, and its
 * seven child views are looked up into a holder kept as the view's tag, so recycled rows reuse the
 * holder instead of searching the view tree again.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

public class GiftCertificateAdapter extends BaseListAdapter{

    /**
     * Reassigned on every getView call, so it refers only to the holder of the row bound last, not
     * to any particular row.
     */
    private GiftViewHolder holder;
    private Context context;
    private final LayoutInflater inflater;

    public GiftCertificateAdapter(Context context, Handler handler) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Positions at or past the item count return the passed-in view unchanged, which is null
        // when there is no row to recycle.
        if (position >= items.size())
            return view;
        if (view == null) {
            view = inflater.inflate(R.layout.gift_certificate_adapter_item, null);
            holder = new GiftViewHolder();
            holder.offsetAmount= (TextView) view.findViewById(R.id.offset_amount);
            holder.category= (TextView) view.findViewById(R.id.category);
            holder.limitAmount= (TextView) view.findViewById(R.id.limit_amount);
            holder.startTime= (TextView) view.findViewById(R.id.start_time);
            holder.endTime= (TextView) view.findViewById(R.id.end_time);
            holder.expireIcon= (ImageView) view.findViewById(R.id.expire);
            holder.num= (TextView) view.findViewById(R.id.num);
            view.setTag(holder);
        } else {
            holder = (GiftViewHolder) view.getTag();
        }


        return view;
    }


    private class GiftViewHolder {
        public TextView num;
        public TextView offsetAmount;
        public TextView category;
        public TextView limitAmount;
        public TextView startTime;
        public TextView endTime;
        public ImageView expireIcon;
    }
}
