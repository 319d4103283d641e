/*
 * Binds each MallBean in items to a recycled credit_gift_item row, showing its logo, name and fee,
 * and opening the mall item by id when the row is clicked. The original cost and its line appear
 * only when that cost is non-empty and differs from the fee. The constructor builds one
 * ImageRequest2 sized from the screen scale, and each newly inflated row wraps it in its own
 * ImageRequest.
 */
package cn.pelranor.zsyl.qmdd.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.holder.ViewHolderBase2;

import app.download.PageNavigator;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class CreditGiftAdapter extends RecycledViewAdapter {
    Context context;
    private final LayoutInflater inflater;
    /**
     * A single field overwritten on every getView call, so it points at the row bound most
     * recently and holds no per-row state.
     */
    private ViewHolderBase2 holder;

    public CreditGiftAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The thumbnail side is 67 times AppState.screenScale, truncated to int. For example, a
        // scale of 1.5 gives 100x100. All rows share this one imageOptions.
        int size = (int) (AppState.screenScale * 67.0F);
        imageOptions = new ImageRequest2(size,size).setCacheKeys(cacheKeys);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions at or past items.size() return convertView untouched, without binding.
        if(position>=items.size()) return convertView;

        // A new row caches its views in a holder attached as the tag, so reuse of this view skips
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credit_gift_item, null);
            holder = new ViewHolderBase2(); 
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // Each row keeps its own loader aimed at its logo view, and binds only change the url.
            holder.logo.imageLoader = new ImageRequest(context,imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_fee);
            holder.origin = (TextView) convertView.findViewById(R.id.tv_origin);
            holder.line =  convertView.findViewById(R.id.origin_line);
            convertView.setTag(holder);
        }   else {
            holder = (ViewHolderBase2) convertView.getTag();
        }

        final MallBean item = (MallBean) items.get(position);
        holder.logo.imageLoader.url(item.logo).build();
        holder.title.setText(item.name);
        holder.content.setText(item.fee);
        // Fee "100" with original_cost "120" shows both; original_cost "100" or "" hides the text
        // and line.
        if(item.original_cost.length()>0&&!item.original_cost.equals(item.fee)){
            holder.origin.setText(item.original_cost);
            holder.origin.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        }  else {
            // Both must be hidden here because a reused row may still be VISIBLE from an earlier
            // item.
            holder.origin.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so the click uses this position's item, captured
        // as a final local.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PageNavigator.openMallItem(context,item.id);
            }
        });
        return convertView;
    }
}
