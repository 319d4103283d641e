/*
 * Shows ChatSession rows in a RecyclerView, each with the session name and a date label that is
 * hidden when the row above has the same display date. Taps on a row are throttled and reported to
 * the listener as code 1 with the adapter position. A long press tints the row and opens a delete
 * menu, and a tap on delete reports code 2. The adapter then sends the removal notice and
 * refreshes the row that moves up. The popupWindow field is shared by all rows: a new long press
 * closes the previous menu, and closing a menu restores its row's color and clears the field.
 */
package cn.pelranor.zsyl.qmdd.ai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import model.ChatSession;

import app.ui.PopupMenus;

/**
 * deepseek主题适配
 */
public class DeepSeekTopicAdapter extends RecyclerView.Adapter<DeepSeekTopicAdapter.VH> {
    Context context;
    /**
     * Holds the caller's list itself, not a copy, so clearItems and the delete path act on the
     * same list the caller sees.
     */
    public ArrayList<ChatSession> items;
    ItemClickListener listener;
    /**
     * Null while no menu is open; a long press sets it and the dismiss listener sets it back to
     * null.
     */
    public PopupWindow popupWindow; // 长按菜单
    /**
     * Applied to the pressed row while its menu is open; highlightColor (white) is put back when
     * the menu closes.
     */
    int normalColor;
    int highlightColor;
    public DeepSeekTopicAdapter(Context context, ArrayList items, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        if (this.items.size() > 0) {
            this.notifyItemRangeInserted(0, this.items.size());
        }
        this.normalColor = context.getResources().getColor(R.color.gray_f6f6f6);
        this.highlightColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
    }
    /**
     * Sends the removal notice while items still has its old size, then empties the list in place,
     * which also empties the caller's list.
     */
    public void clearItems() {
        this.notifyItemRangeRemoved(0, this.items.size());
        this.items.clear();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView contentView;
        public VH(View view) {
            super(view);
            this.dateView = (TextView)view.findViewById(R.id.tv_date);
            this.contentView = (TextView)view.findViewById(R.id.tv_content);
        }
    }
    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final ChatSession session = (ChatSession)this.items.get(position);
        holder.contentView.setText(session.name);
        holder.dateView.setText(session.getDisplayDate());
        // Example: display dates A, A, B show the date on rows 0 and 2 and hide it on row 1; row 0
        // always shows its date.
        holder.dateView.setVisibility(position > 0 && session.getDisplayDate().equals(((ChatSession)this.items.get(position - 1)).getDisplayDate()) ? View.GONE : View.VISIBLE);
    }
    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(this.context).inflate(R.layout.ai_list_item, parent, false);
        final VH holder =  new VH(view);
        holder.contentView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Read at click time so it follows rows that have shifted since binding; it can be
                // RecyclerView.NO_POSITION (-1), which is passed to the listener as is.
                final int pos = holder.getAdapterPosition();
                DeepSeekTopicAdapter.this.listener.onItemClick(1, pos);
            }
        });
        holder.contentView.setOnLongClickListener(new ItemLongClickListener(this, holder));
        return holder;
    }
    public void replaceItems(final ArrayList items) {
        // The old list is emptied in place before being swapped out, so a caller still holding it
        // sees it cleared.
        this.clearItems();
        this.items = items;
        this.notifyItemRangeInserted(0, this.items.size());
    }
    // 长按监听
    class ItemLongClickListener implements View.OnLongClickListener {
        final DeepSeekTopicAdapter adapter;
        final VH holder;
        ItemLongClickListener(DeepSeekTopicAdapter adapter, VH holder) {
            this.adapter = adapter;
            this.holder = holder;
        }
        @Override
        public boolean onLongClick(View v) {
            // Closing the previous menu first lets its dismiss listener restore that row's color,
            // so only one row is tinted at a time.
            if (adapter.popupWindow != null) {
                adapter.popupWindow.dismiss();
            }
            holder.contentView.setBackgroundColor(adapter.normalColor); // 高亮选中项
            adapter.popupWindow = PopupMenus.showDeleteMenu(adapter.context, holder.contentView, new DeleteClickListener(this));
            adapter.popupWindow.setOnDismissListener(new PopupDismissListener(this));
            // Returning true consumes the long press, so no click and no code 1 report follows it.
            return true;
        }
        class PopupDismissListener implements PopupWindow.OnDismissListener {
            final ItemLongClickListener longClick;
            PopupDismissListener(ItemLongClickListener longClick) {
                this.longClick = longClick;
            }
            @Override
            public void onDismiss() {
                longClick.holder.contentView.setBackgroundColor(longClick.adapter.highlightColor); // 恢复原色
                longClick.adapter.popupWindow = null; // 菜单关闭时清空引用
            }
        }
        // 点击删除
        class DeleteClickListener implements View.OnClickListener {
            final ItemLongClickListener longClick;
            DeleteClickListener(ItemLongClickListener longClick) {
                this.longClick = longClick;
            }
            @Override
            public void onClick(final View v) {
                final int pos = longClick.holder.getAdapterPosition();
                // The adapter removes nothing from items itself, so the removal notice below
                // relies on the listener's handling of code 2 having taken the row out of the
                // shared list.
                longClick.adapter.listener.onItemClick(2, pos);
                longClick.adapter.notifyItemRangeRemoved(pos, 1);
                // The row that moves up into pos may now be the first of its date run.
                if (pos >= 0 && pos < longClick.adapter.items.size()) {
                    longClick.adapter.notifyItemChanged(pos);
                }
                // Dismissing runs PopupDismissListener, which restores the row color and clears
                // popupWindow.
                longClick.adapter.popupWindow.dismiss();
            }
        }
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
