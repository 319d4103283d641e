/*
 * Shows a club's mall goods as a grid of square tiles in mode 1 or as a list otherwise. Each item
 * shows its base64-decoded name, price, sales count and logo, and a tap opens the item page.
 * getItemViewType follows mode so recycled views keep their layout, and setMode triggers a full
 * rebind.
 */
package app.club.detail2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailMallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.holder.ViewHolderBase2;

public class ClubMallAdapter extends RecycledViewAdapter<ClubDetailMallBean> {
    int gfid;
    private Context context;
    private final LayoutInflater inflater;
    public int mode = 1;
    ViewGroup.LayoutParams gridParams;
    ViewGroup.LayoutParams listParams;

    int gridWidth;
    int listSize;

    public ClubMallAdapter(Context context, int gfid) {
        this.context = context;
        this.gfid = gfid;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Grid tiles are square, each half the screen less 42 scaled pixels, so 1080 pixels at
        // scale 3 give (1080-126)/2 = 477. List logos are 77 scaled pixels square, which is 231 at
        // scale 3.
        gridWidth = (int) (AppState.screenWidth - 42 * AppState.screenScale) / 2;
        gridParams = new LinearLayout.LayoutParams(gridWidth, gridWidth);
        listSize = (int) (77 * AppState.screenScale);
        listParams = new LinearLayout.LayoutParams(listSize, listSize);
        // Images are requested at the list size in both modes.
        imageOptions = new ImageRequest2(listSize, listSize).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public int getItemViewType(int position) {
        return mode - 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderBase2 holder;
        if (view == null) {
            // The layout and logo size are fixed when the view is first inflated, so a recycled
            // view suits only the mode it was created in. The view type keeps views of the two
            // modes apart.
            view = inflater.inflate(mode == 1 ? R.layout.club_detail_mall_grid_item
                    : R.layout.club_detail_mall_list_item, null);
            holder = new ViewHolderBase2();
            holder.logo = (MyImageView) view.findViewById(R.id.iv_logo);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.content = (TextView) view.findViewById(R.id.tv_fee);
            holder.extra = (TextView) view.findViewById(R.id.tv_sale);

            if (mode == 1)
                holder.logo.setLayoutParams(gridParams);
            else
                holder.logo.setLayoutParams(listParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolderBase2) view.getTag();
        }
        final ClubDetailMallBean bean = (ClubDetailMallBean) items.get(position);
        // bean.name arrives base64-encoded and is decoded before display.
        String title = TextHelper.decodeBase64(bean.name);
        holder.title.setText(title);
        holder.content.setText(bean.fee);
        holder.extra.setText(context.getString(R.string.malldetail_saled_num, DateTimeUtils.formatCount(bean.sale)));
        new ImageRequest(context, imageOptions).into(holder.logo).url(bean.logo).build();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap opens the goods detail for this bean's id and passes the club's gfid.
                PageNavigator.openMallItemDetails(context, bean.id, gfid);
            }
        });
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setMode(int mode) {
        // Setting the same mode again does nothing; otherwise every row is rebuilt with the new
        // layout.
        if (this.mode == mode)
            return;
        this.mode = mode;
        notifyDataSetChanged();
    }
}
