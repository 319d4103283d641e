/*
 * Supplies the rows of a list of recommended events, each showing the bean's name, its show_date
 * and a logo image, read from the inherited items list. The constructor sizes every logo once from
 * the screen metrics. It also sets up a shared loader configuration. Each newly inflated row gets
 * its own ImageLoader bound to its logo view, kept in a GameItemHolder on the view's tag. Recycled
 * rows therefore only rebind text and a new URL.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeRecomendBean;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.image.ImageLoaderBuilder;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

//首页推荐赛事适配器
public class HomeRecommendGameAdapter extends BaseListAdapter<HomeRecomendBean> {
    Context context;
    LayoutInflater inflater;
    /**
     * One params object, built in the constructor, is set on every row's logo so all logos share
     * the same width and height.
     */
    RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Logo width is (screenWidth − 36 × screenScale) / 2, which fits two columns after margins.
     * Height is width × 365 / 486. For example, a width of 1080 at scale 3 gives (1080 − 108) / 2
     * = 486 by 365. The loader builder has caching disabled.
     */
    public HomeRecommendGameAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        //元素图片显示像素
        int width = (AppState.screenWidth-(int)(AppState.screenScale*36))/2;
        //长宽比
        int height = width*365/486;
        //图片加载参数
        loaderBuilder = new ImageLoaderBuilder(width,height).setCacheKeys(cacheKeys).setCacheEnabled(false);
        //图片布局参数
        itemLayoutParams = new RelativeLayout.LayoutParams(width,height);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A position past the end of items returns the recycled view unchanged, which is null when
        // none was passed.
        if(i>=items.size()) return view;
        final HomeRecomendBean bean = items.get(i);
        GameItemHolder holder;
        if(view==null){
            holder = new GameItemHolder();
            // Inflated with no parent, so the row's size comes from the list rather than from root
            // layout params.
            view = inflater.inflate(R.layout.tab_recommend_game_item,null);
            holder.nameView = (TextView)view.findViewById(R.id.tv_name);
            holder.contentView = (TextView)view.findViewById(R.id.tv_content);
            holder.logoView = (MyImageView)view.findViewById(R.id.iv_logo);
            holder.logoView.setLayoutParams(itemLayoutParams);
            // The loader is bound to this row's image view once. Rebinding a recycled row reuses
            // it with a new URL.
            holder.logoLoader = new ImageLoader(context,loaderBuilder).setImageView(holder.logoView);
            view.setTag(holder);
        }else{
            holder = (GameItemHolder)view.getTag();
        }
        holder.nameView.setText(bean.name);
        holder.contentView.setText(bean.show_date);
        // The URL is set before load(), so each bind loads the current bean's logo into the
        // recycled view.
        holder.logoLoader.setUrl(bean.logo).load();
        return view;
    }

    public class GameItemHolder{
        TextView nameView;
        TextView contentView;
        MyImageView logoView;
        ImageLoader logoLoader;
    }
}
