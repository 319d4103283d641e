/*
 * Shows a full-screen splash ad carousel from AdLoader.advBean, with a countdown ring and page
 * dots, then moves on to the main tabs or the login page. onCreate sets up the window and views,
 * creates an AdTimer that posts message 1 to the handler every 200 ms, and calls setupAdvPager,
 * which sizes the countdown from the ad data and starts the timer. Each tick advances the progress
 * ring and the pager. When the countdown ends, or the skip text is tapped, enterMain stops the
 * timer and leaves. With no ad pictures, setupAdvPager goes straight to enterMain.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.EventShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.AdvBean;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;

import compat.WindowHelper;
import app.image.ImageCache;
import app.task.AdLoader;

public class AdvActivity extends MyBaseActivity {
    EventShowViewPagerAdapter adapter;
    ViewPager adPager;
    AdTimer ticker;
    CirclePgBar tipProgress;
    View tipView;
    private LinearLayout pointLayout;
    private String simpleName = AdvActivity.class.getSimpleName();
    /**
     * Despite its name this is the countdown length in seconds. It stays 3 unless setupAdvPager
     * replaces it with pictures × show_time.
     */
    int totalTicks = 3;
    /**
     * Whole seconds elapsed, derived in the handler as ticks / 5.
     */
    int seconds = 0;
    /**
     * Timer ticks counted since setupAdvPager last reset the counters.
     */
    int ticks = 0;
    /**
     * Page whose dot is currently filled. It is -1 until setupAdvPager sets it to 0.
     */
    int selectedIndex = -1;
    /**
     * Picture height handed to the adapter; onCreate sets it to the screen height.
     */
    int picSize;
    /**
     * Runs on the main thread. What 1 is the timer tick, and what 16 delivers an ImageView plus
     * the url of a bitmap that may now be in the shared cache.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // timer tick every 200 ms, five ticks make one second
                    // Counting stops at totalTicks * 5 ticks. For example, totalTicks 3 gives 15
                    // ticks, which is 3 seconds.
                    if (ticks < totalTicks * 5) {
                        AdvActivity.this.ticks++;
                        seconds = ticks / 5;
                        // Progress runs from 0 to 100. With totalTicks 3, tick 15 gives 15 × 20 /
                        // 3 = 100; with totalTicks 6, tick 15 gives 50.
                        updateProgress((ticks * 20) / totalTicks);
                        AdvBean advBean = AdLoader.advBean;
                        if (advBean != null) {
                            int show_time = advBean.show_time;
                            if (show_time > 0) {
                                int elapsed = seconds;
                                // The seconds value stays the same for five ticks, so the same
                                // page is requested on each of them. With show_time 2, the pager
                                // moves to page 1 at second 2 and page 2 at second 4. During the
                                // first second 0 % show_time is 0, so page 0 is requested.
                                if (elapsed % show_time == 0) {
                                    adPager.setCurrentItem(elapsed / show_time, true);
                                }
                            }
                        }
                        // The tick that reaches the limit first updates the ring and pager and
                        // then leaves. Any later tick does nothing because the outer guard fails.
                        if (ticks >= totalTicks * 5) {
                            enterMain();
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
                case 16:
                    ImageView view = (ImageView) msg.obj;
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    // The tag check drops a result whose url no longer matches what the view is
                    // tagged with. The bitmap is read from the shared cache, not from the message.
                    if (view != null && view.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                        view.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                        return;
                    }
                    return;
            }
        }
    };

    /**
     * Moves the filled dot from selectedIndex to the newly selected page. With one item or fewer
     * no dots exist, so it returns early. If either dot is missing, only selectedIndex is updated.
     */
    private void updateIndicator(int newposition) {
        if (this.adapter.items.size() <= 1) {
            return;
        }
        View oldDot = this.pointLayout.getChildAt(selectedIndex);
        View newDot = this.pointLayout.getChildAt(newposition);
        if (oldDot != null && newDot != null) {
            oldDot.setBackgroundResource(R.drawable.circular_border_orange_3dp);
            newDot.setBackgroundResource(R.drawable.circular_orange_3dp);
        }
        selectedIndex = newposition;
    }

    private void setupAdvPager() {
        // Needs a non-null advBean with at least one picture; otherwise the splash is skipped
        // through enterMain.
        if (AdLoader.advBean != null && AdLoader.advBean.adv_pic.size() > 0) {
            if (AdLoader.advBean.show_time > 0) {
                // For example, 3 pictures shown for 2 seconds each give a 6-second countdown,
                // which is 30 ticks. A show_time of 0 or less keeps the 3-second default.
                this.totalTicks = AdLoader.advBean.adv_pic.size() * AdLoader.advBean.show_time;
            }
            this.ticks = 0;
            this.seconds = 0;
            // The timer is stopped before the counters and pager are rebuilt, so no tick runs
            // against a half-built pager. It is started again at the end.
            this.ticker.stop();
            this.adPager.setVisibility(View.VISIBLE);
            this.pointLayout.setVisibility(View.VISIBLE);
            this.tipView.setVisibility(View.VISIBLE);
            this.adapter = new EventShowViewPagerAdapter(this, this.simpleName, AppState.screenWidth, this.picSize, this.handler);
            this.adapter.setDataAutoStart(AdLoader.advBean.adv_pic, false);
            this.adapter.loginRequired = false;
            this.adapter.clicked = false;
            this.adPager.setAdapter(this.adapter);
            this.adPager.setEnabled(false);
            this.adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    AdvActivity.this.updateIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Start on page 0 with dot 0 filled, which matches the dots built below.
            this.selectedIndex = 0;
            this.adPager.setCurrentItem(0);
            this.pointLayout.removeAllViews();
            // Dots are only built for two or more pictures, which is why updateIndicator skips the
            // single-picture case.
            if (this.adapter.items.size() > 1) {
                // Margins of 5 scaled units on each side, for example 15 px at screenScale 3.
                int pointMargin = (int) (AppState.screenScale * 5.0f);
                int size = this.adapter.items.size();
                for (int i = 0; i < size; i++) {
                    ImageView pointImage = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(pointMargin, 0, pointMargin, 0);
                    pointImage.setLayoutParams(layoutParams);
                    if (i == 0) {
                        pointImage.setBackgroundResource(R.drawable.circular_orange_3dp);
                    } else {
                        pointImage.setBackgroundResource(R.drawable.circular_border_orange_3dp);
                    }
                    this.pointLayout.addView(pointImage);
                }
            }
            this.ticker.start();
            return;
        }
        enterMain();
    }

    private void updateProgress(int value) {
        this.tipProgress.setProgress(value);
    }

    /**
     * Stops the timer first so no later tick calls this again, then forwards the launching
     * intent's extras to the next screen. A positive userId opens TabBar with login set to 1;
     * otherwise the login page opens. finish removes this screen from the back stack.
     */
    private void enterMain() {
        this.ticker.stop();
        Bundle bun = getIntent().getExtras();
        if (AppState.userId > 0) {
            Intent intent = new Intent(this, TabBar.class);
            intent.putExtra("login", 1);
            if (bun != null) {
                intent.putExtras(bun);
            }
            startActivity(intent);
            finish();
            return;
        }
        Intent loginIntent = new Intent(this, LoginPageActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps this automatic switch from counting as a user action
        // for the leave-hint callback of the activity being paused.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (bun != null) {
            loginIntent.putExtras(bun);
        }
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base onCreate
        // runs.
        this.loginAllowed = false;
        super.onCreate(savedInstanceState);
        int SDK_INT = Build.VERSION.SDK_INT;
        // 1284 combines LAYOUT_FULLSCREEN, LAYOUT_STABLE and FULLSCREEN,
        // so the ad draws behind a hidden status bar.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(1284);
        this.window.setStatusBarColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = this.window.getAttributes();
        // Display cutout mode needs API 28. On such devices the ad can extend into the cutout
        // along the short edges.
        if (SDK_INT >= 28) {
            WindowHelper.setDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        this.window.setAttributes(lp);
        setContentView(R.layout.activity_adv);
        this.adPager = (ViewPager) findViewById(R.id.ad_vpager);
        this.pointLayout = (LinearLayout) findViewById(R.id.linear_point);
        // The pager, dots and skip area stay hidden until setupAdvPager finds ad data.
        this.adPager.setVisibility(View.GONE);
        this.pointLayout.setVisibility(View.GONE);
        this.tipView = findViewById(R.id.tip_view);
        this.tipView.setVisibility(View.GONE);
        this.tipProgress = (CirclePgBar) findViewById(R.id.tip_progress);
        findViewById(R.id.tip_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvActivity.this.enterMain();
            }
        });
        updateProgress(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        int baseWidth = 1080 / AppState.screenWidth;
        options.inSampleSize = baseWidth <= 1 ? 1 : baseWidth;
        this.picSize = AppState.screenHeight;
        // The timer must exist before setupAdvPager, which stops and starts it. The 1 here is the
        // what value matched by the handler's tick case.
        this.ticker = new AdTimer(this.handler, 1, 200L);
        setupAdvPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdTimer adTimer = this.ticker;
        if (adTimer != null) {
            adTimer.stop();
        }
        BaseAdverPagerAdapter baseAdverPagerAdapter = this.adapter;
        if (baseAdverPagerAdapter != null) {
            baseAdverPagerAdapter.release();
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Stops the countdown only when the adapter has marked a click, and clears that mark; any
        // other pause leaves the timer running. onResume starts the timer again.
        super.onPause();
        EventShowViewPagerAdapter eventShowViewPagerAdapter = this.adapter;
        if (eventShowViewPagerAdapter != null && eventShowViewPagerAdapter.clicked) {
            this.adapter.clicked = false;
            this.ticker.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.ticker.start();
    }
}
