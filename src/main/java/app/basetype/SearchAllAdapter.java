/*
 * Shows mixed search results of SearchAllItemBean. Entries with an empty id are section headers
 * that show the keyword and a type name; all others are result rows with a picture, title and
 * subtitle. getItemViewType keys view reuse on the item's view_pos, and getView binds a header or
 * a row and attaches a click handler. update decides whether new results are appended or replace
 * the list. A header click opens SearchAllActivity for its type, and a row click picks a detail
 * screen by type_id and passes ids as extras.
 */
package app.basetype;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.SearchAllActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SearchAllItemBean;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.rank.RankActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupInformation;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.xq.XqInfoActivity;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.download.PageNavigator;
import app.text.FormatUtils;
import app.ui2.ActivityNav;

import java.util.ArrayList;

/**
 * 搜索全部
 */
public class SearchAllAdapter extends RecycledViewAdapter{
    /**
     * Base picture size, 54 times the screen scale, used by both image requests.
     */
    int imageSize = (int)(54 * AppState.screenScale);
    Context context;
    String clubId;
    int projectId;
    String projectName;
    int headPadding;
    /**
     * Starts at -1, so the first update with any other type id replaces the list.
     */
    int searchTypeId = -1;
    String keyword;
    ImageRequest2 fullImageOptions;
    private LayoutInflater inflater;
    /**
     * Returned by getViewTypeCount. It must be larger than every view_pos value, because an
     * AdapterView expects non-negative view types below this count.
     */
    public int viewTypeCount = 100;

