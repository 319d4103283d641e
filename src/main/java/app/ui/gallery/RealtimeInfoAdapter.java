/*
 * Adapts a list of RealtimeInfoBean items into rows. getItemViewType maps each news_type code to
 * one of six view types, and getView routes each row to a bind method for that layout. Each bind
 * records the row's NewsViewHolder in holders under its position. The update methods receive
 * results of like, subscribe, statistic and share actions, look up the holder for that position,
 * and patch the row in place only if the holder still shows the same item and id.
 * NewsViewHolder.handleAction starts those actions, and click counts queued in clickCounts are
 * applied the next time a row is bound.
 */
package app.ui.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.StatisticsAdapter;
import app.comment.CommentPopup;
import app.dateutil.DateUtil;
import app.download.PageNavigator;
import app.holder.ViewHolderBase2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.realtime.RealtimeInfoFragment;
import app.subscribe.task.PraiseTask;
import app.task.CollectSubscribeThread;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A pending click count is read from clickCounts once, when the row is bound, and then removed
 * from the map.
 */
public class RealtimeInfoAdapter extends RecycledViewAdapter {

    public SharePopup shareDialog;
    /**
     * Maps a news id to a click count that has not been applied yet; it stays null until
     * putClickCount creates it.
     */
    HashMap clickCounts;
    /**
     * Starts at 882 and is always replaced by the constructor; only 887 changes behaviour, by
     * choosing the large logo size.
     */
    int newsListType = 882;
    /**
     * Maps a list position to the holder last bound there; a recycled row leaves its old entry
     * until that position is bound again or clearCache runs.
     */
    private SparseArray holders = new SparseArray();
    int titleWidth;
    int clicksWidth;
    /**
     * One map is reused for every share, so each handleAction(185) call overwrites the previous
     * values.
     */
    HashMap shareParams = new HashMap();
    /**
     * Title colour for items whose is_click is set; it falls back to defaultTextColor when no
     * usable colour is given.
     */
    int highlightColor;
    int defaultTextColor;
    public int channelId;

    Activity activity;
    RealtimeInfoFragment host;
    CommentPopup commentDialog;
    int logoWidth;
    int logoHeight;
    int menuWidth;

    /**
     * All pixel sizes scale dp-like constants by AppState.screenScale, e.g. scale 2 and width 1080
     * give menuWidth 96, titleWidth 1000 and clicksWidth 760.
     */
    public RealtimeInfoAdapter(Activity context_, String highlight, int newsListType_, RealtimeInfoFragment host_) {
        activity = context_;
        newsListType = newsListType_;
        host = host_;
        menuWidth = (int)(48*AppState.screenScale);
        titleWidth = AppState.screenWidth-(int)(40*AppState.screenScale);
        clicksWidth = AppState.screenWidth-(int)(160*AppState.screenScale);
        // An 887 list uses a full-width logo with a 347:174 aspect, e.g. width 1080 at scale 2
        // gives 1020 by 1020*174/347 = 511 after integer division.
        if (newsListType== 887){
            logoWidth = AppState.screenWidth-(int)(30*AppState.screenScale);
            logoHeight = logoWidth*174/347;
        }
        else{
            logoWidth = (int)(112*AppState.screenScale);
            logoHeight = (int)(85*AppState.screenScale);
        }
        // Every ImageRequest created in the bind methods shares these options, so all logos load
        // at this one target size.
        imageOptions = new ImageRequest2(logoWidth, logoHeight).setCacheKeys(cacheKeys);
        defaultTextColor = context_.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        // A null or empty highlight string gives 0, and an unparseable one throws and also gives
        // 0.
        try {
            highlightColor = highlight == null || highlight.isEmpty() ? 0 : Color.parseColor(highlight);
        }catch (Exception e){
            highlightColor = 0;
        }
        // Zero is treated as "no colour", so a highlight that parses to fully transparent black
        // also falls back to the default colour.
        highlightColor = highlightColor == 0 ? defaultTextColor : highlightColor;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return (0 to 5), or recycled
     * views could come back with the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        RealtimeInfoBean info = (RealtimeInfoBean) items.get(position);
        // The small codes 0, 1 and 2 share view types with 883, 884 and 885, so both code sets get
        // the same layout.
        switch (info.news_type) {
            case 0:
            case 883: {
                return 0;
            }
            case 1:
            case 884: {
                return 1;
            }
            case 2:
            case 885: {
                return 2;
            }
            case 887: {
                return 3;
            }
            case 888: {
                return 4;
            }
        }
        // Any unknown news_type falls through to type 5, which getView binds like a plain news
        // row.
        return 5;
    }

