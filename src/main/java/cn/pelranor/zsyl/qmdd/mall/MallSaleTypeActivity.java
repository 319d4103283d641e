/*
 * Shows a grid of sale categories for the mall and opens the sale search page from either a typed
 * keyword or a tapped category. onCreate reads the project id, registers the page in AppState and
 * builds the views. initViews ends by calling onRetry, which shows a wait dialog and runs
 * loadTypesTask on a new thread. That task posts message 0 carrying the fetched list, and
 * handleCustomMessage dismisses the dialog, fills the grid adapter when the list is not null, and
 * switches to the content state. Both search paths launch MallSaleSearchActivity with project_id,
 * search_str and type_id extras.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.api.MallOrderRequests;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import mall.adapter.ProductGridAdapter;

import java.util.ArrayList;

/**
 * 销售分类筛选页
 */
public class MallSaleTypeActivity extends NetworkTipsBaseActivity {
    /**
     * Tag identifying this page; it is written to AppState.currentPageTag and passed to the grid
     * adapter.
     */
    private final String tag = MallSaleTypeActivity.class.getSimpleName();

    EditText searchEdit;
    private SGridView gridView;

    Dialog loadingDialog;

    int projectId;// 当前项目id
    String searchText;

    @Override
    public void LoginClick(View v) {
        // 返回
        if (v.getId() == R.id.back) {
            closeActivity(false);
        }

    }

    @Override
    protected boolean closeActivity(boolean finishNow) {
        return super.closeActivity(finishNow);
    }

    private ProductGridAdapter typeAdapter;
    boolean idle = true;
    boolean needReload = true;
    String keyword = "";
    Thread worker;

    @Override
    public void handleCustomMessage(Message msg) {

        // Only message 0 is handled. The dialog is dismissed and showState(0) runs even when obj
        // is null, so a failed load leaves the previous grid showing rather than switching to an
        // error state.
        if (msg.what == 0) {// 查询分类列表

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            ArrayList<ClubProject> obs = (ArrayList<ClubProject>) msg.obj;

            if (obs != null) {
                typeAdapter.setData(obs);
            }
            showState(0);
        }

    }

    @Override
    public void onRetry() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Any earlier dialog is dismissed first, so repeated retries do not stack wait dialogs.
        // Each call then starts a new worker thread.
        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
        needReload = true;

        worker = new Thread(loadTypesTask);
        worker.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.mall_sale_type);

        Intent intent = getIntent();

        // Defaults to 0 when the caller sent no project_id, and is forwarded unchanged to the
        // search page on every search.
        projectId = intent.getIntExtra("project_id", 0);

        AppState.currentPageTag = tag;
        // Added here and removed in onDestroy, so the stack holds this page only while it exists.
        AppState.activityStack.add(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (typeAdapter != null) {
            typeAdapter.clearCache();
        }
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    public void initViews() {
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.gfmall_sale_type_search);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.gfmall_sale_type_search_notify);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Send or Search action, or an Enter key event. The event
                // is null for plain IME actions, which is why it is checked before reading its key
                // code.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    searchText = searchEdit.getText().toString().trim();
                    // Input that is blank after trimming returns false, so the event is not
                    // consumed and nothing opens. A keyword search sends an empty type_id.
                    if (!searchText.equals("")) {
                        Intent intent = new Intent(MallSaleTypeActivity.this, MallSaleSearchActivity.class);
                        intent.putExtra("project_id", projectId);
                        intent.putExtra("search_str", searchText);
                        intent.putExtra("type_id", "");
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Restores the hint whenever the box is cleared or holds only spaces.
                if (text.equals("")) {
                    searchEdit.setHint(R.string.gfmall_sale_type_search_notify);
                }
            }
        });

        gridView = (SGridView) findViewById(R.id.type_grid);

        ItemClickListener listener = new ItemClickListener() {

            @Override
            public void onItemClick(int groupPos, int childPos) {
                // The current search text, possibly empty, is sent along with the tapped
                // category's tn_code, so a category tap can also carry a keyword.
                searchText = searchEdit.getText().toString().trim();

                Intent intent = new Intent(MallSaleTypeActivity.this, MallSaleSearchActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("search_str", searchText);
                // groupPos indexes the adapter's items list directly; that list holds the
                // ClubProject objects set in handleCustomMessage.
                ClubProject proejct = (ClubProject) typeAdapter.items.get(groupPos);
                intent.putExtra("type_id", proejct.getTn_code());
                startActivity(intent);
            }
        };

        // Four columns share the screen width minus a scaled 70-unit margin. For a 1080-pixel
        // screen at scale 3, (1080 - 210) / 4 gives 217 pixels per cell after integer division.
        int childWidth = (AppState.screenWidth - (int) (70 * AppState.screenScale)) / 4;
        typeAdapter = new ProductGridAdapter(this, tag, childWidth, listener);
        gridView.setAdapter(typeAdapter);

        onRetry();
    }

    /*
     * 加载商品分类
     */
    public Runnable loadTypesTask = new Runnable() {// 查询列表

        @Override
        public void run() {
            ArrayList<ClubProject> datas;
            try {
                // If the request throws, a null list is posted and the grid keeps its current
                // contents.
                datas = MallOrderRequests.getMallTypeList(2, "");
                // Posts message 0 with the list as obj, which is the case handleCustomMessage
                // checks. idle and worker are reset after posting in both branches.
                handler.sendMessage(handler.obtainMessage(0, datas));
                idle = true;
                worker = null;
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(0, null));
                idle = true;
                worker = null;
            }
        }
    };
}
