/*
 * Shows VideoWorkBean items as rows with a cover, a title and a status line, and turns taps into
 * either opening the publish screen or a message to the Handler. The int state of each work picks
 * the layout. State 371 shows the state name and a withdraw button. Other states show a click
 * count, a draft label or a red state name, together with a delete button. Withdraw and delete are
 * not carried out here; they are posted as actionWhat with the position and state for the handler
 * to act on.
 */
package app.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoPublishActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;

public class VideoWorksAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;
    Handler handler;
    /**
     * Shared by every row: full width and imageWidth tall, matching the imageWidth by imageWidth
     * image request.
     */
    ViewGroup.LayoutParams coverLayoutParams;
    /**
     * The colors are read once in the constructor and reused on every bind; actionWhat is the what
     * code of messages sent to handler.
     */
    int actionWhat = 0, grayColor = 0, redColor = 0;

    public VideoWorksAdapter(Context context, int imageWidth, Handler handler, int actionWhat) {
        this.context = context;
        this.handler = handler;
        this.actionWhat = actionWhat;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new ImageRequest2(imageWidth, imageWidth).setCacheKeys(cacheKeys);
        coverLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth);
        grayColor = context.getResources().getColor(R.color.black_4f4f4f);
        redColor = context.getResources().getColor(R.color.red_DE1E00);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VideoWorksViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.video_works_item, null);
            holder = new VideoWorksViewHolder();
            view.findViewById(R.id.v_image).setLayoutParams(coverLayoutParams);
            holder.coverImage = (MyImageView) view.findViewById(R.id.item_image);
            holder.coverImage.imageLoader = new ImageRequest(context, imageOptions).into(holder.coverImage);

            holder.stateText = (TextView) view.findViewById(R.id.state_check);
            holder.titleText = (TextView) view.findViewById(R.id.item_title);
            holder.clicksText = (TextView) view.findViewById(R.id.item_clicks);
            holder.withdrawButton = (Button) view.findViewById(R.id.bt_withdraw);
            holder.deleteButton = (ImageView) view.findViewById(R.id.item_del);

            holder.deleteButton.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (VideoWorksViewHolder) view.getTag();
        }

        // A position past the end of items leaves the row with its previous content.
        if(position >= items.size())
            return view;

        final VideoWorkBean work = (VideoWorkBean) items.get(position);
        holder.titleText.setText(work.video_title);

        if (work.state == 371) { //状态为审核中时不可删除
            holder.stateText.setText(work.state_name);
            holder.stateText.setVisibility(View.VISIBLE);
            holder.clicksText.setVisibility(View.GONE);
            holder.withdrawButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            // State 374 shows its state name in red in place of the click count.
            if (work.state == 374) {
                holder.clicksText.setText(work.state_name);
                holder.clicksText.setTextColor(redColor);
            } else {
                // State 372 shows the formatted click count through show_clicks; every other state
                // besides 371 and 374 shows the draft label, both in gray.
                holder.clicksText.setText(work.state == 372
                        ? context.getString(R.string.show_clicks, DateTimeUtils.formatCount(work.clicks))
                        : context.getString(R.string.video_mine_draft));
                holder.clicksText.setTextColor(grayColor);
            }
            // Each branch sets all four views, so a recycled row never keeps the other layout's
            // buttons.
            holder.clicksText.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);
            holder.withdrawButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The loader is reset to the options style before each new url, as the row may be reused
        // for another work.
        holder.coverImage.imageLoader.reset(imageOptions.getStyle()).url(work.video_logo).build();

        // 事件处理
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.item_image:
                    case R.id.item_title:
                        Intent intent = new Intent(context, VideoPublishActivity.class);
                        intent.putExtra("id", work.id);
                        ((Activity) context).startActivityForResult(intent, 1021);
                        break;
                    case R.id.bt_withdraw:
                    case R.id.item_del:
                        // Withdraw and delete send the same message, with what as actionWhat, arg1
                        // as the position and arg2 as the work's state; the two can be told apart
                        // only by arg2, since state-371 rows show only withdraw and all other rows
                        // show only delete.
                        handler.sendMessage(handler.obtainMessage(actionWhat, position, work.state));
                        break;
                }
            }
        };

        holder.coverImage.setOnClickListener(clickListener);
        holder.titleText.setOnClickListener(clickListener);
        holder.withdrawButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);

        return view;
    }

    /**
     * A plain holder, not a ViewHolderBase2, for the views getView binds.
     */
    public class VideoWorksViewHolder {
        MyImageView coverImage;
        TextView stateText;
        TextView titleText;
        TextView clicksText;
        Button withdrawButton;
        ImageView deleteButton;
    }
}
