/*
 * Fills a LinearLayout with course video items through the AbstractLinearAdapter base. Each item
 * shows a cover image, sized from a width given to the constructor, and a title, with a divider
 * between items. A tap opens the video detail screen only after setPlayable(true) has been called.
 * Otherwise the tap shows the notice text as an error toast.
 */
package app.course2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.zxing.R;


import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

/**
 * 课程视频适配器
 *
 */
public class CourseVideoAdapter extends AbstractLinearAdapter {
    /**
     * item布局
     */
    private LayoutInflater inflater;
    /**
     * A single shared LayoutParams object is set on every cover image, so all items get the same
     * size.
     */
    LinearLayout.LayoutParams itemLayoutParams;

    /**
     * False until setPlayable(true) is called, so taps show the notice by default.
     */
    boolean playable;
    String noticeText;
    public CourseVideoAdapter(LinearLayout linearLayout, Context context, int cutWidth, String noticeText) {
        super(linearLayout, context, null);
        this.noticeText = noticeText;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int WC = cutWidth;
        // The height is 56 percent of the width, using integer division. A cutWidth of 500 gives
        // 280, and 333 gives 186.
        int HC = WC * 56 / 100;
        /**
         * 设置视频页面大小
         */
        this.itemLayoutParams = new LinearLayout.LayoutParams(WC, HC);
        this.imageLoader = new ImageRequest2(WC, HC).setOriginal(false);
        this.imageLoader.cacheKeys = pendingLoads;
        // 设置间隔分割线
        float screenScale = AppState.screenScale;
        // The divider is 10 multiplied by screenScale and truncated, so a scale of 3.0 gives 30.
        int dividerHeight = (int) (10 * screenScale);
        int dividerColor = R.color.lucid;
        this.setDivider(dividerHeight, dividerColor);
    }

    @Override
    public View createView(Object itemData, int position, View convertView) {
        CourseVideoBean video = (CourseVideoBean) itemData;
        return getVideoView(video, position, convertView);
    }
    public void setPlayable(boolean isPlayable) {
        this.playable = isPlayable;
    }
    /**
     * 获取item的view对象
     * @param video       推荐的视频信息
     * @param position    index标
     * @param convertView
     * @return
     */
    public View getVideoView(final CourseVideoBean video,final int position, View convertView) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.course_detail_videoitem, null);
            holder = new ItemHolder();
            holder.logo = (MyImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.logo);
            holder.title = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.item_name);

            holder.logo.setLayoutParams(this.itemLayoutParams);
            // The title width is capped at the cover width, so a long title stays within the
            // image's width.
            holder.title.setMaxWidth(this.itemLayoutParams.width);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        //赋值
        String imgUrl = FormatUtils.nullToEmpty(video.video_pic);
        (new ImageRequest(this.context, this.imageLoader)).url(imgUrl).into(holder.logo).build();
        holder.title.setText(video.video_title);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playable is read at tap time, so a later setPlayable call also affects items
                // already shown.
                if (playable) {
                    /**
                     * 跳转视频详情
                     */
                    Intent a = new Intent(context, CourseVideoDetailActivity.class);
                    a.putExtra("id", video.id);
                    context.startActivity(a);
                } else {
                    DateTimeUtils.showErrorToast(context, noticeText);
                }
            }
        });
        return convertView;
    }

    static class ItemHolder {
        MyImageView logo;
        TextView title;
    }
}
