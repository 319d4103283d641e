/*
 * Wraps another RecyclerView adapter and adds header and footer views before and after its items,
 * stored in two maps keyed by view type. The first headerViews.size() positions are headers and
 * the last footerViews.size() positions are footers. getItemCount, getItemViewType and the grid
 * and staggered-grid span rules all use these two ranges. onCreateViewHolder turns a header or
 * footer type back into its stored view, and every other type is created by the wrapped adapter.
 */
package cn.pelranor.zsyl.qmdd.util.recycleview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.HashMap;

public class ExpandAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * onCreateViewHolder looks a view up by using the view type as the key, so an entry is found
     * only when its key equals the value getItemViewType gives for that position.
     */
    HashMap headerViews = new HashMap();
    HashMap footerViews = new HashMap();
    public ExpandAdapter(RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        // Changes of the wrapped adapter are repeated on this one, shifted past the headers.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                notifyDataSetChanged();
            }

            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + headerViews.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerViews != null && position < headerViews.size()) {
            // Header types count up from -100000 with the position: position 0 gives -100000 and
            // position 1 gives -99999.
            return position-100000;
        }
        if (footerViews != null && position >= headerViews.size() + wrappedAdapter.getItemCount()) {
            // Footer types count up from 100000 by index among the footers: with 2 headers and 10
            // items, position 12 gives 12 - 2 - 10 + 100000 = 100000.
            return position-headerViews.size() - wrappedAdapter.getItemCount()+100000;
        } else {
            // Positions between the headers and footers are passed to the wrapped adapter
            // unchanged.
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The span lookup is installed only when the layout manager is already a GridLayoutManager
        // at the moment of attaching.
        super.onAttachedToRecyclerView(recyclerView);
        // 网格头尾布局占满一行
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 1 header, 1 footer and 10 items there are 12 positions, so positions 0
                    // and 11 take the full span count and 1 to 10 take one span each.
                    if (position >= 0 && position < headerViews.size()) {
                        return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                    } else if (position >= getItemCount() - footerViews.size() && position < getItemCount()) {
                        return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header keys are checked first, so a key present in both maps gives a header holder.
        if (headerViews.containsKey(viewType)) {
            return new HeaderViewHolder((View) headerViews.get(viewType));
        } else if (footerViews.containsKey(viewType)) {
            return new FooterViewHolder((View) footerViews.get(viewType));
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * 瀑布流头尾布局占满一行
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The wrapped adapter hears of the attach first. The holder's layout position then decides
        // whether it is a header or footer, and only StaggeredGridLayoutManager params get full
        // span.
        wrappedAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if ((position >= 0 && position < headerViews.size()) || (position >= getItemCount() - footerViews.size() && position < getItemCount())) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * Holds a stored header view as is, with no binding of its own.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
