/*
 * Shows a friend list with a letter header on each row whose initial differs from the row above, a
 * swipe-to-reveal delete button per row, and jump-to-letter support through SectionIndexer. Swipe
 * state lives in three shared fields: swipeOpen, the open row's container scrollView, and
 * swipePosition, which holds that friend's GF_ID rather than a list position so getView can
 * restore or clear the open state on recycled views. Row touches drive that state, the delete
 * button posts message 8 to the handler, and a row tap either closes an open swipe, reports the
 * position to the handler, or opens ChatActivity.
 */
package app.contacts2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RightHorizontalScrollView;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

public class FriendListAdapter extends BaseListAdapter<FriendListInfo> implements SectionIndexer {
    Handler handler;
    int nameWidth, userId;

    /**
     * Pixel sizes set in the constructor: deleteWidth is how far an open row is scrolled,
     * scrollOffset the release threshold compared with the row content's x position.
     */
    int scrollOffset, deleteWidth;
    int grayColor, orangeColor;
    //记录左滑的View
    RightHorizontalScrollView scrollView;
    boolean swipeOpen = false;
    /**
     * Holds the open friend's GF_ID, or -1 when no row is open.
     */
    int swipePosition = -1;

    /**
     * List position whose initial is drawn orange; set by scrollToSection, -1 when none.
     */
    private int selectedPosition = -1;
    private Context context;
    /** False for a picker: a row tap only reports what 1, arg1 1, arg2 the row to the handler. */
    boolean openChat = true;

    /**
     * Delegates all setup to the three-argument constructor, then overrides only openChat.
     */
    public FriendListAdapter(Context context, boolean openChat, Handler handler, int userId) {
        this(context, handler, userId);
        this.openChat = openChat;
    }

    public FriendListAdapter(Context context, Handler handler, int userId) {
        this.context = context;
        // With screenScale 2, deleteWidth is 176 px and scrollOffset 60 px.
        deleteWidth = (int) (44 * 2 * AppState.screenScale);
        scrollOffset = (int) (30 * AppState.screenScale); // 最多划22+8的间距

        int iconWidth = (int) (36 * AppState.screenScale);
        // imageOptions and cacheKeys are inherited fields; avatars are requested at the square
        // icon size.
        imageOptions = new ImageRequest2(AppState.icCachePath, null, iconWidth, iconWidth).setOriginal(false).setCacheKeys(cacheKeys);
        // Applied as both minimum and maximum name width. With screenWidth 1080 and scale 2:
        // iconWidth 72, nameWidth 1080 - 72 - 76 = 932.
        nameWidth = AppState.screenWidth - iconWidth - (int) (38 * AppState.screenScale); // 一个38的偏移量
        this.userId = userId;
        this.handler = handler;
        grayColor = this.context.getResources().getColor(R.color.gray_787878);
        orangeColor = this.context.getResources().getColor(R.color.orange_ff9936);
    }

    // 通过拼音首字母的Ascii值来获得列表中该首字母的项的位置
    @Override
    public int getPositionForSection(int section) {
        // Linear scan returning the first row whose uppercased initial starts with the section
        // code, or -1; e.g. section 66 matches the first initial "b" or "B". Each initial must be
        // non-empty, as charAt(0) is read.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((FriendListInfo)items.get(i)).getInitial();
            if (sortStr.toUpperCase().charAt(0) == section)
                return i;
        }

