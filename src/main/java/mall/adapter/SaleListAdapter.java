/*
 * Lists flash-sale products. Each row has an image, name, current and previous price, a reminder
 * or sold count, and a button whose look depends on whether the sale has started. A row counts as
 * on sale (1) when its start time is before the server time, and as pre-sale (2) otherwise. That
 * flag, the start and end times, the product id and AppState.projectId are passed to
 * MallProductDetailActivity from the button and from the whole row.
 */
package mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.ApiRequester;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.Mall_hot_product;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class SaleListAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    private String source;
    int displayMode = 1;

    public SaleListAdapter(Context context, String source){
        this.source = source;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class SaleViewHolder{
        MyImageView image;
        TextView titleText;
        TextView priceText;
        TextView prePriceText;
        TextView saledText;
        TextView buttonText;
        ProgressBar progress;
        LinearLayout buttonView;
        ImageView buttonImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        SaleViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.mall_sale_list_item, null);
            holder = new SaleViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.mall_item_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.mall_item_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.mall_item_price);
            holder.prePriceText = (TextView) convertView.findViewById(R.id.mall_item_pre_price);
            holder.saledText = (TextView) convertView.findViewById(R.id.mall_item_saled);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.saled_progress);
            holder.buttonView = (LinearLayout) convertView.findViewById(R.id.btn_sale);
            holder.buttonText = (TextView) convertView.findViewById(R.id.btn_sale_title);
            holder.buttonImage = (ImageView) convertView.findViewById(R.id.btn_sale_img);
            convertView.setTag(holder);
        } else holder = (SaleViewHolder)convertView.getTag();
        // Positions past the end of items return the row without binding any data.
        if(position >= items.size()) return convertView;

        // Concatenating with "" makes the id extra a String whatever type getId returns.
        final String id = "" + ((Mall_hot_product)items.get(position)).getId();
        String name = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getName());
        String picUrl = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getHot_pic());
        String price = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getMin_price());
        String prePrice = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getPre_price());
        String startText = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getStar_time());
        String endText = FormatUtils.nullToEmpty(((Mall_hot_product)items.get(position)).getEnd_time());
        final int remind = ((Mall_hot_product)items.get(position)).getRemind();
        String sales = ((Mall_hot_product)items.get(position)).getSaled();
        int saleTotal = ((Mall_hot_product)items.get(position)).getSale_total();
        // Integer percentage sold; for example, "30" sold of 120 gives 25. A saleTotal of 0 gives
        // 0 rather than dividing by zero.
        int saledPercent = saleTotal == 0 ? 0 : FormatUtils.parseInt(sales) * 100 / saleTotal;
        // Images are requested square at 100 scaled units.
        int size = (int) (100 * AppState.screenScale);
        ImageCache.showPicture(cacheKeys, holder.image, picUrl, size, size);

        // 开始时间已过为1(在售),否则为2(预售)
        int prd = DateTimeUtils.parseTime(startText) < ApiRequester.getServerTime() ? 1 : 2;
        final int preSale = prd;
        final String starTime = startText;
        final String endTime = endText;
        holder.priceText.setText(context.getString(R.string.rmb_symbol, price));
        holder.prePriceText.setText(context.getString(R.string.rmb_symbol, prePrice));
        holder.titleText.setText(name);
        // Both labels are filled with the same sales string; only the resource changes with the
        // sale state.
        holder.saledText.setText(context.getString(preSale == 2 ? R.string.onsale_remind_num : R.string.onsale_saled_num, sales));
        // Pre-sale rows hide the progress bar, show a cached icon on a green background, and label
        // the button as cancel-booking when remind is 1 and as book otherwise.
        if(preSale == 2){
            holder.progress.setVisibility(View.GONE);
            holder.buttonImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = ImageCache.getLocalBitmapWithKey(cacheKeys, R.drawable.mallhome_a5_r18_c8, "mallhome_a5_r18_c8");
            holder.buttonImage.setImageBitmap(bitmap);
            holder.buttonView.setBackgroundResource(R.drawable.rounded_green_2dp);
            holder.buttonText.setText(remind == 1 ? R.string.mall_sale_book_cancel : R.string.mall_sale_book);
        }else{
            // On-sale rows show the sold percentage on the progress bar and an orange buy-now
            // button.
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(saledPercent);
            holder.buttonImage.setVisibility(View.GONE);
            holder.buttonView.setBackgroundResource(R.drawable.rounded_orange_2dp);
            holder.buttonText.setText(R.string.mall_buy_now);
        }
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again by position when clicked. A pre-sale item with a positive
                // showTime shows a toast instead of opening the detail screen.
                if(preSale == 2 && ((Mall_hot_product)items.get(position)).getShowTime() > 0){
                    DateTimeUtils.showToastResource(context, R.string.no_open);
                }else{
                    Intent i = new Intent();
                    i.putExtra("id", id);
                    i.putExtra("project_id", AppState.projectId);
                    i.putExtra("pre_sale", preSale);
                    i.putExtra("start_time",starTime);
                    i.putExtra("end_time",endTime);
                    i.setClass(context, MallProductDetailActivity.class);
                    context.startActivity(i);
                }
            }
        });

        // A tap on the row always opens the detail screen without the showTime check the button
        // makes. Each bind replaces the recycled view's previous listener.
        RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.mall_sale_list_item);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("id", id);
                i.putExtra("project_id", AppState.projectId);
                i.putExtra("pre_sale", preSale);
                i.putExtra("start_time", starTime);
                i.putExtra("end_time", endTime);
                i.setClass(context, MallProductDetailActivity.class);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    public void setDisplayMode(int type){
        displayMode = type;
    }
}
