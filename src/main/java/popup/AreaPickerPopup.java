/*
 * Shows a full-screen three-column picker for province, city and district and reports the chosen
 * codes and names to a SelectCallback. Each column has its own AreaListAdapter (levels 0, 1, 2)
 * and a header button. Picking an item in one column starts a CountryLoader thread for the next
 * level. Results come back through uiHandler, whose msg.what selects the adapter to fill. The OK
 * button joins the selected codes with commas and the names with spaces and passes both pairs to
 * the callback.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.basetype.AreaListAdapter;
import app.task2.CountryLoader;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class AreaPickerPopup implements View.OnClickListener {
    public Button okButton;

    public Context context;
    SelectCallback callback;
    ArrayList items;
    public View popupView;
    public PopupWindow popupWindow;

    /**
     * One adapter per level: 0 for province, 1 for city, 2 for district. Each has its own header
     * button, and its selectedCode/selectedName fields feed the OK result.
     */
    public AreaListAdapter provinceAdapter;
    public AreaListAdapter cityAdapter;
    public AreaListAdapter districtAdapter;

    /**
     * Header buttons start GONE. Each is handed to its adapter, and a tap on one resets that level
     * in onClick.
     */
    public Button provinceButton;
    public Button cityButton;
    public Button districtButton;
    private ListView provinceList;        //省份listview
    /**
     * Divider between the city and district columns, shown only after a district result arrives
     * with at least one item.
     */
    View cityLine;
    private ListView cityList;            //城市listview
    private ListView districtList;        //区县listview

    /**
     * The loader started most recently; each new selection overwrites it, and uiHandler sets it
     * back to null after handling any message.
     */
    public Thread loadThread;           //加载线程

    public AreaPickerPopup(Context context, String title, String area_id,SelectCallback callback){
        this.context = context;

        ArrayList<String> area = TextHelper.splitToList(area_id,",",true);
        int n = area.size();
        String prov_id = null;
        String city_id = null;
        String dist_id = null;
        if(n>0){
            prov_id = area.get(0);
        }
        if(n>1){
            city_id = area.get(1);
        }
        if(n>2){
            dist_id = area.get(2);
        }

        this.callback = callback;
        if (popupWindow == null) {
            items = AreaDao.getRegionAreas(null);

            // Three equal column widths after leaving 8 scale units for gaps; e.g. screenWidth
            // 1080 and screenScale 3 give (1080 - 24) / 3 = 352 px.
            float left_width = (AppState.screenWidth - AppState.screenScale*8)/3;

            popupView = View.inflate(context, R.layout.pop_area, null);
            TextView textView =  popupView.findViewById(androidx.media.R.id.title);
            textView.setText(title);

            FrameLayout popview = (FrameLayout) popupView.findViewById(R.id.v_area);
            popupView.findViewById(R.id.popview).setOnClickListener(this);
            popview.setOnClickListener(this);

            okButton = (Button)popupView.findViewById(R.id.ok_btn);
            okButton.setOnClickListener(this);

            provinceButton = (Button) popupView.findViewById(R.id.sel_province);
            cityButton = (Button) popupView.findViewById(R.id.sel_city);
            districtButton = (Button) popupView.findViewById(R.id.sel_district);
            provinceButton.setOnClickListener(this);
            cityButton.setOnClickListener(this);
            districtButton.setOnClickListener(this);
            provinceButton.setVisibility(View.GONE);
            cityButton.setVisibility(View.GONE);
            districtButton.setVisibility(View.GONE);

            // 省份选择部分
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(left_width), FrameLayout.LayoutParams.MATCH_PARENT);
            provinceList = (ListView) popupView.findViewById(R.id.listview_province);
            provinceList.setLayoutParams(params);

            // A province change drops the lower levels: the city and district buttons are hidden
            // and the district cache is cleared before cities are reloaded.
            provinceAdapter = new AreaListAdapter(this, provinceButton, 0,new ItemClickListener() {
                @Override
                public void onItemClick(int position, int value) {
                    // 选择省份后，隐藏城市和区县按钮，并重新加载城市
                    cityButton.setVisibility(View.GONE);
                    districtButton.setVisibility(View.GONE);
                    districtAdapter.clearCache();

                    // A null selectedCode means the province was deselected, so the city level is
                    // emptied instead of loaded.
                    if(provinceAdapter.selectedCode==null){
                        cityAdapter.selectedCode = null;
                        cityAdapter.clearCache();
                    }else {
                        cityAdapter.selectedCode = null;
                        // Level 1 loader keyed by the chosen province code; its result lands in
                        // case 1 of uiHandler.
                        loadThread = new CountryLoader(uiHandler, 1, provinceAdapter.selectedCode);
                        loadThread.start();
                    }
                }
            });
            provinceList.setAdapter(provinceAdapter);
            int lw = (int)(AppState.screenScale);
            View line_province = popupView.findViewById(R.id.line_province);
            FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(lw*2, FrameLayout.LayoutParams.MATCH_PARENT);
            // The divider sits one scale unit past the province column and starts 105 units down;
            // with the example numbers, leftMargin 352 + 3 = 355 and topMargin 315.
            pl.leftMargin = params.width + lw;
            pl.topMargin = (int) (AppState.screenScale * 105);
            line_province.setLayoutParams(pl);

            // 中间城市选择部分
            FrameLayout.LayoutParams cparam = new FrameLayout.LayoutParams((int)(left_width), FrameLayout.LayoutParams.MATCH_PARENT);
            // City column starts after the province column plus 3 units of gap, e.g. 352 + 9 =
            // 361.
            cparam.leftMargin = (int)(3*AppState.screenScale + left_width);
            cityList = (ListView) popupView.findViewById(R.id.listview_city);
            cityList.setLayoutParams(cparam);
            cityAdapter = new AreaListAdapter(this, cityButton, 1,new ItemClickListener() {
                @Override
                public void onItemClick(int position, int value) {
                    districtButton.setVisibility(View.GONE);
                    // The divider stays hidden until the level 2 result shows whether the city has
                    // districts.
                    cityLine.setVisibility(View.GONE);

                    if(cityAdapter.selectedCode==null){
                        districtAdapter.selectedCode = null;
                        districtAdapter.clearCache();
                    }else {
                        districtAdapter.selectedCode = null;
                        loadThread = new CountryLoader(uiHandler, 2, cityAdapter.selectedCode);
                        loadThread.start();
                    }
                }
            });
            cityList.setAdapter(cityAdapter);
            cityLine = popupView.findViewById(R.id.line_city);
            cityLine.setVisibility(View.GONE);
            FrameLayout.LayoutParams pc = new FrameLayout.LayoutParams(lw*2, FrameLayout.LayoutParams.MATCH_PARENT);
            // With the example numbers: 704 + 12 = 716 px.
            pc.leftMargin = (int)(left_width*2 + 4*AppState.screenScale);
            pc.topMargin = (int) (AppState.screenScale * 105);
            cityLine.setLayoutParams(pc);

            // 区县选择部分
            FrameLayout.LayoutParams cdis = new FrameLayout.LayoutParams((int)FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // District column takes the remaining width from 2 * left_width + 6 units, e.g. 704 +
            // 18 = 722 px.
            cdis.leftMargin = (int)(left_width*2 + 6*AppState.screenScale);
            districtList = (ListView) popupView.findViewById(R.id.listview_district);
            districtList.setLayoutParams(cdis);

            // No item listener, because district is the last level and nothing below it is loaded.
            districtAdapter = new AreaListAdapter(this, districtButton, 2,null);
            districtList.setAdapter(districtAdapter);


            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        // Loads the province list at level 0. uiHandler is already set here because field
        // initializers run before the constructor body.
        loadThread = new CountryLoader(uiHandler, 0, null);
        loadThread.start();

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        // Shown at (0, 0) with MATCH_PARENT size so it covers the whole window; focusable and
        // outside-touchable let it take input.
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
    }

    /**
     * Closes the window and drops the reference, so a later call does nothing to the window. The
     * province adapter's cache is then cleared.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (provinceAdapter != null)
            provinceAdapter.clearCache();

        if (provinceAdapter != null)
            provinceAdapter.clearCache();

        if (provinceAdapter != null)
            provinceAdapter.clearCache();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sel_province:
                // Tapping a header resets that level and clears the caches of every level below
                // it; the divider is hidden because the district list is cleared.
                provinceAdapter.clear();
                cityAdapter.clearCache();
                districtAdapter.clearCache();
                cityLine.setVisibility(View.GONE);
                break;
            case R.id.sel_city:
                cityAdapter.clear();
                districtAdapter.clearCache();
                cityLine.setVisibility(View.GONE);
                break;
            case R.id.sel_district:
                districtAdapter.clear();
                break;
            // Codes joined by "," and names by " ", skipping empty levels; e.g. province 11 "A"
            // and city 1101 "B" with no district give "11,1101" and "A B".
            case R.id.ok_btn:{
                StringBuffer sb_id = new StringBuffer();
                StringBuffer sb_name = new StringBuffer();
                if(null!=provinceAdapter.selectedCode&&provinceAdapter.selectedCode.length()>0){
                    sb_id.append(provinceAdapter.selectedCode);
                    sb_name.append(provinceAdapter.selectedName);
                }
                if(null!=cityAdapter.selectedCode&&cityAdapter.selectedCode.length()>0){
                    sb_id.append(",");
                    sb_name.append(" ");
                    sb_id.append(cityAdapter.selectedCode);
                    sb_name.append(cityAdapter.selectedName);
                }
                if(null!=districtAdapter.selectedCode&&districtAdapter.selectedCode.length()>0){
                    sb_id.append(",");
                    sb_name.append(" ");
                    sb_id.append(districtAdapter.selectedCode);
                    sb_name.append(districtAdapter.selectedName);
                }
                // The popup stays open after reporting; closing it is left to the caller or a tap
                // on the popview area.
                if(callback!=null)
                    callback.onPairSelected(sb_id.toString(), sb_name.toString());
                break;
            }
            // R.id.v_area also routes here but has no case, so only the popview area closes the
            // popup.
            case R.id.popview:
                dismissPopup();
                break;
        }
    }

    /**
     * 获取数据，并刷新界面
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    provinceAdapter.setData((ArrayList)msg.obj);
                    break;
                case 1://刷新城市
                    cityAdapter.setData((ArrayList)msg.obj);
                    break;
                case 2://刷新区县
                    districtAdapter.setData((ArrayList)msg.obj);
                    // The divider is shown only when the chosen city has districts.
                    cityLine.setVisibility(districtAdapter.items.isEmpty()?View.GONE:View.VISIBLE);
                    break;
            }
            loadThread = null;
        }
    };


}
