/*
 * Binds a list of country entries, each showing a name, a dialing code and a letter header, and
 * maps letters to list positions for section indexing. Rows come from the inherited items list,
 * cast to CityCodeInfo. getView recycles row views through a ViewHolder kept in each view's tag.
 * It shows a row's letter header only where the initial differs from the row above, and passes
 * taps on the row area to the ItemClickListener. A section is the char code of an item's
 * upper-cased first initial character, so the two SectionIndexer methods are inverses of each
 * other.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.bean.CityCodeInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class CountryCodeAdapter extends RecycledViewAdapter implements
		SectionIndexer {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound right now; every getView call reassigns it, so it is not kept
	 * per row.
	 */
	ViewHolder holder;
	ItemClickListener listener;
	boolean showInitial;
	public CountryCodeAdapter(Context context, ItemClickListener listener,boolean showInitial) {
		this.context = context;
		this.listener=listener;
		this.showInitial=showInitial;
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first index whose initial starts with the section
		// character, e.g. section 66 ('B') matches the first item with initial "b" or "B". It
		// returns -1 when no item has that letter, and an item with a null or empty initial throws
		// here.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((CityCodeInfo) items.get(i)).getInitial();
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Gives the char code of the upper-cased first initial character, so "c" becomes 67, the
		// same value getPositionForSection compares against.
		return ((CityCodeInfo) items.get(position)).getInitial().toUpperCase().charAt(0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The view lookups are done once per inflated row and stored in the tag, so recycled rows
		// skip findViewById for the three text views.
		if (convertView == null) {
			view = inflater.inflate(R.layout.sms_area_select_item, null);
			holder = new ViewHolder();
			holder.letterView = (TextView) view.findViewById(R.id.letter);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.valueView = (TextView) view.findViewById(R.id.value);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (position >= items.size()) {
			return view;
		}
		if (position >= items.size())
			return view;
		String name = ((CityCodeInfo) items.get(position)).getCountry_cn();
		String code = ((CityCodeInfo) items.get(position)).getCountry_code();
		// Only the comparison with the previous row uses the nullToEmpty form; the header text
		// below uses the raw initial.
		String letter = FormatUtils.nullToEmpty(((CityCodeInfo) items.get(position)).getInitial());



		holder.nameView.setText(name);

		// The dialing code is put into the country_code format string instead of being shown bare.
		holder.valueView.setText(context.getString(R.string.country_code, code));

		holder.letterView.setText(((CityCodeInfo) items.get(position)).getInitial());
		
		// Show the initial only on the first entry of each letter group
		if (position > 0) {
			String lastLetter = ((CityCodeInfo) items.get(position - 1)).getInitial();
			// For initials A, A, B the rows show, hide, show the header, because each row checks
			// only the item directly above it.
			if (lastLetter.equals(letter)) {
				holder.letterView.setVisibility(View.GONE);
			} else {
				holder.letterView.setVisibility(View.VISIBLE);

			}
		} else {

			holder.letterView.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind so it captures the position this view now shows;
		// a recycled view would otherwise report its old row. The position is passed as both
		// arguments.
		view.findViewById(R.id.area_view).setOnClickListener(new ThrottledClickListener(){
			                                                @Override
			                                                public void onClick(View v) {
				                                                super.onClick(v);
				                                                if (listener != null) {
					                                                listener.onItemClick(position, position);
				                                                }
			                                                }
		                                                }
		);

		return view;

	}
	@Override
	public Object[] getSections() {
		return null;
	}

	public class ViewHolder {
		TextView letterView, nameView, valueView;

	}

}