    /**
     * clickCounts is set back to null and rebuilt lazily, while holders is only emptied.
     */
    @Override
    public void clearCache() {
        if (clickCounts != null) {
            clickCounts.clear();
            clickCounts = null;
        }
        if (holders != null)
            holders.clear();
    }

    /**
     * Keeps the map instance, unlike clearCache.
     */
    public void clearClickCounts() {
        if (clickCounts != null)
            clickCounts.clear();
    }

    /**
     * The new count is not shown directly; notifyDataSetChanged rebinds the rows, and the bind
     * applies and removes the entry.
     */
    public void putClickCount(int count, String id) {
        if (clickCounts == null)
            clickCounts = new HashMap();
        clickCounts.put(id, count);
        notifyDataSetChanged();
    }

    /**
     * The row is changed only if it is still bound to the same bean and the ids match, which
     * guards against recycled views and list changes.
     */
    public void updateClicks(int position, int newsClicks, String newsId) {
        if (position >= 0 && position < items.size()) {
            NewsViewHolder holder = (NewsViewHolder) holders.get(position);
            final RealtimeInfoBean news = (RealtimeInfoBean) items.get(position);
            if (holder != null && holder.news.equals(news) && news.news_id.equals(newsId)) {
                // Uses the same width as getView: pic rows get the wider titleWidth.
                int width = news.news_type == 1 || news.news_type == 884 ? titleWidth: clicksWidth;
                // Click counts only grow, e.g. current 120 and incoming 100 keeps 120.
                if(newsClicks > news.clicks)
                    news.clicks = newsClicks;
                String clicksText = DateTimeUtils.formatCount(news.clicks);
                holder.content.setText(activity.getString(R.string.show_clicks, clicksText));
                holder.subtitle.setText(news.club_name);
                String sp = activity.getString(R.string.show_clicks_sp);
                String msp = activity.getString(R.string.show_clicks_msp, clicksText);
                // Rebuilds the subtitle exactly as getView does, fitting the club name into width
                // together with the click suffix strings.
                String club_content = TextViewUtils.ellipsizeWithSuffixes(holder.subtitle, width, news.club_name, msp, sp, 1);
                holder.subtitle.setText(club_content);
            }
        }
    }

    /**
     * The JSON is expected to carry "pos" and "id"; the matching bean absorbs the whole object
     * before its bottom menu is redrawn.
     */
    public void updateStatistic(JSONObject data) {
        if (data == null)
            return;
        int position = JsonBeanUtil.getInt(data, "pos");
        if (position >= 0 && position < items.size()) {
            String id = JsonBeanUtil.getString(data, "id");
            NewsViewHolder holder = (NewsViewHolder) holders.get(position);
            RealtimeInfoBean news = (RealtimeInfoBean) items.get(position);
            if (holder != null && holder.news.equals(news) && news.news_id.equals(id)) {
                news.setStatisticBean(data);
                if (holder.menuAdapter != null)
                    holder.menuAdapter.replaceItems(news.getBottom_menu(), false);
                // The open share popup's collect state is refreshed from the updated subscribed
                // flag.
                if (shareDialog != null){
                    shareDialog.collect(news.subscribed);
                }
            }
        }
    }

