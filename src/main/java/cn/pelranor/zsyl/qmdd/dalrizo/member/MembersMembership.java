/*
 * Runs the screen where a user joins a club project, either personally or as a unit. onCreate
 * reads the club and project extras and picks the entry mode. It then builds the page key on a
 * worker thread, which posts message 0. The handler then creates the membership view for the
 * current mode and a two-tab header. Tab switches arrive through onSizeChanged from the scroll
 * layout. On close, edited content from either view triggers a dialog that keeps or deletes drafts
 * stored under "personal_item" or "enterprise_item" with the key clubId_projectId. Picture results
 * are forwarded to the view of the current mode.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member;

import app.text.FormatUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabHolder;
import cn.pelranor.zsyl.qmdd.data.PageKeyBuilder;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.fwpt.view.EnterpriseMembershipView;
import cn.pelranor.zsyl.qmdd.fwpt.view.PersonalMembershipView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

public class MembersMembership extends NetworkTipsBaseActivity implements SizeChangeListener{
    /**
     * Written to AppState.currentPageTag in onCreate and onResume, and passed to the membership
     * views.
     */
    private final String TAG = MembersMembership.class.getSimpleName();
    private MyScrollLayout tabLayout;
    private TextView titleView;                       //标题

    private LinearLayout tabContainer;
    private HorizontalScrollView tabScroll;
    private int darkOrangeColor;
    private int lucidColor;
    /**
     * Index of the tab whose underline is orange. It is set by tab clicks, by onSizeChanged, and
     * reset to 0 after the tabs are built.
     */
    private int selectedTab=0;

    /**
     * Holds four strings in a fixed order (clubId, clubName, projectId, projectName), which the
     * membership views receive as they are.
     */
    private ArrayList<String> tabItems;
    private  int entryMode=0;//入会方式，0代表个人入会，1代表单位入会。
    private  String clubId;                     //俱乐部的id
    private  String clubName;                    //俱乐部的名字
    private  String projectId;                 //项目的id
    private  String projectName;                 //项目的名字
    /**
     * Filled on the worker thread before message 0 is sent, so setupPager always sees it.
     */
    private String pageKey;

    private PersonalMembershipView personalView;
    private EnterpriseMembershipView enterpriseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.view_pager);
        AppState.currentPageTag = TAG;

        titleView=(TextView)findViewById(cn.pelranor.zsyl.R.id.title);

        darkOrangeColor=getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        lucidColor=getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        Intent intent= getIntent();
        clubId=intent.getStringExtra("club_id");
        clubName=intent.getStringExtra("club_name");
        // String.valueOf accepts the raw extra whether it is stored as a number or a string. A
        // missing key becomes the text "null".
        projectId=String.valueOf(intent.getExtras().get("project_id"));
        projectName=intent.getStringExtra("project_name");
        String title=intent.getStringExtra("title");
        titleView.setText(title);
        entryMode= intent.getIntExtra("type", 0);
        // Only type 404 selects unit mode 1. Every other value, including the default 0, gives
        // personal mode 0. For example, type 1 still yields 0.
        if(entryMode==404)
            entryMode=1;
        else
            entryMode=0;

        tabItems = new ArrayList<>();
        tabItems.add(clubId);
        tabItems.add(clubName);
        tabItems.add(projectId);
        tabItems.add(projectName);


        // The page key is built off the main thread, and the UI is assembled later when the
        // handler gets message 0.
        new Thread(loadRunnable).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    @Override
    public void onRetry() {
        // Repeats the same load. The null checks in setupPager and the child-count guard in
        // setupTabs keep a retry from adding a second page or a second set of tabs.
        new Thread(loadRunnable).start();
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            pageKey = PageKeyBuilder.build(clubId, projectId);
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Message 0 builds the pages once the page key exists, 1 deletes the draft of the current
     * entry mode, and 8 lets a view change entryMode through arg1.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (tabItems != null) {
                    setupPager();
                    setupTabs();
                    onPagesReady();
                }
                break;
            case 1:
                if(entryMode==0)
                {
                    // Clears the draft for this club and project in the current mode. The delete
                    // button of the close dialog uses the same call.
                    saveUserData("personal_item",clubId + "_" + projectId);
                }
                else
                {
                    saveUserData("enterprise_item",clubId + "_" + projectId);
                }
                break;
            case 8:
                // Changes which view receives picture results and which draft message 1 clears. It
                // does not rebuild the pager.
                entryMode = msg.arg1;
                break;
        }
    }

    private void onPagesReady() {

    }

    public void onTabsRefresh() {

    }

    private void setupTabs() {

        // Once two tabs exist, a repeated setup returns early.
        if ((tabContainer != null) && (tabContainer.getChildCount() == 2)) return;
        addHeadView(R.layout.horizontal_scrollview);

        // The cast applies to screenScale before doubling, so a scale of 2.75 gives a 4-pixel
        // underline.
        int paddingBottom=(int) AppState.screenScale*2;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // Two tabs share the screen width. On a 1080-pixel screen each tab is 540 wide and its
        // underline is 270 wide.
        int itemWidth=screenWidth/2;

        tabScroll=(HorizontalScrollView)findViewById(R.id.scroll_tab);
        tabContainer=(LinearLayout)findViewById(R.id.tabPager);
        // The tabs are built and kept in sync, but both the scroll view and its container stay
        // hidden.
        tabScroll.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);

        tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < 2; i++) {
            TabHolder holder = new TabHolder();
            View tabView = inflater.inflate(
                    R.layout.game_detail_tab_item, null);
            tabView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.titleView = (TextView) tabView
                    .findViewById(cn.pelranor.zsyl.R.id.title);
            holder.lineView=  (ImageView) tabView.findViewById(R.id.line);
            tabView.setTag(holder);
            switch (i)
            {
                case 0:
                    holder.titleView.setText(getString(R.string.members_personal));
                    break;
                case 1:
                    holder.titleView.setText(getString(R.string.members_unit));
                    break;
            }



            holder.lineView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth/2, paddingBottom));
            if(selectedTab==i)
                holder.lineView.setBackgroundColor(darkOrangeColor);
            else
                holder.lineView.setBackgroundColor(lucidColor);

            final int tabIndex = i;
            tabView.findViewById(R.id.game_detail_tab_item).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // snapToScreen makes the tab layout call onSizeChanged, which recolours
                            // the underlines.
                            tabLayout.snapToScreen(tabIndex);
                            selectedTab=tabIndex;
                        }
                    });
            // Children are added in index order, so child i of tabContainer is tab i, which
            // onSizeChanged relies on.
            tabContainer.addView(tabView);
        }
        selectedTab=0;

        tabScroll.scrollTo(0, 0);
    }

    public void showPersonalTab() {
    }

    public void showEnterpriseTab() {
    }

    private  void setupPager() {
        //实例化选项卡

        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
        // Registers this activity so that every page change reaches onSizeChanged with the
        // previous and current index.
        tabLayout.addOnScreenChangeListener(this);
        // Only the view for the mode current at message 0 is created, so the pager holds a single
        // page.
        if(entryMode==0)//个人入会
        {
            if(personalView==null)
            {
                // The saved draft is looked up by clubId_projectId. Club "12" with project "7"
                // reads key "12_7" under "personal_item".
                personalView=new PersonalMembershipView(this, R.layout.members_membership_activity, TAG, tabItems, handler, pageKey,
                            getUserData("personal_item",clubId+"_"+projectId));
                tabLayout.addView(personalView.getContentView());
             }
        }
        else{
            if(enterpriseView==null) {
                enterpriseView = new EnterpriseMembershipView(this, R.layout.members_membership_activity, TAG, tabItems, handler, pageKey,
                        getUserData("enterprise_item",clubId+"_"+projectId));
                tabLayout.addView(enterpriseView.getContentView());
            }
        }
    }

    @Override
    public void LoginClick(View v) {
        super.LoginClick(v);
        switch (v.getId()) {

            case R.id.back:                      //标题栏返回按钮
                // Passing false makes closeActivity finish the activity itself unless the
                // unsaved-changes dialog takes over.
                closeActivity(false);
                break;

        }
    }

    @Override
    protected boolean closeActivity(boolean isHandle) {
        if(personalView==null&&enterpriseView==null){
            if(!isHandle)
                finish();//进行activity的关闭
            return isHandle;
        }
        String personalContent=null;
        String enterpriseContent=null;
        if(personalView!=null)
            personalContent=personalView.getContent();
        if(enterpriseView!=null)
            enterpriseContent=enterpriseView.getContent();
        // A view whose getContent returns null is treated as unchanged, and so is a view that was
        // never created.
        if((personalContent!=null&&personalView.isContentChanged(personalContent))||
                (enterpriseContent!=null&&enterpriseView.isContentChanged(enterpriseContent))) {
            // Copies into finals so the dialog listeners capture the contents read at close time.
            final String savePersonalContent=personalContent;
            final String saveEnterpriseContent=enterpriseContent;
            dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.save_prompt), getString(R.string.retain_btn), getString(R.string.delete_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nullToEmpty makes a null and an empty content both skip saving. Each
                    // non-empty content is saved under its own prefix.
                    if(FormatUtils.nullToEmpty(savePersonalContent).length()>0)
                        saveUserField(savePersonalContent, "personal_item",clubId + "_" + projectId);
                    if(FormatUtils.nullToEmpty(saveEnterpriseContent).length()>0)
                        saveUserField(saveEnterpriseContent, "enterprise_item",clubId + "_" + projectId);
                    if (dialog != null)
                        dialog.dismiss();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete clears both drafts, whichever mode was in use.
                    saveUserData("personal_item",clubId + "_" + projectId);
                    saveUserData("enterprise_item",clubId + "_" + projectId);
                    if (dialog != null)
                        dialog.dismiss();
                    finish();
                }
            });
            // The activity stays open while the dialog waits for a choice.
            return false;
        }
        if(!isHandle)
            finish();//进行activity的关闭
        return isHandle;
    }

    // 设置窗口透明度
    private void setWindowAlpha(float alpha) {
        // Changing the attributes object has no effect until it is passed back with setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onSizeChanged(int preTabIndex, int currentTabIndex) {

        // Equal indices mean the layout snapped back to the same page, so neither the selection
        // nor the underline colours change.
        if(preTabIndex!=currentTabIndex)
            selectedTab=currentTabIndex;

        if((preTabIndex==currentTabIndex))
            return ;

        // Sets the new tab's underline orange and the previous one's transparent, using the
        // TabHolder tag set in setupTabs.
        View tabView=tabContainer.getChildAt(currentTabIndex);
        TabHolder holder= (TabHolder) tabView.getTag();
        holder.lineView.setBackgroundColor(darkOrangeColor);
        View preView=tabContainer.getChildAt(preTabIndex);
        TabHolder preHolder= (TabHolder) preView.getTag();
        preHolder.lineView.setBackgroundColor(lucidColor);



        switch (currentTabIndex)
        {
            case 0:
                showPersonalTab();
                break;
            case 1:
                showEnterpriseTab();
                break;
        }
    }

    //隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down checks whether the keyboard should close, and the event is then
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when a focused EditText exists and the touch falls outside its window
     * rectangle. With an EditText at left 100 and width 200, x 150 keeps the keyboard and x 350
     * hides it. The bounds are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, and super.onActivityResult is not reached for
        // them.
        if (resultCode != RESULT_OK)
            return;
        String picPath;
        switch (requestCode) {
            case 1004:
                // Result 1004 carries one path under "pic". A blank or missing path is ignored,
                // and the path is passed as the second argument with a null list.
                picPath = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (picPath.trim().length() > 0) {
                    // The current entry mode decides which membership view receives the picture.
                    if(entryMode==0)//个人入会
                        personalView.addPictures(null,picPath);
                    else  if(entryMode==1)//单位
                        enterpriseView.addPictures(null,picPath);
                }
                break;
            case 1003:
                // Result 1003 carries a list of paths under "pic", passed as the first argument
                // with a null single path.
                if (data != null && data.getStringArrayListExtra("pic") != null) {
                    if(entryMode==0)//个人入会
                        personalView.addPictures(data.getStringArrayListExtra("pic"),null);
                    else  if(entryMode==1)//单位
                        enterpriseView.addPictures(data.getStringArrayListExtra("pic"),null);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
