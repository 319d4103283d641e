/*
 * Hosts the VIP market: a header with the user's icon, bean balance and current project, an ad
 * banner, and a ViewPager with one VipDragonFragment per ClubProject. Projects come from
 * AppState.realNameInfo, or from a single default project when that list is null, and the pager
 * can open on a project id passed in the intent. Background work posts to the shared handler: what
 * 0 delivers adverts, what 35 refreshes the bean text, and what 4 scrolls the page to the top.
 * Fragments report their measured grid height, which the activity applies to the pager so it fits
 * inside the outer ScrollView.
 */
package cn.pelranor.zsyl.qmdd.personal.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseFragmentActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.MallOrderRequests;

import app.image.ImageCache;

import app.task.ReloadThread;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class VipDragonActivity extends BaseFragmentActivity {
	
    TextView beanText;
	private final String tag = VipDragonActivity.class.getSimpleName();
    
    private ViewPager viewPager;
    private ProjectPagerAdapter pagerAdapter;
    View adView;
    LiveBannerController adBanner;
    int adHeight;
    int projectId;
    
    TextView projectText;
    private ImageView userIcon;
    private View beanView;
    private ScrollView scrollView;
    
    ArrayList projectList = new ArrayList();
    int currentIndex = 0;
    Thread loadThread;
    
    /**
     * Dispatched by view id: back leaves through hideKeyboardAndFinish, and the more button opens
     * the mall rule page in EventWebview, passing its title and URL as extras.
     */
    public void LoginClick(View view) {
    	Intent intent;
        int id = view.getId();
        switch (id) {
            case R.id.back:
                hideKeyboardAndFinish(false);
                break;
            case R.id.more:
                intent = new Intent();
                intent.putExtra("title", getString(R.string.center_vip_mall));
                intent.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_shelves));
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
        }
    }
    
    /**
     * For request code 0, the "returninfo" extra is a page index. The pager moves only when that
     * index differs from the pager's current item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (data.getIntExtra("returninfo", 0) != viewPager.getCurrentItem()) {
                        viewPager.setCurrentItem(data.getIntExtra("returninfo", 0));
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_dragon_new);
        AppState.currentPageTag = tag;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is built in initViews during onCreate, so it exists by the time it is
        // destroyed here.
        adBanner.destroy();
    }
    
    /**
     * initViews must run first, because initProjects uses the pager, project text and bean view
     * that it looks up. Each loadRunnable thread fetches adverts for the project at currentIndex
     * off the main thread.
     */
    private void init() {
        initViews();
        initProjects();
        new ReloadThread(handler).start();
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        // The header shows the current project's title followed by its level name, or nothing when
        // there are no projects.
        if (pagerAdapter.projects.size() > 0) {
        	projectText.setText(((ClubProject) pagerAdapter.projects.get(currentIndex)).getTitle() + ((ClubProject) pagerAdapter.projects.get(currentIndex)).getLevel_name());
        } else {
        	projectText.setText("");
        }
    }
    
    private void initProjects() {
        // Falls back to -1 when the extra is missing; only a positive id moves the pager.
        int id = getIntent().getIntExtra("id", -1);
        pagerAdapter = new ProjectPagerAdapter(getSupportFragmentManager());

        // The fallback builds one default project from string resources, so the pager has a page
        // even when no project list is available.
        if (AppState.realNameInfo.getProjectLArray() != null) {
            pagerAdapter.addProjects(AppState.realNameInfo.getProjectLArray());
        } else {
            ArrayList<ClubProject> tempList = new ArrayList<>();
            // 获取默认项目
            ClubProject defaultProject = new ClubProject();
            defaultProject.setId(FormatUtils.parseInt(getString(R.string.default_project_id)));
            defaultProject.setTitle(getString(R.string.default_project));
            defaultProject.setLevel_id(24);
            defaultProject.setLevel(0);
            tempList.add(defaultProject);
            pagerAdapter.addProjects(tempList);
        }

        viewPager.setAdapter(pagerAdapter);
        if (id > 0) {
            // 设置当前标签对应的id
            int i = pagerAdapter.indexOfProject(id);
            // indexOfProject returns -1 when no project carries that id.
            viewPager.setCurrentItem(i);
        }
        viewPager.setVerticalScrollBarEnabled(false);
        // Records the page selected at startup; loadRunnable and the header text both read it.
        currentIndex = viewPager.getCurrentItem();
        
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        projectText.setText(((ClubProject) pagerAdapter.projects.get(currentIndex)).getTitle() + ((ClubProject) pagerAdapter.projects.get(currentIndex)).getLevel_name());
        // The bean view is sized to half the display width, for example 540 px on a 1080 px wide
        // display.
        ViewGroup.LayoutParams beanViewParams = beanView.getLayoutParams();
        //设置控件宽度
        beanViewParams.width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        //使设置好的布局参数应用到控件
        beanView.setLayoutParams(beanViewParams);
    }
    
    /**
     * Keeps the project list plus two maps keyed by page position: the fragment made for each
     * position and the last grid height measured for it. getItem hands back the cached fragment
     * when one exists, so a position keeps its loaded grid. currentFragment holds whichever page
     * was last created or made primary.
     */
    class ProjectPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList projects = new ArrayList();
        ArrayMap heights = new ArrayMap();
        ArrayMap fragments = new ArrayMap();
        private VipDragonFragment currentFragment = null;

        public ProjectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Linear scan that returns the first position whose project id matches, or -1.
         */
        public int indexOfProject(int id) {
            for (int i = 0; i < projects.size(); i++) {
                int projectId = ((ClubProject) projects.get(i)).getId();
                if (id == projectId) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Appends without removing duplicates. A null list is ignored; otherwise the pager is
         * notified of the change.
         */
        public void addProjects(List list) {
            if (list != null) {
                projects.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return projects == null ? 0 : projects.size();
        }

        @Override
        public Fragment getItem(int position) {
            VipDragonFragment fragment;
            if (fragments.get(position) == null) {
            	fragment = new VipDragonFragment();
                Bundle bundle = new Bundle();
                bundle.putString("typeId", String.valueOf(((ClubProject) projects.get(position)).getId()));
                fragment.setArguments(bundle);
                fragments.put(position, fragment);
            } else {
            	fragment = (VipDragonFragment) fragments.get(position);
            }
            currentFragment = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ClubProject) projects.get(position)).getTitle();
        }

        /**
         * Runs each time the pager settles on its primary page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            VipDragonFragment fragment = (VipDragonFragment) object;
            if (fragment != null) {
                // A height is read from the fragment only when none is cached or the cached one is
                // 0, so a grid measured before its data arrived gets measured again later.
                if (heights.get(position) == null || (Integer) heights.get(position) == 0) {
                    int i = fragment.getGridHeight();
                    heights.put(position, i); // 存高度
                }
            }
            // When the primary page changes, the page scrolls to the top and the old fragment's
            // menu and visibility hint are cleared. The new fragment's are set, and the pager is
            // resized to that position's cached height.
            if (fragment != currentFragment) {
                handler.sendEmptyMessage(4);// 不用传参，只是添加一个标记，在handler里面解析
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                    adjustViewPagerHeight((Integer) heights.get(position)); // 设置viewPager高度
                }
                currentFragment = fragment;
            }
        }
    }
    
    /**
     * A height of 0, meaning the grid is not measured yet, falls back to MATCH_PARENT; any other
     * value is applied in pixels. Every call also posts what 4, so the outer ScrollView returns to
     * the top.
     */
    public void adjustViewPagerHeight(int height) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (height == 0) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = height;
        }
        viewPager.setLayoutParams(params);
        handler.sendEmptyMessage(4);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so messages posted by worker
     * threads are handled there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	if (msg.obj != null) {
	                	adBanner.setEventData((ArrayList) msg.obj, projectId);
	                }
                	// The ad area stays visible only while the banner's adapter holds items,
                	// whether or not this message carried new data.
                	adView.setVisibility(adBanner.eventAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);
                	break;
                case 4:
                    scrollView.smoothScrollTo(0, 0);
                    break;
                case 35:
                	beanText.setText(getString(R.string.vip_dragon_bean, AppState.beanBalance));
                	break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Runs on a worker thread. The size check keeps currentIndex within the project list.
     * projectId is stored in the field so the what 0 case can give the banner the same id, and
     * loadThread is cleared when the run ends.
     */
    public Runnable loadRunnable = new Runnable() {
    	@Override
        public void run() {
    		if (pagerAdapter.projects != null && pagerAdapter.projects.size() > currentIndex) {
    			projectId = ((ClubProject) pagerAdapter.projects.get(currentIndex)).getId();
    			MallOrderRequests.getAdvertisements(String.valueOf(projectId), "3", handler, 0);
            }
    		loadThread = null;
        }
    };
    
    private void initViews() {
    	TextView titleText  = (TextView)findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
        titleText.setText(title != null ? title : getString(R.string.vip_dragon));

        Button button = (Button)findViewById(R.id.more);
        button.setBackgroundResource(R.drawable.commoditydetails5);
        button.setVisibility(View.VISIBLE);
        
        scrollView = (ScrollView) findViewById(R.id.sv_s);
        beanView = (View) findViewById(R.id.bean_view);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        beanText = (TextView) findViewById(R.id.sport_bean);
        beanText.setText(getString(R.string.vip_dragon_bean, AppState.beanBalance));
        projectText = (TextView)findViewById(R.id.user_project);
		// 46 scaled by screen density, for example 138 px at a scale of 3.
		int photNSize = (int) (46 * AppState.screenScale);
		ImageCache.loadCover(projectList, AppState.userIcon, null, userIcon, photNSize, photNSize,
				2, false);
        viewPager = (ViewPager)findViewById(R.id.vp_container);
        adView = findViewById(R.id.ad_viewpager);
        // Keeps the banner at a 183:1080 ratio to the screen width. Multiplying first preserves
        // integer precision: a 720 px wide screen gives 183 * 720 / 1080 = 122.
        adHeight = 183 * AppState.screenWidth / 1080;
		adBanner = new LiveBannerController(this, adView, 0, AppState.screenWidth,
				adHeight, 5, 0, R.drawable.circular_border_orange_3dp,
				R.drawable.circular_orange_3dp, null, 0);
    }
}
