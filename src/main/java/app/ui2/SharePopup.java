/*
 * Shows a full-screen share sheet. Its rows of channel buttons come from ShareInfo.getShareArray
 * and are drawn by ShareMenuAdapter. Each show path takes a copy of the caller's params rebuilt
 * from JSON and lets ChatShare.fillWebLink add link fields. showMenu then works out the button
 * width and the gap between columns, and builds either the invite-card layout with up to three
 * rows or the standard layout with a share row and a menu row. The adapters are cleared when the
 * window closes; dismissAll closes and clears from outside, and collect writes into the shared
 * params and resets the second row.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ShareInfo;
import cn.pelranor.zsyl.qmdd.service.ChatPicInterface;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;
import app.basetype.ShareMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePopup {//分享的弹出面板
    PopupWindow popupWindow; //分享面板
    ShareMenuAdapter tabAdapter1;//分享渠道第一行
    ShareMenuAdapter tabAdapter2;
    ShareMenuAdapter tabAdapter3;
    Context context;//上下文
    Handler handler;
    /**
     * Each ShareMenuAdapter receives this same map along with a reference to this popup.
     */
    public HashMap shareParams; //分享参数
    public int shareStatus;

    public SharePopup(Context context, HashMap params, Handler handler) {
        this.context = context;
        // Rebuilding the map from its JSON text means fillWebLink and collect write into this
        // object, not into the caller's map.
        shareParams = JsonBeanUtil.parseStringToMap(JsonBeanUtil.mapToJsonString(params));
        this.handler = handler;

        ChatShare.fillWebLink(shareParams);

    }

    /**
     * The width argument receives column_num from showInviteCard and 0 from showMenu.
     */
    private SparseArray getShareArray(boolean invitecard, int width, ChatPicInterface chatPicInterface) {//获取分享的通道

        return ShareInfo.getShareArray(invitecard, shareParams, width, chatPicInterface);

    }

    /**
     * The window is closed only if it is showing, but the adapters are cleared either way. When
     * the window does close, its dismiss listener clears them a second time.
     */
    public void dismissAll() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (tabAdapter1 != null) {
            tabAdapter1.clear();
        }
        if (tabAdapter2 != null) {
            tabAdapter2.clear();
        }
        if (tabAdapter3 != null) {
            tabAdapter3.clear();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The window fills the screen with a translucent backdrop and does not close on outside
     * touches, so close_view is the button that dismisses it.
     */
    public void showInviteCard(ChatPicInterface chatPicInterface, int width, int column_num, int space_width) {
        View layout = LayoutInflater.from(context).inflate(R.layout.more_menu_view_new, null);

        popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();

        ImageView invite_card = (ImageView) layout.findViewById(R.id.invite_card);
        // The invite card is sized to the screen height minus 150 scaled units, then hidden
        // straight away.
        int height = AppState.screenHeight - (int) (AppState.screenScale * 150);
        invite_card.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));

        invite_card.setVisibility(View.GONE);

        SparseArray share_items_list = getShareArray(true, column_num, chatPicInterface);

        LinearLayout line1 = (LinearLayout) layout.findViewById(R.id.share_linear1);
        // The context is cast to Activity, so this popup must be created with an Activity.
        tabAdapter1 = new ShareMenuAdapter(line1, (Activity) context, handler, shareParams, this, width);
        tabAdapter1.setDivider(space_width, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        tabAdapter1.setItems((ArrayList) share_items_list.get(0));

        // Rows 2 and 3 are built only when the SparseArray has lists at keys 1 and 2. Otherwise
        // their views keep the layout's own visibility.
        if (share_items_list.get(1) != null) {
            layout.findViewById(R.id.share_line2).setVisibility(View.VISIBLE);
            LinearLayout line2 = (LinearLayout) layout.findViewById(R.id.share_linear2);
            line2.setVisibility(View.VISIBLE);
            tabAdapter2 = new ShareMenuAdapter(line2, (Activity) context, handler, shareParams, this, width);
            tabAdapter2.setDivider(space_width, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            tabAdapter2.setItems((ArrayList) share_items_list.get(1));
        }

        if (share_items_list.get(2) != null) {
            layout.findViewById(R.id.share_line3).setVisibility(View.VISIBLE);
            LinearLayout line3 = (LinearLayout) layout.findViewById(R.id.share_linear3);
            line3.setVisibility(View.VISIBLE);
            tabAdapter3 = new ShareMenuAdapter(line3, (Activity) context, handler, shareParams, this, width);
            tabAdapter3.setDivider(space_width, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            tabAdapter3.setItems((ArrayList) share_items_list.get(2));
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // tabAdapter1 is always assigned above before this listener is attached, so only
                // rows 2 and 3 need null checks.
                tabAdapter1.clear();
                if (tabAdapter2 != null) {
                    tabAdapter2.clear();
                }
                if (tabAdapter3 != null) {
                    tabAdapter3.clear();
                }
            }
        });

        layout.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Stores the status as a string under "collect" in the map shared with the adapters, then
     * resets the second-row adapter.
     */
    public void collect(int status) {
        if (shareParams != null) {
            shareParams.put("collect", String.valueOf(status));
        }
        if (tabAdapter2 != null) {
            tabAdapter2.reset();
        }
    }

    /**
     * Shows the standard sheet with the params set in the constructor.
     */
    public void showDefault() {
        showSheet(false);
    }

    public void showWithParams(HashMap params) {
        showWithParamsAndMode(params, false);
    }

    /**
     * Replaces the params the same way the constructor does, then passes the picture interface on
     * to getShareArray.
     */
    public void showWithPicture(HashMap params, ChatPicInterface chatPicInterface) {
        shareParams = JsonBeanUtil.parseStringToMap(JsonBeanUtil.mapToJsonString(params));

        ChatShare.fillWebLink(shareParams);
        showMenu(false, chatPicInterface);
    }

    public void showWithParamsAndMode(HashMap params, boolean invitecard) {
        shareParams = JsonBeanUtil.parseStringToMap(JsonBeanUtil.mapToJsonString(params));

        ChatShare.fillWebLink(shareParams);

        showSheet(invitecard);
    }

    public void showSheet(boolean invitecard) {
        showMenu(invitecard, null);
    }

    public void showMenu(boolean invitecard, ChatPicInterface chatPicInterface) {
        // Buttons are 68 units wide, and columns fit in the screen minus 36 units of side padding,
        // capped at 5. With scale 3 and width 1080, the button width is 204 and there are 972/204
        // = 4 columns.
        int width = (int) (AppState.screenScale * 68);
        int column_num = (AppState.screenWidth - (int) (AppState.screenScale * 36)) / width;

        if (column_num > 5) {
            column_num = 5;
        }
        // Spreads the spare width over the gaps between columns. In the example, (1080 − 108 −
        // 204)/3 − 204 = 52, and 4 × 204 + 3 × 52 = 972 fills the row exactly. A negative result
        // is clamped to 0.
        int space_width = (AppState.screenWidth - (int) (AppState.screenScale * 36) - width) / (column_num - 1) - width;
        if (space_width <= 0) {
            space_width = 0;
        }
        if (invitecard) {
            showInviteCard(chatPicInterface, width, column_num, space_width);
            return;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.share_report_menu_view, null);

        // A full-screen window like the invite card's. Here a tap on outview closes it, while the
        // empty handler on shareview takes taps on the sheet itself so they do not close it.
        popupWindow = new PopupWindow(layout, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();

        // invitecard is always false at this point, because the invite path returned above. Key 0
        // fills the share row and key 1 fills the menu row.
        SparseArray share_items_list = getShareArray(invitecard, 0, chatPicInterface);

        int init_padding = (int) (AppState.screenScale * 18);
        View share_view = layout.findViewById(R.id.share_linear);
        share_view.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        final LinearLayout tabLayout = (LinearLayout) share_view.findViewById(R.id.tabPager);
        tabLayout.setPadding(init_padding, 0, init_padding, 0);
        tabLayout.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabAdapter1 = new ShareMenuAdapter(tabLayout, (Activity) context, handler, shareParams, this, width);
        tabAdapter1.setDivider(space_width, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        tabAdapter1.setItems((ArrayList) share_items_list.get(0));

        View menu_view = layout.findViewById(R.id.menu_linear);
        menu_view.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        final LinearLayout menu_Layout = (LinearLayout) menu_view.findViewById(R.id.tabPager);
        menu_Layout.setPadding(init_padding, 0, init_padding, 0);
        menu_Layout.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabAdapter2 = new ShareMenuAdapter(menu_Layout, (Activity) context, handler, shareParams, this, width);
        tabAdapter2.setDivider(space_width, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        tabAdapter2.setItems((ArrayList) share_items_list.get(1));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                tabAdapter1.clear();
                // After each adapter is cleared, its row's child views are removed as well.
                tabLayout.removeAllViewsInLayout();
                tabAdapter2.clear();
                menu_Layout.removeAllViewsInLayout();
            }
        });

        layout.findViewById(R.id.outview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });

        layout.findViewById(R.id.shareview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
