/*
 * Manages a home screen that loads the list of service types once, shows one DdyTabView per type
 * as a page in a MyScrollLayout, and shows the type names as header labels. Tapping a label or
 * swiping changes ddyInfo.sel_type_pos, and a page loads its list the first time it is shown. A
 * second background loader fetches a sign count for the bottom bar. Both loaders post results to
 * the base handler, which delivers them to onMessage. The service area lives in ddyInfo. It is
 * restored from ChatDao or taken from location, saved under "ddy_area", and copied into the
 * selected type through updateSelectedArea.
 */
package app.ddy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.ddy.DdySignListActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyInfo;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.api.JsonBeanUtil;
import app.basetype.TextTagAdapter;
import app.ddy.task.DdySignCountLoader;
import app.ddy.task.DdyTypeLoader;
import app.log.AppLog;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.LocationText;
import app.ui2.WeatherLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Home screen that loads the service types once and shows one DdyTabView per type in a paged
 * MyScrollLayout. It also shows a sign-count bar at the bottom and keeps the chosen service area in
 * ddyInfo.
 */
public class DdyHomeView extends RetryBaseLayout {
    /**
     * Dark orange colour span that onMessage applies to the number inside the sign-count text.
     */
    ForegroundColorSpan highlightSpan;
    TextView signCountView;
    /**
     * Non-null while a sign-count request runs. It is cleared on the what 1 reply so that
     * loadSignCount can start another.
     */
    DdySignCountLoader signCountTask;
    LinearLayout headerLayout;
    TextTagAdapter headerTabs;
    int grayColor;
    int darkOrangeColor;
    int lucidColor;
    int whiteColor;
    MyScrollLayout tabLayout;
    /**
     * Non-null while the type loader runs. onMessage clears it on the what 0 reply.
     */
    Thread loadThread;
    int topMargin;
    int bottomMargin;
    /**
     * Incremented each time loadData starts a type loader.
     */
    int loadCount = 0;
    /**
     * City seen by resumeAreaLoad on its last pass. Seeing the same located city again ends the
     * area checks early.
     */
    public String lastCity;
    /**
     * resumeAreaLoad does its work only while this is true, and its first call clears it.
     */
    public boolean firstResume = true;
    /**
     * State shared with the loaders and tabs: the type list, the selected index sel_type_pos and
     * the current service area fields.
     */
    GFDdyInfo ddyInfo = new GFDdyInfo();
    WeatherLoader imageCache;
    private boolean areaChecked = false;

    public void onHide() {
    }

