/*
 * Lists forward targets with avatar, name, an optional pinyin group header and a check mark,
 * recording picks in a caller-supplied HashMap keyed by each item's getMap_key(). Outside select
 * mode a tap records the item and reports it at once; in select mode taps toggle membership up to
 * maxSelect entries and update the check icon in place. SectionIndexer lets a letter index jump to
 * the first row of a pinyin group.
 */
package app.contacts2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.SjSendtoItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;

import java.util.HashMap;

public class SendToAdapter extends BaseListAdapter implements SectionIndexer {
    boolean showPinyin;

    /**
     * -1 means no selection limit; an empty maxSelectTip means no toast when the limit is hit.
     */
    int maxSelect = -1;
    String maxSelectTip = "";
    int checkedIcon = R.drawable.gx_orange_60x60;
    int uncheckedIcon = R.drawable.circular_border_gray_dddddd_20x20;
    private int placeholderIcon = -1;
    /**
     * With screenScale 2 this is 100 px, also the size avatars are requested at.
     */
    public int itemWidth;
    int grayColor, orangeColor;

    HashMap selectedMap;
    ItemClickListener listener;

    private Context context;
    public boolean selectMode = false;
    public SendToAdapter(Context context, HashMap map, boolean showPinyin, ItemClickListener listener) {
        this.context = context;
        this.selectedMap = map;
        this.listener = listener;
        this.showPinyin = showPinyin;
        itemWidth = (int) (50 * AppState.screenScale);
        imageOptions = new ImageRequest2(AppState.icCachePath, null, itemWidth, itemWidth).setOriginal(false).setCacheKeys(cacheKeys);
        grayColor = context.getResources().getColor(R.color.gray_787878);
        orangeColor = context.getResources().getColor(R.color.orange_ff9936);
    }

    // 通过拼音首字母的Ascii值来获得列表中该首字母的项的位置
    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose uppercased py starts with the section code, or -1; each py
        // must be non-empty.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((SjSendtoItem)items.get(i)).py;
            if (sortStr.toUpperCase().charAt(0) == section)
                return i;
        }
        return -1;
    }

    // 通过ListView的项的位置获得该位置上拼音的首字母的Ascii
    @Override
    public int getSectionForPosition(int position) {
        return ((SjSendtoItem)items.get(position)).py.toUpperCase().charAt(0);
    }

    // 获得所有的组的组名
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.xq_mind_tree_list_item, null);
            holder.pinyinView = (TextView) view.findViewById(R.id.friend_py);
            holder.checkView = (ImageView) view.findViewById(R.id.selct_member);
            holder.avatarView = (MyImageView) view.findViewById(R.id.ivIcon);

            holder.avatarView.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatarView);

            holder.nickView = (TextView) view.findViewById(R.id.friend_nc);
            holder.contentView = (TextView) view.findViewById(R.id.tvText2);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();

        final ItemHolder clickHolder = holder;
        // A recycled view may still show its header, so every bind hides it first and the block
        // below shows it again only when needed.
        holder.pinyinView.setVisibility(View.GONE);
        final SjSendtoItem item = (SjSendtoItem) items.get(position);
        final String icon = item.icon;
        final String py = item.py;
        final String name = item.name;
        holder.avatarView.imageLoader.resource(name).url(icon).build();

        holder.nickView.setText(name);
        holder.contentView.setText(item.content);
        // Content text is shown only for items whose group is 0.
        holder.contentView.setVisibility(item.group == 0 ? View.VISIBLE: View.GONE);

        // The check icon is derived from the map on every bind, so recycled rows always reflect
        // the current selection.
        if (selectedMap.get(item.getMap_key()) != null)
            holder.checkView.setImageResource(checkedIcon);
        else
            holder.checkView.setImageResource(uncheckedIcon);

        holder.checkView.setVisibility(selectMode ? View.VISIBLE: View.GONE);

        //设置当前的字母按钮显示内容
        if (showPinyin) {
            // With showPinyin, py values A, A, B show headers on rows 0 and 2; py must be non-null
            // for the equals call.
            if (position == 0) {
                holder.pinyinView.setVisibility(View.VISIBLE);
                holder.pinyinView.setText(py);
            } else {
                String lastCatalog = ((SjSendtoItem)items.get(position - 1)).py;
                if (!py.equals(lastCatalog)) {
                    holder.pinyinView.setVisibility(View.VISIBLE);
                    holder.pinyinView.setText(py);
                }
            }
        }

        View itemTree = view.findViewById(R.id.xq_mind_tree_list_item);
        itemTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without select mode the item is added to the map and reported only when a
                // listener exists; otherwise the tap does nothing.
                if (!selectMode) {
                    if (listener != null) {
                        selectedMap.put(item.getMap_key(), item);
                        listener.onItemClick(position, position);
                    }
                    return;
                }

                if (selectedMap.get(item.getMap_key()) != null) {
                    selectedMap.remove(item.getMap_key());
                    clickHolder.checkView.setImageResource(uncheckedIcon);
                } else {
                    // Adding is refused once the map holds maxSelect entries, e.g. a tenth pick
                    // with maxSelect 9; removal above is never limited.
                    if (maxSelect != -1 && selectedMap.size() >= maxSelect) {
                        if (maxSelectTip.length() > 0)
                            DateTimeUtils.showErrorToast(context, maxSelectTip);
                        return;
                    }
                    selectedMap.put(item.getMap_key(), item);
                    clickHolder.checkView.setImageResource(checkedIcon);
                }

                // Both arguments are the position; the listener is told after an add or a removal
                // but not after a refused add.
                if (listener != null)
                    listener.onItemClick(position, position);
            }
        });
        return view;
    }

    // 设置选择模式
    public void setSelectMode(boolean selectMode) {
        // Skips a redundant refresh; notifyDataSetChanged rebinds rows so the check icons appear
        // or disappear.
        if (this.selectMode == selectMode)
            return ;

        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    final class ItemHolder {
        TextView pinyinView, nickView, contentView;
        ImageView checkView;
        MyImageView avatarView;
    }
}
