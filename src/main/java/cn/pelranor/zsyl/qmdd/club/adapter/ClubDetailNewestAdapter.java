/*
 * Binds a club's newest feed of mixed HomeNewestitemBean items using two row kinds. An item whose
 * news_id is null is drawn with the nodata_show_recommend layout as a notice with an optional
 * recommend title. Every other item is drawn with tab_newest_item, showing logo, title, sector,
 * publish time and click count. getItemViewType and getView use the same null test, so recycled
 * views always match their layout. Tapping a normal row sends the user to a detail screen chosen
 * by sector_id. Afterwards it may bump the displayed click count, and it always marks the item
 * clicked.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.NewestViewHolder;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.common.PageLauncher;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.game.GameDetailActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.DateFormatter;

public class ClubDetailNewestAdapter extends
        BaseBeanAdapter<HomeNewestBean.HomeNewestitemBean> {
    Context context;

    public ClubDetailNewestAdapter(Context context) {
        this.context = context;
        // For example, a scale of 3 gives a 330 by 219 request, shared by every row's loader
        // through cacheKeys.
        int width = (int) (AppState.screenScale * 110);
        int height = (int) (AppState.screenScale * 73);
        imageOptions = new ImageRequest2(width, height).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a normal news row and type 1 is the placeholder row; see getItemViewType.
        return 2;
    }

    public int getItemViewType(int position) {
        HomeNewestBean.HomeNewestitemBean bean = (HomeNewestBean.HomeNewestitemBean) items
                .get(position);
        // This test must stay the same as the one in getView; if they differ, a recycled view
        // would carry the wrong holder fields.
        return (bean.getNews_id() == null) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // Positions at or past the end of items return the incoming view unchanged.
        if (position >= items.size())
            return v;
        final HomeNewestBean.HomeNewestitemBean bean = items.get(position);
        NewestViewHolder holder;
        // For a placeholder row only holder.title and holder.clicks are looked up; the other
        // holder fields stay null.
        if (bean.getNews_id() == null) {
            String content;
            String title;
            if (v == null) {
                holder = new NewestViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.nodata_show_recommend, null);
                holder.title = (TextView) v.findViewById(R.id.notify_text);
                holder.clicks = (TextView) v.findViewById(R.id.recommend_title);
                v.setTag(holder);
            } else {
                holder = (NewestViewHolder) v.getTag();
            }
            // The news_logo field supplies the text of recommend_title here, not an image URL;
            // nullToEmpty lets a null value hide the view below.
            content = FormatUtils.nullToEmpty(bean.getNews_logo());
            title = FormatUtils.nullToEmpty(bean.getNews_title());

            holder.title.setText(title);
            // Empty text hides the view, so a placeholder with no title shows only the recommend
            // line.
            holder.title.setVisibility(title.length() == 0 ? View.GONE
                    : View.VISIBLE);
            holder.clicks.setText(content);
            holder.clicks.setVisibility(content.length() == 0 ? View.GONE
                    : View.VISIBLE);
            return v;
        }


        // From here on news_id is non-null, so v is null or a tab_newest_item view from a type 0
        // row.
        if (v == null) {
            holder = new NewestViewHolder();
            v = LayoutInflater.from(context).inflate(
                    R.layout.tab_newest_item, null);
            holder.title = (TextView) v
                    .findViewById(R.id.news_title);
            holder.sectorName = (TextView) v.findViewById(R.id.sector_name);
            holder.clicks = (TextView) v.findViewById(R.id.tv_clicks);
            holder.publishTime = (TextView) v
                    .findViewById(R.id.publish_time);

            holder.state = (TextView) v.findViewById(R.id.tv_state);

            holder.logo = (MyImageView) v.findViewById(R.id.news_logo);
            // The loader is made once per inflated view and kept on the image view; each bind only
            // calls load and start on it.
            holder.logo.loader = new ImageLoader(context, imageOptions).into(holder.logo);

            v.setTag(holder);
        } else {
            holder = (NewestViewHolder) v.getTag();
        }
        holder.logo.loader.load(bean.getNews_logo()).start();
        holder.title.setText(bean.getNews_title());
        String publishTime = DateFormatter.format(context, bean.getNews_publish_time());
        holder.sectorName.setText(bean.sector_name);

        // Only sector 5 shows level_logo; other sectors get an empty string so a recycled row does
        // not show a stale value.
        holder.state.setText(bean.sector_id == 5 ? bean.level_logo : "");

        holder.publishTime.setText(publishTime);

        holder.clicks.setText(context.getString(R.string.show_yk_num,
                bean.getClicks()));
        // The holder is copied into a final local so the click listener can update this row's
        // click count.
        final NewestViewHolder h = holder;
        // The listener is set on the news_view child rather than the root, and it is replaced on
        // each bind with the current bean.
        v.findViewById(R.id.news_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each sector sends its own extras to its own screen; a sector_id not
                        // listed opens nothing, but the click bookkeeping below still runs.
                        switch (bean.getSector_id()) {
                            case 1:// 赛事
                                Intent intent = new Intent();
                                intent.putExtra("game_id", bean.getNews_id());
                                intent.putExtra("game_logo", bean.getNews_logo());
                                intent.setClass(context, GameDetailActivity.class);
                                ((Activity)context).startActivityForResult(intent, 1039);
                                break;
                            case 2:
                                intent = new Intent();
                                intent.putExtra("id", bean.getNews_id());
                                intent.setClass(context, EventDetailActivity.class);
                                ((Activity)context).startActivityForResult(intent, 1039);
                                break;
                            case 3:// 培训
                                intent = new Intent();
                                intent.putExtra("id", bean.getNews_id());
                                intent.setClass(context, TrainDetailActivity.class);
                                ((Activity)context).startActivityForResult(intent, 1039);
                                break;
                            case 4:
                                intent = new Intent();
                                intent.putExtra("id", bean.getNews_id());
                                intent.setClass(context, CourseDetailActivity.class);
                                ((Activity)context).startActivityForResult(intent, 1039);
                                break;
                            case 5:
                                // Sectors 5 and 6 pass the user account, name and project id
                                // through PageLauncher; sector 5 sends type 1 and the calling
                                // package, and sector 6 sends type 0.
                                intent = new Intent();
                                intent.putExtra("weltetec",
                                        AppState.userAccount);
                                intent.putExtra("gfname",
                                        AppState.userName);
                                intent.putExtra("id",
                                        bean.getNews_id());
                                intent.putExtra("title",
                                        bean.getNews_title());
                                intent.putExtra("pic_url",
                                        bean.getNews_logo());
                                intent.putExtra("type", 1);
                                intent.putExtra("project",
                                        AppState.projectId);
                                intent.putExtra("from_package", context.getPackageName());
                                PageLauncher.startPackageDetailForResult(context, intent, 1039);
                                break;
                            case 6:
                                intent = new Intent();
                                intent.putExtra("weltetec",
                                        AppState.userAccount);
                                intent.putExtra("gfname",
                                        AppState.userName);
                                intent.putExtra("id",
                                        bean.getNews_id());
                                intent.putExtra("title",
                                        bean.getNews_title());
                                intent.putExtra("pic_url",
                                        bean.getNews_logo());
                                intent.putExtra("project",
                                        AppState.projectId);
                                intent.putExtra("type", 0);
                                PageLauncher.startDetailForResult(context, intent, 1039);
                                break;
                            case 7:
                                intent = new Intent(context, DdyDetailActivity.class);
                                // news_id is split at its first hyphen; for example, "12-AB3"
                                // gives service_code "AB3" and the text "12" for t_typeid. An id
                                // without a hyphen makes indexOf return -1, and substring(0, -1)
                                // then throws.
                                int index = bean.news_id.indexOf("-");
                                intent.putExtra("service_code", bean.news_id.substring(index + 1));
                                intent.putExtra("t_typeid", FormatUtils.parseInt(bean.news_id.substring(0, index)));
                                ((Activity)context).startActivityForResult(intent, 1039);
                                break;
                            case 8:
                                // Types at or above 883 are shifted down by 883; for example, 885
                                // becomes 2, while 10 stays 10.
                                int type = bean.getNews_type() >= 883 ? bean.getNews_type() - 883 : bean.getNews_type();
                                intent = new Intent(context, RTInfoDetailActivity.class);
                                intent.putExtra("id", bean.getNews_id());
                                intent.putExtra("type", type);
                                // Unlike the other sectors, this one starts without a result code.
                                context.startActivity(intent);
                                break;
                        }
                        // Only recommended items add one click locally and redraw the count
                        // through the captured holder; nothing here sends the click to a server.
                        if (bean.is_recommend()) {
                            bean.clicks += 1;
                            h.clicks.setText(context.getString(R.string.show_yk_num,
                                    bean.getClicks()));
                        }
                        // Every tap marks the item clicked, whatever its sector.
                        bean.is_click = 1;
                    }
                });
        return v;
    }
}
