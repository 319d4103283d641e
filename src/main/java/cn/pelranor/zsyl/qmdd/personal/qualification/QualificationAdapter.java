/*
 * Binds each loaded qualification row to a recycled item view and opens its detail screen on tap.
 * The activity feeds rows through setData and addData; getView reads the row at position, picks a
 * status image, and fills the text fields from formatted string resources. A tap starts
 * ServantDetailsActivity with request code 1040, which QualificationActivity answers by reloading.
 * The context must be an Activity, because the click handler casts it to start that screen.
 */
package cn.pelranor.zsyl.qmdd.personal.qualification;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.bean.UserQualificationInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantDetailsActivity;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class QualificationAdapter extends BaseListAdapter<UserQualificationInfo.DatasBean> {
    private Context context;
    int blackColor, orangeColor;
    /**
     * Colors are resolved once here rather than on every bind.
     */
    public QualificationAdapter(Context context) {
        this.context = context;
        blackColor = context.getResources().getColor(R.color.black);
        orangeColor = context.getResources().getColor(R.color.darkorange);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the current rows return the recycled view unchanged instead of reading
        // beyond items.
        if (position >= items.size())
            return convertView;

        QualificationAdapter.ViewHolder holder;
        // Lookups run only when a new view is inflated; recycled views reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, cn.pelranor.zsyl.qmdd.activity.R.layout.qualification_item, null);
            holder = new QualificationAdapter.ViewHolder();
            holder.typePersonnelText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.type_personnel);
            holder.projectText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.project);
            holder.numberText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.qualification_number);
            holder.unitText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.subordinate_units);
            holder.levelText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.level);
            holder.integrationText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.integration);
            holder.validText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.valid);
            holder.auditImage = (MyImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.audit_img);

            convertView.setTag(holder);
        } else {
            holder = (QualificationAdapter.ViewHolder) convertView.getTag();
        }

        final String type = items.get(position).qualification_type;
        final String project = items.get(position).qualification_project_name;
        String number = items.get(position).qualification_gf_code;
        int score = items.get(position).qualification_credit;
        final int id = items.get(position).id;
        String subordinate = items.get(position).qualification_company_name;
        String level = items.get(position).qualification_level_name;
        String valid = FormatUtils.nullToEmpty(items.get(position).qualification_term);
        int if_review = items.get(position).if_review;
        int unit_state = items.get(position).unit_state;

        boolean isExpired = items.get(position).frozen();

        // The unit_state check of 649 takes precedence over the frozen check, and rows matching
        // neither keep the default drawable.
        int imgId = cn.pelranor.zsyl.R.drawable.lucid;
        if (unit_state == 649)//已注销
            imgId = cn.pelranor.zsyl.qmdd.activity.R.drawable.cancelled;
        else if (isExpired)//已冻结
            imgId = cn.pelranor.zsyl.qmdd.activity.R.drawable.frozen;
        holder.auditImage.setImageBitmap(ImageCache.getResourceBitmap(cacheKeys, imgId));

        holder.typePersonnelText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_type_show, type));

        holder.projectText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_project_show, project));

        holder.numberText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.number_qualification_show, number));

        // A non-empty company name is shown in orange, and an empty or null one in black.
        holder.unitText.setTextColor(FormatUtils.nullToEmpty(subordinate).length() > 0 ? orangeColor : blackColor);
        holder.unitText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_subordinate_units, subordinate));

        holder.levelText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_level_show, level));

        holder.integrationText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_score_show, String.valueOf(score)));

        holder.validText.setText(context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.qualification_valid_show, valid));
        // A new listener is set on every bind so a recycled view opens the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QualificationActivity.onActivityResult checks request code 1040 and reloads the
                // list when the details screen returns RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("qualification_id", id);
                // The title is the type alone when project is null or empty, else project-type;
                // for example, project A and type B give A-B.
                intent.putExtra("title", FormatUtils.nullToEmpty(project).length() == 0 ? type : project + "-" + type);
                intent.setClass(context, ServantDetailsActivity.class);
                ((Activity) context).startActivityForResult(intent, 1040);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView typePersonnelText, projectText, numberText, unitText, validText, levelText, integrationText;
        MyImageView auditImage;
    }
}
