/*
 * Backs a grid of media thumbnails for picking images and videos: getView binds each FileInfo in
 * items to a recycled cell, loads its thumbnail through ImageRequest or Glide, and shows a number
 * badge on selected entries. Selection state lives in two structures that must stay in step:
 * selectedPaths holds URI strings in pick order, and selectionOrder maps each URI to its 1-based
 * place in that list. Tapping a cell's checkbox area toggles its selection, and tapping the image
 * opens ShowImagePagerActivity for the current folder with the selection attached. Callers feed
 * state in through setSelectedPaths and setExtraPaths, which take over the given lists' contents,
 * and read it back through getCombinedPaths.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridAdapter extends RecycledViewAdapter {
    /**
     * Both badge backgrounds name the same drawable, so a selected cell differs from an unselected
     * one only by its number text.
     */
    int selectedBgRes = R.drawable.circular_trans_border_white_20x20;
    int normalBgRes = R.drawable.circular_trans_border_white_20x20;

    public class GridViewHolder{
        public MyImageView image;
        public LinearLayout checkBox;
        TextView selPosText;
        public MyImageView videoIcon;
    }

    /**
     * Forwarded unchanged as the "page" extra when the pager is opened.
     */
    int pageType=0;
    /**
     * URI strings of selected entries in the order they were picked; index i corresponds to number
     * i + 1 in selectionOrder.
     */
    public ArrayList selectedPaths = new ArrayList();
    /**
     * Paths placed ahead of the selected ones by getCombinedPaths; they never show a badge in the
     * grid.
     */
    public ArrayList extraPaths = new ArrayList();
    /**
     * Maps a URI string to its 1-based pick number; a missing key means the entry is not selected.
     */
    public HashMap selectionOrder = new HashMap();
    /**
     * Holds, for each position bound so far, how many non-video entries lie at indices 1 through
     * that position; index 0 is not counted.
     */
    public SparseArray positionCounts = new SparseArray();
    public ArrayList<ImageBean> folders = new ArrayList<ImageBean>();
    /**
     * imageClicked reads folders at this index, so it must be a valid index whenever an image can
     * be tapped.
     */
    public int currentFolderIndex = 0;
    Context context;
    ItemClickListener selectListener;
    String sendText;
    int maxSelectCount;
    public int thumbSize; //缩略图加载大小
    public int gridItemSize; //缩略图显示大小
    protected LayoutInflater inflater;
    /**
     * Receives a message with what = 1 when a new pick is refused because maxSelectCount is
     * reached.
     */
    Handler handler;

    public ImageGridAdapter(Context context, Handler h, int page, int maxSelectCount, String sendText, ItemClickListener selectListener) {
        this.context = context;
        this.maxSelectCount = maxSelectCount;
        this.sendText = sendText;
        handler = h;
        pageType = page;
        this.selectListener = selectListener;
        inflater = LayoutInflater.from( context );
        int size = AppState.screenWidth>AppState.screenHeight?AppState.screenHeight:AppState.screenWidth;
        // Cells are sized from the shorter screen side so four fit across in either orientation;
        // for example, 1080 x 1920 at screenScale 3 gives (1080 - 15) / 4 = 266 px.
        thumbSize = gridItemSize = ((int)(size-AppState.screenScale*5 ))/4;
        // Thumbnails are requested at the cell size, not at full resolution, and the shared
        // options are reused by every cell's ImageRequest.
        imageOptions = new ImageRequest2(thumbSize, thumbSize).setCacheKeys(cacheKeys)
                .setOriginal(false).setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Out-of-range positions return the recycled view unchanged, which may be null.
        if(position >= items.size()) return convertView;

        GridViewHolder holder = null;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.xq_grid_child_item, null);

            holder = new GridViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.child_image);
            // Each new cell gets its own ImageRequest bound to its image view; on reuse the same
            // loader is rebound with a new URI further down.
            holder.image.imageLoader = new ImageRequest(context, imageOptions).into(holder.image);
            holder.image.setLayoutParams(new FrameLayout.LayoutParams(gridItemSize, gridItemSize));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.checkBox = (LinearLayout) convertView.findViewById(R.id.child_checkbox);
            holder.selPosText = (TextView) convertView.findViewById(R.id.sel_pos);
            holder.videoIcon = (MyImageView) convertView.findViewById(R.id.child_video);
            convertView.setTag(holder);
        }else{
            holder = (GridViewHolder) convertView.getTag();
        }

        FileInfo fileInfo = (FileInfo) items.get(position);
        // Entries whose isFolder() is true are handled as videos here: they get the video icon and
        // are always loaded through Glide.
        final boolean isVideo = fileInfo.isFolder();
        final String uriString = fileInfo.getUriString();

        // The badge is rebuilt on every bind because a recycled cell still shows the previous
        // entry's number.
        if(selectionOrder.get(uriString) != null) {
            holder.selPosText.setBackgroundResource(selectedBgRes);
            holder.selPosText.setText(String.valueOf(selectionOrder.get(uriString)));
        }else{
            holder.selPosText.setBackgroundResource(normalBgRes);
            holder.selPosText.setText("");
        }
        holder.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        int pcount = 0;
        // The count is carried forward from the previous position when known, else rebuilt by
        // scanning; for example, image, image, video, image at 0 to 3 yields 0, 1, 1, 2.
        if(position != 0) {
            Object prev = positionCounts.get(position - 1);
            if(prev != null) {
                // A video adds nothing, so it repeats the count of the position before it.
                pcount = (Integer) prev + (isVideo ? 0 : 1);
            } else {
                for(int i = 1; i <= position; i++) {
                    if(!((FileInfo) items.get(i)).isFolder()) pcount++;
                }
            }
        }
        positionCounts.put(position, pcount);

        // Glide keeps its request in the target view's tag and rejects a foreign tag, so the tag
        // is cleared before each Glide load.
        Uri uri = fileInfo.getUri();
        if(!isVideo) {
            if(!fileInfo.isEnabled()) {
                holder.image.setTag(null);
                Glide.with(context).load(uri).into(holder.image);
            } else {
                holder.image.imageLoader.uri(uri, fileInfo.getName()).build();
            }
        } else {
            holder.image.setTag(null);
            // The URI is used as the cache signature, so each video's cached frame is keyed on its
            // own URI.
            Glide.with(context).load(uri).signature(new ObjectKey(uri)).into(holder.image);
        }

        // Listeners are replaced on every bind, so a recycled cell always reports the position it
        // currently shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClicked(position);
            }
        });

        final GridViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sel is the list size before this tap; a new pick gets number sel + 1.
                int sel = selectedPaths.size();
                // An already selected entry is always deselected, even at the limit; an unselected
                // one at the limit is refused and the handler is told.
                if(sel >= maxSelectCount || selectionOrder.get(uriString) != null) {
                    if(selectionOrder.get(uriString) != null) {
                        int p = (Integer) selectionOrder.remove(uriString);
                        // The stored number is 1-based, so one is subtracted to get the list
                        // index, which is checked first before falling back to a linear search.
                        p--;
                        if(selectedPaths.get(p).equals(uriString)) {
                            selectedPaths.remove(p);
                        }
                        else{
                            for(p = 0;p < sel;p++) {
                                if(selectedPaths.get(p).equals(uriString)) {
                                    selectedPaths.remove(p);
                                    break;
                                }
                            }
                            // If the URI was not found in the list, renumbering restarts from
                            // index 0.
                            if(p >= sel) {
                                p = 0;
                            }
                        }
                        // Every entry after the removed one shifts down by one; for example,
                        // removing b from [a, b, c] leaves [a, c] and c becomes 2.
                        for(;p < selectedPaths.size();p++) {
                            selectionOrder.put(selectedPaths.get(p), p + 1);
                        }
                        finalHolder.selPosText.setBackgroundResource(normalBgRes);
                        finalHolder.selPosText.setText("");
                        // A full refresh is needed because other visible badges may now show
                        // changed numbers.
                        notifyDataSetChanged();
                    } else {
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                } else {
                    // Adding appends at the end, so existing numbers stay valid and only this
                    // cell's badge is updated.
                    selectedPaths.add(uriString);
                    selectionOrder.put(uriString, sel + 1);
                    finalHolder.selPosText.setBackgroundResource(selectedBgRes);
                    finalHolder.selPosText.setText(String.valueOf(selectionOrder.get(uriString)));
                }
                if(selectListener != null) {
                    // Called after every checkbox tap, including a refused pick at the limit.
                    selectListener.onItemClick(0, position);
                }
            }
        });
        return convertView;
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // Selection and extra paths are reset together with the base cache, so a cleared adapter
        // starts with nothing selected.
        selectedPaths.clear();
        selectionOrder.clear();
        extraPaths.clear();
    }

    public ArrayList getCombinedPaths() {
        // Extra paths come first, then selected paths in pick order.
        ArrayList result = new ArrayList();
        result.addAll(extraPaths);
        result.addAll(selectedPaths);
        return result;
    }

    public void setExtraPaths(ArrayList paths) {
        if (paths == null) return;
        extraPaths.clear();
        extraPaths.addAll(paths);
        // The caller's list is emptied after copying, so its contents move into the adapter.
        paths.clear();
    }

    public void setSelectedPaths(ArrayList paths) {
        if (paths == null) return;
        selectedPaths.clear();
        selectionOrder.clear();
        selectedPaths.addAll(paths);
        // The map is rebuilt so each path's number equals its index plus one.
        for(int i = 0, c = selectedPaths.size();i < c;i++) {
            selectionOrder.put(selectedPaths.get(i), i + 1);
        }
        notifyDataSetChanged();
        paths.clear();
    }

    private void imageClicked(int position) {
        ImageBean folder = (ImageBean) folders.get(currentFolderIndex);
        Intent intent = new Intent();
        intent.putExtra("title", folder.folderName);
        intent.putExtra("send_str", sendText);
        intent.putExtra("page", pageType);
        // The folder name is sent only when the folder has a top image path; otherwise an empty
        // string is sent.
        intent.putExtra("topImagePath", folder.topImagePath.isEmpty() ? "" : folder.folderName);
        intent.putExtra("position", position);
        intent.putExtra("filetype", folder.filetype);
        intent.putExtra("total_sel", maxSelectCount);
        intent.putExtra("data_total", folder.imageCounts);
        // The live selectedPaths list is attached, so the pager starts from the current picks; the
        // result comes back under request code 1003.
        intent.putStringArrayListExtra("pic", selectedPaths);
        intent.setClass(context, ShowImagePagerActivity.class);
        ((Activity) context).startActivityForResult(intent, 1003);
    }
}