    /**
     * The header view holds the type labels and the bottom text view becomes the sign-count bar.
     */
    public DdyHomeView(Activity activity) {
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.header_linearview);
        addBottomView(R.layout.normal_textview);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        keepContentVisible = true;
        initViews();
    }

    /**
     * Sizes scale from the base padding, so with padding 10 the header's left padding is 12. A
     * click on a header label is passed to selectTab.
     */
    private void initViews() {
        headerLayout = (LinearLayout) findView(R.id.header_linearview);
        headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        headerTabs = new TextTagAdapter(headerLayout, activity, new ItemClickListener() {

                @Override
                public void onItemClick(int sel, int index) {
                    selectTab(sel);
                }
            });
        headerLayout.setPadding(padding * 12 / 10, 0, 0, 0);
        headerTabs.setDividerWithMargins(padding * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        headerTabs.setStyleWithBackground(padding, padding * 44 / 10, R.style.textsize_39px, R.style.textsize_45px_bold, R.color.gray_767676, R.color.red_FE5100, 0, 0);
        tabLayout = (MyScrollLayout) this.findView(R.id.view_pager);
        grayColor = activity.getResources().getColor(R.color.gray_b2b2b2);
        darkOrangeColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        lucidColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        whiteColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        topMargin = padding * 13 / 10;
        bottomMargin = padding * 33 / 10;
        imageCache = new WeatherLoader(activity, null);
        signCountView = (TextView) findView(R.id.normal_textview);
        signCountView.setBackgroundResource(R.drawable.rounded_white_10dp_lt_rt);
        signCountView.setTextAppearance(activity, R.style.textsize_36px);
        signCountView.setPadding(padding, padding, padding, padding);
        signCountView.setGravity(Gravity.CENTER);
        signCountView.setOnClickListener(this::onClick);
        // The bar stays hidden until a count reply carries a positive number.
        signCountView.setVisibility(View.GONE);
        highlightSpan = new ForegroundColorSpan(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
    }

    /**
     * Starts only when no loader is running and no types are loaded yet, so types are fetched once
     * per view. Any open dialog is replaced by a wait dialog.
     */
    private void loadData(boolean reload) {
        if (loadThread == null && ddyInfo.type_array.size() <= 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogUtil.showWaitDialog(activity);
            // The loader fills ddyInfo and posts what 0, which onMessage handles.
            loadThread = new DdyTypeLoader(ddyInfo, handler, 0);
            loadThread.start();
            loadCount++;
        }
    }

    /**
     * Copies the service area only into the selected type. When setArea returns true,
     * updateAreaTitle retitles that tab and also reloads its list. Other tabs keep their previous
     * area.
     */
    private void updateSelectedArea() {
        if (ddyInfo.type_array.size() > 0) {
            GFDdyListInfo listInfo = ddyInfo.type_array.get(ddyInfo.sel_type_pos);
            if (listInfo.setArea(ddyInfo.area_s, ddyInfo.area_code, ddyInfo.area_str, ddyInfo.country, ddyInfo.province, ddyInfo.city)) {
                listInfo.view.updateAreaTitle();
            }
        }
    }

    private void refreshTabs() {
        if (ddyInfo.type_array.size() == 0) {
            return;
        }
        // The selected position is set before the items are replaced so that the rebuilt labels
        // highlight sel_type_pos.
        headerTabs.selectedPosition = ddyInfo.sel_type_pos;
        headerTabs.replaceItems(ddyInfo.type_array, false);
        setupTabLayout();
    }

    /**
     * Rebuilds the pages in type_array order. Views are created once and kept on each item, so
     * later rebuilds reuse them. Only the selected page is loaded here; other pages load when they
     * are scrolled to.
     */
    private void setupTabLayout() {
        if (headerTabs == null || headerTabs.items.size() == 0) {
            return;
        }

        tabLayout.removeAllViews();
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
                @Override
                public void onSizeChanged(int oldScreen, int newScreen) {
                    // newScreen is used as the index of the screen now shown. Indexes past the end of
                    // type_array are ignored.
                    if (ddyInfo.type_array.size() <= newScreen) {
                        return;
                    }
                    ddyInfo.sel_type_pos = newScreen;
                    DdyTabView cv = ddyInfo.type_array.get(newScreen).view;
                    if (cv != null) {
                        // Only loads when the page has no rows, so revisiting a page does not
                        // refetch it.
                        cv.loadIfEmpty();
                    }
                }
            });
        int index = 0;
        for (GFDdyListInfo item : ddyInfo.type_array) {
            if (item.view == null) {
                // A new DdyTabView starts its own first-page load from its constructor, so the
                // loadIfEmpty call below returns early while that load is still running.
                item.view = new DdyTabView(activity, item, imageCache);
            }
            tabLayout.addView(item.view.getRootView());
            if (index == ddyInfo.sel_type_pos) {
                item.view.loadIfEmpty();
            }
            index++;
        }
        tabLayout.snapToScreen(ddyInfo.sel_type_pos);
    }

    /**
     * The loader posts what 1 with the result. The null check keeps a single request in flight.
     */
    public void loadSignCount() {
        if (signCountTask == null) {
            signCountTask = new DdySignCountLoader(handler, 1);
            signCountTask.start();
        }
    }

    /**
     * Tapping the label that is already selected does nothing. Otherwise the index is recorded and
     * the pager scrolls to that page.
     */
    public void selectTab(int pos) {
        if (ddyInfo.sel_type_pos == pos) {
            return;
        }
        if (ddyInfo.type_array == null || ddyInfo.type_array.size() < pos) {
            return;
        }
        ddyInfo.sel_type_pos = pos;
        tabLayout.snapToScreen(pos);
    }

    public void markAreaChecked() {
        if (areaChecked) return;
        areaChecked = true;
    }

    /**
     * Captures the located place when the prompt opens, so both buttons act on these values even
     * if location changes later.
     */
    private void showAreaPicker() {
        final String city = LocationText.getCityText();
        final String province = LocationText.getProvinceText();
        final String address = LocationText.getAddress(",");
        final String address_str = LocationText.buildAddress(",", 2);
        final String lat = String.valueOf(LocationText.getLatitude());
        final String lng = String.valueOf(LocationText.getLongitude());

        if (dialog != null) {
            dialog.dismiss();
        }
        final Dialog cityDialog = DialogUtil.showChangeCityDialog(activity, address_str);
        ((LinearLayout) cityDialog.findViewById(R.id.cancel_view)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ddyInfo.area_s = city;
                    ddyInfo.area_address = address;
                    ddyInfo.lng = lng;
                    ddyInfo.lat = lat;
                    ddyInfo.city = city;
                    ddyInfo.province = province;
                    ddyInfo.area_str = ddyInfo.province + "|" + ddyInfo.city;
                    ddyInfo.area_code = AreaDao.getIdByName(1, ddyInfo.province) + "|" + AreaDao.getIdByName(2, ddyInfo.city);
                    AppLog.logDebug("askLocation setServeArea", ddyInfo.area_str + " code=" + ddyInfo.area_code);
                    updateSelectedArea();
                    ChatDao.saveJsonByGfid(AppState.userId, ddyInfo.area_code, "ddy_area", ddyInfo.area_str);
                    cityDialog.dismiss();
                }
            });

        ((LinearLayout) cityDialog.findViewById(R.id.ok_view)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ChatDao.saveJsonByGfid(AppState.userId, ddyInfo.area_code, "ddy_area", ddyInfo.area_str);
                    cityDialog.dismiss();
                    onRetry();
                }
            });
    }

    /**
     * Order: restore the saved area, fall back to the app's address, start loading, then compare
     * the located city with the area and either adopt it or ask the user.
     */
    public void resumeAreaLoad() {
        if (!firstResume) {
            return;
        }
        firstResume = false;

        // In the saved record, json_tag holds the area code and json_base the area string. The
        // string is split into the list that setServeArea reads.
        final HashMap<String, String> serve_area = ChatDao.loadJsonMapByGetJson(activity, "ddy_area");
        if (serve_area != null && serve_area.get("json_base").length() > 0) {
            setServeArea(serve_area.get("json_tag"), serve_area.get("json_base"), TextHelper.splitToList(serve_area.get("json_base"), activity.getString(R.string.split_separate), true));
        }

        // Still no area after the restore, so province and city are taken from
        // AppState.addressBean, with empty strings when it is null.
        if (FormatUtils.nullToEmpty(ddyInfo.area_s).equals("")) {
            ddyInfo.area_s = AppState.addressBean == null ? "" : FormatUtils.nullToEmpty(AppState.addressBean.getCity());
            ddyInfo.city = ddyInfo.area_s;
            ddyInfo.province = AppState.addressBean == null ? "" : FormatUtils.nullToEmpty(AppState.addressBean.getProvince());
            ddyInfo.area_str = ddyInfo.province + "|" + ddyInfo.city;
            ddyInfo.area_code = AreaDao.getIdByName(1, ddyInfo.province) + "|" + AreaDao.getIdByName(2, ddyInfo.city);
            ddyInfo.area_address = AppState.addressBean == null ? "" : AppState.addressBean.getAddress();
            AppLog.logDebug("resume1 setServeArea", ddyInfo.area_str + " code=" + ddyInfo.area_code);
            updateSelectedArea();
        }
        // Loading starts with whatever area is set now. The checks below may change the area
        // afterwards.
        onRetry();
        String city = LocationText.getCityText();
        if (city.length() == 0) {
            markAreaChecked();
        }
        // 定位城市未变化时不再处理
        if (lastCity != null && city.equals(lastCity)) {
            return;
        }
        lastCity = city;

        String province = LocationText.getProvinceText();
        String address = LocationText.getAddress(",");
        LocationText.buildAddress(",", 2);
        String lat = String.valueOf(LocationText.getLatitude());
        String lng = String.valueOf(LocationText.getLongitude());

        // The located city already matches the service city, so nothing changes.
        if (city.equals(ddyInfo.city)) {
            return;
        }

        // An empty area, or the literal text "array" or "[]" in any case, counts as no area. The
        // located place is adopted and saved without asking.
        if (ddyInfo.area_s.length() == 0 || ddyInfo.area_s.toLowerCase().equals("array") || ddyInfo.area_s.toLowerCase().equals("[]")) {
            ddyInfo.area_s = city;
            ddyInfo.area_address = address;
            ddyInfo.lng = lng;
            ddyInfo.lat = lat;
            ddyInfo.city = city;
            ddyInfo.province = province;
            ddyInfo.area_str = ddyInfo.province + "|" + ddyInfo.city;
            ddyInfo.area_code = AreaDao.getIdByName(1, ddyInfo.province) + "|" + AreaDao.getIdByName(2, ddyInfo.city);
            AppLog.logDebug("resume setServeArea", ddyInfo.area_str + " code=" + ddyInfo.area_code);
            updateSelectedArea();
            ChatDao.saveJsonByGfid(AppState.userId, ddyInfo.area_code, "ddy_area", ddyInfo.area_str);
            return;
        }

        // A known located city that differs from the current area triggers the choice dialog.
        if (city.length() > 0 && !city.equals(ddyInfo.area_s)) {
            showAreaPicker();
        }
    }

    /**
     * The last list entry becomes area_s, entry 1 becomes the province and entry 2 the city. For
     * example, ["X","P","C"] gives area_s "C", province "P", city "C"; ["X","P"] gives area_s "P",
     * province "P", city "". With fewer than two entries, province and city are left unchanged.
     */
    public void setServeArea(String area_code, String area_str, ArrayList<String> area_list) {
        int cc = (area_list == null) ? 0 : area_list.size();
        String old_city = cc > 0 ? area_list.get(cc - 1) : "";
        Log.e("setServeArea", old_city + "  ===" + ddyInfo.area_s);
        ddyInfo.area_s = FormatUtils.nullToEmpty(old_city);
        ddyInfo.area_code = area_code;
        ddyInfo.area_str = area_str;
        AppLog.logDebug("setServeArea", ddyInfo.area_str + " code=" + ddyInfo.area_code);
        if (cc >= 2) {
            ddyInfo.province = area_list.get(1);
            ddyInfo.city = cc > 2 ? area_list.get(2) : "";
        }
        ddyInfo.area_address = area_list != null ? TextHelper.joinList(area_list, ",") : "";
        ChatDao.saveJsonByGfid(AppState.userId, ddyInfo.area_code, "ddy_area", ddyInfo.area_str);
        updateSelectedArea();
        // loadData only acts while no types are loaded, so a later area change reaches the lists
        // through updateSelectedArea instead.
        loadData(true);
    }

    @Override
    public void onMessage(Message message) {
        // A what 0 message is the type loader's reply. With types it builds the tabs and sets
        // state 0; with none it sets state 1.
        if (message.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (ddyInfo.type_array.size() > 0) {
                refreshTabs();
                setState(0);
            } else {
                setState(1);
            }
            // Clearing the reference lets loadData run again, which it does only if the list is
            // still empty.
            loadThread = null;
        } else if (message.what == 1) {
            // A what 1 message is the sign-count reply; it updates the bar only when arg1 is 0,
            // with arg2 holding the count.
            if (message.arg1 == 0) {
                if (message.arg2 > 0) {
                    String text = activity.getString(R.string.service_order_sign_num, message.arg2);
                    SpannableString spannable = new SpannableString(text);
                    // The highlight skips the first three and last three characters of the
                    // formatted text; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. For a 12-character
                    // text, characters 3 to 8 are highlighted.
                    spannable.setSpan(highlightSpan, 3, spannable.length() - 3, 33);
                    signCountView.setText(spannable);
                    signCountView.setVisibility(View.VISIBLE);
                } else {
                    signCountView.setVisibility(View.GONE);
                }
            }
            // Cleared whatever the reply was, so a later loadSignCount can retry.
            signCountTask = null;
        }
    }

    @Override
    public void dismissDialog() {
        // Each created tab closes its own dialogs before this view closes its own.
        for (GFDdyListInfo ls : ddyInfo.type_array) {
            if (ls.view != null) {
                ls.view.dismissDialog();
            }
        }
        super.dismissDialog();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_textview) {
            // Returns early when isRapidClick reports a repeated tap.
            if (isRapidClick(view)) {
                return;
            }
            Intent intent = new Intent(activity, DdySignListActivity.class);
            // Opens the sign list for a result, using request code 1040.
            activity.startActivityForResult(intent, 1040);
        }
    }

    @Override
    public void onRetry() {
        // Reloads types (only if none are loaded) and refreshes the sign count.
        loadData(true);
        loadSignCount();
    }

    public void onPushMessage(JSONObject push) {
        // Only pushes with state 3 are handled; each one is forwarded to every tab that has a
        // view.
        int state = JsonBeanUtil.getInt(push, "state");
        if (state != 3) {
            return;
        }

        for (GFDdyListInfo ls : ddyInfo.type_array) {
            if (ls.view != null) {
                ls.view.onPushMessage(push);
            }
        }
    }

}
