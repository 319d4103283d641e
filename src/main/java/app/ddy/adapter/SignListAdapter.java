/*
 * Lists DdySignInfo.OrderBean rows in an inflated item layout, reusing recycled rows through a
 * SignHolder kept in the view's tag. Each row shows a date header, the service number, name, data
 * text and a logo. The date header is hidden when it repeats the previous row's date. Tapping a
 * row opens MyDdyDetailActivity for the order's info_order_num.
 */
package app.ddy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdySignInfo;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

/**
 * 签到服务列表适配器
 *
 */
public class SignListAdapter extends RecycledViewAdapter {

    Context context;

    ItemClickListener callback;

    private final LayoutInflater inflater;
    private SignHolder viewHolder;


    /**
     * 构造方法
     *
     * @param context
     * @param callback
     */
    public SignListAdapter(Context context, ItemClickListener callback) {
        super();
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logo size scales with the screen; for example, a screenScale of 2 gives 194x140, with
        // setOriginal(true).
        int itemWidth = (int) (97 * AppState.screenScale);
        int itemHright = (int) (70 * AppState.screenScale);
        imageOptions = new ImageRequest2(itemWidth, itemHright).setOriginal(true);
        imageOptions.cacheKeys = cacheKeys;
    }

    /**
     * 根据数据显示view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.server_sign_list_item, null);
            viewHolder = new SignHolder();
            viewHolder.dateText = v.findViewById(R.id.date_show);
            viewHolder.root = v.findViewById(R.id.server_sign_list_item);
            viewHolder.qrImage = (MyImageView) v.findViewById(R.id.sign_ewm);
            // Hidden at creation; getView never makes it visible.
            viewHolder.qrImage.setVisibility(View.GONE);
            viewHolder.logo = (MyImageView) v.findViewById(R.id.logo);
            viewHolder.logo.imageLoader = new ImageRequest(context, imageOptions).into(viewHolder.logo);
            viewHolder.serviceNumText = v.findViewById(R.id.service_num);
            viewHolder.contentText = v.findViewById(com.bun.miitmdid.R.id.content);
            viewHolder.dataText = v.findViewById(R.id.data);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SignHolder) v.getTag();
        }

        // The bounds check comes after inflation, so an out-of-range position still returns a
        // non-null view.
        if (position >= items.size()) return v;
        DdySignInfo.OrderBean order = (DdySignInfo.OrderBean) items.get(position);
        viewHolder.dateText.setText(order.show_date);
        // Only adjacent rows are compared. With dates A, A, B the header shows at positions 0 and
        // 2, and position 0 always shows it. Equal dates separated by another date each get their
        // own header.
        viewHolder.dateText.setVisibility(position > 0 && order.show_date.equals(((DdySignInfo.OrderBean) items.get(position - 1)).show_date) ? View.GONE : View.VISIBLE);
        viewHolder.serviceNumText.setText(context.getString(R.string.service_enter_detail_service_num, order.order_num));
        viewHolder.contentText.setText(order.show_name);
        viewHolder.dataText.setText(order.show_data);
        viewHolder.logo.imageLoader.url(order.service_ico).build();
        // A new listener is set on each bind and captures this row's order, so a recycled row
        // opens the order it currently shows.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyDdyDetailActivity.class);
                intent.putExtra("order_num", order.info_order_num);
                ((Activity) context).startActivityForResult(intent, 1033);
            }
        });
        return v;
    }


    /**
     * 显示子view的类
     */
    public class SignHolder {
        MyImageView logo;
        MyImageView qrImage;
        TextView dateText;
        TextView serviceNumText;
        TextView contentText;
        TextView dataText;
        RelativeLayout root;

    }


}
