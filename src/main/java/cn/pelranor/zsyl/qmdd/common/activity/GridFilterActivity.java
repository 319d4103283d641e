/*
 * Lets the user pick one project from a four-column grid and return its id. The starting id comes
 * from the "select" extra and the items from the "project" parcelable list. The adapter is given
 * the handler, and what-0 messages replace selectedId with arg1. The header's more button is
 * restyled as an OK button that returns selectedId as "returninfo" with RESULT_OK, while back just
 * finishes.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.tabs.SectorTabAdapter;

import java.util.ArrayList;

public class GridFilterActivity extends NetworkTipsBaseActivity {
    public GridView gridView;

    public String TAG = GridFilterActivity.class.getSimpleName();

    public SectorTabAdapter adapter;

    /**
     * Holds the latest choice; it starts from the "select" extra and is updated only by what-0
     * messages.
     */
    int selectedId = 0;

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.more) {
            Intent intent = new Intent();
            intent.putExtra("returninfo", selectedId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // arg1 carries the id of the grid item just chosen.
                selectedId = msg.arg1;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_gridview);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null if initViews never ran, hence the guard.
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    public void initViews() {
        Intent intent = getIntent();
        selectedId=intent.getIntExtra("select", 0);
        ArrayList gridViewIconBeans = intent.getParcelableArrayListExtra("project");
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.select_project);
        Button button = (Button) findViewById(R.id.more);
        button.setText(R.string.ok_btn);
        button.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);
        button.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
        button.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        button.setPadding(15, 10, 15, 10);
        button.setVisibility(View.VISIBLE);


        gridView = (GridView) findViewById(R.id.normal_gridview);
        // One spacing value, 10 scaled by screenScale, is used both horizontally and vertically;
        // at scale 2 that is 20 pixels.
        int gridViewWidthSpace = (int) (10 * AppState.screenScale);
        gridView.setHorizontalSpacing(gridViewWidthSpace);
        gridView.setVerticalSpacing(gridViewWidthSpace);
        gridView.setNumColumns(4);
        // The adapter gets the handler through which choices come back, plus the initial
        // selection.
        adapter = new SectorTabAdapter(this, handler,selectedId);
        gridView.setAdapter(adapter);
        adapter.setItems(gridViewIconBeans, false);
        showState(0);
    }
}
