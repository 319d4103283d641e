/*
 * Binds a list of ClubDetailDdyBean rows, each with a name, a level or type label, content text
 * and a logo, and opens DdyDetailActivity for the tapped row. getView checks the position, and
 * bindView inflates or reuses the row through a ViewHolderBase2 kept in the view's tag. The click
 * listener then splits the bean's id into the extras that the detail screen receives.
 */
package app.club.detail2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailDdyBean;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.holder.ViewHolderBase2;

public class ClubDdyAdapter extends RecycledViewAdapter {
    Context context;
    int gfid;
    int grayColor;
    int orangeColor;

    public ClubDdyAdapter(Context context, int gfid) {
        this.context = context;
        this.gfid = gfid;
        // Logos are requested at 97 by 70 density-scaled pixels and share the base adapter's
        // cacheKeys.
        imageOptions = new ImageRequest2((int) (97 * AppState.screenScale), (int) (70 * AppState.screenScale)).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        grayColor = context.getResources().getColor(R.color.gray_909090);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }

    private View bindView(View view, ClubDetailDdyBean item, int position) {
        ViewHolderBase2 holder;
        if (view == null) {
            holder = new ViewHolderBase2();
            view = LayoutInflater.from(context).inflate(R.layout.club_detail_ddy_item, null);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.extra = (TextView) view.findViewById(R.id.tv_type);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            holder.logo = (MyImageView) view.findViewById(R.id.iv_logo);
            view.setTag(holder);
        } else {
            holder = (ViewHolderBase2) view.getTag();
        }
        holder.title.setText(item.name);
        // A t_typeid of 1 shows the level in orange, and any other value shows type_name in gray.
        // Text and color are both set on every bind so a recycled row keeps neither from its
        // previous item.
        holder.extra.setText(item.t_typeid == 1 ? item.level : item.type_name);
        holder.extra.setTextColor(item.t_typeid == 1 ? orangeColor : grayColor);
        holder.content.setText(item.show_content);
        new ImageRequest(context, imageOptions).into(holder.logo).url(item.logo).build();
        return view;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A position past the end of items returns the supplied view untouched, which may be null.
        if (position >= items.size()) {
            return view;
        }
        final ClubDetailDdyBean bean = (ClubDetailDdyBean) items.get(position);
        view = bindView(view, bean, position);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DdyDetailActivity.class);
                intent.putExtra("from_gfid", gfid);
                // The id holds a type and a service code joined by a dash, so "3-A12" yields
                // service_code "A12" and t_typeid 3. The context must be an Activity for the cast
                // below, and the result returns with request code 1039.
                int index = bean.id.indexOf("-");
                intent.putExtra("service_code", bean.id.substring(index + 1));
                intent.putExtra("t_typeid", FormatUtils.parseInt(bean.id.substring(0, index)));
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });
        return view;
    }
}
