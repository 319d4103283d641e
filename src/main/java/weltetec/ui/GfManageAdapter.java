/*
 * Shows the user's accounts as rows with a logo, name and account, and switches between a normal
 * mode and a manage mode. In normal mode a trailing add row opens GfManageAddActivity for a
 * result, and tapping any account other than the current user's passes its position to the
 * callback. In manage mode the add row disappears, row taps do nothing, and every account except
 * the current user's shows a delete button that passes its position to the same callback.
 * switchManageModeFrom flips the mode, relabels the shared button and rebuilds the rows.
 */
package weltetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.login.activity.GfManageAddActivity;
import cn.pelranor.zsyl.qmdd.login.bean.GfManageBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.SelectCallback;

import app.holder.ViewHolderBase;

public class GfManageAdapter extends BaseListAdapter{
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * getCount and getView read this flag, and the click listeners read it again at click time, so
     * setting it directly without notifyDataSetChanged leaves rows drawn for the old mode.
     */
    public boolean manageMode = false;
    Button manageButton;
    SelectCallback callback;

    public GfManageAdapter(Activity activity, Button button1, SelectCallback callback) {
        this.activity = activity;
        manageButton = button1;
        this.callback = callback;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The logo cache edge is 56 dp-style units times the screen scale, so a scale of 3 gives
        // 168 pixels.
        int small_cache_width = (int) (56 * AppState.screenScale);
        imageOptions = new ImageRequest2(small_cache_width, small_cache_width).setCacheKeys(cacheKeys);
    }

    @Override
    public int getCount() {
        // Outside manage mode an extra "add" row follows the accounts
        return items.size() + (manageMode ? 0 : 1);
    }

    public class ManageHolder extends ViewHolderBase{
        View addTitle;
        Button delButton;
        View gfView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ManageHolder holder = null;
        // Recycled rows may last have been the add row or an account row, so each branch below
        // sets every visibility it depends on instead of trusting the inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_gf_manage_item, null);
            holder = new ManageHolder();
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_icon);
            holder.addTitle = convertView.findViewById(R.id.add_title);
            holder.addTitle.setVisibility(View.GONE);
            holder.gfView = convertView.findViewById(R.id.gf_view);
            holder.logo.imageLoader = new ImageRequest(activity, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(io.dcloud.base.R.id.tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_account);
            holder.line = convertView.findViewById(R.id.v_now);
            holder.delButton = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        } else {
            holder = (ManageHolder) convertView.getTag();
        }
        // With three accounts in normal mode the count is 4, so position 3 is the add row.
        if (!manageMode && position == items.size()) {
            holder.addTitle.setVisibility(View.VISIBLE);
            holder.gfView.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.delButton.setVisibility(View.GONE);
            holder.logo.setTag("add");
            holder.logo.setImageResource(R.drawable.add_gray_168x168);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GfManageAddActivity.class);
                    // The result comes back to the hosting activity under request code 1021.
                    activity.startActivityForResult(intent, 1021);
                }
            });
            return convertView;
        }
        // In manage mode the count equals the list size, so this only catches positions the list
        // no longer holds, and such a row is returned without rebinding.
        if (position >= items.size()) return convertView;

        holder.addTitle.setVisibility(View.GONE);
        holder.gfView.setVisibility(View.VISIBLE);
        final GfManageBean bean = (GfManageBean) items.get(position);
        holder.logo.imageLoader.resource(bean.name).url(bean.icon).build();
        holder.title.setText(bean.name);
        holder.content.setText(bean.account);
        // The marker line appears only on the row whose id matches the signed-in user.
        holder.line.setVisibility(bean.id == AppState.userId ? View.VISIBLE : View.GONE);
        // The current user's row never gets a delete button, so it cannot be removed from this
        // screen.
        holder.delButton.setVisibility(manageMode && bean.id != AppState.userId ? View.VISIBLE : View.GONE);
        if (manageMode){
            // A recycled row may still carry a normal-mode tap listener, and it is removed here so
            // taps on manage-mode rows report nothing.
            convertView.setOnClickListener(null);
            holder.delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mode is checked again at click time because it can change before this
                    // row is rebound.
                    if (bean.id != AppState.userId && manageMode) {
                        if (callback != null){
                            // Row taps and delete taps both call onIndexSelected with the position
                            // captured at bind time, so only manageMode tells a delete request
                            // from a selection.
                            callback.onIndexSelected(position);
                        }
                    }
                }
            });
        } else {
            // This row listener is cleared only when the row is rebound in manage mode, so the
            // !manageMode check is what silences it until then.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.id != AppState.userId && !manageMode) {
                        if (callback != null){
                            callback.onIndexSelected(position);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    // The stored flag is the inverse of the argument
    public void switchManageModeFrom(boolean previousMode){
        // Passing the current manageMode, as in switchManageModeFrom(manageMode), toggles it.
        this.manageMode = !previousMode;
        // With the field true the button reads cancel, and with it false it reads manage.
        manageButton.setText(!previousMode ? R.string.cancel_btn : R.string.manage_btn);
        // Rebuilding makes getCount drop or restore the add row and refreshes each row's buttons
        // and listeners.
        notifyDataSetChanged();
    }
}
