/*
 * Lists rating categories inside a LinearLayout, each with a title, a star bar and a text for the
 * current score, taken from the bean's per-score texts. When editable, moving the stars writes the
 * whole-number score back into the item and updates the text; otherwise the bar only displays the
 * score. No click listener is passed to the base class.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;

/** 评分列表 */
public class MarkRatingAdapter extends AbstractLinearAdapter
{
	private LayoutInflater inflater;	
	private boolean editable; //本评分是否可编辑		
	
	public MarkRatingAdapter( LinearLayout rootView,  Context context, boolean _editable )
	{
		super(rootView, context, null);
		editable = _editable;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}		

	@Override
	public View createView(Object o, int position, View convertView) {
		return bindMarkView((MarkTypeBean)o, position, convertView);
	}
	
	public View bindMarkView( final MarkTypeBean bean, final int position, View convertView )
	{
		// 每次重新创建视图，不复用 convertView
		final MarkViewHolder holder = new MarkViewHolder();
		View view = inflater.inflate( R.layout.evaluate_show_mark_list_item, null );
		holder.dataText = (TextView) view.findViewById( R.id.discusss_show );			
		holder.titleText = (TextView) view.findViewById( R.id.discusss_title );
		holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		// Read-only bars become indicators and ignore touches.
		holder.ratingBar.setIsIndicator(!editable);
		holder.ratingBar.setClickable(editable);
		view.setTag(holder);
		
		if( position >= items.size() )	return view;
		holder.titleText.setText( bean.mark_name );
		holder.ratingBar.setNumStars(bean.max_score);
		// A step size of 1 keeps ratings whole, so the int cast in the listener drops nothing.
		holder.ratingBar.setStepSize(1);
		holder.ratingBar.setRating(bean.set_score);
		// mark_datas is indexed by score; for example, a score of 3 shows the text at index 3.
		holder.dataText.setText( bean.mark_datas.get(bean.set_score));
		
		if( editable )
		{
			holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// A rating of 0 is raised to 1, so a category cannot be scored below one star.
					if( rating <= 0 ) 
					{
						rating = 1;
						holder.ratingBar.setRating(1.0f);
					}
					
					int mark = (int)rating;
					((MarkTypeBean) items.get(position)).set_score = mark;
					holder.dataText.setText( bean.mark_datas.get(mark) );
				}
			});
		}
		
		return view;
	}
	
	public class MarkViewHolder
	{		
		TextView titleText;
		TextView dataText;			
		RatingBar ratingBar;
	}
}
