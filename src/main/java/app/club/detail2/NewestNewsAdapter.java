/*
 * Feeds a latest-items list that mixes content rows with placeholder rows, where an item whose
 * news_id is null becomes a placeholder showing two optional texts. getItemViewType separates the
 * two layouts, and getView binds either kind. A tap on a content row routes by sector_id to the
 * matching detail screen. It then marks the item as clicked and, for recommended items, raises its
 * click count on screen.
 */
package app.club.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.ActivityNav;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean.HomeNewestitemBean;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


/**
 * 最新列表使用
 */
public class NewestNewsAdapter extends RecycledViewAdapter {
    Context context;
    int gfid;

    public NewestNewsAdapter(Context context, int gfid) {
        this.context = context;
        this.gfid = gfid;
        // Logos are requested at 110 by 73 scaled pixels with setOriginal(true).
        imageOptions = new ImageRequest2((int) (110 * AppState.screenScale), (int) (73 * AppState.screenScale)).setOriginal(true);
        imageOptions.cacheKeys = cacheKeys;
    }
    
    @Override
    public int getItemViewType(int position) {
        HomeNewestitemBean item = (HomeNewestitemBean) items.get(position);
        // Type 1 is the placeholder layout and type 0 is the content layout, matching the
        // getViewTypeCount of 2.
        return item.getNews_id() == null ? 1 : 0;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        NewsHolder holder;
        // A position past the end returns the supplied view unchanged, which may be null.
        if (position >= items.size()) {
            return view;
        }
        final HomeNewestitemBean item = (HomeNewestitemBean) items.get(position);
        if (item.getNews_id() == null) {// 无数据显示推荐
            AttrViewHolder recommendHolder;
            if (view == null) {
                // The placeholder holder is created as a NewsHolder so that the NewsHolder cast on
                // a recycled view succeeds. Its content fields stay null and are never read,
                // because view types keep placeholder views out of the content branch.
                recommendHolder = new NewsHolder();
                view = LayoutInflater.from(context).inflate(R.layout.nodata_show_recommend, null);
                recommendHolder.notifyText = (TextView) view.findViewById(R.id.notify_text);
                recommendHolder.recommendTitle = (TextView) view.findViewById(R.id.recommend_title);
                view.setTag(recommendHolder);
            } else {
                recommendHolder = (NewsHolder) view.getTag();
            }
            // The placeholder puts news_title in notifyText and news_logo in recommendTitle. Nulls
            // become empty strings, and an empty text hides its view.
            String news_logo = FormatUtils.nullToEmpty(item.getNews_logo());
            String news_title = FormatUtils.nullToEmpty(item.getNews_title());

            recommendHolder.notifyText.setText(news_title);
            recommendHolder.notifyText.setVisibility(news_title.length() == 0 ? View.GONE : View.VISIBLE);
            
            recommendHolder.recommendTitle.setText(news_logo);
            recommendHolder.recommendTitle.setVisibility(news_logo.length() == 0 ? View.GONE : View.VISIBLE);

            return view;
        }
        
        if (view == null) {
            holder = new NewsHolder();
            view = LayoutInflater.from(context).inflate(R.layout.tab_newest_item, null);
            holder.title = (TextView) view.findViewById(R.id.news_title);
            holder.sectorName = (TextView) view.findViewById(R.id.sector_name);
            holder.clicks = (TextView) view.findViewById(R.id.tv_clicks);
            holder.publishTime = (TextView) view.findViewById(R.id.publish_time);
            holder.state = (TextView) view.findViewById(R.id.tv_state);
            holder.logo = (MyImageView) view.findViewById(R.id.news_logo);
            // The loader is built once per inflated view and pointed at the current item's logo
            // URL on every bind.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            
            view.setTag(holder);
        } else {
            holder = (NewsHolder) view.getTag();
        }
        holder.logo.imageLoader.url(item.getNews_logo()).build();
        holder.title.setText(item.getNews_title());
        String pubTime = DateUtil.formatSmartTimeString(context, item.getNews_publish_time());
        
        holder.sectorName.setText(item.sector_name);
        // Only sector 5 shows level_logo. Other sectors clear the label so a recycled row keeps no
        // stale text.
        holder.state.setText(item.sector_id == 5 ? item.level_logo : "");
        holder.publishTime.setText(pubTime);
        holder.clicks.setText(context.getString(R.string.show_yk_num, item.getClicks()));
        // A final copy of the holder lets the click listener refresh the click count on this row.
        final NewsHolder newsHolder = holder;
        // The listener is attached to the news_view child and replaced on each bind, so it acts on
        // the item bound last.
        view.findViewById(R.id.news_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from_gfid", gfid);
                // Sectors 1 and 8 go through PageNavigator, and 2 to 4 start the event, training
                // and course detail screens. Sectors 5 and 6 open live and video details with the
                // user's account, name and project, and 7 splits news_id at its dash into t_typeid
                // and service_code. Any other sector opens nothing. Started activities report back
                // with request code 1039, and from_gfid reaches only cases 2 to 7, which use the
                // intent.
                switch (item.getSector_id()) {
                case 1:
                    PageNavigator.openActivityDetails(context, item.news_id, 0);
                    break;
                case 2:
                    intent.putExtra("id", item.getNews_id());
                    intent.setClass(context, EventDetailActivity.class);// EventDetailActivity
                    ((Activity)context).startActivityForResult(intent, 1039);
                    break;
                case 3:
                    intent.putExtra("id", item.getNews_id());
                    intent.setClass(context, TrainDetailActivity.class);// 训练
                    ((Activity)context).startActivityForResult(intent, 1039);
                    break;
                case 4:
                    intent.putExtra("id", item.getNews_id());
                    intent.setClass(context, CourseDetailActivity.class);// 课程
                    ((Activity)context).startActivityForResult(intent, 1039);
                    break;
                case 5:
                    intent.putExtra("weltetec", AppState.userAccount);
                    intent.putExtra("gfname", AppState.userName);
                    intent.putExtra("id", item.getNews_id());
                    intent.putExtra("title", item.getNews_title());
                    intent.putExtra("pic_url", item.getNews_logo());
                    intent.putExtra("type", 1);
                    intent.putExtra("project", AppState.projectId);
                    intent.putExtra("from_package", context.getPackageName());
                    ActivityNav.openLiveDetail(context, intent, 1039);
                    break;
                case 6:
                    intent.putExtra("weltetec", AppState.userAccount);
                    intent.putExtra("gfname", AppState.userName);
                    intent.putExtra("id", item.getNews_id());
                    intent.putExtra("title", item.getNews_title());
                    intent.putExtra("pic_url", item.getNews_logo());
                    intent.putExtra("project", AppState.projectId);
                    intent.putExtra("type", 0);
                    ActivityNav.openVideoDetail(context, intent, 1039);
                    break;
                case 7:
                    intent.setClass(context, DdyDetailActivity.class);//DdyDetailActivity
                    // For "3-A12", t_typeid is 3 and service_code is "A12".
                    int p = item.news_id.indexOf("-");
                    intent.putExtra("service_code", item.news_id.substring(p + 1));
                    intent.putExtra("t_typeid", FormatUtils.parseInt(item.news_id.substring(0, p)));
                    
                    ((Activity)context).startActivityForResult(intent, 1039);
                    break;
                    
                case 8:
                    PageNavigator.openInformationDetail(context, item.getNews_id());
                    break;

                default:
                    break;
                }
                // A recommended item gets a local increment shown at once, so 41 clicks become 42.
                // is_click is set to 1 for every sector, including those that opened nothing.
                if (item.is_recommend()) {
                    item.clicks++;
                    newsHolder.clicks.setText(context.getString(R.string.show_yk_num, item.getClicks()));
                }
                item.is_click = 1;
            }
        });
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Fields of the placeholder layout. NewsHolder extends this class so one tag type serves both
     * layouts.
     */
    static class AttrViewHolder {
        TextView notifyText, recommendTitle;
    }

    static class NewsHolder extends AttrViewHolder {
        TextView title, sectorName, clicks, publishTime, state;
        MyImageView logo;
    }
}
