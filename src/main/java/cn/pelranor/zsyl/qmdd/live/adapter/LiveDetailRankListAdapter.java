/*
 * Binds LiveRankBean rows that show a rank number, a name, an icon and a content line in which
 * numbers are colored with spans. bean.type selects the content format. Types 0 and 1 color both
 * reward_total and total; type 2 colors only total. Any other type leaves the content view
 * untouched, so a recycled row keeps its old text. Each row's image loader is built once from the
 * shared imageOptions and is pointed at a new URL on every bind.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class LiveDetailRankListAdapter extends RecycledViewAdapter {
	private LayoutInflater inflater;
	public int iconSize;
	public int textColor;
	ForegroundColorSpan highlightSpan;
	/**
	 * Two span objects with the same color are needed because setting one span object twice on a
	 * Spannable only moves it, and both ranges must stay colored.
	 */
	ForegroundColorSpan altHighlightSpan;
	private Context context;
	
	public LiveDetailRankListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		iconSize = (int) (AppState.screenScale * 30);
		// Icons are square, with a side of 30 scaled units.
		imageOptions = new ImageRequest2(AppState.icCachePath, "", iconSize, iconSize).setCacheKeys(cacheKeys);
		
		textColor = context.getResources().getColor(R.color.red_FE5100);
		highlightSpan = new ForegroundColorSpan(textColor);
		altHighlightSpan = new ForegroundColorSpan(textColor);
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  if (position >= items.size())
		  return convertView;
	  ViewHolder holder;
	  if(convertView == null) {            	
		  convertView = inflater.inflate(R.layout.live_detail_tab_rank_view_item, null);
		  holder = new ViewHolder();
		  holder.rankNoView = (TextView)convertView.findViewById(R.id.rank_no);
		  holder.rankTitleView = (TextView)convertView.findViewById(R.id.rank_title);
		  holder.rankContentView = (TextView)convertView.findViewById(R.id.rank_content);
		  holder.rankIconView = (MyImageView)convertView.findViewById(R.id.rank_icon);
		  // The loader is created once per inflated row and reused on later binds of that row.
		  holder.rankIconView.imageLoader = new ImageRequest(context, imageOptions).into(holder.rankIconView);
		  convertView.setTag(holder);
	  } else {
		  holder = (ViewHolder)convertView.getTag();
	  }
	  LiveRankBean bean = (LiveRankBean)items.get(position);
	  String text = ((LiveRankBean) items.get(position)).gf_name;
	  SpannableString span = null;
	  String str;
	  // bean.total must be non-null. Each case recomputes this length for its own first colored
	  // value.
	  int highlightTextLength = bean.total.length();
	  holder.rankTitleView.setText(text);
	  holder.rankNoView.setText(String.valueOf(bean.no));
	  
	  holder.rankIconView.imageLoader.resource(text).url(bean.gf_icon).build();
	  
	  switch (bean.type) {
	  case 0:
	  	str = context.getString(R.string.livedetail_rank_lw_show, bean.reward_total, bean.total);
	  	span = new SpannableString(str);
	  	highlightTextLength = bean.reward_total.length();
	      // The ranges assume two characters before reward_total, two between it and total, and
	      // one after. For example, reward_total "15" is colored over indices 2 to 4, and the
	      // second range runs from 6 to one before the end.
	      span.setSpan(altHighlightSpan, 2, 2 + highlightTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      
	      span.setSpan(highlightSpan, 2 + highlightTextLength + 2, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  	holder.rankContentView.setText(span);
	  	break;
	  case 1:
	  	str = context.getString(R.string.livedetail_rank_hb_show, bean.reward_total, bean.total);
	      span = new SpannableString(str);
	  	highlightTextLength = bean.reward_total.length();
	      span.setSpan(altHighlightSpan, 2, 2 + highlightTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      
	      span.setSpan(highlightSpan, 2 + highlightTextLength + 2, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  	holder.rankContentView.setText(span);
	  	break;
	  case 2:
	  	str = context.getString(R.string.livedetail_rank_share_show, bean.total);
	      span = new SpannableString(str);
	  	highlightTextLength = bean.total.length();
	      // Only total is colored, starting at index 2 and spanning its length.
	      span.setSpan(highlightSpan, 2, 2 + highlightTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	  	holder.rankContentView.setText(span);
	  	break;
	  }
	  
	  return convertView;	  	 
	 }  
	
	public class ViewHolder{
		TextView rankNoView;
		TextView rankTitleView;
		TextView rankContentView;
		MyImageView rankIconView;
	}
}
