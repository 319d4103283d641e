package cn.pelranor.zsyl.qmdd.xq.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The picture grid of the mood publish screen (xq/Activity_xqfs): the picked pictures (local
 * paths or addresses) in {@link #items}, followed by one "add" cell while fewer than
 * {@link #MAX_PICS} are picked. A tap on a cell sends message clickWhat to the handler with the
 * cell's index in arg1, so an index equal to items.size() is the add cell. When the number of
 * pictures changes on a call that asks for it, message resizeWhat tells the screen to lay the
 * grid out again.
 */
public class PicEditGridAdapter extends RecycledViewAdapter<String> {
    /** At most nine pictures per mood, as the screen's picker is told. */
    public static final int MAX_PICS = 9;
    /** Cells per grid row; the cell size is a third of the screen width less the margins. */
    public static final int COLUMNS = 3;

    private final Context context;
    private final Handler handler;
    private final int resizeWhat;
    private final int clickWhat;
    private final int cellSize;
    private final int spacing;

    /**
     * @param options the image settings of the thumbnails, or null for the default ones (square
     *                thumbnails of the cell size)
     */
    public PicEditGridAdapter(Context context, ImageRequest2 options, Handler handler, int resizeWhat, int clickWhat) {
        this.context = context;
        this.handler = handler;
        this.resizeWhat = resizeWhat;
        this.clickWhat = clickWhat;
        spacing = (int) (3 * AppState.screenScale);
        cellSize = (AppState.screenWidth - (int) (30 * AppState.screenScale)) / COLUMNS;
        imageOptions = options != null ? options
                : new ImageRequest2(cellSize, cellSize).setOriginal(true).setQuality(1).setCacheKeys(cacheKeys);
    }

    /** Replaces the pictures; sends the resize message when resize is true. */
    public void setPics(List<String> pics, boolean resize) {
        items.clear();
        addLimited(pics);
        notifyDataSetChanged();
        if (resize) sendResize();
    }

    /** Adds pictures after the present ones (up to MAX_PICS) and asks for a new layout. */
    public void addPics(List<String> pics) {
        addLimited(pics);
        notifyDataSetChanged();
        sendResize();
    }

    /** Inserts one picture at index (clamped to the list), unless the grid is full. */
    public void addPic(String path, int index) {
        if (path == null || path.length() == 0 || items.size() >= MAX_PICS) return;
        items.add(Math.max(0, Math.min(index, items.size())), path);
        notifyDataSetChanged();
        sendResize();
    }

    private void addLimited(List<String> pics) {
        if (pics == null) return;
        for (String pic : pics) {
            if (items.size() >= MAX_PICS) break;
            if (pic != null && pic.length() > 0) items.add(pic);
        }
    }

    private void sendResize() {
        if (handler != null) handler.sendEmptyMessage(resizeWhat);
    }

    @Override
    public int getCount() {
        return items.size() < MAX_PICS ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyImageView cell = convertView instanceof MyImageView ? (MyImageView) convertView : new MyImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        cell.setPadding(spacing, spacing, spacing, spacing);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < items.size()) {
            if (cell.imageLoader == null) {
                cell.imageLoader = new ImageRequest(context, imageOptions).into(cell);
            }
            cell.imageLoader.url(items.get(position)).build();
        } else {
            cell.setImageResource(R.drawable.add_pic_300x300);
            cell.setContentDescription("Add picture");
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) handler.obtainMessage(clickWhat, position, 0).sendToTarget();
            }
        });
        return cell;
    }
}
