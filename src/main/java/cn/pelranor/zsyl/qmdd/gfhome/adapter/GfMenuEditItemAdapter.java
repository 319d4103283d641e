/*
 * Drives an editing list of menu entries: rows before dividerPosition are fixed, and rows from
 * dividerPosition on can move one step up or down and toggle between shown and hidden.
 * onBindViewHolder sets each row's look from its position. The click handlers made in
 * onCreateViewHolder swap an entry with its neighbour in items, keep set_top as a rank that falls
 * by one per row going down, and patch or rebind the rows whose icons change. items is shared with
 * the caller and changed in place.
 */
package cn.pelranor.zsyl.qmdd.gfhome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class GfMenuEditItemAdapter<T extends GfMenuBean> extends RecyclerView.Adapter<GfMenuEditItemAdapter<T>.VH> {
    public List items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows with a smaller position get hiddenColor, no arrows and no toggle; the row at this
     * position is the highest movable one.
     */
    private int dividerPosition;//分隔线的位置
    int bottomPadding;
    public int hiddenColor;
    public int shownColor;
    int selectedIcon = R.drawable.option_sel_red_48x48;
    int unselectedIcon = R.drawable.option_unsel_black_48x48;

    public GfMenuEditItemAdapter(Activity activity, ArrayList items, int dividerPosition) {
        this.context = activity;
        this.dividerPosition = dividerPosition;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        hiddenColor = activity.getResources().getColor(R.color.gray_f7f7f9);
        shownColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        notifyItemRangeInserted(0, items.size());
        // Extra bottom space for the last row is 80 times AppState.screenScale, so 160 pixels at a
        // scale of 2.0.
        bottomPadding = (int) (80 * AppState.screenScale);
    }

    public void clear() {
        // Only sends a removal notice for every current row; the entries stay in items.
        notifyItemRangeRemoved(0, items.size());
    }

    @Override
    public void onBindViewHolder(VH holder, int pos) {
        GfMenuBean item = (GfMenuBean) items.get(pos);

        // Example with dividerPosition 2 and 5 rows: rows 0 and 1 show no icons, row 2 shows the
        // toggle and the down arrow, row 3 shows both arrows, and row 4 has no down arrow but gets
        // bottomPadding.
        holder.itemContainer.setBackgroundColor(pos < dividerPosition ? hiddenColor : shownColor);
        holder.upIcon.setVisibility(pos <= dividerPosition ? View.GONE : View.VISIBLE);
        holder.downIcon.setVisibility(pos < dividerPosition || pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        holder.showIcon.setVisibility(pos >= dividerPosition ? View.VISIBLE : View.GONE);
        holder.itemContainer.setPadding(0, 0, 0, pos == getItemCount() - 1 ? bottomPadding : 0);
        holder.bind(item);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gf_menu_option_edit_item, parent, false);
        final VH holder = new VH(view);

        holder.showIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAbsoluteAdapterPosition();
                GfMenuBean item = (GfMenuBean) items.get(pos);

                // Flips between 0 and 1 on the entry itself, so the change lives in items; 0 takes
                // the selected icon.
                int show_tab = item.show_tab == 0 ? 1 : 0;
                item.show_tab = show_tab;
                holder.showIcon.setImageResource(show_tab == 0 ? selectedIcon : unselectedIcon);
            }
        });

        holder.upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAbsoluteAdapterPosition();
                GfMenuBean movedItem = (GfMenuBean) items.get(pos);

                if (pos == dividerPosition) {
                    return;
                }

                int itemCount = getItemCount();
                GfMenuBean itemAbove = (GfMenuBean) items.get(pos - 1);
                int set_top = itemAbove.set_top;

                // set_top is a rank where row i is expected to hold itemCount - i. If the row
                // above holds at least its expected value, the moved entry takes that value and
                // the upper one drops by one.
                if (set_top >= itemCount - pos + 1) {
                    movedItem.set_top = set_top;
                    itemAbove.set_top--;
                } else {
                    // Otherwise ranks are rebuilt first. Example with 5 rows, dividerPosition 1,
                    // pos 3 and an upper rank below 3: rows 1 to 4 get 4, 3, 2, 1, then the moved
                    // entry takes 3 and the upper one falls to 2, so the order still descends
                    // after the swap.
                    for (int i = dividerPosition; i < itemCount; i++) {
                        GfMenuBean row = (GfMenuBean) items.get(i);
                        row.set_top = itemCount - i;
                    }
                    movedItem.set_top = itemCount - pos + 1;
                    itemAbove.set_top--;
                }

                items.remove(pos);
                items.add(pos - 1, movedItem);
                // This holder now shows the moved entry at pos - 1, so its icons are patched
                // directly; the row now at pos is rebound below.
                notifyItemMoved(pos, pos - 1);

                if (pos == dividerPosition + 1) {//若是无法上移的项
                    holder.upIcon.setVisibility(View.GONE);
                }

                // itemCount is now the last index, so pos == itemCount means the moved entry was
                // the last row and needs its down arrow back without bottom padding.
                itemCount--;

                if (pos == itemCount) {//若是无法下移的项
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.itemContainer.setPadding(0, 0, 0, 0);
                }

                if (pos == dividerPosition + 1 || pos == itemCount) {//若是刚才无法下移的项，要重新绘制
                    notifyItemChanged(pos);
                }

            }
        });

        holder.downIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAbsoluteAdapterPosition();
                GfMenuBean movedItem = (GfMenuBean) items.get(pos);

                int itemCount = getItemCount();
                if (pos == itemCount - 1) {
                    return;
                }

                GfMenuBean itemBelow = (GfMenuBean) items.get(pos + 1);
                int set_top = movedItem.set_top;

                // Same rank rule as moving up, checked on the moved entry. Example with 5 rows,
                // dividerPosition 1, pos 2 and a moved rank below 3: ranks are rebuilt to 4, 3, 2,
                // 1, the entry below takes 3 and the moved one falls to 2.
                if (set_top >= itemCount - pos) {
                    itemBelow.set_top = set_top;
                    movedItem.set_top--;
                } else {
                    for (int i = dividerPosition; i < itemCount; i++) {
                        GfMenuBean row = (GfMenuBean) items.get(i);
                        row.set_top = itemCount - i;
                    }
                    itemBelow.set_top = itemCount - pos;
                    movedItem.set_top--;
                }

                items.remove(pos);
                items.add(pos + 1, movedItem);
                notifyItemMoved(pos, pos + 1);

                if (pos == dividerPosition) {//刚才的顶端项移到非顶端了
                    holder.upIcon.setVisibility(View.VISIBLE);
                }

                // itemCount - 2 is the index just above the last, so when pos equals it the moved
                // entry is now the last row.
                itemCount -= 2;
                if (pos == itemCount) {//若是移到最后一项的位置，要加上底部留白
                    holder.itemContainer.setPadding(0, 0, 0, bottomPadding);
                    holder.downIcon.setVisibility(View.GONE);
                }

                if (pos == dividerPosition || pos == itemCount) {//刚才的无法上移的项，即顶端项要重新绘制
                    notifyItemChanged(pos);
                }
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View itemContainer;
        public ImageView upIcon;
        public ImageView downIcon;
        public ImageView showIcon;

        public VH(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.more_menu_option_edit_item);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
            showIcon = (ImageView) itemView.findViewById(R.id.iv_menu_show);
            upIcon = (ImageView) itemView.findViewById(R.id.iv_menu_up);
            downIcon = (ImageView) itemView.findViewById(R.id.iv_menu_down);
        }

        /**
         * Sets only the title and the toggle icon; arrows, colour and padding come from
         * onBindViewHolder.
         */
        public void bind(GfMenuBean item) {
            int show_tab = item.show_tab;

            titleView.setText(item.name);
            showIcon.setImageResource(show_tab == 0 ? selectedIcon : unselectedIcon);
        }

    }

}
