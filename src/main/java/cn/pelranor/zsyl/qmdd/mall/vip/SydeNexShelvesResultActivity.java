/*
 * Shows the outcome of a shelving request, with a waiting-count line built from the intent's
 * shelves_num and user_num. A background thread calls GoodsRepository.loadProducts for product_id
 * and project_id, and results come back to messageHandler. Code 0 adds products to
 * DragonProductListAdapter, 2 refreshes it, and 16 fills an ImageView once its bitmap is in
 * ImageCache. Two buttons open the shelves list and the search screen, each passing the signed-in
 * user id as "gfid".
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.GoodsRepository;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.game.ViewPagerScrollView;
import cn.pelranor.zsyl.qmdd.personal.vip.DragonProductListAdapter;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonSearchActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.SListView;

import java.util.ArrayList;

/**
 * 龙宫代销上架结果页面
 */
public class SydeNexShelvesResultActivity extends MyBaseActivity {
    /**
     * The class's simple name, used as the current page tag in onResume and as the prefix for each
     * logged message.
     */
    private final String logTag = SydeNexShelvesResultActivity.class.getSimpleName();

    TextView successView, waitView;
    SListView listView;
    ViewPagerScrollView scrollView;
    DragonProductListAdapter productAdapter;
    /**
     * reloadThread is set to null only after loadProducts returns without throwing.
     */
    Thread loadThread, reloadThread;
    String productId, projectId;
    /**
     * Both default to 0 when the intent lacks the extra.
     */
    int userNum, shelvesNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_vip_mall_shelves_result);
        AppState.activityList.add(this);

        Intent intent = getIntent();
        productId = intent.getStringExtra("product_id");
        projectId = intent.getStringExtra("project_id");
        userNum = intent.getIntExtra("user_num", 0);
        shelvesNum = intent.getIntExtra("shelves_num", 0);
        ((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(R.string.center_vip_mall_up_result);
        successView = (TextView) findViewById(R.id.shelves_success);
        waitView = (TextView) findViewById(R.id.shelves_wait);
        listView = (SListView) findViewById(R.id.vip_mall_list);

        // shelvesNum and userNum fill the string resource's placeholders in that order.
        waitView.setText(getString(R.string.center_vip_mall_up_wait_num, shelvesNum, userNum));//等待数量
        waitView.setVisibility(View.VISIBLE);
        scrollView = (ViewPagerScrollView) findViewById(R.id.scroll);
        productAdapter = new DragonProductListAdapter(this);
        listView.setAdapter(productAdapter);
        reloadThread = new Thread(loadRunnable);
        reloadThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume marks this page as current and scrolls back to the top.
        AppState.currentPageTag = logTag;
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (productAdapter != null)
            productAdapter.release();
        AppState.activityList.remove(this);
        // Only requests a collection; the VM may ignore it.
        System.gc();
    }

    /**
     * 点击事件
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.vip_me:
                Intent intent = new Intent();
                // Both target screens receive the signed-in user's id under "gfid".
                intent.putExtra("gfid", AppState.userId);
                intent.setClass(SydeNexShelvesResultActivity.this, SydeNexShelvesListActivity.class);
                startActivity(intent);
                break;
            case R.id.vip_goods:
                Intent searchIntent = new Intent();
                searchIntent.putExtra("gfid", AppState.userId);
                searchIntent.setClass(SydeNexShelvesResultActivity.this, VipDragonSearchActivity.class);
                startActivity(searchIntent);
                break;
        }
    }

    /**
     * 线程
     */
    public Runnable loadRunnable = new Runnable() {
        // loadProducts delivers its results to messageHandler rather than returning them; an
        // exception is printed, and reloadThread then keeps its value.
        public void run() {
            try {
                GoodsRepository.loadProducts(productId, projectId, 1, 5, messageHandler, 0);
                reloadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取图片回掉
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(logTag, logTag + " " + msg.what);
            try {
                switch (msg.what) {
                    case 0: {
                        // Products are added only when arg1 is 0 and obj is present.
                        if (msg.arg1 == 0 && msg.obj != null) {
                            productAdapter.addData((ArrayList) msg.obj);
                        }
                        // When the list is still empty after this step, msg.obj is cast to String
                        // and shown as the toast text.
                        if (productAdapter.items.size() == 0) {
                            DateTimeUtils.showToastObject(SydeNexShelvesResultActivity.this, (String) msg.obj);
                        }
                        break;
                    }
                    case 2: {
                        productAdapter.refresh();
                        break;
                    }
                    case 16:
                        // arg1 10 marks a finished image load. The view's tag must equal the url,
                        // so a view that is now showing another product is not overwritten, and
                        // the bitmap must already be in ImageCache.bitmapCache.
                        if (msg.arg1 == 10) {
                            ImageView iv = (ImageView) msg.obj;
                            String url = msg.getData().getString("url");
                            if (iv != null && iv.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                                iv.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };
}
