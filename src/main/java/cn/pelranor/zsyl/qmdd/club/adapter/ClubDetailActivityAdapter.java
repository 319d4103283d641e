/*
 * A list adapter that binds each ClubDetailActivityBean to a row showing title, date, address,
 * fee, logo and a state label whose background color depends on state_id. Rows are reused through
 * an ActivityViewHolder kept as the view tag. Tapping a row opens EventDetailActivity with the
 * bean's id.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.ActivityViewHolder;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailActivityBean;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ClubDetailActivityAdapter extends BaseBeanAdapter<ClubDetailActivityBean> {
    Context context;

    public ClubDetailActivityAdapter(Context context){
        this.context = context;
        // The thumbnail cell is 97 by 70 scaled by screenScale; for example, a scale of 2.0 gives
        // 194 by 140.
        int width = (int)(AppState.screenScale * 97.0F);
        int height = (int)(AppState.screenScale * 70.0F);
        imageOptions = new ImageRequest2(width,height).setOriginal(false);
        // The request shares the adapter's cacheKeys.
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the convert view unchanged, which may be null.
        if(position>=items.size())
            return convertView;

        final ClubDetailActivityBean aBean = items.get(position);
        View v = bindView(convertView,aBean,position);
        // The listener is set again on every bind, so a recycled row opens the bean it currently
        // shows.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,EventDetailActivity.class);
                intent.putExtra("id",aBean.id);
                context.startActivity(intent);
            }
        });
        return v;
    }

    private View bindView(View convertView,ClubDetailActivityBean aBean,int position){
        View result = null;
        ActivityViewHolder vh= null;
        if(convertView==null){
            vh = new ActivityViewHolder();
            result = LayoutInflater.from(context).inflate(R.layout.club_detail_activity_item, null);
            vh.title = (TextView) result.findViewById(R.id.tv_title);
            vh.time = (TextView) result.findViewById(R.id.tv_time);
            vh.address = (TextView) result.findViewById(R.id.tv_address);
            vh.stateTag = (TextView) result.findViewById(R.id.tv_logo_tag);
            vh.logo = (MyImageView) result.findViewById(R.id.iv_logo);
            vh.fee = (TextView) result.findViewById(R.id.tv_fee);
            result.setTag(vh);
        }else{
            result = convertView;
            vh = (ActivityViewHolder) convertView.getTag();
        }
        vh.title.setText(aBean.name);
        vh.address.setText(aBean.address);
        vh.time.setText(aBean.activity_date);
        vh.stateTag.setText(aBean.state_name);
        vh.fee.setText(aBean.fee);
        // A new ImageLoader is built for each bind and attached to the row's logo view.
        new ImageLoader(context,imageOptions).bind(vh.logo).setUrl(aBean.logo).display();
        // Gray is the default; state_id 1498, 1499 and 1500 switch to orange, blue and green,
        // while 1497 and any other value stay gray.
        int res =R.drawable.rounded_lt_rb_gray_aaaaaa_3dp;
        switch(aBean.state_id){
            case 1497:
                break;
            case 1498:
                res = R.drawable.rounded_lt_rb_orange_ff7e00_3dp;
                break;
            case 1499:
                res = R.drawable.rounded_lt_rb_blue_009de6_3dp;
                break;
            case 1500:
                res = R.drawable.rounded_lt_rb_green_00c25e_3dp;
                break;
            default:
                break;
        }
        vh.stateTag.setBackgroundResource(res);
        return result;
    }
}
