/*
 * Shows menu entry titles as a plain list and reports the tapped row's adapter position to a
 * SelectCallback set through setClickListener; with no callback set, taps do nothing. The list in
 * items is used as given and is not changed here.
 */
package cn.pelranor.zsyl.qmdd.gfhome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;

import app.image.ImageCache;

import java.util.ArrayList;
import java.util.List;

import app.ui2.SelectCallback;

public class GfMenuShowItemAdapter<T extends GfMenuBean> extends RecyclerView.Adapter<GfMenuShowItemAdapter<T>.VH> {
    public List items;
    SelectCallback clickListener;
    private Context context;
    public ArrayList cachedItems = new ArrayList();

    public GfMenuShowItemAdapter(Activity activity, ArrayList items) {
        this.context = activity;
        this.items = items;
        notifyItemRangeInserted(0, items.size());
    }

    public void clear() {
        notifyItemRangeRemoved(0, items.size());
        // After removal of every row is notified, cachedItems is handed to
        // ImageCache.recycleBitmaps; items itself is left as it is.
        ImageCache.recycleBitmaps(cachedItems);
    }

    @Override
    public void onBindViewHolder(VH holder, int pos) {
        GfMenuBean item = (GfMenuBean) items.get(pos);
        holder.bind(item);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gf_menu_show_item, parent, false);
        final VH holder = new VH(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row's position
                // is pending an update, and that value is passed on as it is.
                int pos = holder.getAdapterPosition();
                if (clickListener != null) {
                    clickListener.onIndexSelected(pos);
                }
            }
        });

        return holder;
    }

    public void setClickListener(SelectCallback listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView;

        public VH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
        }

        /**
         * Only the title is bound, since the row holds no other views.
         */
        public void bind(GfMenuBean item) {
            titleView.setText(item.name);
        }

    }

}
