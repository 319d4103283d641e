/*
 * Shows a list of SubscribeBean menu entries and lets the user change each one through a settings
 * popup opened by tapping its row. The popup can pin the entry to the top of the list or toggle
 * whether it is shown. Both changes are first made only on the item's show_tab and set_top fields.
 * When the popup is dismissed, and only if these differ from the stored is_show and show_no, they
 * are copied over and a SubscribeSaveTask is started for the item. topCount is shared between
 * binding and pinning, so that a newly pinned entry always gets a higher set_top than any show_no
 * seen so far.
 */
package cn.pelranor.zsyl.qmdd.subscribe.adapter;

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
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;
import java.util.List;

import app.subscribe.task.SubscribeSaveTask;

public class SubscribeMenuSetItemAdapter extends RecyclerView.Adapter<SubscribeMenuSetItemAdapter.VH> {
    private Context context;
    public List items;
    private LayoutInflater inflater;
    /**
     * Largest show_no seen while binding rows. For example, after rows with show_no 2 and 5 are
     * bound it is 5, and the next pin stores set_top 6.
     */
    private int topCount = 0;
    /**
     * Resolved once in the constructor: titleColor is used when show_tab is 0, subtitleColor
     * otherwise.
     */
    int titleColor,subtitleColor;
    /**
     * The settings popup that is currently open; each tap replaces it.
     */
    public PopupWindow popupWindow;

    public SubscribeMenuSetItemAdapter(Activity context,ArrayList items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleColor = context.getResources().getColor(R.color.black_1a1a1a);
        subtitleColor = context.getResources().getColor(R.color.gray_909090);
        this.items = items;
        notifyItemRangeInserted(0,items.size());
    }

    public void notifyAllRemoved(){
        // Only notifies observers; items itself is left unchanged.
        notifyItemRangeRemoved(0,items.size());
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The cast requires every element of items to be a SubscribeBean.
        SubscribeBean item = (SubscribeBean)items.get(position);
        // The position is recorded so the pin handler can check that the item has not moved since
        // its popup opened.
        item.pos = position;
        topCount = topCount<item.show_no ? item.show_no : topCount;
        holder.bind(item);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.gf_menu_option_item, parent, false);
        final VH holder = new VH(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, because pinning moves
                // rows.
                int pos = holder.getAdapterPosition();
                SubscribeBean item = (SubscribeBean)items.get(pos);
                item.pos = pos;
                // Dismissing the old popup runs its dismiss listener, so any pending changes for
                // the previous item are saved before the new popup opens.
                if(popupWindow!=null)  {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                popupWindow = ChannelFactory.showSetMenu(context,item.name);
                //置顶设置
                ImageView menuState = (ImageView)popupWindow.getContentView().findViewById(R.id.set_menu_state);
                menuState.setImageResource(item.show_tab==0 ? R.drawable.gftab_set : R.drawable.gftab_unset);
                popupWindow.getContentView().findViewById(R.id.set_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pins only when the item is not already first and its recorded pos still
                        // equals the position captured at click. For example, at pos 3 with
                        // topCount 5, set_top becomes 6 and the item moves to index 0.
                        if(pos!=0 && pos==item.pos){
                            topCount ++;
                            item.set_top = topCount;
                            // The list is reordered in the same way as the notifyItemMoved call
                            // below, so the data and the view stay in step; rows above the old
                            // position shift down by one.
                            items.remove(pos);
                            items.add(0, item);
                            notifyItemMoved(pos, 0);
                            // Dismissing fires the dismiss listener, which saves the new set_top.
                            popupWindow.dismiss();
                        }
                    }
                });
                // 栏目显示隐藏设置
               menuState.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Flips show_tab between 0 and 1. The change is only saved when the popup
                       // is dismissed.
                       item.show_tab = item.show_tab ==0 ? 1 : 0;
                       menuState.setImageResource(item.show_tab==0 ? R.drawable.gftab_set : R.drawable.gftab_unset);
                       // Rebinds the row at once so its color and option text show the new state.
                       holder.bind(item);
                   }
               });
                // 关闭弹出框判断栏目设置是否有改变，保存改变结果
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Saves only on a real change. The values are copied before the task
                        // starts, so the item's stored fields match what is being saved.
                        if(item.is_show!=item.show_tab || item.show_no!=item.set_top){
                            item.is_show = item.show_tab;
                            item.show_no = item.set_top;
                            new SubscribeSaveTask(item).start();
                        }
                    }
                });
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the title and option text views of one row.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView titleView, optionView;
        public VH(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.menu_title);
            optionView = (TextView)itemView.findViewById(R.id.menu_option);
        }

        public void bind(SubscribeBean item) {
            // show_tab 0 gives a dark title and the subscribe_show_menu text; any other value
            // gives a grey title and empty option text.
            int state = item.show_tab;
            titleView.setText(item.name);
            titleView.setTextColor(state==0 ? titleColor : subtitleColor);
            optionView.setText( state==0 ? context.getString(R.string.subscribe_show_menu) : "");
        }
    }
}
