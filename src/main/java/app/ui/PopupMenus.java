/*
 * Builds and shows PopupWindows for several menus: each static method inflates a layout, shows it
 * at once and returns the window so the caller can dismiss it later. Full-screen variants use
 * MATCH_PARENT (-1) in both dimensions and sit at origin 0,0. Anchored variants work out
 * coordinates from the target view's position via DateTimeUtils, with sizes scaled by
 * AppState.screenScale. Every window is focusable and has outside touches disabled. Clicks are
 * either handled inside (close, profile, scanner) or passed to a caller-supplied listener, which
 * must tell buttons apart by view id.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.gfhome.bean.GfMenuInfo;
import cn.pelranor.zsyl.qmdd.sj.MyInformationActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.HashMap;

import app.imageload.ImageRequest2;
import app.ui2.ImageActionMenu;

public abstract class PopupMenus {

    /**
     * Full-screen AI menu in which only the ai_menu_close button is wired, and that button
     * dismisses this window.
     */
    public static PopupWindow showAiMenu(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ai_menuview, null);
        final PopupWindow window = new PopupWindow(view, -1, -1);
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        window.update();
        // The listener closes over the final window reference; clicks on any id other than
        // ai_menu_close fall through and do nothing.
        OnClickListener onClickListener = new OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.ai_menu_close:
                        window.dismiss();
                        break;
                }
            }
        };
        view.findViewById(R.id.ai_menu_close).setOnClickListener(onClickListener);
        return window;
    }

    /**
     * Small WRAP_CONTENT (-2) popup near target's bottom-right corner; the caller's listener
     * receives clicks on pop_del only and must dismiss the returned window itself.
     */
    public static PopupWindow showDeleteMenu(Context context, View target, OnClickListener onClickListener) {
        // offset is 10 scaled units; with screenScale 2 it is 20 px, so the popup's origin lands
        // 200 px left of target's right edge and 20 px above its bottom edge.
        int offset = (int) (10 * AppState.screenScale);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popview_del, null);
        View bt_delete = contentView.findViewById(R.id.pop_del);
        PopupWindow window = new PopupWindow(contentView, -2, -2);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.showAtLocation(contentView, Gravity.NO_GRAVITY, (DateTimeUtils.getViewX(target) + target.getWidth()) - (offset * 10), (DateTimeUtils.getViewY(target) + target.getHeight()) - offset);
        window.update();
        bt_delete.setOnClickListener(onClickListener);
        return window;
    }

    /**
     * Places a menu of width px directly above target, sized for size rows; no listeners are
     * wired, so the caller must reach the rows through getContentView() and dismiss the window.
     */
    public static PopupWindow showAiModelMenu(Context context, View target, int size, int width) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popview_aimodel_menu, null);
        PopupWindow popupWindow = new PopupWindow(contentView, width, -2);
        // Each row is taken as 51 scaled units tall.
        int menuHei = (int) (AppState.screenScale * 51);
        int x = DateTimeUtils.getViewX(target);
        // Example: screenScale 2 gives menuHei 102; with size 3 the origin moves 306 px above
        // target's top, then 102/10 = 10 px back down (integer division), so y = viewY - 296; size
        // 0 gives viewY + 10.
        int y = (DateTimeUtils.getViewY(target) - (size * menuHei)) + (menuHei / 10);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, x, y);
        popupWindow.update();
        return popupWindow;
    }

    // menuMap keys: 1 copy, 2 share, 3 delete, 4 reset; only present keys are shown
    public static PopupWindow createActionMenu(Context context, boolean alignRight, int bottom, View target, HashMap menuMap, OnClickListener onClickListener) {
        // bottom caps the y coordinate. menuMap keys must be Integer, because lookups use
        // Integer.valueOf, and its values must be CharSequence, because they are cast before
        // setText.
        int screenEdgeOffset = (int) (10 * AppState.screenScale);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popview_ai_menu, null);
        View rl_ai_menu = contentView.findViewById(R.id.v_menu);
        int x = DateTimeUtils.getViewX(target);
        // With alignRight, the popup's left edge sits at target's right edge, the content is
        // padded 30 scaled units on the right and a different rounded background is used;
        // otherwise the left edge sits 30 scaled units right of target's left edge.
        if (alignRight) {
            contentView.setPadding(0, 0, screenEdgeOffset * 3, 0);
            x += target.getWidth();
            rl_ai_menu.setBackgroundResource(R.drawable.rounded_black_96010101_12dp_lt_b_bg);
        } else {
            x += screenEdgeOffset * 3;
        }
        PopupWindow window = new PopupWindow(contentView, -2, -2);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        // y starts one offset above target's bottom and is then clamped: a target ending at 1900
        // with scale 2 gives 1880, and a bottom of 1800 lowers it to 1800.
        int y = (DateTimeUtils.getViewY(target) + target.getHeight()) - screenEdgeOffset;
        if (y > bottom) {
            y = bottom;
        }
        window.showAtLocation(contentView, Gravity.NO_GRAVITY, x, y);
        window.update();
        // Each button is hidden first and shown only when its key is present, so an empty map
        // shows a menu with no buttons. All visible buttons share one listener, which must switch
        // on the view id.
        Button pop_copy = (Button) contentView.findViewById(R.id.pop_copy);
        pop_copy.setVisibility(View.GONE);
        if (menuMap.containsKey(Integer.valueOf(1))) {
            pop_copy.setText((CharSequence) menuMap.get(Integer.valueOf(1)));
            pop_copy.setVisibility(View.VISIBLE);
            pop_copy.setOnClickListener(onClickListener);
        }
        Button pop_share = (Button) contentView.findViewById(R.id.pop_share);
        pop_share.setVisibility(View.GONE);
        if (menuMap.containsKey(Integer.valueOf(2))) {
            pop_share.setText((CharSequence) menuMap.get(Integer.valueOf(2)));
            pop_share.setVisibility(View.VISIBLE);
            pop_share.setOnClickListener(onClickListener);
        }
        Button pop_del = (Button) contentView.findViewById(R.id.pop_del);
        pop_del.setVisibility(View.GONE);
        if (menuMap.containsKey(Integer.valueOf(3))) {
            pop_del.setText((CharSequence) menuMap.get(Integer.valueOf(3)));
            pop_del.setVisibility(View.VISIBLE);
            pop_del.setOnClickListener(onClickListener);
        }
        Button pop_reset = (Button) contentView.findViewById(R.id.pop_reset);
        pop_reset.setVisibility(View.GONE);
        if (menuMap.containsKey(Integer.valueOf(4))) {
            pop_reset.setText((CharSequence) menuMap.get(Integer.valueOf(4)));
            pop_reset.setVisibility(View.VISIBLE);
            pop_reset.setOnClickListener(onClickListener);
        }
        return window;
    }

    /**
     * Full-screen profile menu showing the avatar and name from AppState. Tapping either one
     * starts MyInformationActivity for a result with request code 1010, which arrives in the given
     * activity's onActivityResult, and the window stays open.
     */
    public static PopupWindow showProfileMenu(final Activity activity, ImageRequest2 downloadRequest) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gfhome_menuview, null);
        MyImageView iv_tx = (MyImageView) view.findViewById(R.id.iv_tx);
        iv_tx.setShowBean(downloadRequest);
        // With no picture the layout's placeholder (Me) stays: an empty address paints a blank default.
        if (!AppState.userIcon.isEmpty()) {
            iv_tx.setUrl(AppState.userIcon);
        }
        // This id comes from io.dcloud.base.R rather than the app's R, and the listener's switch
        // uses the same class, so the two must stay in step.
        TextView tv_name = (TextView) view.findViewById(io.dcloud.base.R.id.tv_name);
        tv_name.setText(AppState.userName);
        final PopupWindow window = new PopupWindow(view, -1, -1);
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        window.update();
        final OnClickListener onClickListener = new OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.iv_tx:
                    case io.dcloud.base.R.id.tv_name:
                        Intent intent = new Intent(activity, MyInformationActivity.class);
                        activity.startActivityForResult(intent, 1010);
                        return;
                    // Opening the scanner also leaves the popup open; only gf_tabmenu_close
                    // dismisses it.
                    case R.id.iv_saoyisao:
                        ImageActionMenu.openCaptureScanner(activity, 0, 0);
                        return;
                    case R.id.gf_tabmenu_close:
                        window.dismiss();
                        return;
                    default:
                        return;
                }
            }
        };
        view.findViewById(R.id.iv_saoyisao).setOnClickListener(onClickListener);
        view.findViewById(R.id.gf_tabmenu_close).setOnClickListener(onClickListener);
        iv_tx.setOnClickListener(onClickListener);
        tv_name.setOnClickListener(onClickListener);
        return window;
    }

    /**
     * Full-screen edit menu whose four titles come directly from info's notice fields, so info
     * must be non-null. No listeners are attached here, so the caller must wire any controls and
     * dismiss the returned window.
     */
    public static PopupWindow showEditMenu(Activity activity, GfMenuInfo info) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gfhome_menuview_edit, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(info.edit_notice);
        ((TextView) view.findViewById(R.id.tv_show_title)).setText(info.show_notice);
        ((TextView) view.findViewById(R.id.tv_up_title)).setText(info.up_notice);
        ((TextView) view.findViewById(R.id.tv_down_title)).setText(info.down_notice);
        final PopupWindow window = new PopupWindow(view, -1, -1);
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        window.update();
        return window;
    }
}
