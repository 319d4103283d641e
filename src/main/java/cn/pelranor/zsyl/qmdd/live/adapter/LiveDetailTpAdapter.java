/*
 * Keeps an ordered list of picture beans for a RecyclerView grid and shows each one as a square
 * image loaded at the container size. Tapping a picture opens LiveDetailTpActivity with that
 * picture's id and the whole picture info as JSON. The list and the id-to-position map beanIds
 * change together: addBean uses the map to skip ids already present, removeByIds uses it to find
 * rows, and binding rewrites each shown row's entry. Image cache keys collect in keys through the
 * shared request options, and release clears the rows before recycling those bitmaps.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.LiveDetailTpActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailPicInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailTpBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播详情图片适配器
 *
 */
public class LiveDetailTpAdapter extends RecyclerView.Adapter<LiveDetailTpAdapter.VH> {

    public List<LiveDetailTpBean> beans = new ArrayList<>();
    /**
     * Shared with displayOptions as its cache key list, so the keys of loaded bitmaps collect here
     * for release to recycle.
     */
    public ArrayList keys = new ArrayList<>();
    private Context context;
    LayoutInflater inflater;
    LiveDetailPicInfo picInfo;
    public ImageRequest2 displayOptions;
    /**
     * Last known adapter position of each bean id; entries can lag behind inserts, which is why
     * removeByIds checks the id found at a stored position before removing it.
     */
    public HashMap<String, Integer> beanIds = new HashMap();

    public LiveDetailTpAdapter(Context context, LiveDetailPicInfo picInfo, int containerSize) {
        this.context = context;
        this.picInfo = picInfo;
        inflater = LayoutInflater.from(context);
        // Both sides equal containerSize, so every cell requests a square image.
        displayOptions = new ImageRequest2(containerSize, containerSize)
                .setOriginal(true)
                .setCacheKeys(keys);
    }

    public void release() {
        clearItems();
        ImageCache.recycleBitmaps(keys);
    }

    /**
     * 添加一个数据
     *
     * @param bean
     * @param isTop 是否添加到顶部
     */
    public void addBean(LiveDetailTpBean bean, boolean isTop) {
        if (bean == null) {
            return;
        }
        // A bean whose id is already mapped is dropped, so the same picture pushed twice appears
        // once.
        if (beanIds.get(bean.id) == null) {
            int size = beans.size();
            if (isTop) {
                beans.add(0, bean);
                notifyItemInserted(0);
                beanIds.put(bean.id, 0);
            } else {
                beans.add(bean);
                notifyItemInserted(size);
                beanIds.put(bean.id, size);
            }
        }
    }

    public void addAll(ArrayList<LiveDetailTpBean> newBeans) {
        addAll(newBeans, true);
    }

    public void addAll(ArrayList<LiveDetailTpBean> newBeans, boolean clear) {
        insertItems(newBeans, clear, beans.size());
    }

    public void insertItems(ArrayList<LiveDetailTpBean> newBeans, boolean clear, int position) {
        // Null or empty input changes nothing, and the caller's list is left as it is.
        if (newBeans == null || newBeans.size() <= 0) {
            return;
        }
        int size = beans.size();
        beans.addAll(position, newBeans);
        notifyItemRangeInserted(size, newBeans.size());
        int count = newBeans.size();
        LiveDetailTpBean bean;
        for (int i = 0; i < count; i++) {
            bean = newBeans.get(i);
            beanIds.put(bean.id, size + i);
        }
        // With clear set, the caller's list is emptied after its beans are copied in, so the same
        // list object can be refilled for the next page.
        if (clear) {
            newBeans.clear();
        }
    }

    public void clearItems() {
        if (beans.size() > 0) {
            int size = beans.size();
            beans.removeAll(beans);
            beans.clear();
            notifyItemRangeRemoved(0, size);
        }
        // Runs even when there are no rows, so stale ids cannot block later adds.
        beanIds.clear();
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the end give type 0 and all others give type 1; onCreateViewHolder
        // inflates the same layout for either.
        return position >= beans.size() ? 0 : 1;
    }

    /**
     * 通过id删除数据
     *
     * @param ids
     */
    public void removeByIds(String ids) {
        LiveDetailTpBean bean;
        int pos;
        // Ids arrive comma-separated in one string, e.g. "a,b".
        ArrayList<String> list = TextHelper.splitToList(ids, ",", true);
        for (String id : list) {
            if (id == null || !beanIds.containsKey(id)) {
                continue;
            }
            pos = beanIds.get(id);
            // 记录的位置可能因之前的删除而失效
            if (pos >= beans.size()) {
                continue;
            }
            bean = beans.get(pos);
            if (bean != null && bean.id.equals(id)) {
                beans.remove(pos);
                notifyItemRemoved(pos);
                beanIds.remove(id);
                // Entries after the removed row shift down by one; e.g. with rows a,b,c and ids
                // "a,b", removing a at 0 renumbers b to 0 and c to 1, so b is then found at 0 and
                // removed too.
                for (int i = pos; i < beans.size(); i++) {
                    if (beans.get(i) != null) {
                        beanIds.put(beans.get(i).id, i);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        LiveDetailTpBean bean = beans.get(position);
        if (holder.picView.imageLoader == null) {
            // The loader is made once per holder and afterwards only given a new url on each bind.
            holder.picView.imageLoader = new ImageRequest(context, displayOptions).into(holder.picView);
        }
        holder.picView.imageLoader.url(bean.getLUrl()).build();
        // Binding records where the bean now sits, refreshing entries that inserts left stale.
        beanIds.put(bean.id, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        VH holder;
        {
            v = inflater.inflate(R.layout.live_detail_tp_item, parent, false);
            holder = new VH(v);
            holder.picView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The position is read at click time rather than captured at creation because
                    // the holder is reused for other rows; NO_POSITION means the row was removed
                    // or is not laid out yet.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, LiveDetailTpActivity.class);
                    intent.putExtra("pic_id", beans.get(position).id);
                    intent.putExtra("json", picInfo.toJson());
                    context.startActivity(intent);
                }
            });
        }
        return holder;
    }

    /**
     * 替换掉现有异步记录
     *
     * @param newBeans
     */
    public void replaceAll(ArrayList<LiveDetailTpBean> newBeans) {
        replaceAll(newBeans, true);
    }

    /**
     * 替换掉现有异步记录
     *
     * @param newBeans
     * @param clear
     */
    public void replaceAll(ArrayList<LiveDetailTpBean> newBeans, boolean clear) {
        // The old rows go out with one removal notice and beanIds is emptied before the new beans
        // go in at the top, so no old id keeps an entry.
        clearItems();
        insertItems(newBeans, clear, 0);
    }

    public class VH extends RecyclerView.ViewHolder {
        public View itemView;
        public MyImageView picView;

        public VH(View itemView) {
            super(itemView);
            // This field hides the holder's own itemView and points at the child with id
            // live_detail_tp_item inside the inflated row.
            this.itemView = itemView.findViewById(R.id.live_detail_tp_item);
            picView = (MyImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
