/*
 * Shows the product grid for one project, whose id arrives as the typeId argument. onCreateView
 * builds the adapter and starts a worker thread that fetches the list and posts it to the handler.
 * The handler fills the adapter, shows the empty view when the adapter is left empty, and measures
 * the grid's full height. That height is stored for getGridHeight and passed to
 * VipDragonActivity.adjustViewPagerHeight, so the hosting pager grows to show every row.
 */
package cn.pelranor.zsyl.qmdd.personal.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.MallOrderRequests;

import java.lang.reflect.Field;
import java.util.ArrayList;

import sydenex.detail.ProductAdapter;

/**
 * vip龙战市场页面
 */
public class VipDragonFragment extends Fragment {
    View rootView;
    GridView gridView;
    ProductAdapter adapter;
    String typeId;
    private Thread loadThread;
    TextView emptyView;
    LayoutInflater inflater;

    /**
     * A non-null list is posted as what 0 with the list attached, and a null result as what 2.
     * Exceptions are only printed, so the grid stays as it was.
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ArrayList data = MallOrderRequests.getMallTypeList(1, typeId);

                if (data != null) {
                    handler.sendMessage(handler.obtainMessage(0, data));
                } else {
                    handler.sendMessage(handler.obtainMessage(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stays 0 until the first measurement; the activity's pager adapter treats 0 as not yet
     * measured and asks again later.
     */
    private int gridHeight = 0;

    /**
     * Created on the main thread with the fragment, so these UI updates run there. What 0 loads
     * new data and what 1 re-renders the current data; both re-measure the grid and resize the
     * parent pager. What 2 hides the empty view and shows a toast built from the message object.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        if (msg.obj != null) {
                            ArrayList data = (ArrayList) msg.obj;
                            adapter.setData(data);
                        }
                        if (adapter.items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        gridHeight = measureGridHeight(gridView);
                        updateParentHeight(gridHeight);
                        break;

                    case 1:
                        adapter.notifyDataSetChanged();
                        gridHeight = measureGridHeight(gridView);
                        updateParentHeight(gridHeight);
                        break;
                    case 2:
                        emptyView.setVisibility(View.GONE);
                        DateTimeUtils.showToastText(inflater.getContext(), (String) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the private mRequestedNumColumns and mRequestedHorizontalSpacing fields by reflection.
     * If reflection fails, both stay 0, and the column count is then taken from getNumColumns.
     */
    private int measureGridHeight(GridView gridView) {
        Adapter listAdapter = gridView.getAdapter();
        // 判断grid的Adapter是否为空
        if (listAdapter == null) {
            return 0;
        }

        int rows;

        // 定义变量接收requestedHorizontalSpacing的值
        int requestedHorizontalSpacing = 0;

        // 定义列数和行列之间空间宽度变量
        int numColumns = 0;
        // 获取反射中的Class对象
        Class<?> mClass = gridView.getClass();

        // 通过反射获取列数和requestedHorizontalSpacing项
        try {
            // 获取获取mRequestedNumColumns属性
            Field numColumnsField = mClass.getDeclaredField("mRequestedNumColumns");
            // 允许访问私有属性
            numColumnsField.setAccessible(true);
            // 获取属性里值
            numColumns = (Integer) numColumnsField.get(gridView);

            // 获取requestedHorizontalSpacing属性
            Field requestedHorizontalSpacingField = mClass.getDeclaredField("mRequestedHorizontalSpacing");
            // 允许访问私有属性
            requestedHorizontalSpacingField.setAccessible(true);
            // 获取属性里值
            requestedHorizontalSpacing = (Integer) requestedHorizontalSpacingField.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No count read (0) or auto-fit (-1): the grid's laid-out column count, at least 1.
        if (numColumns <= 0) {
            numColumns = Math.max(1, gridView.getNumColumns());
        }

        // Rows round up: 7 items in 2 columns give 7 / 2 + 1 = 4 rows, while 6 items give 3.
        if (listAdapter.getCount() % numColumns > 0) {
            rows = listAdapter.getCount() / numColumns + 1;
        } else {
            rows = listAdapter.getCount() / numColumns;
        }

        // 定义总高度
        int totalHeight = 0;
        // One adapter item per row, items 0 to rows - 1, is measured with unspecified width and
        // height and taken as that row's height. Zero items give zero rows and a total of 0.
        for (int i = 0; i < rows; i++) {
            View mView = listAdapter.getView(i, null, gridView);
            // 测量View
            mView.measure(0, 0);
            // 获取View的高度
            totalHeight +=  mView.getMeasuredHeight();
        }
        // 获取GridView基本属性值
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Spacing is counted once between each pair of rows, and 20 px are added unless the total
        // is 0. For example, 3 rows of 300 px with spacing 10 give 900 + 20 + 20 = 940.
        int tempHeight = totalHeight + (rows - 1) * requestedHorizontalSpacing;
        if (tempHeight == 0) {
            params.height = 0;
        } else {
            params.height = tempHeight + 20;
        }
        gridView.setLayoutParams(params);
        return params.height;
    }

    /**
     * Requires the fragment to be hosted by a VipDragonActivity; with any other host, the cast
     * fails.
     */
    private void updateParentHeight(int height) {
        VipDragonActivity activity = (VipDragonActivity) getActivity();
        activity.adjustViewPagerHeight(height);
    }

    public int getGridHeight() {
        return gridHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the handler can get a Context for its toast.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.vip_dragon_fragment, container, false);
        // typeId must be read before the adapter is built and the thread is started, because both
        // use it.
        if (getArguments() != null) {
            typeId = getArguments().getString("typeId");
        }
        emptyView  =  rootView.findViewById(R.id.dragon_grid_none);
        emptyView.setVisibility(View.GONE);
        adapter = new ProductAdapter(inflater.getContext(), typeId, handler, AppState.currentPageTag);
        gridView = rootView.findViewById(R.id.dragon_grid);
        gridView.setAdapter(adapter);
        // A new load starts every time the view is created, for example when the pager rebuilds
        // this page.
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        return rootView;
    }
}
