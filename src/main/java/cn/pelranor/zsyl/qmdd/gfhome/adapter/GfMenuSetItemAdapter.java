/*
 * Lists menu entries in a browse mode, where a tap reports the row index to a SelectCallback, or
 * an edit mode, where a tap on a row at or past topLimit opens a popup for that entry. The popup
 * can pin the entry at topLimit with a set_top one above the largest show_no seen so far, and it
 * can flip show_tab. When the popup closes, changed values are copied into is_show and show_no and
 * a sync for the entry is started. Binding records each entry's row index in pos, which the pin
 * button checks.
 */
package cn.pelranor.zsyl.qmdd.gfhome.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.club.ClubSectorSetter;

import java.util.ArrayList;
import java.util.List;

import app.ui2.SelectCallback;

import app.menu.SectorSyncThread;

public class GfMenuSetItemAdapter<T extends GfMenuBean> extends RecyclerView.Adapter<GfMenuSetItemAdapter<T>.VH> {
    public List items;
    SelectCallback clickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Largest show_no among the rows bound so far, also raised by each pin; it only grows.
     */
    private int maxShowNo = 0;
    private int topLimit;//此位置之前的项不可设置
    private int hintResId = R.string.gftab_show_menu;
    public boolean editable = true;//界面是否处于编辑状态
    public PopupWindow popupWindow;
    int selectedColor;
    int unselectedColor;

    public GfMenuSetItemAdapter(Activity activity, ArrayList items, int topLimit) {
        this(activity, items, topLimit, 0);
    }

    public GfMenuSetItemAdapter(Activity activity, ArrayList items, int topLimit, int hintResId) {
        this.context = activity;
        this.topLimit = topLimit;
        // An id of zero or less keeps the default hint string.
        this.hintResId = hintResId > 0 ? hintResId : this.hintResId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedColor = activity.getResources().getColor(R.color.black_1a1a1a);
        unselectedColor = activity.getResources().getColor(R.color.gray_909090);
        this.items = items;
        notifyItemRangeInserted(0, items.size());
    }


    public void clear() {
        notifyItemRangeRemoved(0, items.size());
    }

    @Override
    public void onBindViewHolder(VH holder, int pos) {
        GfMenuBean item = (GfMenuBean) items.get(pos);

        // Kept so the popup can tell whether this entry still sits where it was tapped.
        item.pos = pos;
        // Example: after binding rows with show_no 3, 7 and 5, maxShowNo is 7, so the next pin
        // gives set_top 8.
        maxShowNo = maxShowNo < item.show_no ? item.show_no : maxShowNo;
        holder.optionView.setVisibility(pos < topLimit ? View.GONE : View.VISIBLE);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds every row, so the hint in optionView appears or disappears with the mode.
        notifyDataSetChanged();
    }

    public void setClickListener(SelectCallback listener) {
        clickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gf_menu_option_item, parent, false);
        final VH holder = new VH(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();

                // In browse mode every row reports its index, including the rows before topLimit.
                if (!editable) {
                    if (clickListener != null) {
                        clickListener.onIndexSelected(pos);
                    }
                    return;
                }

                if (pos < topLimit) {//不在置顶区响应
                    return;
                }

                final GfMenuBean item = (GfMenuBean) items.get(pos);
                item.pos = pos;//更正popupWindow的pos

                // Only one popup is kept. An earlier popup is dismissed first, which also runs its
                // dismiss listener.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                popupWindow = ChannelFactory.showSetMessage(context, item.name);
                View contentView = popupWindow.getContentView();
                final ImageView stateView = (ImageView) contentView.findViewById(R.id.set_menu_state);
                stateView.setImageResource(item.show_tab==0 ? R.drawable.gftab_set : R.drawable.gftab_unset);

                contentView.findViewById(R.id.set_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(pos!=topLimit && pos==item.pos){//已在最前或位置已变时不响应
                            // Increments first so the pinned entry outranks every show_no seen so
                            // far. The entry is then moved to topLimit and the popup is closed,
                            // which triggers the sync below.
                            maxShowNo++;
                            item.set_top = maxShowNo;
                            items.remove(pos);
                            items.add(topLimit, item);
                            notifyItemMoved(pos, topLimit);
                            popupWindow.dismiss();
                        }
                    }
                });

                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int show_tab = item.show_tab == 0 ? 1 : 0;
                        item.show_tab = show_tab;
                        stateView.setImageResource(show_tab==0 ? R.drawable.gftab_set : R.drawable.gftab_unset);
                        // Rebinding updates the row's text colour and hint at once; the sync waits
                        // until the popup closes.
                        holder.bind(item);
                    }
                });

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        int is_show = item.is_show;
                        int show_tab = item.show_tab;

                        // Nothing is sent when neither the toggle nor the pin changed anything.
                        // Otherwise the new values are stored first, so a later dismiss with no
                        // further change sends nothing.
                        if(is_show!=show_tab || item.show_no!=item.set_top) {
                            item.is_show = show_tab;
                            item.show_no = item.set_top;

                            // ClubDetailShow entries go to ClubSectorSetter and all others go to
                            // SectorSyncThread; each is started with start().
                            if(item instanceof ClubDetailShow){
                                new ClubSectorSetter((ClubDetailShow) item).start();
                            }
                            else {
                                new SectorSyncThread(item).start();
                            }
                        }
                    }
                });

            }
        });

        return holder;
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView optionView;

        public VH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
            optionView = (TextView) itemView.findViewById(R.id.menu_option);
        }

        /**
         * When show_tab is 0, the title is drawn in selectedColor and the hint appears in edit
         * mode only; otherwise the title is grey and the hint is empty.
         */
        public void bind(GfMenuBean item) {
            int show_tab = item.show_tab;

            titleView.setText(item.name);
            titleView.setTextColor(show_tab==0 ? selectedColor : unselectedColor);
            optionView.setText(show_tab==0 && editable ? context.getString(hintResId) : "");
        }

    }

}
