/*
 * Binds course beans to rows of a recycled list. Each row shows the course logo, name, sign-up
 * count, project, level, fee and an optional sign-up state, and tapping a row opens the course
 * detail screen. The constructor prepares image options sized to the screen scale. getView reuses
 * rows through a tag-held ViewHolder and creates each row's image loader only once, when the row
 * is first inflated.
 */
package app.course2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

public class CourseListAdapter extends RecycledViewAdapter {

    /**
     * item资源
     */
    private LayoutInflater inflater;
    /**
     * 上下文
     */
    private Context context;

    /**
     * Sent to the detail screen as from_gfid on every row tap.
     */
    int gfid;

    public CourseListAdapter(Context context, int gfid) {
        this.context = context;
        this.gfid = gfid;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float screenScale = AppState.screenScale;
        // The thumbnail size is 97 by 70 multiplied by AppState.screenScale and truncated, so a
        // scale of 2.0 gives 194 by 140.
        int WC = (int) (97 * screenScale);
        int HC = (int) (70 * screenScale);
        this.imageOptions = new ImageRequest2(WC, HC).setOriginal(false);
        // The image options get the adapter's cacheKeys object, so every loader built from these
        // options in getView works with that same object.
        this.imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A position beyond the item list returns the recycled view without binding it.
        if (position >= items.size()) return convertView;
        // 获得需要显示的bean对象
        final CourseBean course = (CourseBean) items.get(position);
        // 获取或初始化View对象（绑定的数据会覆盖上一次的，来显示不同的item数据）
        ViewHolder holder;
        if (convertView == null) {
            // 新的界面视图，需重新绑定
            convertView = this.inflater.inflate(R.layout.course_item, null);
            holder = new ViewHolder();
            holder.logo = (MyImageView) convertView.findViewById(R.id.logo);
            // The loader is kept on the image view, so a recycled row reuses it and only the URL
            // changes on each bind.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
            holder.itemFee = (TextView) convertView.findViewById(R.id.item_fee);
            holder.signState = (TextView) convertView.findViewById(R.id.sign_state);
            holder.signNum = (TextView) convertView.findViewById(R.id.sign_num);
            holder.itemProject = (TextView) convertView.findViewById(R.id.item_project);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 绑定view显示数据
        String logo = FormatUtils.nullToEmpty(course.logo);
        // A null logo becomes an empty string before the request is built.
        holder.logo.imageLoader.url(logo).build();

        holder.itemName.setText(course.name);
        holder.signNum.setText(course.sign_total_);//报名人数
        holder.itemProject.setText(course.project);
        holder.itemContent.setText(course.level_name);//课程级别
        holder.itemFee.setText(course.fee);//价钱
        //报名状态，为空时隐藏
        holder.signState.setText(course.sign_state);
        // An empty sign_state hides the label with GONE, so it takes no space in the row.
        holder.signState.setVisibility(course.sign_state.length() > 0 ? View.VISIBLE : View.GONE);

        // The listener is replaced on each bind, so a tap always opens the course currently shown
        // in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is later cast to Activity to start the screen for a result, so this
                // adapter must be given an Activity context.
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("from_gfid", gfid);
                intent.putExtra("id", course.id);
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });
        return convertView;
    }

    /**
     * 动态项视图数据模型写在ViewHolder里
     */
    public class ViewHolder {
        /**
         * 赛事logo
         */
        MyImageView logo;

        /**
         * 赛事名称
         */
        TextView itemName;

        /**
         * 报名人数
         */
        TextView signNum;

        /**
         * 项目
         */
        TextView itemProject;
        /**
         * 赛事介绍
         */
        TextView itemContent;

        /**
         * 费用
         */
        TextView itemFee;
        /**
         * 报名状态
         */
        TextView signState;
    }
}
