/*
 * Adapter for a selectable friend list grouped by name initial. Each row shows avatar, name,
 * signature and a check icon chosen from shared sets: selectedIds gives the checked icon,
 * disabledMap the disabled one, otherwise unchecked. Tapping a row only flips its icon and posts
 * message 1 to the Handler, leaving the sets to the receiver. highlightSection uses the
 * SectionIndexer lookup to find the first row of an initial, recolours its header via lastSection
 * and scrolls there.
 */
package app.list;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;

/**
 * 朋友列表适配器
 */
public class FriendListAdapter extends RecycledViewAdapter<FriendListInfo> implements SectionIndexer {
    protected long lastUpdateTime = 0;

    /**
     * Keys are friend ids; this adapter only tests whether a key is present.
     */
    public SparseArray selectedIds = new SparseArray();//已选中的

    /**
     * Compared with selectedIds.size() when a row is being added, so with 3 and three ids already
     * selected a fourth tap is refused.
     */
    int maxSelect = -1;//最多选择数量，-1不限制
    String maxSelectTip = "";//超出选择数量后提示

    public SparseArray pendingIds = new SparseArray();//操作中的

    public HashMap disabledMap = new HashMap();//不能选的


    int checkedIcon = R.drawable.gx_orange_60x60;
    int uncheckedIcon = R.drawable.circular_border_gray_dddddd_20x20;

    /**
     * Position of the header row highlighted in orange by highlightSection; -1 until one is
     * chosen.
     */
    private int lastSection = -1;


    public int avatarSize;// 头像像素

    private Context context;
    String title;
    Handler handler;
    int grayColor;
    int orangeColor;
    boolean showSections = true;

    public FriendListAdapter(Context context, String title, Handler handler) {
        this(context, title, handler, true);
    }

    public FriendListAdapter(Context context, String title, Handler handler, boolean showSections) {
        this.context = context;
        this.title = title;
        this.handler = handler;
        this.showSections = showSections;

        // Avatar edge in pixels, e.g. a screen scale of 2 gives 100.
        avatarSize = (int) (AppState.screenScale * 50);
        imageOptions = new ImageRequest2(AppState.icCachePath, "", avatarSize, avatarSize).setCacheKeys(cacheKeys);
        grayColor = context.getResources().getColor(R.color.gray_787878);
        orangeColor = context.getResources().getColor(R.color.orange_ff9936);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first item whose upper-cased initial starts with the section code;
        // returns -1 when none matches. Every initial must be non-empty, since its first char is
        // read.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getInitial();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the initial's first character as its char code, without upper-casing.
        return items.get(position).getInitial().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new FriendViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.xq_mind_tree_list_item, null);

