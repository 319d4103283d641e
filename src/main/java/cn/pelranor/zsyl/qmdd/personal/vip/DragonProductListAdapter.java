/*
 * Binds VipDragonDetailBean entries from the inherited items list into product rows, reusing each
 * row's child views through a ViewHolder kept in the view's tag. Each bind loads the product
 * picture through ImageCache with the shared cacheKeys. It formats price, profit range and sold
 * count from string resources and sets a sales progress percentage. Tapping a row opens
 * VipDragonMall for that product.
 */
package cn.pelranor.zsyl.qmdd.personal.vip;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.VipDragonDetailBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;

import app.text.FormatUtils;

public class DragonProductListAdapter extends RecycledViewAdapter {
    Context context;

    public DragonProductListAdapter(Context context) {
        super();
        this.context = context;
    }

    //创建一个内部类ViewHolder对象
    class ViewHolder {
        public ImageView icon;
        public TextView nameText,priceText,profitText,soldText;
        public LinearLayout container;
        ProgressBar progressBar;
    }

    /**
     * When view is null, a row is inflated and its children are looked up once. A recycled view
     * brings its holder back from the tag, so only the data binding below runs on every call.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            //创建一个ViewHolder对象
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dragon_product_list_item, null);//实例化
            viewHolder.container = (LinearLayout) view.findViewById(R.id.ll_merchandise);
            viewHolder.icon = (ImageView) view.findViewById(R.id.item_icon);
            viewHolder.nameText = (TextView)view.findViewById(R.id.item_name);
            viewHolder.priceText = (TextView)view.findViewById(R.id.item_price);
            viewHolder.profitText = (TextView)view.findViewById(R.id.item_profit);
            viewHolder.soldText = (TextView)view.findViewById(R.id.item_sold);
            viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.saled_progress);
            //将ViewHolder存储在View中（即将控件的引用添加到View中）
            view.setTag(viewHolder);
        } else {
            //重新获取ViewHolder
            viewHolder = (ViewHolder) view.getTag();
        }

        String name = ((VipDragonDetailBean) items.get(position)).getName();

        String price = ((VipDragonDetailBean) items.get(position)).getSale_price();
        String min_profit = ((VipDragonDetailBean) items.get(position)).getMin_profit();
        String max_profit = ((VipDragonDetailBean) items.get(position)).getMax_profit();
        String sale_count = ((VipDragonDetailBean) items.get(position)).getSale_count();


        // The cast happens before the division, so this is truncating integer math. With
        // screenWidth 1080 and screenScale 3, (int)(1080 - 45.0) = 1035, and 1035 / 3 = 345 px for
        // both sides of the square picture.
        int icon_size = (int) (AppState.screenWidth - AppState.screenScale * 15.0F) / 3;
        ImageCache.showPicture(cacheKeys, viewHolder.icon, ((VipDragonDetailBean) items.get(position)).getPic(), icon_size, icon_size);

        viewHolder.nameText.setText(name);
        viewHolder.priceText.setText(context.getString(R.string.rmb_symbol,price));
        viewHolder.profitText.setText(context.getString(R.string.rmb_symbol_profit,min_profit,max_profit));

        // Sales are multiplied by 100 before dividing, so integer division still yields a
        // percentage: 37 sold of 120 gives 3700 / 120 = 30.
        int total_count = FormatUtils.parseInt(((VipDragonDetailBean) items.get(position)).getTotal_count());
        // 总数为0时不计算进度，避免除以零
        int progress = total_count > 0 ? FormatUtils.parseInt(sale_count) * 100 / total_count : 0;
        viewHolder.progressBar.setProgress(progress);
        viewHolder.soldText.setText(context.getString(R.string.dragon_sold_num_str, sale_count));
        // A new listener is set on every bind, so a recycled row never keeps the position of the
        // item it showed before. The bean is looked up again at click time, and project_id is
        // always sent as 0.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setClass(context, VipDragonMall.class);
            	intent.putExtra("id", ((VipDragonDetailBean) items.get(position)).getId());
                intent.putExtra("project_id", 0);
            	context.startActivity(intent);
            }
        });
        return view;
    }


}