        return -1;
    }

    // 通过ListView的项的位置获得该位置上拼音的首字母的Ascii
    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's code as stored, without uppercasing.
        return ((FriendListInfo)items.get(position)).getInitial().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered; positions are looked up by character code only.
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        FriendHolder holder;
        View v;

        if (view == null) {
            holder = new FriendHolder();
            v = LayoutInflater.from(context).inflate(R.layout.sj_friend_list_item, null);
            holder.nickView = (TextView) v.findViewById(R.id.friend_nc);
            holder.avatarView = (MyImageView) v.findViewById(R.id.ivIcon);
            // The loader is built once per holder and bound to its avatar view; each bind only
            // resets its resource and url.
            holder.avatarView.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatarView);
            holder.nameView = (TextView) v.findViewById(androidx.media.R.id.title);
            holder.nickView.setMinWidth(nameWidth);
            holder.nickView.setMaxWidth(nameWidth);
            holder.deleteButton = (Button) v.findViewById(io.dcloud.base.R.id.delete);
            holder.scrollContainer = (RightHorizontalScrollView) v.findViewById(R.id.friend_list_item_scroll);
            v.setTag(holder);
        } else {
            v = view;
            holder = (FriendHolder) v.getTag();
        }

        final String tx = FormatUtils.nullToEmpty(((FriendListInfo)items.get(position)).getTX());
        final int gfId = ((FriendListInfo)items.get(position)).getGF_ID();
        // A reused view shows the open state only when it is bound to the open row's friend.
        if (swipeOpen && swipePosition == gfId) {
            scrollView = holder.scrollContainer;
            holder.scrollContainer.scrollTo(deleteWidth, 0);
        } else {
            // This row is not the open friend, so it is shown closed; if its recycled container
            // was recorded as the open one, that record is dropped so later touches do not scroll
            // a row now showing someone else.
            holder.scrollContainer.scrollTo(0, 0);
            if (holder.scrollContainer == scrollView)
                scrollView = null;
        }

        final String gf_name = ((FriendListInfo)items.get(position)).getGF_NAME();
        final String showName = ((FriendListInfo)items.get(position)).getShowName();
        final int gf_account = ((FriendListInfo)items.get(position)).getGF_ACCOUNT();
        final String grqm = ((FriendListInfo)items.get(position)).getGRQM();
        // tx is the empty string when the item has none.
        holder.avatarView.imageLoader.resource(showName).url(tx).build();
        holder.nickView.setText(showName);

        String initial = FormatUtils.nullToEmpty(((FriendListInfo)items.get(position)).getInitial());
        holder.nameView.setText(initial);
        holder.nameView.setTextColor(selectedPosition == position ? orangeColor: grayColor);
        holder.nameView.setVisibility(View.VISIBLE);

        // Initials A, A, B show headers on rows 0 and 2 only; a recycled view was made visible
        // above, so hiding must happen here.
        if (position > 0) {
            String lastInitial = FormatUtils.nullToEmpty(((FriendListInfo)items.get(position - 1)).getInitial());
            if (initial.equals(lastInitial)) // 首字母一样，隐藏
                holder.nameView.setVisibility(View.GONE);
        }

        //设置触摸事件
        final View linearItemTree = v.findViewById(R.id.linear_item_tree);
        final FriendHolder finalHolder = holder;
        holder.scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppState.logEvent("", "location a=" + motionEvent.getAction());
                // Content x position from DateTimeUtils.getViewX; the release branches test it
                // against -scrollOffset.
                final int title_width = DateTimeUtils.getViewX(linearItemTree);

                // While another row is open, any touch on this row closes that row and is
                // consumed, so this row cannot be swiped in the same gesture; the state is cleared
                // only on up or cancel.
                if (swipeOpen && scrollView != null && !finalHolder.scrollContainer.equals(scrollView)) {
                    scrollView.scrollTo(0, 0);

                    if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL||
                            motionEvent.getAction() == MotionEvent.ACTION_UP){
                        scrollView=null;
                        swipeOpen=false;
                    }
                    return true;
                }

                // On release: this open row past the threshold snaps back open; not past the
                // threshold, or another open state, closes; otherwise this row opens. With
                // scrollOffset 60, title_width -80 opens and -40 closes.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (swipeOpen && finalHolder.scrollContainer == scrollView && title_width + scrollOffset <= 0) {
                        // 同一项仍处于左滑状态，保持删除按钮显示
                        scrollView = finalHolder.scrollContainer;
                        swipePosition = gfId;
                        scrollView.scrollTo(deleteWidth, 0);
                    } else if (title_width + scrollOffset > 0 || swipeOpen) {
                        finalHolder.scrollContainer.scrollTo(0, 0);
                        closeSwipe();
                    } else {
                        scrollView = finalHolder.scrollContainer;
                        swipePosition = gfId;
                        scrollView.scrollTo(deleteWidth, 0);
                        swipeOpen = true;
                    }
                }

                // Down and move events are not consumed, so the horizontal scroll view still
                // receives them and can scroll.
                return motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                        motionEvent.getAction() == MotionEvent.ACTION_UP;
            }
        });

        //设置按钮点击事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message what 8, arg1 1, arg2 0, with the row's gfid, account and GF_NAME (not
                // the show name) under keys gfid, account and nick.
                Message msg = handler.obtainMessage(8, 1, 0);
                Bundle map = new Bundle();
                map.putInt("gfid", gfId);
                map.putInt("account", gf_account);
                map.putString("nick", gf_name);
                msg.setData(map);
                handler.sendMessage(msg);
            }
        });

        linearItemTree.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View clickedView) {
                // A tap while a swipe is open only closes that swipe.
                if (scrollView != null && swipeOpen) {
                    closeSwipe();
                    return;
                }
                if (!openChat) {
                    handler.sendMessage(handler.obtainMessage(1, 1, position));
                    return;
                }

                // Extras carry the tapped row's show name, account, grqm, tx and gfid.
                Intent intent = new Intent();
                intent.putExtra("name", showName);
                intent.putExtra("account", gf_account);
                intent.putExtra("grqm", grqm);
                intent.putExtra("tTX", tx);
                intent.putExtra("gfid", gfId);
                intent.setClass(context, ChatActivity.class);
                context.startActivity(intent);
            }
        });
        return v;
    }

    /** The row view showing position, or null while that row is off screen; the list's header rows come first. */
    private View getListItemView(ListView listView, int position) {
        // With one header, first visible position 5 and position 7, index is 3.
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * swipePosition is reset only when a container is recorded; with swipeOpen false, getView
     * ignores any leftover value.
     */
    public void closeSwipe() {
        swipeOpen = false;
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
            swipePosition = -1;
            scrollView = null;
        }
    }

    static final class FriendHolder {
        TextView nickView, nameView;
        MyImageView avatarView;
        Button deleteButton;
        RightHorizontalScrollView scrollContainer;
    }

    // 定位
    public void scrollToSection(String string, ListView listView) {
        // The string must be non-empty; its first character's code is the section looked up.
        int position = getPositionForSection(string.charAt(0));

        // Unknown letters and reselecting the current letter change nothing.
        if (position != -1 && selectedPosition != position) {
            int lastPosition = selectedPosition;
            selectedPosition = position;

            // Only the visible old and new rows are recoloured in place, without
            // notifyDataSetChanged; the instanceof checks skip header rows, e.g. lastPosition -1
            // with one header and first visible 0 maps to the header view.
            View lastView = getListItemView(listView, lastPosition);
            if (lastView != null && lastView.getTag() != null && lastView.getTag() instanceof FriendHolder)
                ((FriendHolder)lastView.getTag()).nameView.setTextColor(selectedPosition == lastPosition ? orangeColor: grayColor);

            View view = getListItemView(listView, position);
            if (view != null && view.getTag() != null && view.getTag() instanceof FriendHolder)
                ((FriendHolder)view.getTag()).nameView.setTextColor(selectedPosition == position ? orangeColor: grayColor);

            listView.setSelection(position);
        }
    }
}
