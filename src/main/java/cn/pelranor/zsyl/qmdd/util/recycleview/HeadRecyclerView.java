/*
 * A RecyclerView that, on setAdapter, wraps the given adapter in an inner adapter listing header
 * views first, then the wrapped items, then footer views. The header and footer lists belong to
 * the view and are handed to each wrapper by reference, so a wrapper sees later changes to them. A
 * data observer kept on the current original adapter relays its change notices to the wrapper,
 * while the wrapper forwards observer registration to the wrapped adapter. Header and footer
 * positions get fixed view types, take the full width in grids and staggered grids, and are never
 * bound.
 */
package cn.pelranor.zsyl.qmdd.util.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HeadRecyclerView extends RecyclerView {
    private ArrayList headerViews = new ArrayList<>();
    private ArrayList footerViews = new ArrayList<>();
    private Adapter originalAdapter;
    private Adapter headerFooterAdapter;
    /**
     * Relays each notice with the positions and counts it received, with no shift for headers; a
     * move is relayed as a single move from fromPosition to toPosition.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new AdapterDataObserver() {
        public void onChanged() {
            headerFooterAdapter.notifyDataSetChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            headerFooterAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            headerFooterAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            headerFooterAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            headerFooterAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            headerFooterAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }
    };

    public HeadRecyclerView(Context context) {
        this(context, null);
    }

    public HeadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    /**
     * Wraps the adapter with the header and footer views and sets it as the adapter for this view.
     *
     * @param adapter adapter to set
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is moved from the previous adapter to the new one, if there is one.
        if (this.originalAdapter != null) {
            // The observer is detached before the field is replaced; otherwise the old adapter
            // would keep driving notices into the new wrapper, since the observer always uses the
            // current headerFooterAdapter.
            this.originalAdapter.unregisterAdapterDataObserver(this.dataObserver);
        }
        this.originalAdapter = adapter;
        // A new wrapper is built on every call, even for a null adapter, in which case it holds
        // only the header and footer positions.
        headerFooterAdapter = new HeaderFooterAdapter(headerViews, footerViews, adapter);
        super.setAdapter(headerFooterAdapter);
        if (this.originalAdapter != null) {
            this.originalAdapter.registerAdapterDataObserver(this.dataObserver);
        }
    }

    /**
     * With 2 headers, 5 items and 1 footer there are 8 positions: headers at 0 and 1, items at 2
     * to 6, and the footer at 7.
     */
    private class HeaderFooterAdapter extends RecyclerView.Adapter {
        private RecyclerView.Adapter wrappedAdapter;
        private List headers;
        private List footers;

        public HeaderFooterAdapter(List headerList, List footerList, RecyclerView.Adapter adapter) {
            this.wrappedAdapter = adapter;
            headers = headerList;
            footers = footerList;
        }

        public int getFooterCount() {
            return footers.size();
        }

        public int getHeaderCount() {
            return headers.size();
        }

        public boolean isFooterPosition(final int position) {
            // With 3 headers, 10 items and 2 footers the total is 15, so positions 13 and 14 are
            // footers.
            return position < getItemCount() && position >= getItemCount() - footers.size();
        }

        public boolean isHeaderPosition(final int position) {
            return position >= 0 && position < headers.size();
        }

        @Override
        public int getItemCount() {
            // A null wrapped adapter counts as zero items.
            return wrappedAdapter != null ? getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount() : getHeaderCount() + getFooterCount();
        }

        @Override
        public long getItemId(int position) {
            // With 2 headers and 10 items, position 5 asks the wrapped adapter for id 3. Position
            // 12 gives adjPosition 10, which is not below 10, so it falls through to NO_ID as
            // headers do.
            if (wrappedAdapter != null && position >= getHeaderCount()) {
                final int adjPosition = position - getHeaderCount();
                final int adapterCount = wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return wrappedAdapter.getItemId(adjPosition);
                }
            }
            return RecyclerView.NO_ID;
        }

        @Override
        public int getItemViewType(final int position) {
            if (isHeaderPosition(position)) {
                // All headers share -101 and all footers share -102, so RecyclerView pools header
                // holders together, and footer holders likewise.
                return -101;
            } else if (isFooterPosition(position)) {
                return -102;
            } else {
                int adjPosition = position - getHeaderCount();
                int adapterCount = wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount)
                    return wrappedAdapter.getItemViewType(adjPosition);
                // Given the ranges above, only a position at or beyond getItemCount() reaches
                // -103.
                return -103;
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The lookup is installed only when the layout manager is a GridLayoutManager at the
            // moment of attaching.
            super.onAttachedToRecyclerView(recyclerView);
            // 网格头尾布局占满一行
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // A matching position takes every span of the grid and any other takes
                        // one; with a span count of 3 and one header, position 0 takes 3.
                        if (position >= 0 && position < headers.size()) {
                            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        } else if (position >= getItemCount() - headers.size() && position < getItemCount()) {
                            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        } else {
                            return 1;
                        }
                    }
                });
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer holders wrap ready-made views, so nothing is bound for them.
            if (isHeaderPosition(position)) {
                return;
            }
            if (isFooterPosition(position)) {
                return;
            }
            // Moves to the wrapped adapter's index: with 2 headers, position 5 binds wrapped item
            // 3.
            position -= getHeaderCount();
            int itemCount = wrappedAdapter.getItemCount();
            if (wrappedAdapter != null && position < itemCount) {
                Log.v("czm","rePosition/itemCount="+position+"/"+itemCount);
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -101) {
                // A header holder wraps the first view in headers, and a footer holder the first
                // view in footers.
                return new StaticViewHolder((View) headers.get(0));
            } else if (viewType == -102) {
                return new StaticViewHolder((View) footers.get(0));
            } else {
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }
        /**
         * 瀑布流头尾布局占满一行
         */
        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // The wrapped adapter hears of the attach first; the layout position then picks out
            // headers and footers, and only StaggeredGridLayoutManager params get full span.
            wrappedAdapter.onViewAttachedToWindow(holder);
            int position = holder.getLayoutPosition();
            if ((position >= 0 && position < headers.size()) || (position >= getItemCount() - footers.size() && position < getItemCount())) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // Header and footer holders are handled by the base adapter; every other holder goes
            // to the wrapped adapter.
            if (holder.getItemViewType() == -101) {
                super.onViewDetachedFromWindow(holder);
                return;
            } else if (holder.getItemViewType() == -102) {
                super.onViewDetachedFromWindow(holder);
                return;
            }
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // Observers registered on the wrapper, including the one RecyclerView adds in
            // setAdapter, are placed on the wrapped adapter and so receive its notices directly.
            // With no wrapped adapter the registration is dropped.
            if (wrappedAdapter != null)
                wrappedAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Mirrors registration, so the observer is removed from the same wrapped adapter it
            // was placed on.
            if (wrappedAdapter != null)
                wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
        /**
         * Holds a header or footer view, which needs no binding.
         */
        private class StaticViewHolder extends RecyclerView.ViewHolder {

            public StaticViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