    /**
     * Unlike updateLike, this reads action and pos as strings and parses them.
     */
    public void updateSubscribe(Bundle data) {
        if (data == null) {
            return;
        }
        int action = FormatUtils.parseInt(data.getString("action"));
        int position = FormatUtils.parseInt(data.getString("pos"));
        String newsId = data.getString("id");
        if (position >= 0 && position < items.size()) {
            NewsViewHolder holder = (NewsViewHolder) holders.get(position);
            RealtimeInfoBean news = (RealtimeInfoBean) items.get(position);
            if (holder != null && holder.news.equals(news) && news.news_id.equals(newsId)) {
                // Action 0 means subscribe, so subscribed becomes 1 and the count goes up; any
                // other action unsubscribes.
                int subscribed = action == 0 ? 1 : 0;
                news.subscribed = subscribed;
                int count = news.subscribes + (action == 0 ? 1 : -1);
                // Clamps at zero, e.g. 0 subscribes with an unsubscribe gives -1, which becomes 0.
                count = count >= 0 ? count : 0;
                news.subscribes = count;
                // Menu id 187 is the subscribe entry that handleAction also handles.
                if (holder.menuAdapter != null)
                    holder.menuAdapter.refreshItem(187, count, subscribed);
                if (shareDialog != null){
                    shareDialog.collect(news.subscribed);
                }
            }
        }
    }

    /**
     * Missing Bundle keys read as 0 through getInt, so an absent action or add counts as 0.
     */
    public void updateLike(Bundle data) {
        if (data == null)
            return;
        int action = data.getInt("action");
        int position = data.getInt("pos");
        int add = data.getInt("add");
        String newsId = data.getString("id");
        if (position >= 0 && position < items.size()) {
            int liked = data.getInt("liked_num");
            NewsViewHolder holder = (NewsViewHolder) holders.get(position);
            RealtimeInfoBean news = (RealtimeInfoBean) items.get(position);
            if (holder != null && holder.news.equals(news) && news.news_id.equals(newsId)) {
                // Marked liked only when both add and action are 0.
                int like = add == 0 && action == 0 ? 1 : 0;
                news.liked = like;
                int count = news.likes;
                // Adds one if add is 1 or action is 0, otherwise subtracts one, e.g. 10 likes with
                // add 0 and action 0 gives 11.
                count += add == 1 || action == 0 ? 1 : -1;
                // The server's liked_num wins when it is higher, e.g. 11 locally and 12 reported
                // gives 12.
                if (liked > count) {
                    count = liked;
                }
                news.likes = count;
                if (holder.menuAdapter != null) {
                    holder.menuAdapter.refreshItem(184, count, like);
                }
            }
        }
    }

