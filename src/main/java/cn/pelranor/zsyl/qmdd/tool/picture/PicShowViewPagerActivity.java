/*
 * Shows a swipeable pager of pictures and videos whose paths or URLs arrive in the launching
 * intent ("data", start index "position", caption "f_con", mode "pre"). onCreate sets up the
 * buttons for the mode, builds one indicator dot per item and starts a background thread. That
 * thread rewrites local entries of picList to compressed copies, then posts message 0 so the
 * handler builds the adapter on the UI thread and jumps to the start page. The handler also takes
 * message 47 carrying video download progress. picList and currentPosition are shared by the
 * loader, the handler, page changes, the dots and deletion; in mode 0 deletions are returned to
 * the caller as "pic".
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.image.ImageCache;
import app.imageload.BitmapCompressor;
import app.task2.DownloadThread;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.ImageActionMenu;

import java.util.ArrayList;

public class PicShowViewPagerActivity extends MyBaseActivity {

    /**
     * Simple class name, used as the log tag, as AppState.currentPageTag and as a constructor
     * argument of the adapter.
     */
    private final String tag = PicShowViewPagerActivity.class.getSimpleName();
    private ImageViewPager viewPager;
    public LinearLayout progressLayout;
    private ArrayList<String> picList;
    LinearLayout pointLayout;
    Bitmap dotWhiteBitmap, dotOrangeBitmap;
    /**
     * Index of the selected page and of the orange dot; setCurrentDot reads the old value to
     * whiten that dot, so it must always point at the dot currently shown orange.
     */
    public int currentPosition;
    /**
     * 0 shows the delete button and hides the menu button, 2 hides the menu button, any other
     * value keeps the menu button; the ok button is hidden in every mode.
     */
    int previewMode;
    public int screenWidth;
    public int viewPagerHeight;
    View contentView;
    String content;
    ImageView deleteButton;
    /**
     * Set to null by loadRunnable once loadImages returns; onDestroy clears picList only when this
     * is null, so a running load loop still finds its entries.
     */
    Thread loadThread;
    private PicShowViewPagerAdapter pagerAdapter;
    ScreenWatcherBroadcastReceiver screenReceiver; // 屏幕状态监听广播
    private PopupWindow popupWindow; // 图片操作菜单

    /**
     * 获取当前屏幕尺寸
     */
    private void initScreenSize() {
        screenWidth = AppState.screenWidth;
        // Screen height minus the status bar and 5.4 spacing units; multiplying before dividing
        // keeps fractions, e.g. spacing 15 gives 15*54/10 = 81, so 1920 - 81 - 60 = 1779 with a
        // 60px status bar.
        viewPagerHeight = AppState.screenHeight - spacing * 54 / 10 - getStatusBarHeight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xq_pic_show);
        final Intent intent = getIntent();

        currentPosition = intent.getIntExtra("position", 0);
        ArrayList<String> picStrs = intent
                .getStringArrayListExtra("data");
        // A missing or empty list ends the activity before any view is looked up; onDestroy relies
        // on picList staying null in this case.
        if (picStrs == null || picStrs.size() == 0) {
            finish(); // NOT ALLOW
            return;
        }
        // A separate list, because loadImages replaces entries and deletion removes them.
        picList = new ArrayList<>();
        picList.addAll(picStrs);
        content = FormatUtils.nullToEmpty(intent.getStringExtra("f_con"));
        previewMode = intent.getIntExtra("pre", 0);// 0显示删除按钮
                                                   // 2不显示菜单

        deleteButton = (ImageView) findViewById(R.id.xq_pic_show_del);
        deleteButton.setVisibility(View.GONE);

        final TextView contentText = (TextView) findViewById(R.id.xq_content);
        contentText.setText(content);
        // The caption row is shown only for a non-empty caption; onPageSelected uses the same
        // length check before adding video padding.
        contentText.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        contentView = findViewById(R.id.xq_content_view);
        Button btn1 = (Button) findViewById(R.id.ok_btn);

        if (previewMode == 0) {
            findViewById(R.id.menu_btn).setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else if (previewMode == 2) {
            findViewById(R.id.menu_btn).setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
        } else {
            btn1.setVisibility(View.GONE);
        }

        progressLayout = (LinearLayout) findViewById(R.id.progress);
        viewPager = (ImageViewPager) findViewById(R.id.xq_pic_show);

        viewPager.addOnPageChangeListener(pageChangeListener);

        initScreenSize(); // 获取当前屏幕尺寸，设置ViewPager尺寸，调整图片
        // The spinner stays visible until handler message 0 hides it after loading.
        progressLayout.setVisibility(View.VISIBLE);
        loadThread = new Thread(loadRunnable);
        loadThread.start();

        // 初始化图片小点
        pointLayout = (LinearLayout) findViewById(R.id.xq_pic_show_point_linear);
        // Dots are built from the list size while the loader is still running; loadImages only
        // replaces entries and never changes the count, so dot indices stay aligned with pages.
        int imageCount = picList.size();
        dotWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dots_white);
        dotOrangeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dots_orange);
        for (int i = 0; i < imageCount; i++) {
            final ImageView imgView = new ImageView(this);
            // If the requested position is beyond the list, no dot turns orange and the first
            // setCurrentDot call returns early because the old child is null.
            if (i == currentPosition) {
                imgView.setImageBitmap(dotOrangeBitmap);
            } else {
                imgView.setImageBitmap(dotWhiteBitmap);
            }

            pointLayout.addView(imgView);
        }

        // 设置屏幕状态监听广播
        screenReceiver = new ScreenWatcherBroadcastReceiver(this);
        screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {

            }

            // Turning the screen off pauses any playing video and drops the wake lock, matching
            // what onPause does for the video.
            @Override
            public void onScreenOff() {
                if (pagerAdapter != null) {
                    pagerAdapter.pauseIfVideo();
                }
                releaseWakeLock();
            }
        });
        // Paired with unregister in onDestroy, which runs even when onCreate finished early.
        screenReceiver.register();

    }

    boolean isEdited = false;
    private ArrayList tempFiles = new ArrayList<>();

    /**
     * Added through addOnPageChangeListener, so it runs alongside MyOnPageChangeListener set later
     * in message 0.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (content.length() > 0) {
                // 视频页面时底部留出空间
                contentView.setPadding(0, 0, 0,
                        ((String) pagerAdapter.items.get(position)).toLowerCase().endsWith(".mp4")
                                ? spacing * 4 : 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Runs off the UI thread; clearing loadThread afterwards is the signal onDestroy checks.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadImages();
            loadThread = null;
        }
    };

    private void loadImages() {
        String dirPath = StoragePaths.getCacheSubdir("qmdd_EditedPictures/");
        int count = picList.size();
        for (int i = 0; i < count; i++) {
            String p = picList.get(i);
            // indexOf("http") != 0 means the entry does not start with "http"; only those local
            // paths are compressed into the edited-pictures cache directory, URLs pass through
            // unchanged.
            if (p.indexOf("http") != 0) {
                p = BitmapCompressor.create(picList.get(i), dirPath).compress();
            }
            // An empty result from compress leaves the original entry in place rather than
            // blanking it.
            if (!p.equals("")) {
                picList.set(i, p);
            }
        }
        // Message 0 moves the rest of the work onto the thread that owns the handler.
        handler.sendMessage(handler.obtainMessage(0));
    }

    // 处理图片加载完成、关闭及视频下载进度消息
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(tag, msg.what + "   page=" + tag);
            try {
                switch (msg.what) {
                    case 0: // 显示
                        progressLayout.setVisibility(View.GONE);
                        // The adapter exists only after this message, so LoginClick, showMenu,
                        // onPause, onDestroy and the screen-off listener all check it for null.
                        pagerAdapter = new PicShowViewPagerAdapter(
                                  PicShowViewPagerActivity.this, previewMode, tag, screenWidth,
                                  viewPagerHeight, new View.OnLongClickListener() {

                                                                                     @Override
                                                                                     public boolean onLongClick(
                                                                                               View v) {
                                                                                         // Long-pressing a page opens the same menu as the
                                                                                         // menu button; the returned flag tells whether the
                                                                                         // press was consumed.
                                                                                         return showMenu();
                                                                                     }
                                                                                 }, handler);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setEnabled(false);
                        // This listener keeps the adapter's position and the orange dot in step
                        // with swipes.
                        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

                        pagerAdapter.currentPosition = currentPosition;
                        pagerAdapter.setData(picList);
                        viewPager.setCurrentItem(currentPosition);

                        break;
                    case 1: // finish
                        closeActivity(false);
                        break;

                    case 47:
                        // 视频下载进度
                        if (msg.obj == null) {
                            // A missing payload returns before super.handleMessage is reached.
                            return;
                        }
                        DownLoadVideoProgress down = (DownLoadVideoProgress) msg.obj;
                        Bundle data = msg.getData();
                        String url = data.getString("url");

                        // 以tag是否相等判断地址
                        if (down != null && down.progress_view.getTag() != null
                                  && down.progress_view.getTag().equals(url)) {
                            // arg1 codes: 0 to 100 is a percent for the circular bar, 101 hides
                            // the bar and opens the url in the player, 102 only shows the bar, 103
                            // shows the disavled view when it exists.
                            if (msg.arg1 <= 100) {
                                // 设置进度
                                CirclePgBar downProgress = (CirclePgBar) down.progress_view
                                          .findViewById(R.id.download_progress); // 图片加载进度条
                                downProgress.setProgress(msg.arg1);
                                down.progress_view.setVisibility(View.VISIBLE); // 显示进度条
                            } else if (msg.arg1 == 101) {
                                // 显示openUrl
                                down.progress_view.setVisibility(View.GONE); // 隐藏进度条
                                QmddPlayer player = down.player_control_view;
                                if (player != null) {
                                    // The last argument tells the player whether the adapter is
                                    // currently showing this url.
                                    player.openUrl("", url,
                                              pagerAdapter.isShowingPath(url));
                                }
                            } else if (msg.arg1 == 102) {
                                down.progress_view.setVisibility(View.VISIBLE); // 显示进度条
                            } else if (msg.arg1 == 103 && down.disavled != null) {
                                down.disavled.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter != null) {
                pagerAdapter.setCurrentPosition(position);
            }
            setCurrentDot(position);
        }

    }

    // 手动触摸滑动更改了viewPager中的显示图片时，手动更改指示点位置
    public void setCurrentDot(int position) {
        // Must run before currentPosition is overwritten; an index outside the dot row gives a
        // null child and the method returns without changing anything.
        View oldPointView = pointLayout.getChildAt(currentPosition);
        View pointView = pointLayout.getChildAt(position);
        if (oldPointView == null || pointView == null) {
            return;
        }

        ImageView oldImgV = (ImageView) oldPointView;
        ImageView imgView = (ImageView) pointView;
        oldImgV.setImageBitmap(dotWhiteBitmap);
        imgView.setImageBitmap(dotOrangeBitmap);
        currentPosition = position;
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity(false);
                break;
            case R.id.menu_btn:
                showMenu();
                break;
            case R.id.xq_pic_show_del:
                // Ignores the click before loading finishes or when the position is out of range.
                if (pagerAdapter == null || currentPosition < 0 || currentPosition >= picList.size()) {
                    return;
                }
                if (previewMode == 0) {
                    int oldCount = picList.size();// 删除前的图片数量
                    // returnResult makes closeActivity hand the shortened list back to the caller.
                    returnResult = true;
                    // Cached bitmaps for an entry are keyed by its path plus "_0".
                    ImageCache.recycleBitmap(picList.get(currentPosition) + "_0");

                    picList.remove(currentPosition);
                    if (picList.size() == 0) {
                        closeActivity(false);
                        return;
                    }
                    // Clamps to the new last index, e.g. deleting index 2 of 3 leaves size 2 and
                    // position 1; deleting a middle item keeps the same index, now pointing at the
                    // next item.
                    currentPosition = (currentPosition >= picList.size()) ? picList.size() - 1
                              : currentPosition;
                    pagerAdapter.setData(picList);
                    viewPager.setCurrentItem(currentPosition);
                    pagerAdapter.currentPosition = currentPosition;

                    // pointLayout中删除一个点
                    pointLayout.removeViewAt(currentPosition);
                    if (oldCount > 1) {
                        currentPosition = (currentPosition == oldCount - 1) ? (oldCount - 2)
                                  : currentPosition;
                        setCurrentDot(currentPosition);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
        // The activity closes with a toast whenever external storage is not mounted on resume.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            finish();
            DateTimeUtils.showToastText(PicShowViewPagerActivity.this,
                      getString(R.string.confirm_sdcard_insert));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.pauseIfVideo();
        }
    }

    @Override
    protected boolean closeActivity(boolean run) {
        // With a result, the list goes back under "pic" before finishing; with run false it
        // finishes either way, so only run true without a result keeps the activity open.
        if (returnResult) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pic", picList);
            setResult(RESULT_OK, intent);
            finish();
        }

        if (!run) {
            finish();
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            screenReceiver.unregister();
        }
        // 未传入图片时onCreate已提前结束，视图未初始化
        if (picList == null) {
            return;
        }
        progressLayout.removeAllViews();
        pointLayout.removeAllViews();

        ImageCache.recycleBitmaps(tempFiles);
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        // Clears the list only once the loader has stopped touching it.
        if (loadThread == null) {
            picList.clear();
        }
        // The dot bitmaps are recycled after their ImageViews were removed from the row above.
        if (dotOrangeBitmap != null && !dotOrangeBitmap.isRecycled()) {
            dotOrangeBitmap.recycle();
            dotOrangeBitmap = null;
        }
        if (dotWhiteBitmap != null && !dotWhiteBitmap.isRecycled()) {
            dotWhiteBitmap.recycle();
            dotWhiteBitmap = null;
        }
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        // Drops queued messages so no late load or progress message reaches the torn-down views.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean showMenu() {
        // An already open menu counts as handled and no second one is built.
        if (popupWindow != null && popupWindow.isShowing()) {
            return true; // do not show new menu
        }

        if (pagerAdapter == null) {
            return false;
        }
        // Uses the adapter's own position, which MyOnPageChangeListener keeps current.
        String url = (String) pagerAdapter.items.get(pagerAdapter.currentPosition); // 获取正在显示的图片地址
        boolean canShow = false;
        if (url.toLowerCase().endsWith(".mp4")) {
            DownloadVideoBean video = null;
            String targetFilePath = DownloadVideoDb.getLocalFilePath(url); // 查找是否有数据库记录
            // A video with no valid local file from the download table and a remote url is checked
            // against active downloads and its download record.
            if (!MediaFileUtils.isValidPath(targetFilePath) && url.startsWith("http")) {
                // 是否正在下载
                boolean isDown = DownloadThread.isDownloading(url);
                if (isDown) {
                    // 正在下载
                    DateTimeUtils.showToastResource(this, R.string.video_menu_show_notify);
                    // While downloading, a toast is shown and no menu opens.
                    return false;
                }
                video = DownloadVideoDb.getDownloadVideoByUrl(url);
                if (video != null) {
                    targetFilePath = video.getPath();
                    // A record in state 2 allows the menu; state 3 shows a toast and stops; any
                    // record whose path is valid also allows it below.
                    canShow = video.getState() == 2;
                    if (video.getState() == 3) {
                        DateTimeUtils.showToastResource(this, R.string.im_video_noexit);
                        return false;
                    }
                }
                if (MediaFileUtils.isValidPath(targetFilePath)) {
                    canShow = true;
                }
            } else {
                // A video already available locally, or a non-http url, always gets the menu.
                canShow = true;
            }
            if (canShow) {
                popupWindow = ImageActionMenu.createActionMenu(this, url, targetFilePath, true); // 创建显示菜单
            }
        } else {
            // 组装文件名
            String dbKey = MediaFileUtils.buildFileName(url) + "_";
            String localImagePath = AppState.cachePath + dbKey; // 缓存文件路径
            boolean isInFileSystem = MediaFileUtils.isValidPath(localImagePath);
            localImagePath = isInFileSystem ? localImagePath
                      : AppState.cachePath + MediaFileUtils.getFileNamePrefixForCacheCheck(url);
            popupWindow = ImageActionMenu.createActionMenu(this, url, localImagePath, false); // 创建显示菜单
            canShow = true;
        }
        return canShow;
    }

}
