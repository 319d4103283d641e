/*
 * Renders reminders about a user's posts (CareerMsgInfo items) into list rows: who acted, when, on
 * which post and what was said. Each row shows either the post's first image or, when it has none,
 * the post text. It also shows either a like icon for type 1 or a message line for other types.
 * Image loaders are attached once per inflated row and rebuilt with new URLs on each bind. Tapping
 * a row opens XqInfoActivity for that post from the hosting Activity.
 */
package cn.pelranor.zsyl.qmdd.xq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.xq.XqInfoActivity;
import cn.pelranor.zsyl.qmdd.xq.bean.CareerMsgInfo;

/**
 * 我的动态提醒适配器
 */
public class PersonCareerMsgAdapter extends RecycledViewAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Post thumbnail side in pixels: 60 scaled by AppState.screenScale, so a scale of 2.0 gives
	 * 120.
	 */
	int imageSize;                        // 图片大小
	ImageRequest2 avatarOptions;    // 头像图片设置

	String remindText;                // 提醒我做了什么
	public PersonCareerMsgAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageSize = (int)(60 * AppState.screenScale);
		// Read once here so that type 10 rows reuse the same string instead of reading the
		// resource on every bind.
		remindText = context.getString(R.string.career_msg_remind_me);
		// The avatar side is 44 scaled the same way, which is 88 pixels at scale 2.0; both
		// requests share cacheKeys.
		int avatarSize = (int)(44 * AppState.screenScale);
		avatarOptions = new ImageRequest2(avatarSize, avatarSize).setOriginal(true)
				.setCacheKeys(cacheKeys);
		imageOptions = new ImageRequest2(imageSize, imageSize).setOriginal(true).setQuality(1)
				.setCacheKeys(cacheKeys).setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.sj_person_career_msg_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.msg_time);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.content = (TextView) view.findViewById(R.id.msg_content);
			holder.avatar = (MyImageView) view.findViewById(R.id.icon);
			// The loader is built once per inflated row and kept on the view, so binding only
			// swaps the resource and URL before build().
			holder.avatar.imageLoader = new ImageRequest(context, avatarOptions).into(holder.avatar);
			holder.careerImg = (MyImageView) view.findViewById(R.id.career_img);
			holder.careerImg.imageLoader = new ImageRequest(context, imageOptions).into(holder.careerImg);

			holder.careerContent = (TextView) view.findViewById(R.id.career_content);
			holder.zanIcon = (MyImageView) view.findViewById(R.id.msg_zan);
			holder.zanIcon.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (position >= items.size()) {
			return view;
		}
		holder.careerContent.setVisibility(View.GONE);
		final CareerMsgInfo msgInfo = (CareerMsgInfo) items.get(position);
		final int xqId = msgInfo.xq_id;
		final int gfId = msgInfo.f_gfid;
		String gf_name = FormatUtils.nullToEmpty(msgInfo.gf_name);
		String ttime = FormatUtils.nullToEmpty(msgInfo.ttime);
		String comment_content;
		// Type 10 means this user was reminded, so a fixed reminder sentence replaces the comment
		// text.
		if (msgInfo.type == 10) {
			comment_content = remindText;
		} else {
			comment_content = FormatUtils.nullToEmpty(msgInfo.comment_content);
		}

		String reply_content = FormatUtils.nullToEmpty(msgInfo.reply_content);
		// getCareer_img must run before content is read on the next line, because it may replace
		// empty content with the link title.
		String career_img = msgInfo.getCareer_img();
		String career_content = msgInfo.content;

		ttime = DateUtil.formatSmartTimeString(context,ttime); // 时间格式
		holder.time.setText(ttime);
		holder.name.setText(gf_name);
		holder.avatar.imageLoader.resource(gf_name).url(msgInfo.gf_icon).build();
		int color = holder.name.getCurrentTextColor();
		// When there is a reply target, its name gets the sender-name colour. The span runs from
		// character 2 to 2 plus the name length, so a three-letter name covers characters 2 to 5.
		// This relies on the formatted xq_reply text putting the name after exactly two leading
		// characters.
		if (msgInfo.comment_gf_name.length() > 0) {
			String showReply = context.getString(R.string.xq_reply, msgInfo.comment_gf_name, reply_content);
			SpannableString ss = new SpannableString(showReply);
			ss.setSpan(new ForegroundColorSpan(color), 2, msgInfo.comment_gf_name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 回复对象昵称着色
			holder.content.setText(ss);
		} else {
			holder.content.setText(comment_content);
		}
		// Type 1 is a like, so the like icon replaces the message line; both visibilities are set
		// in each branch because rows are recycled.
		if (msgInfo.type == 1) {
			holder.zanIcon.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
		} else {
			holder.zanIcon.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
		}
		boolean hasImg = false;
		if (career_img.length() > 0) {
			hasImg = true;
			holder.careerImg.imageLoader.url(career_img).build();
		}
		holder.careerContent.setText(career_content);
		// Exactly one of the image and the text is visible: the image when getCareer_img found
		// one, the post text otherwise.
		holder.careerImg.setVisibility(hasImg ? View.VISIBLE : View.GONE);
		holder.careerContent.setVisibility(hasImg ? View.GONE : View.VISIBLE);
		View item_view = view.findViewById(R.id.sj_person_career_msg_item);
		// The listener captures this row's ids, so it is replaced on every bind. The cast requires
		// the adapter to be built with an Activity context, and the result returns with request
		// code 1040.
		item_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, XqInfoActivity.class);
				intent.putExtra("xqid",xqId);
				intent.putExtra("f_gfid",gfId);
				((Activity)context).startActivityForResult(intent, 1040);
			}
		});

		return view;
	}

	public class ViewHolder {
		TextView time;             // 动态时间
		TextView name;             // 提醒人
		MyImageView avatar;        // 提醒人头像
		MyImageView careerImg;     // 动态图片
		TextView careerContent;    // 动态内容
		TextView content;          // 被提醒消息
		MyImageView zanIcon;       // 点赞图标
	}
}
