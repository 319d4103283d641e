/*
 * Binds ServantFrozenBean rows into two text views, content and state name. Both are converted
 * from HTML by HtmlUtils, and the rows have no click handling.
 */
package app.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantFrozenBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

/**
 * @describe 管家冻结列表
 */
public class ServantFrozenAdapter extends BaseListAdapter {
    Activity activity;

    public ServantFrozenAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ProjectCheckHolder holder;
        if (v == null) {
            holder = new ProjectCheckHolder();
            v = LayoutInflater.from(this.activity).inflate(
                    R.layout.servant_frozen_item, null);
            holder.contentView = (TextView) v.findViewById(R.id.frozen_name);
            holder.stateView = (TextView) v.findViewById(R.id.frozen_state);
            v.setTag(holder);
        } else {
            holder = (ProjectCheckHolder) v.getTag();
        }
        // A position past the end of items returns the view without binding data.
        if (position >= this.items.size()) return v;
        ServantFrozenBean bean=(ServantFrozenBean)this.items.get(position);
        holder.contentView.setText(HtmlUtils.fromHtml(bean.content));
        holder.stateView.setText(HtmlUtils.fromHtml(bean.state_name));

        return v;
    }


    /**
     * Caches the two text views on the row view's tag so recycled rows skip findViewById.
     */
    static class ProjectCheckHolder {
        TextView contentView, stateView;
    }
}
