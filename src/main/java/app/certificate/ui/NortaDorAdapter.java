/*
 * List adapter for search results: each SimpleBean row shows its name next to the shared search
 * status, and a tap opens NortaDorDetailActivity with a detail URL built from the bean and the
 * search parameters. Rows reuse their views through a holder kept in the view's tag. searchInfo is
 * held by reference and its fields are read inside the click handler, so the values used are the
 * ones present when the row is tapped, not when it was bound.
 */
package app.certificate.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.certificate.NortaDorDetailActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.api.ApiUrls;
import paging.PagingParams;
import app.ui2.Md5Util;

public class NortaDorAdapter extends RecycledViewAdapter {
    PagingParams searchInfo;
    private LayoutInflater inflater;
    private Context context;

    public NortaDorAdapter(Context context, PagingParams searchInfo) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchInfo = searchInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds the view first; positions at or past items.size() return that view
        // unchanged, so only positions backed by items are filled in here.
        convertView = super.getView(position, convertView, parent);
        if (position >= items.size()) {
            return convertView;
        } else {
            AttrViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.certificate_search_item, null);
                holder = new AttrViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
                convertView.setTag(holder);
            } else {
                holder = (AttrViewHolder) convertView.getTag();
            }

            SimpleBean bean = (SimpleBean) items.get(position);
            holder.content.setText(bean.name);
            holder.detail.setText(this.searchInfo.status);
            // The listener is replaced on every bind so a recycled row opens the bean it now
            // shows, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // mkey is the MD5 of keyword, id and sortOrder joined by underscores; for
                    // example keyword "abc", id 7 and sortOrder 1 hash the string "abc_7_1".
                    intent.putExtra("url", ApiUrls.getCertificateUrl("Certificate_detail") + "&id=" + bean.id + "&mkey=" + Md5Util.md5(searchInfo.keyword + "_" + bean.id + "_" + searchInfo.sortOrder));
                    intent.putExtra("title", searchInfo.type);
                    intent.setClass(context, NortaDorDetailActivity.class);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView content, detail;
    }
}
