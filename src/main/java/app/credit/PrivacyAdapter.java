/*
 * Builds the rows of the privacy settings list. Type 0 items show whether a system permission is
 * granted and open the system settings when tapped. Other items show a checkbox that reflects the
 * item's close flag and report taps to the item listener.
 */
package app.credit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.AppStatus;
import app.ui2.ItemClickListener;
import app.ui2.PermissionUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.SetPrivacyBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 隐私设置适配器
 */
public class PrivacyAdapter extends AbstractLinearAdapter {

    public PrivacyAdapter(LinearLayout parent, Context context, ItemClickListener listener) {
        super(parent, context, listener);
        // The divider is one screen-scaled unit thick, e.g. 2 px at a scale of 2.
        super.setDivider((int) AppState.screenScale, R.color.gray_f5f5f5);
    }

    @Override
    public View createView(Object item, int position, View view) {
        return getItemView((SetPrivacyBean) item, position, view);
    }

    public View getItemView(final SetPrivacyBean item, final int position, View view) {
        if (position >= items.size()) return view;

        // Type 0 is the permission-state row; any other type gets a checkbox row.
        if (item.privacy_type == 0) {
            return getStateItemView(view, item, position);
        } else {
            return getCheckItemView(view, item, position);
        }
    }

    private View getCheckItemView(View view, final SetPrivacyBean item, final int position) {
        PrivacyViewHolder holder;
        if (view == null) {
            holder = new PrivacyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.menu_title_notify_checkbox_item, null);
            holder.title = (TextView) view.findViewById(R.id.menu_title);
            holder.notify = (TextView) view.findViewById(R.id.menu_notify);
            holder.checkBox = (CheckBox) view.findViewById(R.id.menu_check);
            holder.checkView = view.findViewById(R.id.menu_check_view);
            view.setTag(holder);
        } else {
            holder = (PrivacyViewHolder) view.getTag();
        }

        holder.title.setText(item.name);
        holder.notify.setText(item.content);
        // The checkbox is checked when close is 0, so a non-zero close value shows it unchecked.
        holder.checkBox.setChecked(item.close == 0);
        // The bean keeps a reference to this row's checkbox, so code holding the bean can reach it
        // after the row is built.
        item.checkBox = holder.checkBox;	//保存checkBox控件
        //点击监听
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(item.privacy_type, position);
            }
        });
        return view;
    }

    private View getStateItemView(View view, final SetPrivacyBean item, final int position) {
        PrivacyViewHolder holder;
        if (view == null) {
            holder = new PrivacyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.menu_title_state_to_item, null);
            holder.title = (TextView) view.findViewById(R.id.menu_title);
            holder.notify = (TextView) view.findViewById(R.id.menu_state);
            view.setTag(holder);
        } else {
            holder = (PrivacyViewHolder) view.getTag();
        }

        holder.title.setText(item.name);

        // For state rows, the item's content field holds the permission name to check, not display
        // text.
        boolean hasPermission = PermissionUtil.hasPermission(context, item.content);
        holder.notify.setText(hasPermission ? R.string.privacy_state_open : R.string.privacy_state_close);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a permission row opens the system settings, where the permission can be
                // changed.
                AppStatus.openSettings(context, false);
            }
        });
        return view;
    }

    public class PrivacyViewHolder {
        public TextView title;
        public TextView notify;
        public CheckBox checkBox;
        public View checkView;
    }
}