    public SearchAllAdapter(Context context, int projectId, String projectName, String clubId) {
        super();
        this.context = context;
        this.projectId = projectId;
        this.projectName =  projectName;
        this.clubId = clubId;
        inflater = LayoutInflater.from(context);
        headPadding = (int)(AppState.screenScale * 7);
        // imageOptions and cacheKeys are inherited from RecycledViewAdapter. fullImageOptions also
        // passes AppState.icCachePath, and getView uses it only for type ids 61 and 62.
        imageOptions = new ImageRequest2(imageSize, imageSize).setCacheKeys(cacheKeys);
        fullImageOptions = new ImageRequest2(AppState.icCachePath, null, imageSize, imageSize).setCacheKeys(cacheKeys);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) return -2;
        // Rows report their view_pos. Headers report -1, which AdapterView treats as the ignore
        // type, so header views are not handed back for reuse.
        return !FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).id).equals("") ? ((SearchAllItemBean) items.get(position)).view_pos : -1;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (position >= items.size()) return v;
        final String id = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).id);
        final int typeId = ((SearchAllItemBean) items.get(position)).type_id;
        String itemTypeId = ((SearchAllItemBean) items.get(position)).item_type_id;
        final String typeName = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).type_name);
        SearchAllHolder holder;
        if (v == null) {
            holder = new SearchAllHolder();
            // The layout is chosen only when a new view is inflated; a recycled view keeps the
            // layout of whatever it was built for.
            if (id.equals("")) {
                v = inflater.inflate(R.layout.search_all_item_headview, null);
                holder.titleView = (TextView) v.findViewById(R.id.keyword);
                holder.subtitleView = (TextView) v.findViewById(R.id.type);
                holder.container = v.findViewById(R.id.search_all_item_headview);
            }
            else {
                v = inflater.inflate(R.layout.search_all_item, null);
                holder = new SearchAllHolder();
                holder.picView = (MyImageView) v.findViewById(R.id.recommend_pic);
                // The image options are chosen from the type id at inflate time and stay attached
                // to the view's loader.
                ImageRequest2 tmp = (typeId == 61|| typeId == 62) ? fullImageOptions : imageOptions;
                holder.picView.imageLoader = new ImageRequest(context, tmp).into(holder.picView);
                holder.titleView = (TextView) v.findViewById(R.id.recommend_title);
                holder.subtitleView = (TextView) v.findViewById(R.id.subscribe);//subtitle
                holder.container = v.findViewById(R.id.search_all_item);
            }
            v.setTag(holder);
        } else {
            holder = (SearchAllHolder) v.getTag();
        }
        final String name = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).name);
        final String logo = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).logo);
        String price = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).price);
        String time = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).time);
        final String fansNum = FormatUtils.nullToEmpty(((SearchAllItemBean) items.get(position)).fans_num);
        if (id.equals("")) {
            holder.titleView.setText(keyword);
            holder.subtitleView.setText(context.getString(R.string.search_all_item_head_show, typeName));
            holder.container.setPadding(0, headPadding, 0, 0);
        } else {

            holder.titleView.setText(name);
            // The default picture is 97 by 70 units. Type 90 makes it 70 square, and types 61, 17
            // and 85 make it 54 square; at scale 2.0 that is 194 by 140 px, 140 px, or 108 px.
            int width = (int)(97 * AppState.screenScale);
            int height = (int)(70 * AppState.screenScale);
            // The subtitle defaults to the time; types 90 and 85 then overwrite it with the price
            // or the fans count.
            holder.subtitleView.setText(time);
            switch (typeId) {
                case 90:
                    holder.subtitleView.setText(price);
                    width = height;
                    break;
                case 61:

                    width = height = (int)(54 * AppState.screenScale);
                    // For type 61 the name is also handed to the loader's resource call before the
                    // logo URL is loaded below.
                    holder.picView.imageLoader.resource(name);
                    break;
                case 17:
                    width = height = (int)(54 * AppState.screenScale);
                    break;
                case 85:
                    width = height = (int)(54 * AppState.screenScale);
                    holder.subtitleView.setText(context.getString(R.string.club_discribe_num, fansNum));//人气值
                    break;

            }
            // Every result row loads its logo, and its size is set again on each bind because a
            // recycled row may have shown another type.
            holder.picView.imageLoader.url(logo).build();
            holder.picView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // A header click carries the current keyword, its type and the screen's club and
                // project values, then returns early.
                if (id.equals("")) {
                    intent = new Intent(context, SearchAllActivity.class);
                    intent.putExtra("keyword",keyword);
                    intent.putExtra("type_id", typeId);
                    intent.putExtra("type_name", typeName);
                    intent.putExtra("club_id", clubId);
                    intent.putExtra("project_id", projectId);
                    intent.putExtra("project_name", projectName);
                    context.startActivity(intent);
                    return;
                }
                switch (typeId) {
                    case 17:
                        // Type 17 ids that start with "gf_" open MyRankActivity with the rest of
                        // the id parsed as an int, so "gf_12" gives gfid 12. Other ids go to
                        // RankActivity as a string.
                        if (id.indexOf("gf_") == 0) {
                            intent = new Intent(context, MyRankActivity.class);
                            intent.putExtra("gfid", FormatUtils.parseInt(id.replace("gf_", "")));
                        } else {
                            intent = new Intent(context, RankActivity.class);
                            intent.putExtra("id", id);
                        }
                        break;
                    case 61://群聊
                        intent = new Intent(context, GroupInformation.class);
                        intent.putExtra("crowd_id", FormatUtils.parseInt(id));
                        break;
                    case 62:
                        intent = new Intent(context, XqInfoActivity.class);
                        intent.putExtra("xqid", FormatUtils.parseInt(id));
                        break;
                    case 165:
                        intent = new Intent(context, CourseDetailActivity.class);
                        intent.putExtra("id", id);
                        break;
                    // Types 2, 86 and 90 navigate through PageNavigator and leave intent null, so
                    // nothing else is started below.
                    case 2:
                        PageNavigator.openInformationDetail(context, id);
                        break;
                    case 19:
                            // Types 19 and 91 build a parameter intent for ActivityNav and return
                            // at once, with type 0 for 19 and 1 for 91; only 19 sends fansNum as
                            // class_id.
                            Intent params = new Intent();
                            params.putExtra("from_package", context.getPackageName());
                            params.putExtra("id", id);
                            params.putExtra("title", name);
                            params.putExtra("type", 0);
                            params.putExtra("project", projectId);
                            params.putExtra("class_id", fansNum);
                            params.putExtra("pic_url", logo);
                            ActivityNav.openVideoDetail(context, params, 0);
                            return;
                    case 88:
                        intent = new Intent(context, TrainDetailActivity.class);
                        intent.putExtra("id", id);
                        break;
                    case 90://电商
                        PageNavigator.openMallItem(context, id);
                        break;
                    case 89:
                        intent = new Intent(context, DdyDetailActivity.class);
                        intent.putExtra("reload", 1);
                        intent.putExtra("service_code", id);
                        intent.putExtra("project_id", String.valueOf(projectId));
                        break;
                    case 85:
                        intent = new Intent(context, ClubDetailActivity.class);
                        intent.putExtra("club_id", id);
                        intent.putExtra("club_name", name);
                        intent.putExtra("project_id", projectId);
                        intent.putExtra("project_name", projectName);
                        break;
                    case 86:
                        PageNavigator.openActivityDetails(context, id, 0);
                        break;
                    case 87:
                        intent = new Intent(context, EventDetailActivity.class);
                        intent.putExtra("id", id);
                        break;

                    case 91:
                        params = new Intent();
                        params.putExtra("from_package", context.getPackageName());
                        params.putExtra("id", id);
                        params.putExtra("title", name);
                        params.putExtra("type", 1);
                        params.putExtra("project", projectId);
                        params.putExtra("pic_url", logo);
                        ActivityNav.openLiveDetail(context, params, 0);
                        return;
                }
                // A type id not listed above leaves intent null, so the click does nothing.
                if (intent != null) context.startActivity(intent);

            }
        });



        return v;
    }



    public class SearchAllHolder {

        TextView titleView,subtitleView;
        MyImageView picView;
        View container;

    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Appends only when reset is not 1, the type matches and keyword has the same text as
     * last time. Otherwise it stores the new type and keyword and replaces the list.
     */
    public void update(int searchTypeId, String keyword, ArrayList list, int reset) {
        // For example, update(5, "run", list, 0) after a search for type 5 with "run" appends the
        // list, while reset 1 or the keyword "ran" replaces it.
        if (reset != 1 && (searchTypeId == this.searchTypeId) && (this.keyword == null ? keyword == null : this.keyword.equals(keyword))) {
            appendData(list);
        }
        else {
            // The type and keyword are stored before setData, so the next pages are compared
            // against this search.
            this.searchTypeId = searchTypeId;
            this.keyword = keyword;
            setData(list);
        }
    }


}
