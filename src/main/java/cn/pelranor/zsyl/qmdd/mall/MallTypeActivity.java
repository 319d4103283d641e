/*
 * Shows mall categories as a menu list with a grid of the selected category's entries beside it.
 * onRetry starts a TypeListLoader thread that shares the typeInfo object with this page. When
 * message 0 arrives, handleCustomMessage loads typeInfo.datas into the menu and
 * typeInfo.sel_bean.datas into the grid. Tapping a menu row stores that row's bean in
 * typeInfo.sel_bean and refills the grid from it. onDestroy interrupts the loader, clears both
 * adapters' caches and drops queued handler messages.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.mall.loader.TypeListLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import mall.adapter.ImageGridAdapter;
import mall.adapter.MallTypeMenuAdapter;

/**
* 商品分类页：左侧分类菜单，右侧分类网格
*/
public class MallTypeActivity extends NetworkTipsBaseActivity {

    private final String tag = MallTypeActivity.class.getSimpleName();

    ListView menuList;
    GridView typeGrid;
    MallTypeMenuAdapter menuAdapter;
    ImageGridAdapter gridAdapter;

    Thread loadThread;

    MallTypeInfo typeInfo = new MallTypeInfo();

    private void initViews() {
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        String titleText = getIntent().getStringExtra("title");
        // A missing title extra becomes an empty string, and an empty title falls back to the
        // default category string.
        titleText = FormatUtils.nullToEmpty(titleText);
        if (titleText.length() > 0)
            title.setText(titleText);
        else
            title.setText(R.string.gfmall_type);

        menuList = (ListView) findViewById(R.id.product_menu_list);
        menuAdapter = new MallTypeMenuAdapter(this, new ItemClickListener() {

            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                // sel_bean is shared state: handleCustomMessage also reads it, so a tap changes
                // which entries the grid shows after a reload.
                typeInfo.sel_bean = (MallTypeInfo.MallTypeBean) menuAdapter.items.get(groupPosition);
                gridAdapter.setData(typeInfo.sel_bean.datas, false);
            }
        });

        menuList.setAdapter(menuAdapter);

        typeGrid = (GridView) findViewById(R.id.type_grid);
        // Three columns share the screen width minus 144 scaled units. For a 1080-pixel screen at
        // scale 3, each cell is (1080 - 432) / 3 = 216 pixels.
        int childWidth = (int) ((AppState.screenWidth - 144 * AppState.screenScale) / 3);
        gridAdapter = new ImageGridAdapter(this, childWidth);
        typeGrid.setAdapter(gridAdapter);

        // Puts the page in state 2 until the first load reports back and handleCustomMessage sets
        // state 0 or 1.
        showStateWithMessage(2, "");
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + " mallt " + msg.arg1 + " " + msg.arg2);
        if (msg.what == 0) {
            // dialog is the inherited field that onRetry fills with the wait dialog.
            if (dialog != null) {
                dialog.dismiss();
            }

            // An arg1 of 0 is treated as success. The grid is filled from sel_bean only when the
            // menu has rows, and any other arg1 switches to state 1.
            if (msg.arg1 == 0) {
                menuAdapter.setData(typeInfo.datas);
                if (menuAdapter.items.size() > 0)
                    gridAdapter.setData(typeInfo.sel_bean.datas, false);
                showState(0);
            } else
                showState(1);
        }

    }

    @Override
    public void onRetry() {
        // A new loader starts only when none is running or the previous one has been interrupted.
        if (loadThread != null && loadThread.isAlive() && !loadThread.isInterrupted()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // The previous dialog is dismissed but not cleared before being replaced, so at most one
        // wait dialog stays visible.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new TypeListLoader(typeInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.mall_type_product_brand);

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting asks the loader to stop. Removing all callbacks and messages below discards
        // results that were already posted.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
        menuAdapter.clearCache();
        gridAdapter.clearCache();
        handler.removeCallbacksAndMessages(null);
    }

}
