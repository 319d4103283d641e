/*
 * Binds login account entries into rows with an icon, the account's name, a masked account string
 * and a login button. It starts from whatever view the base adapter's getView returns and inflates
 * and tags a fresh row only when that is null. The image options are built once in the
 * constructor, and every row's loader shares them. A tap on a row's login button passes that row's
 * position to the ItemClickListener.
 */
package weltetec.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.R;
import cn.pelranor.zsyl.qmdd.login.bean.LoginGFBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.TextHelper;

import app.ui2.ItemClickListener;

public class LoginGfAdapter extends BaseListAdapter {
    private Context context;
    private LayoutInflater inflater;
    ItemClickListener listener;

    public LoginGfAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // The cache edge is 38 times the screen scale and the rect size is 19 times it, half the
        // edge, so a scale of 2 gives 76 and 38 pixels.
        int cache_size = (int) (38 * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, cache_size, cache_size).setRectSize(19 * AppState.screenScale).setOriginal(false).setStyleOverride(R.drawable.lucid);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        LoginHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.login_gf_item, null);
            viewHolder = new LoginHolder();
            viewHolder.icon = (MyImageView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.iv_gficon);
            viewHolder.icon.imageLoader = new ImageRequest(context, imageOptions).into(viewHolder.icon);
            viewHolder.nameView = (TextView) view
                    .findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_gfname);
            viewHolder.accountView = (TextView) view
                    .findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_weltetec);
            viewHolder.loginButton = (Button) view
                    .findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.btn_login);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LoginHolder) view.getTag();
        }
        // Positions past the item list get the row back without any data bound.
        if (position >= items.size()) return view;

        LoginGFBean bean = (LoginGFBean) items.get(position);
        viewHolder.nameView.setText(bean.gf_name);
        // Only the account is masked before display, and the name is shown as stored.
        viewHolder.accountView.setText(TextHelper.maskText(bean.gf_account));
        viewHolder.icon.imageLoader.resource(bean.gf_name).url(bean.gf_icon).build();
        // A new listener is set on every bind so a recycled row reports its current position
        // rather than the one it was first built for.
        viewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // The same position is passed as both arguments.
                    listener.onItemClick(position, position);
                }
            }
        });
        return view;
    }

    /**
     * This holder does not extend ViewHolderBase, so it carries only these four views.
     */
    public class LoginHolder{
        MyImageView icon;
        TextView nameView;
        TextView accountView;
        Button loginButton;
    }
}
