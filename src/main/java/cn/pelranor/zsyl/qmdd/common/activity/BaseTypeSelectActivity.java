/*
 * Single-choice list screen driven by its launching intent. It reads the items (type_list), the
 * preselected index, a title and a type_position value, then shows the items through
 * BaseTypeSelectAdapter. Tapping a row that is not hidden moves the highlight. The header's
 * confirm button returns RESULT_OK with the index, id and title of the chosen item plus the
 * unchanged type_position. With no selection the confirm button does nothing.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.adapter.BaseTypeSelectAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

/**
 * ClassName : BaseTypeSelectActivity
 * Description : 基本选择列表
 */
public class BaseTypeSelectActivity extends NetworkTipsBaseActivity {
    public ListView listView; // 列表
    /**
     * -1 means nothing is chosen; initSelection overwrites it with the type_sel extra.
     */
    public int selectedPosition = -1;  // 初始化选中位置
    /**
     * Not used for display; read from the intent and put back unchanged in the result.
     */
    public int typePosition;  // 原来保存的位置
    /**
     * Raw list from the intent. Items are cast to BaseTypeBean wherever they are read, so any
     * other element type fails with a ClassCastException.
     */
    ArrayList typeList; // 初始化列表数据
    public BaseTypeSelectAdapter adapter;  // 数据适配器
    public String className2 = BaseTypeSelectActivity.class.getSimpleName();

    @Override
    public void onRetry() {
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:  // 点击返回
                finish();
                break;
            case R.id.more:  // 点击提交选中
                // Without a selection the tap is ignored and the screen stays open.
                if (selectedPosition == -1) return;
                Intent data = new Intent();
                data.putExtra("sel", selectedPosition);
                // Id and title come from the adapter's items at the selected index; initSelection
                // filled the adapter from typeList.
                data.putExtra("sel_id", ((BaseTypeBean)adapter.items.get(selectedPosition)).getId());
                data.putExtra("sel_name", ((BaseTypeBean)adapter.items.get(selectedPosition)).getTitle());
                data.putExtra("type_position", typePosition);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        initSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before initSelection created the adapter.
        if (adapter != null) adapter.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this class's simple name in the shared AppState tag on each resume.
        AppState.currentPageTag = className2; // 记录当前窗体
    }

    @Override
    public void handleCustomMessage(Message m) {
    }

    public void initSelection() {
        // A missing type_sel leaves nothing selected, and a missing type_position defaults to 0.
        selectedPosition = getIntent().getIntExtra("type_sel", -1);
        typePosition = getIntent().getIntExtra("type_position", 0);
        // 获得传入的typeList数据
        typeList = getIntent().getParcelableArrayListExtra("type_list");
        String title = getIntent().getStringExtra("type_title");
        ((TextView)findViewById(androidx.media.R.id.title)).setText(title);

        // The shared header's more button is restyled as the confirm button.
        Button more = (Button) findViewById(R.id.more);
        more.setText(R.string.ok_btn);
        more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        more.setTextAppearance(this,cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        more.setPadding(15, 10, 15, 10);
        more.setVisibility(View.VISIBLE);

        // 初始化ListView列表
        listView = (ListView) findViewById(R.id.normal_listview);
        //设置适配器
        adapter = new BaseTypeSelectAdapter(this);
        adapter.setItems(typeList);
        listView.setAdapter(adapter);
        // The preselected index goes to the adapter as is, including -1.
        adapter.setSelection(selectedPosition, true);
        // 点击ListView选中条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose hide value is nonzero ignore taps, so they stay visible but cannot be
                // chosen by tapping.
                if (((BaseTypeBean)adapter.items.get(position)).getHide() == 0) {  // 未隐藏的条目才可以选中
                    selectedPosition = position;
                    adapter.setSelection(position, true);
                }
            }
        });
    }

}
