/*
 * Lists brands handed over by the caller and returns the tapped one as the activity result.
 * onCreate builds the views, then loadBrandList reads the brand_datas parcelable list from the
 * intent. Only when that list is present does the view get an adapter and a click listener. A tap
 * puts the chosen ClubProject under choose_brand, sets RESULT_OK and finishes, so the opener
 * receives it in its activity-result callback.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.AppState;

import rank.adapter.FilterSelectAdapter;

import java.util.ArrayList;

public class MallSearchBrand extends NetworkTipsBaseActivity {
    private ListView  listView;

    private FilterSelectAdapter adapter;
    private ArrayList brands;//品牌列表
    private ClubProject selectedBrand;

    @Override
    public void LoginClick(View v) {
        // 返回
        if (v.getId() == R.id.back) {
            // Finishes without setting a result, so the caller receives the default canceled
            // result.
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);

        initViews();
        loadBrandList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = className;
    }

    private void initViews() {
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText("品牌");

        listView = (ListView) findViewById(R.id.refresh_listview);

    }

    private void loadBrandList(){
        brands = getIntent().getParcelableArrayListExtra("brand_datas");
        if(brands != null){
            adapter = new FilterSelectAdapter(this,className,brands);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(itemClickListener);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position is shifted down by one, so the row at position 1 maps to brands[0].
            // Items are cast to ClubProject here.
            selectedBrand = (ClubProject) brands.get(position - 1);

            Intent intent = new Intent();
            intent.putExtra("choose_brand",selectedBrand);
            setResult(RESULT_OK,intent);
            finish();
        }
    };
}
