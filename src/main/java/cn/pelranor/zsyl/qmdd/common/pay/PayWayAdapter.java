/*
 * Fills a LinearLayout with one row per pay type, given as SimpleBeanData items, and tracks which
 * row is checked and the purpose code of the selected type. Rows are cached by type id, so each
 * type is inflated once and its view is reused on later draws. Clicking a row records its purpose,
 * tells itemListener, and calls setSelectedIndex.
 */
package cn.pelranor.zsyl.qmdd.common.pay;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBeanData;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class PayWayAdapter extends AbstractLinearAdapter {
    /**
     * Keyed by the pay type id (data.id), not by position, so the same view object comes back
     * whenever that id is drawn again.
     */
    public SparseArray viewCache = new SparseArray();
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first row starts checked.
     */
    int selectedIndex = 0;
    /**
     * Read by BasePayActivity.pay. It is 2 for type 1, 1 for type 6, and 0 for any other type.
     */
    int payPurpose = 0;

    public PayWayAdapter(LinearLayout container, Context c) {
        super(container, c, null);
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The divider thickness is half of screenScale, cut to an int: a scale of 3 gives 1 px,
        // and a scale of 1 gives 0.
        super.setDivider((int) (AppState.screenScale * 0.5), R.color.lucid);
    }

    @Override
    public View createView(Object data, int position, View v) {
        return createPayView((SimpleBeanData) data, position, v);
    }

    public View createPayView(final SimpleBeanData data, final int position, View v) {
        // Positions past the item list return the passed-in view unchanged.
        if (position >= items.size()) {
            return v;
        }
        int type = data.id;
        final int purposeValue;
        View pay = (View) viewCache.get(type);
        PayWayViewHolder holder;
        if (pay == null) {
            holder = new PayWayViewHolder();
            pay = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.payway_layout, null);
            holder.icon = (ImageView) pay.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_img);
            holder.title = (TextView) pay.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_title);
            holder.check = (CheckBox) pay.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.pay_check);
            holder.layout = (LinearLayout) pay.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.payway_layout);
            pay.setTag(holder);
            viewCache.put(type, pay);
        } else {
            holder = (PayWayViewHolder) pay.getTag();
        }
        holder.title.setText(data.name);
        holder.check.setChecked(selectedIndex == position);
        // Setting the purpose while the selected row is drawn means pay has a value before any
        // click. For example, if type 6 is at position 0, payPurpose becomes 1 on the first draw.
        if (selectedIndex == position) {
            payPurpose = type == 1 ? 2 : type == 6 ? 1 : 0;
        }

        // Types 3 and 4 share one icon. Any other type gets no icon set here and purpose 0.
        switch (type) {
            case 1:
                holder.icon.setImageBitmap(ImageCache.getResourceBitmap(pendingLoads, cn.pelranor.zsyl.qmdd.activity.R.drawable.deal_a2_480_r1_c1_s1));
                purposeValue = 2;
                break;
            case 3:
            case 4:
                holder.icon.setImageBitmap(ImageCache.getResourceBitmap(pendingLoads, cn.pelranor.zsyl.qmdd.activity.R.drawable.deal_a2_480_r1_c3_s1));
                purposeValue = 0;
                break;
            case 6:
                holder.icon.setImageBitmap(ImageCache.getResourceBitmap(pendingLoads, cn.pelranor.zsyl.qmdd.activity.R.drawable.chinapay_logo));
                purposeValue = 1;
                break;
            default:
                purposeValue = 0;
                break;
        }
        // The listener is replaced on every draw so it captures this draw's position and purpose.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPurpose = purposeValue;
                if (itemListener != null) {
                    itemListener.onItemClick(position, purposeValue);
                }
                setSelectedIndex(position);
            }
        });
        return pay;
    }

    /**
     * Stores the new index and then calls reset() from AbstractLinearAdapter.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        reset();
    }

    public class PayWayViewHolder {
        ImageView icon;
        TextView title;
        CheckBox check;
        LinearLayout layout;
    }
}