            holder.nameText = (TextView) view.findViewById(R.id.friend_nc);
            holder.checkImage = (ImageView) view.findViewById(R.id.selct_member);
            holder.icon = (MyImageView) view.findViewById(R.id.ivIcon);
            holder.icon.imageLoader = new ImageRequest(context, imageOptions).into(holder.icon);
            holder.signText = (TextView) view.findViewById(R.id.tvText2);
            holder.initialText = (TextView) view.findViewById(R.id.friend_py);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FriendViewHolder) view.getTag();
        }

        // Hidden first because a recycled row may still show the header from its previous
        // position.
        holder.initialText.setVisibility(View.GONE);

        final String ico = items.get(position).getTX();// 图片路径
        final int friendId = items.get(position).getGF_ID();
        final String currentName = items.get(position).getInitial();
        String nameString = items.get(position).getShowName();

        holder.icon.imageLoader.resource(nameString).url(ico).build();
        holder.nameText.setText(nameString);
        holder.signText.setText(items.get(position).getGRQM());

        // 若被选中，设置复选框为选中的图片
        if (selectedIds.get(friendId) != null) {
            holder.checkImage.setImageResource(checkedIcon);
        } else if (disabledMap.get(friendId) != null) {
            holder.checkImage.setImageResource(R.drawable.flock_a5_1230_r2_c1);
        } else {
            holder.checkImage.setImageResource(uncheckedIcon);
        }

        // 首项或首字母与上一项不同时，显示首字母标签
        if (showSections && (position == 0 || (position > 0 && !currentName.equals(items.get(position - 1).getInitial())))) {// 如果位置是0，或者当前位置的标题不等于上一个标签的标题
            holder.initialText.setVisibility(View.VISIBLE);// 显示首字母标签
            holder.initialText.setText(currentName);// 赋予首字母名字
            // The highlighted header keeps its orange colour when its row is rebound during
            // scrolling.
            holder.initialText.setTextColor(position == lastSection ? orangeColor : grayColor);
        }

        view.findViewById(R.id.xq_mind_tree_list_item).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 已经禁用的项
                if (disabledMap.get(friendId) != null) {
                    return;
                }

                // checkbox事件
                if (selectedIds.get(friendId) != null) {// 若已选中，则让复选框设置为未选中的样式
                    holder.checkImage.setImageResource(uncheckedIcon);
                } else {
                    // 限制数量
                    if (maxSelect != -1 && selectedIds.size() >= maxSelect) {
                        // 显示提示
                        if (maxSelectTip.length() > 0)
                            DateTimeUtils.showToastText(context, maxSelectTip);
                        return;
                    }
                    holder.checkImage.setImageResource(checkedIcon);
                }
                // 通知选择变化
                handler.sendMessage(handler.obtainMessage(1, position, position));
            }
        });

        return view;
    }

    final class FriendViewHolder {
        /**
         * 昵称框
         */
        TextView nameText;
        /**
         * 首字母标签
         */
        TextView initialText;
        /**
         * 个人签名框
         */
        TextView signText;
        /**
         * 选择图标
         */
        ImageView checkImage;
        /**
         * 头像
         */
        MyImageView icon;
    }

    @Override
    public void clearCache() {
        // Besides the base cache, drops all selection, pending and disabled state so a reused
        // adapter starts empty.
        super.clearCache();

        selectedIds.clear();
        pendingIds.clear();
        disabledMap.clear();
    }

    /**
     * A count of -1 removes the limit; an empty msg suppresses the toast.
     */
    public void setLimit(int count, String msg) {
        maxSelect = count;
        maxSelectTip = msg;
    }

    /**
     * The row view of position while it is on screen, else null.
     */
    private View getViewAtPosition(ListView listView, int position) {
        // Converts an adapter position into a child index, e.g. first visible 10 and position 12
        // give child 2; off-screen positions, including the initial -1, yield null.
        int index = position - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }

    /**
     * 高亮字母索引对应的首字母标签并跳转到该位置
     *
     * @param section
     * @param listView
     */
    public void highlightSection(String section, ListView listView) {
        final int position = getPositionForSection(section.charAt(0));
        // Does nothing when no item has that initial or its header is already the highlighted one.
        if (position != -1) {
            if (lastSection != position) {
                int preSection = lastSection;
                lastSection = position;
                View view;
                // Only rows now on screen are recoloured here; off-screen headers get the right
                // colour from getView when rebound.
                view = getViewAtPosition(listView, preSection);
                if (view != null && view.getTag() != null && view.getTag() instanceof FriendViewHolder) {
                    ((FriendViewHolder) view.getTag()).initialText.setTextColor(lastSection == preSection ? orangeColor : grayColor);
                }
                view = getViewAtPosition(listView, position);
                if (view != null && view.getTag() != null && view.getTag() instanceof FriendViewHolder) {
                    ((FriendViewHolder) view.getTag()).initialText.setTextColor(lastSection == position ? orangeColor : grayColor);
                }
                // Scrolls so the first row of that initial sits at the top.
                listView.setSelection(position);
            }
        }
    }
}
