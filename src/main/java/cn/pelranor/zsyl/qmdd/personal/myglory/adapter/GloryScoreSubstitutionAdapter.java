/*
 * Lists score substitution applications, each row showing the project name, identity type and
 * state name. Tapping a row opens GloryScoreSubstitutionDetailActivity for result with code 1021
 * and passes the bean's id and the adapter's applyData. The context is cast to Activity on click,
 * so it must be an Activity.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryScoreSubstitutionDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionInfo;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;


public class GloryScoreSubstitutionAdapter extends BaseListAdapter {
    private final LayoutInflater inflater;
    Context context;
    /**
     * One value is shared by every row and is sent with each tap; it stays null until setApplyData
     * is called.
     */
    String applyData;

    public GloryScoreSubstitutionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttrViewHolder viewHolder = null;
        if (convertView == null) {
            // 减少findViewById的次数，利用系统已有的viewHolder机制完成.
            viewHolder = new AttrViewHolder();
            convertView = inflater.inflate(R.layout.glory_score_substitution_item, null);
            viewHolder.text1 = convertView.findViewById(R.id.project_name);
            viewHolder.text2 = convertView.findViewById(R.id.type_name);
            viewHolder.text3 = convertView.findViewById(R.id.state_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttrViewHolder) convertView.getTag();
        }
        // items must hold GloryScoreSubstitutionBean objects, or the cast throws.
        final GloryScoreSubstitutionInfo.GloryScoreSubstitutionBean bean = (GloryScoreSubstitutionInfo.GloryScoreSubstitutionBean) items.get(position);
        viewHolder.text1.setText(bean.project_name);
        viewHolder.text2.setText(bean.identity_type_name);
        viewHolder.text3.setText(bean.state_name);

        // The listener is rebound on every call, so a recycled row opens the bean now shown in it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GloryScoreSubstitutionDetailActivity.class);
                intent.putExtra("id", bean.id);
                // applyData is read at tap time, so a later setApplyData call affects rows already
                // on screen.
                intent.putExtra("apply_data", applyData);
                ((Activity) context).startActivityForResult(intent, 1021);
            }
        });

        return convertView;
    }

    /**
     * This does not redraw, because the value only goes into the click intents.
     */
    public void setApplyData(String data) {
        applyData = data;
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView text1, text2, text3;
    }
}
