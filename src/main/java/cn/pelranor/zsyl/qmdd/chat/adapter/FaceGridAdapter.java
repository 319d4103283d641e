/*
 * Supplies the cells of a sticker grid: each cell shows a sticker image, plus a text label when
 * gridType is 1, and a tap either hands the sticker id to the panel's FaceListener or, with no
 * listener, sends it straight into the chat through ChatActivity.sendMessage. The constructor
 * stores the shared item list and builds one set of image options sized 30 scaled pixels, and
 * getView builds every cell's image loader from those options. Cell views are recycled, with a
 * FaceViewHolder kept in the view tag.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class FaceGridAdapter extends RecycledViewAdapter {

    /**
     * Holds the looked-up child views of one cell; nameText is only filled for gridType 1, so it
     * stays null in the small layout.
     */
    final class FaceViewHolder {
        MyImageView image;
        TextView nameText;
    }
    Context context;
    int gridType; //1 大图标模式，其他为小图标模式

    ChatFacePanel.FaceListener listener;
    int padding;

    public FaceGridAdapter(Context context, ArrayList<BrowDataBean> datas, ChatFacePanel.FaceListener listener, int gridType) {
        this.context = context;
        this.items = datas;
        this.gridType = gridType;
        this.listener = listener;
        // Ten scaled pixels only when gridType is 0; 1 and every other value give 0.
        this.padding = gridType == 0 ? (int) (AppState.screenScale * 10) : 0;
        int px = (int) (AppState.screenScale * 30);
        imageOptions = new ImageRequest2(px, px).setOriginal(true).setCacheKeys(cacheKeys);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder = null;
        if (convertView == null) {
            holder = new FaceViewHolder();
            // The layout choice and the label lookup below must agree, since only the gridType 1
            // layout is asked for item_image_name.
            View view = LayoutInflater.from(context).inflate(gridType == 1 ? R.layout.chat_face_grid_item : R.layout.chat_face_grid_small_item, null);
            if (gridType == 1) {
                holder.nameText = (TextView) view.findViewById(R.id.item_image_name);
            }
            holder.image = (MyImageView) view.findViewById(R.id.item_image);
            holder.image.imageLoader = new ImageRequest(context, imageOptions).into(holder.image);
            view.setTag(holder);
            convertView = view;

        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }
        // Positions at or past the item count get a cell with no image request and no click
        // handler, so the grid may show more cells than there are items.
        if (position < items.size()) {
            final String browId = ((BrowDataBean) items.get(position)).id;
            String showUrl = ((BrowDataBean) items.get(position)).brow_cover_map;
            String browName = ((BrowDataBean) items.get(position)).brow_img_label;
            String url = ((BrowDataBean) items.get(position)).brow_img;
            // The cover image is requested first, and the full image is loaded as well only when
            // brow_img is non-empty and differs from the cover; an empty brow_img leaves just the
            // cover.
            holder.image.imageLoader.url(showUrl).build();
            if (url.length() > 0 && !showUrl.equals(url)) {
                holder.image.imageLoader.loadUrl(url);
            }

            if (gridType == 1) {
                holder.nameText.setText(browName);
            }

            // A fresh listener is set on every bind so the captured browId matches the item a
            // recycled cell now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFaceSelected(browId);
                    } else {
                        //直接发送
                        ChatActivity.sendMessage("-1", "", browId, 0, 3, 1, true, true, 0, "0", "", AppState.userId);
                    }
                }
            });
        }
        return convertView;
    }

}
