/*
 * Shows mall brands under letter headers, each with a logo and a name, and a tap opens
 * MallBrandProductActivity with that brand's id and name. getView compares each item's sortString
 * with the previous item's to decide whether the letter header shows, so brands sharing a
 * sortString must be adjacent in items. The SectionIndexer methods treat a section as a character
 * code: they map a letter to the first matching position and a position back to its letter. Logos
 * load through one ImageRequest2 built in the constructor.
 */
package cn.pelranor.zsyl.qmdd.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallBrandProductActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

/**
 * 品牌列表适配器
 */
public class MallBrandAdapter extends RecycledViewAdapter implements SectionIndexer
{
    private Context context;
    private LayoutInflater inflater;

    public MallBrandAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logo requests are 50 density-scaled units square; e.g. with screenScale 2.0 the size is
        // 100 by 100 pixels, truncated to int.
        int logoSize = (int)(AppState.screenScale * 50f);
        imageOptions = new ImageRequest2(logoSize, logoSize).setOriginal(false);
        // The options use the adapter's inherited cacheKeys list as their own cacheKeys, so both
        // refer to one list object.
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for(int i = 0; i < getCount(); ++i){
            MallBrandInfo.MallBrandBean bean = (MallBrandInfo.MallBrandBean)items.get(i);
            String sortString = bean.sortString.toUpperCase();
            if(sortString.charAt(0) == sectionIndex)
                return i;
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        MallBrandInfo.MallBrandBean bean = (MallBrandInfo.MallBrandBean)items.get(position);
        return bean.sortString.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BrandViewHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.mall_brand_item, null);
            holder = new BrandViewHolder();
            holder.logoView = (ImageView)convertView.findViewById(R.id.img);
            // The title view is looked up with the id constant from androidx.media's R class, not
            // the app's R.
            holder.titleView = (TextView)convertView.findViewById(androidx.media.R.id.title);
            holder.letterView = (TextView)convertView.findViewById(R.id.letter);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BrandViewHolder)convertView.getTag();
        }

        if(position >= items.size())
            return convertView;

        final MallBrandInfo.MallBrandBean bean = (MallBrandInfo.MallBrandBean)items.get(position);
        holder.letterView.setText(bean.sortString);
        // The letter header is shown only for the first brand of each letter group
        if(position == 0 || (position != 0 && !bean.sortString.equals(((MallBrandInfo.MallBrandBean)items.get(position - 1)).sortString))){
            holder.letterView.setVisibility(View.VISIBLE);
        }else{
            holder.letterView.setVisibility(View.GONE);
        }
        holder.titleView.setText(bean.name);

        // Starts a logo load for bean.logo into this row's image view on every bind, using the
        // shared options.
        new ImageRequest(context, imageOptions).into(holder.logoView).url(bean.logo).build();

        // The listener is replaced on every bind, so on a recycled row the captured bean is the
        // one now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("brand_id", bean.id);
                intent.putExtra("brand_name", bean.name);
                intent.setClass(context, MallBrandProductActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class BrandViewHolder
    {
        ImageView logoView;
        TextView letterView;
        TextView titleView;
    }
}
