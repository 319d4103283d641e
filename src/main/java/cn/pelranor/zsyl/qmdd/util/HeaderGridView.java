/*
 * GridView that can show full-width header and footer rows by wrapping the caller's adapter.
 * Header and footer views are wrapped in a layout measured at the grid's inner width, and each one
 * takes a whole row: its container fills the first cell and invisible views fill the rest. When
 * headers or footers exist at setAdapter time, the wrapper maps grid positions to header rows,
 * wrapped items, padding cells that complete the last item row, and footer rows. onMeasure and
 * setNumColumns copy the column count, column width and a measured row height into the wrapper,
 * which it needs to compute positions and size its fillers. Header and footer views must be added
 * before a plain adapter is set.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with support for both header and footer views, similar to ListView.
 */
public class HeaderGridView extends GridView {
	/**
	 * Raw lists of HeaderViewInfo passed by reference to the wrapper, so views added later are
	 * seen by it once notifyDataChanged runs.
	 */
	private ArrayList headerViews = new ArrayList();
	private ArrayList footerViews = new ArrayList();
	/**
	 * Set only when setAdapter wraps, so setheaderChange relies on setAdapter having been called
	 * with headers or footers present.
	 */
	HeaderGridAdapter headerAdapter;

	public HeaderGridView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		disableClipChildren();
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableClipChildren();
	}

	public HeaderGridView(Context context) {
		super(context);
		disableClipChildren();
	}
	
	/**
	 * Clipping is turned off so a full-width header or footer drawn from the first cell is not cut
	 * at that cell's edge.
	 */
	private void disableClipChildren() {
	    super.setClipChildren(false);
	}
	
	@Override
	public void setClipChildren(boolean ignore_default) {
		// ignored: clipping stays disabled
	}
	
	/**
	 * Example with 3 columns, 1 header, 7 items and 1 footer: positions 0 to 2 are the header row,
	 * 3 to 9 the items, 10 and 11 padding cells, and 12 to 14 the footer row.
	 */
	private static class HeaderGridAdapter implements WrapperListAdapter, Filterable {
		private final ListAdapter wrappedAdapter;
		private final DataSetObservable observable = new DataSetObservable();
	    private final boolean filterable;
	    /**
	     * Positions per header or footer row; stays 1 until the grid passes its real column count.
	     */
	    private int numColumns = 1;
	    private int columnWidth;
	    /**
	     * Height given to padding cells; 0 means not yet measured, which makes the grid's
	     * onMeasure measure it.
	     */
	    private int placeholderHeight = 0;
	    /**
	     * When set, the next getView for any header position returns one invisible filler of the
	     * header's height and clears the flag.
	     */
	    private boolean headerPending = false;
	    ArrayList headerInfos;
	    ArrayList footerInfos;
	    boolean allInfosSelectable;

		public HeaderGridAdapter(ArrayList headerInfos, ArrayList footerInfos, ListAdapter adapter) {
			wrappedAdapter = adapter;
			filterable = adapter instanceof Filterable;
			
			if (headerInfos == null) {
				throw new IllegalArgumentException("headerViewInfos cannot be null");
			}
			this.headerInfos = headerInfos;
			this.footerInfos = footerInfos;
			// Computed once here, so views added after construction do not change
			// areAllItemsEnabled.
			this.allInfosSelectable = areInfosSelectable(headerInfos) && areInfosSelectable(this.footerInfos);
		}

		/**
		 * With 7 items and 3 columns, 7 % 3 = 1 so 2 padding cells are added: 3 + 3 + 7 + 2 = 15.
		 */
		public int getCount() {
			if(wrappedAdapter != null){
				if(wrappedAdapter.getCount() % numColumns == 0){
					return getHeaderCount() * numColumns + getFooterCount() * numColumns  + wrappedAdapter.getCount();
				}else{
					return getHeaderCount() * numColumns + getFooterCount() * numColumns + wrappedAdapter.getCount()  + numColumns - (wrappedAdapter.getCount() % numColumns);
				}
			}else{
				return getHeaderCount() * numColumns + getFooterCount() * numColumns;
			}
		}

		public boolean areAllItemsEnabled() {
			if (wrappedAdapter == null) {
				return true;
			} else {
				return allInfosSelectable && wrappedAdapter.areAllItemsEnabled();
			}
		}

		/**
		 * Only the first cell of a header or footer row can be enabled, and only when that view
		 * was added as selectable; filler and padding cells are disabled.
		 */
		public boolean isEnabled(int i) {
			if (i < getHeaderCount() * numColumns) {
				if(i % numColumns == 0 && ((HeaderViewInfo) headerInfos.get(i / numColumns)).selectable){
					return true;
				}
				return false;
			}
			i -= getHeaderCount() * numColumns;
			if (wrappedAdapter != null && i < wrappedAdapter.getCount()){
				return wrappedAdapter.isEnabled(i);
			}
			if (wrappedAdapter != null) {
				// Skips the item rows rounded up to whole rows: (7 + 2) / 3 * 3 = 9, so grid
				// position 12 becomes footer offset 0.
				i -= (wrappedAdapter.getCount() + numColumns - 1) / numColumns * numColumns;
			}
			if(i >= 0 && footerInfos.size() > i / numColumns){
				return i % numColumns == 0 && ((HeaderViewInfo) footerInfos.get(i / numColumns)).selectable;
			}
			return false;
		}

		public Object getItem(int position) {
			if (position < getHeaderCount() * numColumns) {
				if(position % numColumns == 0){
					return ((HeaderViewInfo) headerInfos.get(position / numColumns)).data;
				}
				return null;
			}
			position -= getHeaderCount() * numColumns;
			if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
				return wrappedAdapter.getItem(position);
			}
			if (wrappedAdapter != null) {
				position -= (wrappedAdapter.getCount() + numColumns - 1) / numColumns * numColumns;
			}
			if(position >= 0 && footerInfos.size() > position / numColumns && position % numColumns == 0){
				return ((HeaderViewInfo) footerInfos.get(position / numColumns)).data;
			}
			return null;
		}

		/**
		 * Header, padding and footer positions all report id -1; only wrapped items pass their own
		 * id through.
		 */
		public long getItemId(int position) {
			if (position < getHeaderCount()  * numColumns || wrappedAdapter == null) {
				return -1L;
			}
			position -= getHeaderCount() * numColumns;
			if (position < wrappedAdapter.getCount()) {
				return wrappedAdapter.getItemId(position);
			} else {
				return -1L;
			}
		}

		/**
		 * -2 matches AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, so header and footer containers
		 * are never recycled; header and footer fillers use the wrapped type count and padding
		 * cells that count plus one.
		 */
		public int getItemViewType(int position) {
			if (position < getHeaderCount() * numColumns && position % numColumns != 0) {
				return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
			}
			position -= getHeaderCount() * numColumns;
			if (wrappedAdapter != null && position >= 0) {
				int adapterCount = wrappedAdapter.getCount();
				if (position < adapterCount) {
					return wrappedAdapter.getItemViewType(position);
				}else{
					if(position % numColumns == 0){
						return -2;
					}else{
						if(position < adapterCount + (numColumns - adapterCount % numColumns)){
							return wrappedAdapter.getViewTypeCount() + 1;
						}else{
							return wrappedAdapter.getViewTypeCount();
						}
					}
				}
			} else {
				if(position % numColumns == 0){
					return -2;
				}
				return 1;
			}
		}

		/**
		 * Two extra types cover the filler and padding values returned past the wrapped adapter's
		 * own types.
		 */
		public int getViewTypeCount() {
			if (wrappedAdapter != null) {
				return wrappedAdapter.getViewTypeCount() + 2;
			} else {
				return 2;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < getHeaderCount() * numColumns) {
				View headerView = ((HeaderViewInfo) headerInfos.get(position / numColumns)).container;
				// The filler takes its height from the header's current laid-out height, so before
				// the first layout it is 0.
				if(headerPending){
					headerPending = false;
					View fillerView = new View(parent.getContext());
					fillerView.setVisibility(View.INVISIBLE);
					fillerView.setMinimumHeight(headerView.getHeight());
					return fillerView;
				}else{
					if(position % numColumns == 0){
						return headerView;
					}else{
						if(convertView == null){
							convertView = new View(parent.getContext());
						}
						convertView.setVisibility(View.INVISIBLE);
						convertView.setMinimumHeight(headerView.getHeight());
						return convertView;
					}
				}
			}
			position -= getHeaderCount() * numColumns;
			if(wrappedAdapter != null){
				int adapterCount = wrappedAdapter.getCount();
				if (position < adapterCount) {
					return wrappedAdapter.getView(position, convertView, parent);
				}
				if(adapterCount % numColumns == 0){
					// With no padding cells the footer row is the position's row minus the item
					// rows: position 6 with 6 items and 3 columns gives footer 0.
					View footView = ((HeaderViewInfo) footerInfos.get(position / numColumns - adapterCount / numColumns)).container;
					if(position % numColumns == 0){
						return footView;
					}else{
						if(convertView == null){
							convertView = new View(parent.getContext());
						}
						convertView.setVisibility(View.INVISIBLE);
						convertView.setMinimumHeight(footView.getHeight());
						return convertView;
					}
				}else{
					// Padding cells take the column width and measured row height so the last item
					// row keeps a normal height.
					if(position < adapterCount + (numColumns - adapterCount % numColumns)){
						if(convertView == null){
							convertView = new View(parent.getContext());
						}
						convertView.setVisibility(View.INVISIBLE);
						convertView.setMinimumWidth(columnWidth);
						convertView.setMinimumHeight(placeholderHeight);
						return convertView;
					}else{
						// One extra row is subtracted for the padded row: position 9 with 7 items
						// and 3 columns gives 3 - 2 - 1 = 0.
						View footView = ((HeaderViewInfo) footerInfos.get(position / numColumns - adapterCount / numColumns - 1)).container;
						if(position % numColumns == 0){
							return footView;
						}else{
							if(convertView == null){
								convertView = new View(parent.getContext());
							}
							convertView.setVisibility(View.INVISIBLE);
							convertView.setMinimumHeight(footView.getHeight());
							return convertView;
						}
					}
				}
			}else{
				View footView = ((HeaderViewInfo) footerInfos.get(position / numColumns)).container;
				if(position % numColumns == 0){
					return footView;
				}else{
					if(convertView == null){
						convertView = new View(parent.getContext());
					}
					convertView.setVisibility(View.INVISIBLE);
					convertView.setMinimumHeight(footView.getHeight());
					return convertView;
				}
			}
		}

		public boolean hasStableIds() {
			if (wrappedAdapter != null) {
				return wrappedAdapter.hasStableIds();
			} else {
				return false;
			}
		}

		/**
		 * Empty only when there are no items, headers or footers, so a grid with just headers is
		 * not empty.
		 */
		public boolean isEmpty() {
			return (wrappedAdapter == null || wrappedAdapter.isEmpty()) && getHeaderCount() == 0 && getFooterCount() == 0;
		}

		/**
		 * Observers join both this adapter's own observable, used when columns or header views
		 * change, and the wrapped adapter's, used when its data changes.
		 */
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.registerDataSetObserver(observer);
			}
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.unregisterDataSetObserver(observer);
			}
		}

		public ListAdapter getWrappedAdapter() {
			return wrappedAdapter;
		}
		
		@Override
		public Filter getFilter() {
			if (filterable) {
				return ((Filterable) wrappedAdapter).getFilter();
			} else {
				return null;
			}
		}
		
		/**
		 * Observers are notified only when the count really changes, so repeated calls from
		 * onMeasure do not trigger endless relayouts.
		 */
		public void setNumColumns2(int num){
			if (num < 1) {
				throw new IllegalArgumentException(
						"Number of columns must be 1 or more");
			}
			if (numColumns != num) {
				numColumns = num;
				notifyDataChanged();
			}
		}
		
		public void setColumnWidth(int width){
			columnWidth = width;
		}
		
		public int getPlaceholderHeight(){
			return placeholderHeight;
		}
		
		public void setPlaceholderHeight(int height){
			placeholderHeight = height;
		}
		
		public void setHeaderPending(boolean pending){
			headerPending = pending;
		}
		
		public void notifyDataChanged() {
			observable.notifyChanged();
		}
		
	    private boolean areInfosSelectable(ArrayList infoList) {
	    	if(infoList == null){
	    		return true;
	    	}
	        for (HeaderViewInfo info : (ArrayList<HeaderViewInfo>)infoList) {
	        	if(!info.selectable){
	        		return false;
	        	}
	        }
	        return true;
	    }
	    
	    public int getHeaderCount(){
	    	return headerInfos.size();
	    }
	    
	    public int getFooterCount(){
	    	return footerInfos.size();
	    }
	}

    /**
     * One added header or footer: the caller's view, its full-width container that is returned
     * from getView, item data from getItem and the selectable flag.
     */
    private static class HeaderViewInfo {
        public View view;
        public ViewGroup container;
        public Object data;
        public boolean selectable;
    }

	/**
	 * A FrameLayout that sets its measured width as its parents width
	 */
	private class FullWidthLayout extends FrameLayout {

		public FullWidthLayout(Context context) {
			super(context);
		}

		/**
		 * Width is forced to the grid's width minus its padding, keeping the incoming mode, so the
		 * view spans every column though it sits in one cell.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(HeaderGridView.this.getMeasuredWidth()
								- HeaderGridView.this.getPaddingLeft()
								- HeaderGridView.this.getPaddingRight(),
							MeasureSpec.getMode(widthMeasureSpec)),
					heightMeasureSpec);
		}
	}

	public void addHeaderView(View view){
		addHeaderView(view, null, true);
	}
	
	public void addFooterView(View view){
		addFooterView(view, null, true);
	}

	/**
	 * Headers can still be added after setAdapter only when the grid already holds the wrapping
	 * adapter.
	 */
	public void addHeaderView(View view, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		if (adapter != null && !(adapter instanceof HeaderGridAdapter)) {
			throw new IllegalStateException(
					"Cannot add header view to grid -- setAdapter has already been called.");
		}
		
		HeaderViewInfo info = new HeaderViewInfo();
		ViewGroup fl = new FullWidthLayout(getContext());
		fl.addView(view);
		info.view = view;
		info.container = fl;
		info.data = data;
		info.selectable = isSelectable;
		// Inserted at index 0, so the most recently added header is shown first; footers are
		// handled the same way.
		headerViews.add(0, info);

		if (adapter != null) {
			((HeaderGridAdapter) adapter).notifyDataChanged();
		}
	}
	
	public void addFooterView(View view, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		if (adapter != null && !(adapter instanceof HeaderGridAdapter)) {
			throw new IllegalStateException(
					"Cannot add footer view to grid -- setAdapter has already been called.");
		}
		
		HeaderViewInfo info = new HeaderViewInfo();
		ViewGroup fl = new FullWidthLayout(getContext());
		fl.addView(view);
		info.view = view;
		info.container = fl;
		info.data = data;
		info.selectable = isSelectable;
		footerViews.add(0, info);

		if (adapter != null) {
			((HeaderGridAdapter) adapter).notifyDataChanged();
		}
	}
	
	public int getFooterViewsCount(){
		return footerViews.size();
	}
	
	public int getHeaderViewCount(){
		return headerViews.size();
	}
	
	/**
	 * Measures the wrapped adapter's last item unconstrained to get the height given to padding
	 * cells; it returns 0 with no adapter or no items.
	 */
	private int getRowHeight(){
		ListAdapter adapter = getAdapter();
		if(adapter != null){
			int adapterCount = 0;
			if (adapter instanceof HeaderGridAdapter && ((HeaderGridAdapter)adapter).getWrappedAdapter() != null) {
				adapterCount = ((HeaderGridAdapter)adapter).getWrappedAdapter().getCount();
			}
			if(adapterCount > 0){
				View v = ((HeaderGridAdapter)adapter).getWrappedAdapter().getView(adapterCount - 1, null, this);
				if (v instanceof FullWidthLayout) {
					// When the last wrapped view is a full-width container, the view is instead
					// fetched through the outer adapter, offset past the header rows.
					v = getAdapter().getView(adapterCount - 1 + getHeaderViewCount() * getNumColumns(), null, this);
				}
	            AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
	            if (params == null) {
	                params = (AbsListView.LayoutParams) generateDefaultLayoutParams();
	                v.setLayoutParams(params);
	            }
	            // The item's own layout height decides the spec; a missing LayoutParams is
	            // replaced with the grid default first.
	            int heightSpec = ViewGroup.getChildMeasureSpec(
	                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height);
	            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	            return v.getMeasuredHeight();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof HeaderGridAdapter) {
			HeaderGridAdapter a = (HeaderGridAdapter)adapter;
			// After super.onMeasure the column count is resolved, auto-fit included, so the
			// wrapper gets the real value here.
			a.setNumColumns2(getNumColumns());
			a.setColumnWidth(getColumnWidth());
			// The row height is measured only once, until setNumColumns resets it to 0.
			if(a.getPlaceholderHeight() == 0){
				a.setPlaceholderHeight(getRowHeight());
			}
		}
	}

	@Override
	public void setNumColumns(int num) {
		super.setNumColumns(num);
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter instanceof HeaderGridAdapter) {
			HeaderGridAdapter a = (HeaderGridAdapter)adapter;
			// Auto-fit is resolved to a real count in onMeasure.
			if (num > 0) {
				a.setNumColumns2(num);
			}
			a.setColumnWidth(getColumnWidth());
			// Reset so the next onMeasure measures the row height again for the new column layout.
			a.setPlaceholderHeight(0);
		}
	}
	
	public void setheaderChange(boolean ispendig){
		headerAdapter.setHeaderPending(ispendig);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The caller's adapter is wrapped only if headers or footers already exist; otherwise it
		// is set as is, and adding header views later throws.
		if (headerViews.size() > 0 || footerViews.size() > 0) {
			headerAdapter = new HeaderGridAdapter(headerViews, footerViews, adapter);
			int num = getNumColumns();
			// The wrapper already starts at 1 column, so only larger counts need copying before
			// the first measure.
			if (num > 1) {
				headerAdapter.setNumColumns2(num);
			}
			adapter = headerAdapter;
		}

		super.setAdapter(adapter);
	}
}
