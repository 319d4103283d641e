/*
 * Backs a list of selectable friend groups with one extra row after them. Rows below items.size()
 * show a group's checkbox, name and member names. Tapping a row's set area opens
 * XqFsLimitSelFriendActivity for a result with that group's selected friends, name, id and index.
 * The checkbox flips the bean's if_xuang flag in place. The extra row opens the same activity with
 * sel_pos -1 and no group data. Both launches cast the context to Activity, so the adapter needs
 * an Activity context.
 */
package cn.pelranor.zsyl.qmdd.xq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.xq.XqFsLimitSelFriendActivity;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

public class Activity_xqfs_limit_adapter extends BaseListAdapter<XqfsLimitLableBean> {
    private final LayoutInflater inflater;
    /**
     * Holder of the row being bound; it is reassigned on every getView call for a group row, so it
     * only holds valid views within that call.
     */
    private ItemHolder holder;
    Context context;
    public Activity_xqfs_limit_adapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Always one more than the item count, to leave room for the extra row: 3 groups give 4
        // rows (0 to 2 are groups, 3 is the extra row), and an empty list gives 1. Both branches
        // produce the same value.
        int size;
        if(items.size() == 0) {
            size = 1;
        }else{
            size = items.size()+1;
        }
        return size;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Group rows cover positions 0 to items.size() - 1; the single position equal to
        // items.size() falls to the extra-row branch below.
        if(position < items.size()){ // 表单区
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xqfs_limit_item_adapter, null);
                holder = new ItemHolder();
                holder.checkBox = convertView.findViewById(R.id.cb_2);
                holder.titleView = convertView.findViewById(R.id.title_name);
                holder.membersView = convertView.findViewById(R.id.members);
                convertView.setTag(holder);
            }  else if (convertView.getTag() == null){
                convertView = inflater.inflate(R.layout.xqfs_limit_item_adapter, null);
                holder = new ItemHolder();
                holder.checkBox = convertView.findViewById(R.id.cb_2);
                holder.titleView = convertView.findViewById(R.id.title_name);
                holder.membersView = convertView.findViewById(R.id.members);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // The listener is rebuilt on each bind so that it captures this row's current position
            // instead of the one the view was first created for.
            convertView.findViewById(R.id.set_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, XqFsLimitSelFriendActivity.class);
                    intent.putParcelableArrayListExtra("select_friend",items.get(position).getSelect_friend());
                    intent.putExtra("group_names",items.get(position).getGroup_name());
                    intent.putExtra("group_id",items.get(position).getGroup_id());
                    // sel_pos carries the row index so the result can be matched to this group;
                    // the extra row sends -1 instead.
                    intent.putExtra("sel_pos",position);
                    intent.putExtra("title","选择好友");
                    ((Activity)context).startActivityForResult(intent,1022);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the model flag is toggled here; the box itself follows the click, and
                    // the setChecked call below brings it back in line with the flag whenever the
                    // row is bound again.
                    if(items.get(position).isIf_xuang()){
                        items.get(position).setIf_xuang(false);
                    }else{
                        items.get(position).setIf_xuang(true);
                    }
                }
            });
            holder.checkBox.setChecked(items.get(position).isIf_xuang());
            holder.titleView.setText(items.get(position).getGroup_name());
            holder.membersView.setText(items.get(position).getMember_name());
        }else if(position == items.size()) {
            // The extra row is inflated anew on every call and never gets a holder or tag.
            convertView = inflater.inflate(R.layout.xqfs_limit_item, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, XqFsLimitSelFriendActivity.class);
                    intent.putExtra("sel_pos",-1);
                    intent.putExtra("title","选择好友");
                    ((Activity)context).startActivityForResult(intent,1022);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the three views of a group row; it is stored as the row view's tag.
     */
    public class ItemHolder {
        CheckBox checkBox;
        TextView titleView,membersView;
    }
}
