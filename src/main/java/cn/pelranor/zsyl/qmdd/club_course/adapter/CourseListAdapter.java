/*
 * Binds each CourseBean to a recycled course_item row and opens CourseDetailActivity with the
 * course id when a row is tapped. The constructor sizes one ImageRequest2 from
 * AppState.screenScale and gives it the inherited cacheKeys. Each row gets its own ImageRequest
 * built from those options once, when the row is inflated, and getView only feeds it a new URL.
 * Rows are reused through a ViewHolder kept as the view's tag.
 */
package cn.pelranor.zsyl.qmdd.club_course.adapter;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseBean;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * Row adapter for CourseBean items. Every row shares the one ImageRequest2 sized in the constructor.
 */
public class CourseListAdapter extends BaseBeanAdapter<CourseBean> {
    private Context context;
    private LayoutInflater inflater;

    public CourseListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The thumbnail size scales a 97x70 base by screenScale and truncates, so a scale of 1.5
        // gives 145x105.
        int imgW = (int) (97 * AppState.screenScale);
        int imgH = (int) (70 * AppState.screenScale);
        imageOptions = new ImageRequest2(imgW, imgH).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the end of items returns the recycled view unchanged, which may be null,
        // instead of reading beyond the list.
        if (position >= items.size()) {
            return convertView;
        }
        final CourseBean bean = items.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_item, null);
            viewHolder.logo = (MyImageView) convertView.findViewById(R.id.logo);
            // The loader is bound to this image view only at inflation, so a recycled row keeps
            // its loader and only the URL changes on each bind.
            viewHolder.logo.imageLoader = new ImageRequest(context, imageOptions).into(viewHolder.logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.item_content);
            viewHolder.fee = (TextView) convertView.findViewById(R.id.item_fee);
            viewHolder.signState = (TextView) convertView.findViewById(R.id.sign_state);
            viewHolder.signNum = (TextView) convertView.findViewById(R.id.sign_num);
            viewHolder.project = (TextView) convertView.findViewById(R.id.item_project);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //班级图片
        String logo_url = FormatUtils.nullToEmpty(bean.logo);
        // logo_url is never null here, and build() runs on every bind so that a reused row gets
        // this bean's URL.
        viewHolder.logo.imageLoader.url(logo_url).build();
        //班级名称
        viewHolder.name.setText(bean.name);
        //报名人数
        viewHolder.signNum.setText(bean.sign_total_);
        //所属项目
        viewHolder.project.setText(bean.project);
        //课程分类名称
        viewHolder.content.setText(bean.level_name);
        //课程费用
        viewHolder.fee.setText(bean.fee);
        //报名状态
        viewHolder.signState.setText(bean.sign_state);
        // An empty sign_state hides the label with GONE, so it takes no space in the row.
        viewHolder.signState.setVisibility(bean.sign_state.length() > 0 ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind so that the closure holds this position's bean, not
        // the bean the recycled view first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情,传递课程id
                Intent intent = new Intent(context, CourseDetailActivity.class);
                // The context from the constructor must be an Activity for this cast, so the
                // result for request code 1039 comes back to the host activity.
                intent.putExtra("id", bean.id);
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, which are looked up once at inflation and stored in the view tag.
     */
    public class ViewHolder {
        MyImageView logo;
        TextView name;//课程名称
        TextView content;//级别
        TextView fee;//费用
        TextView signState;//报名状态
        TextView signNum;//报名人数
        TextView project;//所属项目
    }
}