    /**
     * Builds the plain and video rows; getView sets their texts, colours and click handler
     * afterwards.
     */
    private View bindNewsView(View convertView, final RealtimeInfoBean info, final int position) {
        View footView;
        final NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Types 2 and 885 get the video layout and all others the text-and-picture one; reuse
            // is valid only because getItemViewType keeps those groups apart.
            footView = inflater.inflate(info.news_type == 2 || info.news_type == 885 ? R.layout.tab_rt_info_item_video
                    : R.layout.tab_rt_info_item_tw, null);

            holder.title = (TextView) footView.findViewById(R.id.news_title);
            holder.subtitle = (TextView) footView.findViewById(R.id.news_time);
            holder.content = (TextView) footView.findViewById(R.id.news_clicks);
            holder.logo = (MyImageView) footView.findViewById(R.id.news_logo);
            holder.logo.imageLoader = new ImageRequest(activity, imageOptions).into(holder.logo);
            footView.setTag(holder);
        } else {
            footView = convertView;
            holder = (NewsViewHolder) footView.getTag();
        }
        // The logo is reloaded on every bind, because a recycled view still shows the previous
        // item's image.
        holder.logo.imageLoader.url(info.getNews_logo()).build();
        return footView;
    }

    /**
     * Builds the multi-picture row; texts and the holders entry are set afterwards by getView.
     */
    private View bindPicView(View convertView, final RealtimeInfoBean news, final int position) {
        final View footView;
        final NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            footView = inflater.inflate(R.layout.tab_rt_info_item_pic, null);
            holder.title = (TextView) footView.findViewById(R.id.news_title);
            holder.subtitle = (TextView) footView.findViewById(R.id.news_time);
            holder.content = (TextView) footView.findViewById(R.id.news_clicks);
            holder.picLayout = (LinearLayout) footView.findViewById(R.id.news_pic_linear);
            holder.picAdapter = new PicGridAdapter(holder.picLayout, activity);
            footView.setTag(holder);
        } else {
            footView = convertView;
            holder = (NewsViewHolder) footView.getTag();
        }
        // The listener is replaced on every bind so that a tap on a recycled grid opens the
        // current item, not the one first bound.
        holder.picAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(int action, int pos) {
                news.is_click = 1;
                holder.title.setTextColor(highlightColor);
                openNewsDetail(news.news_id);
            }
        });
        // news.pics is a comma-separated list of picture addresses.
        holder.picAdapter.setItems(TextHelper.splitToList(news.pics, ",", true));
        return footView;
    }

    /**
     * Binds the 887 row completely and registers its holder itself, because getView returns this
     * view without running its shared tail.
     */
    private View bindSourceShowView(View convertView, final RealtimeInfoBean news, final int position) {
        final View footView;
        final NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            footView = inflater.inflate(R.layout.tab_rt_source_show_item, null);
            holder.title = (TextView) footView.findViewById(R.id.news_title);
            holder.subtitle = (TextView) footView.findViewById(R.id.news_address);
            holder.content = (TextView) footView.findViewById(R.id.news_institution);
            holder.logo = (MyImageView) footView.findViewById(R.id.news_logo);
            // Forces the logo to the size chosen in the constructor, which for an 887 list is the
            // full-width size.
            holder.logo.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, logoHeight));
            holder.logo.imageLoader = new ImageRequest(activity, imageOptions).into(holder.logo);
            holder.logo.setVisibility(View.VISIBLE);
            LinearLayout statisticLayout = (LinearLayout) footView.findViewById(R.id.detail_bottom_menu);
            // The listener goes through holder, so it acts on whichever bean the holder shows when
            // tapped, not the one present at creation.
            holder.menuAdapter = new StatisticsAdapter(statisticLayout, activity,0, new StatisticsAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View view, int menuId, int position) {
                    holder.handleAction(menuId);
                }
            },-1, menuWidth,1);
            footView.setTag(holder);
        } else {
            footView = convertView;
            holder = (NewsViewHolder) footView.getTag();
        }
        holders.put(position, holder);
        holder.news = news;
        holder.position = position;
        holder.logo.imageLoader.url(news.getNews_logo()).build();
        holder.title.setTextColor(news.is_click > 0 ? highlightColor : defaultTextColor);
        // The queued click count is consumed here even though this layout shows no click text.
        if (clickCounts != null && clickCounts.get(news.news_id) != null) {
            int count = (Integer) clickCounts.remove(news.news_id);
            news.clicks = count;
        }
        holder.title.setText(news.getNews_title());
        holder.content.setText(news.institution);
        holder.subtitle.setText(news.address);
        if (holder.menuAdapter != null)
            holder.menuAdapter.replaceItems(news.bottom_menu, false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news.is_click = 1;
                holder.title.setTextColor(highlightColor);
                openNewsDetail(news.news_id);
            }
        });
        return footView;
    }

    /**
     * Binds the 888 row like bindSourceShowView but with no logo; the subtitle shows the publish
     * time and content shows news_set_name.
     */
    private View bindSourceNeedView(View convertView, final RealtimeInfoBean news, final int position) {
        final View footView;
        final NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            footView = inflater.inflate(R.layout.tab_rt_source_need_item, null);
            holder.title = (TextView) footView.findViewById(R.id.news_title);
            holder.subtitle = (TextView) footView.findViewById(R.id.news_address);
            holder.content = (TextView) footView.findViewById(R.id.news_institution);
            LinearLayout statisticLayout = (LinearLayout) footView.findViewById(R.id.detail_bottom_menu);
            holder.menuAdapter = new StatisticsAdapter(statisticLayout, activity,0, new StatisticsAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View view, int menuId, int position) {
                    holder.handleAction(menuId);
                }
            },-1, menuWidth,1);
            footView.setTag(holder);
        } else {
            footView = convertView;
            holder = (NewsViewHolder) footView.getTag();
        }
        holders.put(position, holder);
        holder.news = news;
        holder.position = position;
        holder.title.setTextColor(news.is_click > 0 ? highlightColor : defaultTextColor);
        if (clickCounts != null && clickCounts.get(news.news_id) != null) {
            int count = (Integer) clickCounts.remove(news.news_id);
            news.clicks = count;
        }
        holder.title.setText(news.getNews_title());
        holder.content.setText(news.news_set_name);
        // The publish time is formatted by DateUtil.formatSmartTimeString.
        String subtitle = DateUtil.formatSmartTimeString(activity, news.getNews_publish_time());
        holder.subtitle.setText(subtitle);
        if (holder.menuAdapter != null)
            holder.menuAdapter.replaceItems(news.bottom_menu, false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news.is_click = 1;
                holder.title.setTextColor(highlightColor);
                openNewsDetail(news.news_id);
            }
        });
        return footView;
    }


    /**
     * Rows with news_type 887 and 888 are bound fully by their own methods; all other rows share
     * the text, click and registration steps below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position beyond the list returns the recycled view unchanged, which can be null.
        if (position >= items.size())
            return convertView;
        int twidth = clicksWidth;
        final RealtimeInfoBean news = (RealtimeInfoBean) items.get(position);
        View footView;
        if (news.news_type == 887) {
            footView = bindSourceShowView(convertView, news, position);
            return footView;
        }else if (news.news_type == 888) {
            footView = bindSourceNeedView(convertView, news, position);
            return footView;
        }

        // Types 1 and 884 use the picture row and the wider titleWidth for the subtitle.
        if (news.news_type == 1 || news.news_type == 884) {
            footView = bindPicView(convertView, news, position);
            twidth = titleWidth;
        } else {
            footView = bindNewsView(convertView, news, position);
        }
        // Both bind methods store a NewsViewHolder as the view tag, so this cast holds for every
        // row reaching here.
        final NewsViewHolder holder = (NewsViewHolder) footView.getTag();
        holder.news = news;
        holder.position = position;
        holder.title.setTextColor(news.is_click > 0 ? highlightColor : defaultTextColor);
        if (clickCounts != null && clickCounts.get(news.news_id) != null) {
            int count = (Integer) clickCounts.remove(news.news_id);
            news.clicks = count;
        }
        holder.title.setText(news.getNews_title());
        String clicksText = DateTimeUtils.formatCount(news.clicks);
        holder.content.setText(activity.getString(R.string.show_clicks, clicksText));
        holder.subtitle.setText(news.club_name);
        String sp = activity.getString(R.string.show_clicks_sp);
        String msp = activity.getString(R.string.show_clicks_msp, clicksText);
        // Shortens the club name to fit twidth along with the click-count suffix strings.
        String club_content = TextViewUtils.ellipsizeWithSuffixes(holder.subtitle, twidth, news.club_name, msp, sp, 1);
        holder.subtitle.setText(club_content);
        // Registered after binding so the update methods can find this row by position.
        holders.put(position, holder);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news.is_click = 1;
                holder.title.setTextColor(highlightColor);
                openNewsDetail(news.news_id);
            }
        });
        return footView;
    }

    /**
     * channelId is a public field, 0 unless the caller sets it.
     */
    private void openNewsDetail(String news_id){
        PageNavigator.openInformationDetailFrom(activity,news_id,channelId);
    }

    /**
     * The row comes from shareDialog.shareStatus, the position saved when the share started;
     * status is added to share_num, e.g. 4 plus 1 gives 5.
     */
    public void updateShareNum(int status) {
        NewsViewHolder holder = (NewsViewHolder) holders.get(shareDialog.shareStatus);
        DetailBottomBean detailBottomBean = (RealtimeInfoBean) items.get(shareDialog.shareStatus);
        if (holder != null && holder.news.equals(detailBottomBean)) {
            // RealtimeInfoBean is used as a DetailBottomBean here, and share_num is read through
            // that type.
            int count = detailBottomBean.share_num + status;
            detailBottomBean.share_num = count;
            if (holder.menuAdapter != null)
                holder.menuAdapter.refreshItem(185, count, 0);
        }
    }

    /**
     * An inner class, so handleAction uses the adapter's shared popups, shareParams and host;
     * title, content and logo are inherited from ViewHolderBase2.
     */
    public class NewsViewHolder extends ViewHolderBase2{
        public RealtimeInfoBean news;
        public int position;
        public LinearLayout picLayout;
        public StatisticsAdapter menuAdapter;
        public PicGridAdapter picAdapter;
        public TextView subtitle;

        /**
         * The menu ids match the refreshItem ids used by the update methods: 184 like, 185 share,
         * 186 comment, 187 subscribe.
         */
        public void handleAction(int menuId) {
            switch (menuId) {
                case 185: {
                    if(news == null){
                        break;
                    }
                    shareParams.put("type_id", host.tabInfo.share_type);
                    shareParams.put("report_type_id", host.tabInfo.report_type);
                    shareParams.put("title", news.news_title);
                    shareParams.put("content", news.share_content);
                    shareParams.put("pic", news.news_logo);
                    shareParams.put("id", news.news_id);
                    shareParams.put("club_id", news.club_id);
                    // One SharePopup is created lazily and reused for every later share from this
                    // adapter.
                    shareDialog = shareDialog == null ? new SharePopup(activity, shareParams, host.handler) : shareDialog;
                    shareDialog.shareStatus = position; //间接保存position
                    shareDialog.showWithParamsAndMode(shareParams, true);
                    break;
                }
                // One CommentPopup is reused, but its listener and news info are replaced on each
                // open so results go to this holder's current bean.
                case 186: {
                    if (commentDialog == null) {
                        commentDialog = new CommentPopup(activity, host.baseLayoutView, host.tabInfo.comment_type, news.news_id, news.news_title,
                                host.inputManager, host.progressDialog);
                    }
                    // indexData is taken as the new comment count for both the bean and the
                    // comment menu entry.
                    commentDialog.setListener(new SelectCallback() {
                        @Override
                        public void onIndexSelected(int indexData) {
                            news.comment_num = indexData;
                            if (menuAdapter != null)
                                menuAdapter.refreshItem(186, indexData, 0);
                        }
                    });
                    commentDialog.setNewsInfo(host.tabInfo.comment_type, news.news_id, news.news_title);
                    commentDialog.show();
                    break;
                }
                // A non-null host.detailThread means a like task is already running, so a second
                // tap is ignored; the row position travels with the task to host.handler.
                case 184: {
                    if (host.detailThread != null)
                        break;
                    host.detailThread = new PraiseTask("8", news.news_id,
                            0, 6, host.handler, position);
                    host.detailThread.start();
                    break;
                }
                // host.searchThread blocks repeated subscribe taps in the same way, and the
                // current subscribed flag is sent with the request.
                case 187: {
                    if (host.searchThread != null)
                        break;
                    host.searchThread = new CollectSubscribeThread("8", news.news_id, news.subscribed,
                            0, 1, host.handler, position);
                    host.searchThread.start();
                    break;
                }
            }
        }
    }
}
