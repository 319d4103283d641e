/*
 * Renders saved delivery addresses, each showing consignee and phone, the address, and a default
 * marker taken from the tolerant value. The default and delete buttons report to the
 * ItemClickListener with action code 1 or 2 and the row position. The edit button starts
 * MallAddressManage for a result with request code 1015 and passes every address field as an
 * extra. A tap on the row does the same in mode 0 and finishes the host activity in mode 1. The
 * context is cast to Activity, so it must be one.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.mall.MallAddressManage;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class MallAddressAdapter extends RecycledViewAdapter {

    /**
     * This may be null; default and delete taps are then ignored.
     */
    ItemClickListener actionListener;
    private Context context;
    private LayoutInflater inflater;

    /**
     * 0 makes a row tap open the editor, 1 makes it close the activity, and any other value makes
     * it do nothing.
     */
    int mode;

    int selectedIconRes = R.drawable.circle_selected_orange_36x36;
    int unselectedIconRes = R.drawable.circle_unselected_gray_36x36;
    /**
     * Both colours are resolved once in the constructor and reused for every row.
     */
    int blackColor;
    int grayColor;

    public MallAddressAdapter(Context context, int mode, ItemClickListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        blackColor = context.getResources().getColor(R.color.black_1a1a1a);
        grayColor = context.getResources().getColor(R.color.gray_909090);
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
     * a row is inflated.
     */
    public class AddressHolder {
        TextView nameView;
        TextView areaView;
        ImageView logoView;

        Button defaultButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressHolder holder;
        View view;
        // Unlike the detail adapter, only a null view triggers inflation; any recycled view is
        // assumed to carry an AddressHolder tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.mall_addr_listitem, null);

            holder = new AddressHolder();
            holder.nameView = (TextView) view.findViewById(R.id.mall_addr_name);
            holder.areaView = (TextView) view.findViewById(R.id.mall_addr_area);
            holder.logoView = (ImageView) view.findViewById(R.id.default_img);
            holder.defaultButton = (Button) view.findViewById(R.id.default_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AddressHolder) convertView.getTag();
        }
        // Rows past the end of items are returned without binding.
        if (position >= items.size()) return view;

        // Every text field is run through nullToEmpty, so the views and the intent extras get
        // empty strings instead of nulls.
        final String addrId = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getAddr_id());
        final String consignee = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getConsignee());
        final String regionId = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getRegion_id());
        final String regionName = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getRegion_name());
        final String addressXx = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getAddress_xx());
        final String address = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getAddress());
        final String phone = FormatUtils.nullToEmpty(((MallAddressInfo)items.get(position)).getPhone_mob());
        // tolerant marks the default address: 0 gives the selected orange icon and black button
        // text, and any other number gives the gray icon and gray text.
        final int tolerant = FormatUtils.parseInt(((MallAddressInfo)items.get(position)).getTolerant());

        // The consignee and phone share one line, with four spaces between them.
        holder.nameView.setText(consignee + "    " + phone);
        holder.areaView.setText(address);

        holder.defaultButton.setTextColor(tolerant == 0 ? blackColor : grayColor);
        holder.logoView.setImageResource(tolerant == 0 ? selectedIconRes : unselectedIconRes);
        holder.defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The listener is read into a local, so the null check and the call use the same
                 // reference.
                 ItemClickListener listener = actionListener;
                 if (listener != null) listener.onItemClick(1, position);
            }
        });

        view.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extra "no" is always 1, and the street address travels under the key "addr_".
                Intent intent = new Intent();
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("no", 1);
                intent.putExtra("addr_id", addrId);
                intent.putExtra("addr_name", consignee);
                intent.putExtra("addr_area", regionName);
                intent.putExtra("area_id", regionId);
                intent.putExtra("addr_", address);
                intent.putExtra("addr_xx", addressXx);
                intent.putExtra("tel_phone", phone);
                // "tole" is sent as a String, which MallAddressManage reads.
                intent.putExtra("tole", String.valueOf(tolerant));
                intent.setClass(context, MallAddressManage.class);
                ((Activity)context).startActivityForResult(intent, 1015);
            }
        });

        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemClickListener listener = actionListener;
                if (listener != null) listener.onItemClick(2, position);
            }
        });

        // The row listener is set on a child view with the mall_addr_listitem id, found inside the
        // inflated row.
        view.findViewById(R.id.mall_addr_listitem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // These extras and the request code match the edit button's, so a row tap in mode
                // 0 acts the same as pressing edit.
                if (mode == 0) {
                    intent.putExtra("gfid", AppState.userId);
                    intent.putExtra("no", 1);
                    intent.putExtra("addr_id", addrId);
                    intent.putExtra("addr_name", consignee);
                    intent.putExtra("addr_area", regionName);
                    intent.putExtra("area_id", regionId);
                    intent.putExtra("addr_", address);
                    intent.putExtra("addr_xx", addressXx);
                    intent.putExtra("tel_phone", phone);
                    intent.putExtra("tole", String.valueOf(tolerant));
                    intent.setClass(context, MallAddressManage.class);
                    ((Activity)context).startActivityForResult(intent, 1015);
                } else if (mode == 1) {
                    ((Activity)context).finish();
                }
            }
        });
        // The same row is returned whether it was inflated or recycled, with all its listeners
        // rebound for this position.
        return view;
    }
}
