/*
 * Shows course video rows (thumbnail, title, duration) and tracks one playing video by id, marking
 * its row with a visible play indicator. With an ItemClickListener, a tap moves the indicator to
 * the tapped row, updates playingId and playingView, and then forwards the position. Without a
 * listener, a tap opens CourseVideoDetailActivity when setPlayInfo allowed playing, or shows the
 * stored hint as an error toast. canPlay stays false until setPlayInfo runs.
 */
package cn.pelranor.zsyl.qmdd.club_course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.holder.ViewHolderBase2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class CourseVideoListAdapter extends RecycledViewAdapter{
	private Context context;
	private LayoutInflater inflater;
	ItemClickListener listener;
	/**
	 * This is the id of the video marked as playing; while it is null, no indicator is ever shown.
	 */
	private String playingId;
	/**
	 * This is the indicator of the row last bound or tapped as playing; its tag holds the video id
	 * it was bound with.
	 */
	TextView playingView;
	
	public CourseVideoListAdapter(Context c){
		// With no playing id and no listener, taps always take the launch-or-toast path.
		this(c, null, null);
	}
	
	public CourseVideoListAdapter(Context c, String id, ItemClickListener l){
		context = c;
		listener = l;
		playingId = id;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The thumbnail size is 126x71 scaled by AppState.screenScale.
		imageOptions = new ImageRequest2((int) (126 * AppState.screenScale), (int) (AppState.screenScale * 71)).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= items.size())
			return convertView;
		CourseVideoBean item = (CourseVideoBean) items.get(position);
		ViewHolderBase2 vh = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.course_video_item, null);
			vh = new ViewHolderBase2();
			vh.logo = (MyImageView) convertView.findViewById(R.id.logo);
			vh.title = (TextView) convertView.findViewById(R.id.item_name);
			vh.content = (TextView) convertView.findViewById(R.id.item_content);
			vh.playView = (TextView) convertView.findViewById(R.id.play_show);
			// The indicator is hidden on inflation, and every bind resets its visibility below.
			vh.playView.setVisibility(View.GONE);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolderBase2) convertView.getTag();
		}
		
		String logoUrl = FormatUtils.nullToEmpty(item.video_pic);
		new ImageRequest(context, imageOptions).url(logoUrl).into(vh.logo).build();
		
		vh.title.setText(item.video_title);
		// The click handler uses this id tag to confirm that playingView still belongs to the
		// playing video before hiding it.
		vh.playView.setTag(item.id);
		vh.playView.setVisibility(playingId != null && playingId.equals(item.id) ? View.VISIBLE : View.GONE);
		// Rebinding the playing video's row points playingView at that row's current indicator.
		if (playingId != null && playingId.equals(item.id)) {
			playingView = vh.playView;
		}
		vh.content.setText(item.video_duration);
		
		final CourseVideoBean sItem = item;
		final ViewHolderBase2 holder = vh;

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Tapping the video that is already playing, or any video while playingId is
					// null, leaves the indicator unchanged but still calls the listener.
					if (playingId != null && !playingId.equals(sItem.id)) {
						// The old indicator is hidden only if it still carries the old id; if it
						// was recycled for another video, it keeps its bound state.
						if (playingView != null && playingView.getTag().equals(playingId)) {
							playingView.setVisibility(View.GONE);
						}
						holder.playView.setVisibility(View.VISIBLE);
						playingView = holder.playView;
						playingId = sItem.id;
					}
					// The row position is passed as both arguments.
					listener.onItemClick(position, position);
				} else {
					if (canPlay) {
						Intent intent = new Intent(context, CourseVideoDetailActivity.class);
						intent.putExtra("id", sItem.id);
						context.startActivity(intent);
					} else {
						DateTimeUtils.showErrorToast(context, moneyHint);
					}
				}
			}
		};
		// The row container and the thumbnail share the same listener.
		convertView.findViewById(R.id.course_video_item1).setOnClickListener(l);
		convertView.findViewById(R.id.logo).setOnClickListener(l);
		
		return convertView;
	}

	/**
	 * The no-listener click path reads these; canPlay is false until setPlayInfo sets it.
	 */
	boolean canPlay;
	String moneyHint;

	public void setPlayInfo(boolean play, String exp) {
		this.canPlay = play;
		this.moneyHint = exp;
	}
}
