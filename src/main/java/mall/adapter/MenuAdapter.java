/*
 * Fills a horizontal LinearLayout with home-page menu entries, each an icon and title that
 * dispatch through HomeMenuNavigator when tapped. Divider widths are set so the entries spread
 * across menuWidth. The entry whose id parses to 30 shows the cart count badge, and its badge view
 * is kept in countView.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.mall.loader.CartCountLoader;
import app.text.FormatUtils;
import app.ui2.HomeMenuNavigator;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.ArrayList;

public class MenuAdapter extends AbstractLinearAdapter {
    /*商城首页菜单*/
    private final LayoutInflater inflater;
    /**
     * menuWidth is the space to fill; itemWidth11 is an assumed 80-scaled-pixel width per entry,
     * used to work out gaps.
     */
    int menuWidth,itemWidth11;//菜单宽度，
    /**
     * Badge view of the cart entry from the last bind, left for code outside this adapter to
     * update.
     */
    public TextView countView;

    public MenuAdapter(LinearLayout layout, Context context, int menuWidth) {
        super(layout, context,null);
        this.menuWidth=menuWidth;//宽度
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int iconSize=(int)(34* AppState.screenScale);
        itemWidth11=(int)(80* AppState.screenScale);
        // Default gaps for four icons: with menuWidth 1000 and a scale of 3, icons are 102, so
        // (1000 - 408) / 3 - 3 gives 194.
        setDivider(((menuWidth-iconSize*4)/3)-(int)(AppState.screenScale), R.color.lucid);
        imageLoader=new ImageRequest2(iconSize,iconSize).setOriginal(false);
        imageLoader.cacheKeys=pendingLoads;
    }

    @Override
    public View createView(Object bean, int position, View convertView) {
        return bindMenuItem((HomeMenuBean)bean,position,convertView);
    }

    @Override
    public void setItems(ArrayList items) {
        // 只有一项时没有间隔可分
        if(itemWidth11*items.size()<menuWidth&&items.size()>1){
            // Gap shared out evenly between entries: menuWidth 1000, scale 2 and 5 entries give
            // (1000 - 800) / 4 = 50, less 2 gives 48.
            int avg=(menuWidth-itemWidth11*items.size())/(items.size()-1);
            setDivider(avg-(int)AppState.screenScale, R.color.lucid);
        }else
            setDivider(1, R.color.lucid);
        super.replaceItems(items, true);
    }

    public View bindMenuItem(final HomeMenuBean menu, int position, View convertView) {
        MenuHolder itemView = null;
        if (convertView == null) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.mall_menu_item, null);
            itemView = new MenuHolder();
            itemView.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
            itemView.cartNum = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.mall_cart_num);
            itemView.picture = (MyImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.picture);
            // One image request is built per row at inflation and then reused with a new URL on
            // each bind.
            itemView.picture.imageLoader =new ImageRequest(context,imageLoader).into(itemView.picture);
            convertView.setTag(itemView);
        }else{
            itemView=(MenuHolder)convertView.getTag();
        }

        // Only the entry with id 30 shows the badge, and countView then points at that badge.
        if(FormatUtils.parseInt(menu.id)==30){
            countView=itemView.cartNum;
            // Shows the global cart count and hides the badge when the count is 0.
            itemView.cartNum.setText(String.valueOf(CartCountLoader.cartNum));
            itemView.cartNum.setVisibility(CartCountLoader.cartNum>0?View.VISIBLE:View.GONE);
        }else{
            itemView.cartNum.setVisibility(View.GONE);
        }
        // 获取数据
        itemView.title.setText(menu.name);
        String img_url=menu.img;
        itemView.picture.imageLoader.url(img_url).build();

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping passes the Context cast to an Activity, so the adapter must be built
                // with an Activity.
                HomeMenuNavigator.dispatchMenuClick((Activity) context, pendingLoads, menu, null, null,false);
            }
        });
        return convertView;
    }

    /**
     * Views of one menu entry, stored in its tag so recycled entries skip the lookups.
     */
    public class MenuHolder {
        MyImageView picture;
        TextView title,cartNum;
    }

}
