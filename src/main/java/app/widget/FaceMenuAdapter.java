/*
 * Renders a row of emoticon-set tabs, each an icon loaded from brow_pic, and tracks the selected
 * set by its brow_id. The constructor marks the first bean as selected and renders at once. A tap
 * on another tab, or a call to setSelectedPosition, records the new id and calls reset so the row
 * is drawn again. A tap also reports the tapped position to the item listener.
 */
package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.basetype.AbstractLinearAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

/**
 * 表情菜单适配器
 */
public class FaceMenuAdapter extends AbstractLinearAdapter {

    // 表情图片大小
    public int faceSize;
    // 标记当前选择的菜单项
    String selectedBrowId;

    public FaceMenuAdapter(LinearLayout insertInto, Context context, ArrayList beans, ItemClickListener listener) {
        super(insertInto, context, listener);
        this.context = context;
        this.items = beans;
        // Icon edge in pixels, scaled by the screen factor: a scale of 1.5 gives (int)48.0 = 48.
        faceSize = (int)(32F* AppState.screenScale);
        imageLoader = new ImageRequest2(faceSize, faceSize).setCacheKeys(pendingLoads);
        // beans must hold at least one item, because get(0) throws on an empty list.
        selectedBrowId = ((BrowBean)beans.get(0)).brow_id;
        render();
    }

    @Override
    public View createView(Object obj, int position, View view) {
        return getFaceView((BrowBean)obj, position, view);
    }

    public View getFaceView(BrowBean bean, int position, View view) {
        FaceViewHolder holder;
        if (view == null) {
            // 创建view
            holder = new FaceViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.chat_face_menu_item, null);
            holder.image = view.findViewById(R.id.item_image);
            holder.image.imageLoader = new ImageRequest(context, imageLoader).into(holder.image);
            view.setTag(holder);
        } else {
            holder = (FaceViewHolder)view.getTag();
        }
        // Positions past the list return the recycled view without binding it.
        if (position >= items.size()) {
            return view;
        }

        final String brewId = bean.brow_id;
        String brow_pic = bean.brow_pic;

        // 设置背景颜色
        if ((selectedBrowId == null && position == 0) || (selectedBrowId != null && selectedBrowId.equals(brewId))) {
            view.setBackgroundResource(R.drawable.show_dgray_bg_gray_left_line);
        } else {
            view.setBackgroundResource(R.drawable.show_head_bg_gray_left_line);
        }

        // 设置表情图标
        holder.image.imageLoader.url(brow_pic).build();

        // 点击事件处理
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    if (selectedBrowId == brewId) {
                        return;
                    }
                    selectedBrowId = brewId;
                    // reset runs before the listener is notified, so the listener already sees the
                    // new selectedBrowId.
                    reset();
                    itemListener.onItemClick(position, 0);
                }
            }
        });

        return view;
    }

    // 设置选择位置
    public void setSelectedPosition(int posi) {
        // Out-of-range positions and the already selected position are ignored; reset runs only
        // when the selection actually changes.
        if (posi >= 0 && posi < items.size()) {
            BrowBean bean = (BrowBean)items.get(posi);
            if(selectedBrowId.equals(bean.brow_id)) {
                return;
            }
            selectedBrowId = bean.brow_id;
            reset();
        }
    }

    final class FaceViewHolder {
        MyImageView image;
    }
}
