/*
 * Shows one glory project's levels in a three-column grid backed by GloryLevelAdapter. refresh
 * fills the grid with the project's gloryArray only while the adapter is empty and, on every call,
 * passes the project's parsed id, name, level id and score to the adapter.
 */
package app.glory;

import android.app.Activity;
import android.os.Message;
import android.widget.GridView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.myglory.adapter.GloryLevelAdapter;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryInfo;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

public class GloryLevelPage extends RetryBaseLayout {
    GloryInfo.GloryProjectBean project;
    GridView gridView;
    GloryLevelAdapter adapter;

    public GloryLevelPage(Activity activity, GloryInfo.GloryProjectBean project) {
        super(activity, R.layout.normal_gridview);
        this.project = project;
        setRootBackground(R.color.gray_fafafa);
        gridView = (GridView) findView(R.id.normal_gridview);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        adapter = new GloryLevelAdapter(activity);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onMessage(Message msg) {

    }

    public void refresh() {
        // The level list is loaded once; later calls only update the level info.
        if (adapter.items.size() == 0) {
            adapter.setData(project.gloryArray, false);
        }
        // The id comes from the SimpleBean view of the project and is turned into an int by
        // FormatUtils.parseInt.
        adapter.setLevelInfo(FormatUtils.parseInt(((SimpleBean) project).id), project.name, project.level_id, project.score);
    }

    @Override
    public void onRetry() {

    }
}
