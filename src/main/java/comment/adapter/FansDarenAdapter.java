/*
 * Binds list rows for users, each with an avatar, name, signature, sex icon and follow button.
 * Follow taps post message 3 to the handler with the row position, and arg2 is 1 to follow or 2 to
 * unfollow. The handler decides what happens next. A tap elsewhere on the row opens that user's
 * FootmarkActivity.
 */
package comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.FootmarkActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettleHomeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import viewholder.FansViewHolder;

public class FansDarenAdapter extends RecycledViewAdapter {
	Context context;
	Handler handler;

	public FansDarenAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Avatar size is 50 scaled units, e.g. 100 pixels at a scale of 2.0.
		int size = (int) (50 * AppState.screenScale);
		imageOptions = new ImageRequest2(AppState.icCachePath, "", size, size).setCacheKeys(cacheKeys);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(position >= items.size())
			return convertView;
		FansViewHolder holder;
		View ret = convertView;
		if(convertView == null) {
			holder = new FansViewHolder();
			ret = LayoutInflater.from(context).inflate(R.layout.settle_fans_daren_item, null);
			holder.title = (TextView) ret.findViewById(androidx.media.R.id.title);
			holder.logo = (MyImageView) ret.findViewById(androidx.media.R.id.icon);
			holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
			holder.attention = (Button) ret.findViewById(R.id.attention);
			holder.content = (TextView) ret.findViewById(com.bun.miitmdid.R.id.content);//换成签名了，复用
			holder.sexImage = (ImageView) ret.findViewById(R.id.sex_img);
			ret.setTag(holder);
		} else
			holder = (FansViewHolder) convertView.getTag();
		final String title = FormatUtils.nullToEmpty(((SettleHomeBean)items.get(position)).getTitle());
		final String img = FormatUtils.nullToEmpty(((SettleHomeBean)items.get(position)).getImg());
		String grqm = FormatUtils.nullToEmpty(((SettleHomeBean)items.get(position)).getGrqm());
		int sex =   ((SettleHomeBean)items.get(position)).getSex();
		final int is_fans = ((SettleHomeBean)items.get(position)).getIs_fans();
		final int gfid = ((SettleHomeBean)items.get(position)).getGfid();
		holder.title.setText(title);
		holder.content.setText(grqm);
		// A sex value of -1 hides the icon. A value of 0 picks one bundled drawable and any other
		// value picks the second, both loaded through the bitmap cache under their own keys.
		holder.sexImage.setVisibility(sex == -1 ? View.GONE : View.VISIBLE);
		if (sex == 0)
			holder.sexImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(cacheKeys, 
					R.drawable.event_details_a1_1080_r7_c6_s1,"event_details_a1_1080_r7_c6_s1"));
		else
			holder.sexImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(cacheKeys,
					R.drawable.event_details_a1_1080_r7_c10_s1,"event_details_a1_1080_r7_c10_s1"));
		// The button is hidden on the current user's own row and when is_fans is -1. A value of 1
		// labels it as already followed; anything else labels it as follow.
		if(gfid == AppState.userId || is_fans == -1) {
			holder.attention.setVisibility(View.GONE);
		} else {
			if(is_fans == 1) {
				holder.attention.setVisibility(View.VISIBLE);
				holder.attention.setText(context.getString(R.string.fans_daren_already_add));
			} else {
				holder.attention.setVisibility(View.VISIBLE);
				holder.attention.setText(context.getString(R.string.fans_daren_add));
			}
		}
		holder.logo.imageLoader.resource(title).url(img).build();
		holder.attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The follow state is read again from the list at tap time rather than taken from
				// the bound value, so a change made to the item after binding decides whether to
				// follow or unfollow; other is_fans values send nothing.
				if(((SettleHomeBean)items.get(position)).getIs_fans() == 0 && gfid != AppState.userId) {
					//关注达人
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.arg1 = position;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				} else if(((SettleHomeBean)items.get(position)).getIs_fans() == 1 && gfid != AppState.userId) {
					//取消关注达人
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.arg1 = position;
					msg.arg2 = 2;
					handler.sendMessage(msg);
				}
			}
		});
		RelativeLayout layout = (RelativeLayout) ret.findViewById(R.id.settle_fans_daren_item);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查看个人主页
				Intent intent = new Intent();
				// The opened screen receives the user's id as f_gfid and the display name as name.
				// The cast below requires the context to be an Activity, and the result returns
				// with request code 1021.
				intent.putExtra("f_gfid", gfid);
				intent.putExtra("name", title);
				intent.setClass(context, FootmarkActivity.class);
				((Activity)context).startActivityForResult(intent, 1021);
			}
		});
		return ret;
	}
}
