/*
 * Binds HomeMenuBean items to sj_menu_item rows, each showing the item's name and loading its img
 * URL into a small icon.
 */
package cn.pelranor.zsyl.qmdd.sj.adapter;

import app.holder.ViewHolderBase;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class SJPopViewAdapter extends RecycledViewAdapter {

    private Context context;

    public SJPopViewAdapter(Context context) {
        this.context = context;
        // Icons are 20 times AppState.screenScale square, e.g. 40 at a scale of 2; no cache path
        // is given, only the adapter's shared cacheKeys.
        int scale = (int) (20.0f * AppState.screenScale);
        imageOptions = new ImageRequest2(scale, scale).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sj_menu_item, null);
            holder = new ViewHolderBase();
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // The loader is built once per inflated row and reused when the row is recycled.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else holder = (ViewHolderBase) convertView.getTag();
        // There is no bounds check here, so position must lie within items.
        HomeMenuBean bean = (HomeMenuBean) items.get(position);
        holder.title.setText(bean.name);
        holder.logo.imageLoader.url(bean.img).build();
        return convertView;
    }
}
