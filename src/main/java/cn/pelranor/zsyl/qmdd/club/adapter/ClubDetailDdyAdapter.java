/*
 * A list adapter that binds each ClubDetailDdyBean to a row with title, type label, content text
 * and logo. Rows are reused through a NewsViewHolder kept as the view tag. Tapping a row splits
 * the bean's composite id and opens DdyDetailActivity for a result.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.NewsViewHolder;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailDdyBean;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ClubDetailDdyAdapter extends BaseBeanAdapter<ClubDetailDdyBean> {
    Context context;
    int orangeColor;
    int grayColor;
    public ClubDetailDdyAdapter(Context context){
        this.context = context;
        int width = (int)(AppState.screenScale * 97.0F);
        int height = (int)(AppState.screenScale * 70.0F);
        imageOptions = new ImageRequest2(width,height).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        // Both colors are resolved once here and reused by every bind.
        grayColor = context.getResources().getColor(R.color.gray_909090);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position>=items.size())
            return convertView;

        final ClubDetailDdyBean aBean = items.get(position);
        View v = bindView(convertView,aBean,position);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DdyDetailActivity.class);
                // The id must contain "-": the part before the first dash is parsed as t_typeid
                // and the rest is service_code. For example, "3-AB-1" gives t_typeid 3 and
                // service_code "AB-1".
                int p = aBean.id.indexOf("-");
                intent.putExtra("service_code", aBean.id.substring(p+1));
                intent.putExtra("t_typeid", FormatUtils.parseInt(aBean.id.substring(0, p)));
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
        return v;
    }

    private View bindView(View convertView,ClubDetailDdyBean aBean,int position){
        View result = null;
        NewsViewHolder vh= null;
        if(convertView==null){
            vh = new NewsViewHolder();
            result = LayoutInflater.from(context).inflate(R.layout.club_detail_ddy_item, null);
            vh.title = (TextView) result.findViewById(R.id.tv_title);
            vh.type = (TextView) result.findViewById(R.id.tv_type);
            vh.content = (TextView) result.findViewById(R.id.tv_content);
            vh.logo = (MyImageView) result.findViewById(R.id.iv_logo);
            result.setTag(vh);
        }else{
            result = convertView;
            vh = (NewsViewHolder) convertView.getTag();
        }
        vh.title.setText(aBean.name);
        // When t_typeid is 1 the row shows level in orange; any other value shows type_name in
        // gray.
        vh.type.setText(aBean.t_typeid==1?aBean.level:aBean.type_name);
        vh.type.setTextColor(aBean.t_typeid==1?orangeColor:grayColor);
        vh.content.setText(aBean.show_content);
        new ImageLoader(context,imageOptions).bind(vh.logo).setUrl(aBean.logo).display();

        return result;
    }
}
