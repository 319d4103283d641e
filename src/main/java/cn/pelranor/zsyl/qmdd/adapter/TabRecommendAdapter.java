/*
 * Feeds the home recommendation list with two row kinds: news rows for items whose news_id is
 * non-null, and a placeholder row for items whose news_id is null. getItemViewType tells them
 * apart so the list recycles each kind only into its own layout. A news row shows logo, title and
 * either publish time plus click count (recommended items) or sector, club name and publish time.
 * Clicking a news row opens a detail screen chosen by sector_id, then marks the item clicked and,
 * for recommended items, raises its click count in place. The placeholder row reuses news_logo and
 * news_title as its two text lines.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.NewestViewHolder;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.common.ActivityLauncher;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.game.GameDetailActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.CommonUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.DateFormatUtil;

/**
 * 首页推荐的信息列表
 * <p/>
 * 包含空数据的提示，以及有数据的列表
 */
public class TabRecommendAdapter
        extends BaseListAdapter<HomeNewestBean.HomeNewestitemBean> {

    int titleColor;
    int clubColor;
    int subtitleColor;
    /**
     * Title colour used once an item's is_click is 1, instead of titleColor.
     */
    int visitedColor;

    /**
     * Cast to Activity for startActivityForResult in the click handlers, so the adapter needs an
     * Activity context.
     */
    Context context;

    public TabRecommendAdapter(Context context) {
        this.context = context;

        visitedColor = context.getResources().getColor(R.color.gray_7a7a7a);
        subtitleColor = context.getResources().getColor(R.color.gray_909090);
        clubColor = context.getResources().getColor(R.color.blue_297fd6);
        titleColor = context.getResources().getColor(R.color.black_1a1a1a);

        // Logo size is 97 by 70 scaled by AppState.screenScale and truncated; a scale of 1.5 gives
        // 145 by 105.
        int logoWidth = (int) (AppState.screenScale * 97.0F);
        int logoHeight = (int) (AppState.screenScale * 70.0F);
        imageOptions = new ImageRequest2(logoWidth, logoHeight).setOriginal(false);
        // Every logo load in getView shares this one request object and the adapter's cacheKeys.
        imageOptions.cacheKeys = cacheKeys;
    }

    // 因为有两种类型的item，所以需要viewType区分一下啦
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for news rows and 1 for the placeholder; this uses the same null test as the branch in
        // getView, so a row's layout always matches its view type.
        return items.get(position).getNews_id() == null ? 1 : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Guards against a stale position after the list shrinks by returning the given view
        // unchanged, which may be null.
        if (position >= items.size()) {
            return view;
        }

        final HomeNewestBean.HomeNewestitemBean item = items.get(position);

        if (item.getNews_id() != null) {
            final NewestViewHolder holder;
            if (view == null) {
                holder = new NewestViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.tab_newest_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.news_title);
                holder.sectorView = (TextView) view.findViewById(R.id.sector_name);
                holder.subtitleView = (TextView) view.findViewById(R.id.club_name);
                holder.infoView = (TextView) view.findViewById(R.id.publish_time);
                holder.logoView = (MyImageView) view.findViewById(R.id.news_logo);

                view.setTag(holder);
            } else {
                holder = (NewestViewHolder) view.getTag();
            }

            new ImageLoader(context, imageOptions).into(holder.logoView).load(item.getNews_logo()).display();

            holder.titleView.setText(item.getNews_title());
            // is_click is stored on the item, so a visited title keeps visitedColor when the row
            // is bound again.
            holder.titleView.setTextColor(item.is_click == 1 ? visitedColor : titleColor);

            // Formatted once because both branches show it, in different views.
            final String publishTime = DateFormatUtil.format(context, item.getNews_publish_time());

            // 推荐的信息显示点击量
            if (item.is_recommend()) {
                // Recycled views may come from a non-recommended item, so the club listener and
                // clickability set in the other branch are cleared here.
                holder.subtitleView.setText(publishTime);
                holder.subtitleView.setTextColor(subtitleColor);
                holder.subtitleView.setTypeface(Typeface.DEFAULT);
                holder.subtitleView.setOnClickListener(null);
                holder.subtitleView.setClickable(false);
                // 点击量
                holder.infoView.setText(context.getString(R.string.show_clicks, item.getClicks()));
                holder.infoView.setTextColor(titleColor);

                holder.sectorView.setVisibility(View.GONE);
            } else {
                // Non-recommended items show the club name in clubColor as a link to the club,
                // with the time moved to the info view.
                holder.subtitleView.setText(item.getClub_name());
                holder.infoView.setText(publishTime);

                holder.subtitleView.setTextColor(clubColor);
                holder.subtitleView.setTypeface(Typeface.DEFAULT);
                holder.infoView.setTextColor(subtitleColor);

                holder.sectorView.setText(item.sector_name);
                holder.sectorView.setVisibility(View.VISIBLE);

                holder.subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.is_recommend()) {
                            return;
                        }

                        // Request code 1039 routes the result back to the hosting Activity's
                        // onActivityResult; every branch below that uses a request code passes the
                        // same one.
                        Intent intent = new Intent(context, ClubDetailActivity.class);
                        intent.putExtra("club_id", item.getClub_id());
                        intent.putExtra("club_name", item.getClub_name());
                        intent.putExtra("project_id", item.getProject_id());
                        ((Activity) context).startActivityForResult(intent, 1039);
                    }
                });
            }

            // Picks the detail screen from sector_id; for an unmatched sector nothing opens, but
            // the item is still marked clicked below.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (item.getSector_id()) {
                        // Cases 1 to 4 each pass news_id to a detail Activity, as "game_id" for
                        // games (with the logo) and as "id" otherwise.
                        case 1: {//游戏
                            Intent intent = new Intent();
                            intent.putExtra("game_id", item.getNews_id());
                            intent.putExtra("game_logo", item.getNews_logo());
                            intent.setClass(context, GameDetailActivity.class);
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                        break;
                        case 2: {//活动
                            Intent intent = new Intent();
                            intent.putExtra("id", item.getNews_id());
                            intent.setClass(context, EventDetailActivity.class);
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                        break;
                        case 3: {//培训
                            Intent intent = new Intent();
                            intent.putExtra("id", item.getNews_id());
                            intent.setClass(context, TrainDetailActivity.class);
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                        break;
                        case 4: {//课程
                            Intent intent = new Intent();
                            intent.putExtra("id", item.getNews_id());
                            intent.setClass(context, CourseDetailActivity.class);
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                        break;
                        // Cases 5 and 6 pass the same user, project and item extras. Case 5 uses
                        // type 1, adds from_package and goes through startLink, while case 6 uses
                        // type 0 and goes through startLinkWithType.
                        case 5: {
                            Intent intent = new Intent();
                            intent.putExtra("weltetec", AppState.userAccount);
                            intent.putExtra("gfname", AppState.userName);
                            intent.putExtra("id", item.getNews_id());
                            intent.putExtra("title", item.getNews_title());
                            intent.putExtra("pic_url", item.getNews_logo());
                            intent.putExtra("type", 1);
                            intent.putExtra("project", AppState.projectId);
                            intent.putExtra("from_package", context.getPackageName());

                            ActivityLauncher.startLink(context, intent, 1039);
                        }
                        break;
                        case 6: {
                            Intent intent = new Intent();
                            intent.putExtra("weltetec", AppState.userAccount);
                            intent.putExtra("gfname", AppState.userName);
                            intent.putExtra("id", item.getNews_id());
                            intent.putExtra("title", item.getNews_title());
                            intent.putExtra("pic_url", item.getNews_logo());
                            intent.putExtra("project", AppState.projectId);
                            intent.putExtra("type", 0);
                            ActivityLauncher.startLinkWithType(context, intent, 1039);
                        }
                        break;
                        case 7: {
                            // news_id 的格式为 类型-服务编码
                            Intent intent = new Intent(context, DdyDetailActivity.class);
                            // Splits at the first hyphen: for "ab-cd", "cd" becomes service_code
                            // and "ab" is parsed into t_typeid.
                            int lastLineIndex = item.news_id.indexOf("-");
                            intent.putExtra("service_code", item.news_id.substring(lastLineIndex + 1));
                            String typeStr = item.news_id.substring(0, lastLineIndex);

                            intent.putExtra("t_typeid", CommonUtil.parseTypeId(typeStr));
                            ((Activity) context).startActivityForResult(intent, 1039);
                        }
                        break;
                        case 8: {
                            // news_type 不小于 883 时减去 883
                            int type = item.getNews_type() >= 883 ? item.getNews_type() - 883 : item.getNews_type();

                            Intent intent = new Intent(context, RTInfoDetailActivity.class);
                            intent.putExtra("id", item.getNews_id());
                            intent.putExtra("type", type);
                            // Opened with startActivity, so unlike the other sectors no result
                            // comes back.
                            context.startActivity(intent);
                        }
                        default:
                            break;
                    }

                    // 推荐的信息点击量加1
                    if (item.is_recommend()) {
                        item.clicks += 1;
                        holder.infoView.setText(context.getString(R.string.show_clicks, item.getClicks()));
                    }

                    // Set after navigating; later binds read it at the title colour line above.
                    item.is_click = 1;
                    holder.titleView.setTextColor(item.is_click == 1 ? visitedColor : titleColor);
                }
            };
            // Attached to the news_view child, so the club name keeps its own click handling.
            view.findViewById(R.id.news_view).setOnClickListener(listener);
        } else {
            // Placeholder row: its layout has only two text views, so only titleView and
            // subtitleView are filled.
            NewestViewHolder holder;
            if (view == null) {
                holder = new NewestViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.nodata_show_recommend, null);
                holder.titleView = (TextView) view.findViewById(R.id.notify_text);
                holder.subtitleView = (TextView) view.findViewById(R.id.recommend_title);

                view.setTag(holder);
            } else {
                holder = (NewestViewHolder) view.getTag();
            }

            // nullToEmpty turns null fields into empty strings, so the length checks below hide
            // each line with no text.
            String sTitle = FormatUtils.nullToEmpty(item.getNews_logo());
            String sContent = FormatUtils.nullToEmpty(item.getNews_title());

            holder.titleView.setText(sContent);
            holder.titleView.setVisibility(sContent.length() == 0 ? View.GONE : View.VISIBLE);

            holder.subtitleView.setText(sTitle);
            holder.subtitleView.setVisibility(sTitle.length() == 0 ? View.GONE : View.VISIBLE);
        }

        return view;
    }
}
