/*
 * Shows club entries from ClubSListBean rows, each with a logo loaded through ImageRequest plus
 * name, type, level and state text. Tapping a row opens the club's detail page through
 * PageNavigator, using the row's apply_id.
 */
package app.adapter2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ClubSListBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

/**
 * @describe 帮派入驻
 */
public class ClubSettledAdapter extends BaseListAdapter {

    Activity activity;
    int logoSize;
    int grayColor, darkColor;

    public ClubSettledAdapter(Activity activity) {
        this.activity = activity;
        // Logos are requested as scaled squares, for example 50 × 2.0 = 100 px at a screen scale
        // of 2, and the options share the adapter's cacheKeys.
        logoSize = (int) (AppState.screenScale * 50);
        imageOptions = new ImageRequest2(logoSize, logoSize).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        grayColor = activity.getResources().getColor(R.color.gray_808080);
        darkColor = activity.getResources().getColor(R.color.black_333333);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        NewsHolder vh;
        if (v == null) {
            vh = new NewsHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.club_settled_list_item, null);
            vh.logoView = (MyImageView) v.findViewById(R.id.logo);
            // Each holder gets one image loader bound to its logo view, so recycled rows reuse the
            // loader and only change the URL on each bind.
            vh.logoView.imageLoader = new ImageRequest(activity, imageOptions).into(vh.logoView);
            vh.nameView = (TextView) v.findViewById(R.id.name);
            vh.typeView = (TextView) v.findViewById(R.id.type);
            vh.levelView = (TextView) v.findViewById(R.id.level);
            vh.stateView = (TextView) v.findViewById(R.id.state);
            v.setTag(vh);
        } else {
            vh = (NewsHolder) v.getTag();
        }
        // A position past the end of items returns the view without binding data.
        if (position >= this.items.size()) return v;
        final ClubSListBean bean = (ClubSListBean) this.items.get(position);
        vh.logoView.imageLoader.resourceWithSize(bean.name, 3).
                url(bean.club_logo_pic).build();
        vh.nameView.setText(bean.name);
        vh.typeView.setText(bean.type_name);
        vh.levelView.setText(bean.level_name);
        // The level label is hidden when its text is empty. It is drawn gray when a state label is
        // also present and dark when there is none.
        vh.levelView.setVisibility(bean.level_name.length() > 0 ? View.VISIBLE : View.GONE);
        vh.levelView.setTextColor(bean.state_name.length() > 0 ? grayColor : darkColor);
        vh.stateView.setText(bean.state_name);
        vh.stateView.setVisibility(bean.state_name.length() > 0 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so the click opens the detail for the bean shown
        // now, not one from an earlier row that used this view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openClubSettleDetail(activity, bean.apply_id);
            }
        });

        return v;
    }


    static class NewsHolder {
        MyImageView logoView;
        TextView levelView, nameView, stateView, typeView;
    }
}
