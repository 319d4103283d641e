/*
 * Shows the user's glory projects as tabs above a horizontally paged layout, with one
 * GloryProjectView per project. onRetry starts a GloryListThread that fills the shared gloryInfo
 * and replies with message 0. handleCustomMessage then builds the tabs and pages, shows a notice
 * when there are no projects, or shows the error text. Tapping a tab moves the pager and refreshes
 * that project's page. The "more" button opens a popup that links to the rule web page and the
 * score substitution screen, and any RESULT_OK from an activity started for a result reloads the
 * list.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryInfo;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.DialogListAdapter;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.glory.GloryProjectView;

import app.glory.task.GloryListThread;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import app.basetype.LineTextAdapter;

public class GloryMineActivity extends NetworkTipsBaseActivity {

    @Override
    public void LoginClick(View v) {
        if (isDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.more){
            showRulePopup();
        }
    }

    LineTextAdapter tabManager;
    private MyScrollLayout tabLayout;
    GloryInfo gloryInfo = new GloryInfo();
    private void initViews(){
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.glory_mine);
        ((ImageView)findViewById(R.id.more)).setImageResource(R.drawable.more_white_70x40);
        int whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        findViewById(R.id.scroll_tab).setBackgroundColor(whiteColor);
        LinearLayout tab_layout = (LinearLayout) findViewById(R.id.tabPager);
        tab_layout.setBackgroundColor(whiteColor);
        // subpos is used both as the screen index and as the index into projectArray. This works
        // because bindTabs fills the tabs from that same list, in the same order.
        tabManager = new LineTextAdapter(tab_layout,this,new ItemClickListener() {
            @Override
            public void onItemClick(int pos, int subpos) {
                tabLayout.setToScreen(subpos);
                gloryInfo.project_pos = subpos;
                gloryInfo.projectArray.get(subpos).view.refreshPages();
            }
        });
        tabManager.setStyle(spacing*6,spacing*4,R.style.textsize_39px,
                cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2,cn.pelranor.zsyl.qmdd.zxing.R.color.black);

        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
            }
        });
    }

    /**
     * Rebuilds the tab row from projectArray and clears the pager before adding pages. A new view
     * is created and added only for items that have none yet.
     */
    private void bindTabs(){
        tabManager.replaceItems(gloryInfo.projectArray,false);
        int i = 0;
        tabLayout.removeAllViews();
        for (int pos=0;pos<gloryInfo.projectArray.size();pos++){
            i++;
            GloryInfo.GloryProjectBean item = gloryInfo.projectArray.get(pos);
            if (item.view==null) {
                item.view = new GloryProjectView(this, item);
                tabLayout.addView(item.view.getRootView());
            }
            // i equals pos + 1, so only the first project's page is refreshed here. The other
            // pages are refreshed when their tab is tapped.
            if (i==1){
                item.view.refreshPages();
            }
        }
        // Called after replaceItems so the pager shows the same screen that the tab manager
        // reports as selected.
        tabLayout.setToScreen(tabManager.selectedIndex);
    }

    GloryListThread gloryTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so it is already set for anything the base class does
        // there.
        statusBarColor = R.color.orange_ff7e00;
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_home_right_pic);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.view_pager);
        initViews();
        onRetry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK reloads the list, including one from
        // the substitution screen started with request code 1021.
        if (resultCode==RESULT_OK){
            onRetry();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what==0){
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            if (msg.arg1==0){
                bindTabs();
                // The notice appears only when there are no projects and a title is present.
                // notify_content must be non-null and at least as long as the title.
                if (gloryInfo.projectArray.size()==0 && gloryInfo.notify_title!=null){
                    SpannableString ss = new SpannableString(gloryInfo.notify_content);
                    int length1= gloryInfo.notify_title.length();
                    int length2= gloryInfo.notify_content.length();
                    // The title length splits the colours. For example, a 4-character title and
                    // 20-character content give black for 0–4 and gray for 4–20.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_1a1a1a)),0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_909090)),length1, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showStateWithSpannable(2,ss);
                }
            }else{
                // On failure, the error text in msg.obj replaces the page through state 2.
                showStateWithMessage(2,msg.obj.toString());
            }
        }
    }

    @Override
    public void onRetry() {
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        // No running-thread check is made here, so every retry starts a fresh GloryListThread over
        // the same gloryInfo.
        dialog = DialogUtil.showWaitDialog(this);
        gloryTask = new GloryListThread(gloryInfo,handler,0);
        gloryTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public PopupWindow showRulePopup(){
        PopupWindow popupWindow = ChannelFactory.showBottomList(this,0, true);
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add(getString(R.string.glory_instruction));
        paraList.add(getString(R.string.glory_substitution));
        ListView listview = popupWindow.getContentView().findViewById(R.id.listview);
        listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The popup's list is reset to full width and wrap-content height before it is filled with
        // the two fixed entries.
        listview.setAdapter(new DialogListAdapter(this, paraList, spacing*4, R.style.textsize_39px));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the rule page using the URL and name from the last load. Any
                // other position opens the substitution screen for a result, which triggers the
                // reload in onActivityResult.
                if (position==0){
                    Intent it = new Intent(GloryMineActivity.this, EventWebview.class);
                    it.putExtra("url",gloryInfo.rule_url);
                    it.putExtra("title",gloryInfo.rule_name);
                    startActivity(it);
                }else{
                    Intent it = new Intent(GloryMineActivity.this, GloryScoreSubstitutionActivity.class);
                    it.putExtra("title",gloryInfo.substitution_name);
                    startActivityForResult(it,1021);
                }
            }
        });
        return popupWindow;
    }
}
