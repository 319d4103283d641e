package cn.pelranor.zsyl.qmdd.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.ActivityLauncher;
import cn.pelranor.zsyl.qmdd.imageloader.ImageLoader;
import cn.pelranor.zsyl.qmdd.imageloader.ImageOptions;
import cn.pelranor.zsyl.qmdd.train.bean.TrainLiveInfo;
import cn.pelranor.zsyl.qmdd.util.AppConfig;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class TrainLiveAdapter extends BaseListAdapter<TrainLiveInfo.TrainLiveBean> {
    private LayoutInflater inflater;
    private Context context;
    public TrainLiveAdapter(Context context) {

        this.context = context;
        inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        int img_w = AppConfig.screenWidth - (int)(26 * AppConfig.density);
        int img_h = (int)(img_w * 558 / 996);
        imageOptions = new ImageOptions(img_w,img_h).setRound(false);
        imageOptions.type = imageType;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > dataList.size()) {
            return convertView;
        }
        MyImageView imageView;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.game_live_limg_item, null);
            imageView = (MyImageView)convertView.findViewById(R.id.iv_logo);
            imageView.setMinimumHeight(this.imageOptions.height);
            imageView.setMaxHeight(this.imageOptions.height);
            convertView.setTag(imageView);
        }else{
            imageView = (MyImageView) convertView.getTag();
        }
        final TrainLiveInfo.TrainLiveBean bean = dataList.get(position);
        new ImageLoader(context,imageOptions).setImageView(imageView)
                .setUrl(bean.live_logo)
                .load();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("",bean.live_id);
                intent.putExtra("title",bean.live_title);
                intent.putExtra("",bean.live_logo);
                intent.putExtra("type",1);
                ActivityLauncher.startForResult(context,intent,0);
            }
        });
        return convertView;
    }
}
