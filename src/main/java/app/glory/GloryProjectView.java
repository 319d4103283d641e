/*
 * Hosts two swipeable pages for one glory project in a MyScrollLayout: screen 0 holds a
 * GloryLevelPage and screen 1 a GloryScorePage. The level and score buttons recolor both buttons
 * and snap the layout to their screen, and a screen-change listener refreshes the level page or
 * loads the score page when that page becomes current. refreshPages builds the pages; until it
 * runs, both page fields are null.
 */
package app.glory;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

public class GloryProjectView extends BaseLayoutHelper {
    public final String TAG = GloryProjectView.class.getSimpleName();
    GloryInfo.GloryProjectBean project;
    GloryLevelPage levelPage;
    GloryScorePage scorePage;
    MyScrollLayout tabLayout;
    Button levelButton;
    Button scoreButton;
    int orangeColor;
    int blackColor;

    public GloryProjectView(Activity activity, GloryInfo.GloryProjectBean project) {
        super(activity, R.layout.glory_project_view);
        this.project = project;
        levelButton = (Button) findView(R.id.btn_level);
        scoreButton = (Button) findView(R.id.btn_score);
        levelButton.setOnClickListener(this::onClick);
        scoreButton.setOnClickListener(this::onClick);
        orangeColor = activity.getResources().getColor(R.color.orange_ff7e00);
        blackColor = activity.getResources().getColor(R.color.black_1a1a1a);
        // The score label is filled once from project.score through the glory_score format string.
        scoreButton.setText(activity.getString(R.string.glory_score, project.score));
        tabLayout = (MyScrollLayout) findView(R.id.tablayout);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // A notification that keeps the same screen is ignored, so no page reloads without
                // a real switch.
                if (oldScreen == newScreen) {
                    return;
                }
                if (newScreen == 0) {
                    levelPage.refresh();
                } else {
                    // reloadIfEmpty starts a request only while the score list is still empty, so
                    // swiping back and forth does not refetch.
                    scorePage.reloadIfEmpty();
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_level:
                levelButton.setTextColor(orangeColor);
                scoreButton.setTextColor(blackColor);
                tabLayout.snapToScreen(0);
                break;
            case R.id.btn_score:
                levelButton.setTextColor(blackColor);
                scoreButton.setTextColor(orangeColor);
                tabLayout.snapToScreen(1);
                break;
        }
    }

    public void refreshPages() {
        // Pages are added level first and score second, which makes their child indices match
        // screens 0 and 1 used by onClick and the listener.
        if (tabLayout.getChildCount() == 0) {
            if (levelPage == null) {
                levelPage = new GloryLevelPage(activity, project);
                tabLayout.addView(levelPage.getRootView());
                levelPage.refresh();
            }
            if (scorePage == null) {
                scorePage = new GloryScorePage(activity, FormatUtils.parseInt(((SimpleBean) project).id));
                tabLayout.addView(scorePage.getRootView());
            }
            tabLayout.setToScreen(0);
        } else {
            // Once built, only the level page is refreshed, and only when it is the current
            // screen; the score page loads when switched to.
            if (tabLayout.getCurScreen() == 0) {
                levelPage.refresh();
            }
        }
    }
}
