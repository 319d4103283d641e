/*
 * Full-screen pager for a list of image and video paths taken from the "data" extra, starting at
 * "position". onCreate builds the views and the dot indicators, then cacheThread compresses the
 * local entries of imageList in place and posts message 0. On that message the handler creates
 * XqShowViewPagerAdapter and fills the pager. imageList, currentPosition and cacheThread are
 * shared by the thread, the handler, the delete action and onDestroy. In mode 0 the delete button
 * removes the current entry and sets returnResult, so closeActivity hands the shortened list back.
 * Pausing, screen-off and page changes stop video playback, and handler message 47 reports video
 * download progress.
 */
package cn.pelranor.zsyl.qmdd.xq;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import app.ui2.ImageActionMenu;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import app.imageload.BitmapCompressor;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import cn.pelranor.zsyl.qmdd.xq.adapter.XqShowViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class XqPictureView extends MyBaseActivity {

    private final String logTag = XqPictureView.class.getSimpleName();

    /**
     * Index of the page on screen; it also marks which dot is highlighted.
     */
    public int currentPosition;   //当前图像位置

    boolean isLoaded = false;

    private ArrayList<String> imageList; //图片显示列表

    private XqShowViewPagerAdapter pagerAdapter; //显示框架
    private ImageViewPager viewPager;

    public LinearLayout progressLayout;
    Bitmap normalDot,selectedDot;

    public int screenWidth,screenHeight;

    LinearLayout dotLayout;

    int displayMode; //显示模式 0 为编辑模式，可以删除照片

    ImageView deleteButton;

    private PopupWindow popupWindow;

    ScreenWatcherBroadcastReceiver screenReceiver;

    private ArrayList<String> cachePaths = new ArrayList<String>();
    Thread cacheThread; //缓存线程

    HashMap<String,Boolean> itemStates = new HashMap<String, Boolean>();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);

        // On Lollipop and later the layout extends under a transparent status bar. Older versions
        // drop the title and go fullscreen, and requestWindowFeature there must run before
        // setContentView below.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){//顶部信息
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.xq_pic_show);

        //获取照片 位置  地址
        Intent mainIntent = getIntent();

        currentPosition = mainIntent.getIntExtra("position", 0);
        ArrayList<String> photos = mainIntent.getStringArrayListExtra("data");
        // A missing or empty list ends the activity before any view is set up, which leaves
        // imageList null.
        if (photos == null || photos.size() == 0) {
            finish();
            return;
        }
        // A private copy, because the cache thread rewrites entries with set and deletion removes
        // them.
        imageList = new ArrayList<String>();
        imageList.addAll(photos);
        String f_content = mainIntent.getStringExtra("");
        f_content = FormatUtils.nullToEmpty(f_content);
        displayMode = mainIntent.getIntExtra("", 0);

        deleteButton = (ImageView) findViewById(R.id.xq_pic_show_del);
        deleteButton.setVisibility(View.GONE);

        TextView topContent = (TextView) findViewById(R.id.xq_content);
        topContent.setText(f_content); //动态内容
        final Button mOk = (Button) findViewById(R.id.ok_btn);
        // Mode 0 is the editing mode: the menu is hidden and only delete is offered. The OK button
        // stays hidden in both modes.
        if (displayMode == 0) { // 编辑模式
            findViewById(R.id.menu_btn).setVisibility(View.GONE);
            mOk.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            mOk.setVisibility(View.GONE);
        }

        //图像处理进度条
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        //图像显示作器
        viewPager = (ImageViewPager) findViewById(R.id.xq_pic_show);

        // Screen size is captured before the handler builds the adapter, which receives
        // screenWidth and screenHeight.
        loadScreenSize();
        //显示进度条
        progressLayout.setVisibility(View.VISIBLE);
        //首先进行对图像缓存处理
        cacheThread = new Thread(cacheTask);
        // The thread only replaces entries and never changes the list size, so building the dots
        // from imageList.size() while it runs still sees the full count.
        cacheThread.start();

        //底部圆点显示
        dotLayout = (LinearLayout)findViewById(R.id.xq_pic_show_point_linear);
        int size = imageList.size();
        // Both bitmaps are shared by every dot view and are recycled in onDestroy.
        normalDot = BitmapFactory.decodeResource(getResources(), R.drawable.dots_white);
        selectedDot = BitmapFactory.decodeResource(getResources(),R.drawable.dots_orange);

        //显示 圆点
        for(int i=0; i<size; i++){
            ImageView imageView = new ImageView(this);
            if (i == currentPosition) {
                imageView.setImageBitmap(selectedDot);
            }
            else	{
                imageView.setImageBitmap(normalDot);
            }
            dotLayout.addView(imageView);
        }
        //监测 屏幕状态  锁屏时暂停视频播放
        screenReceiver = new ScreenWatcherBroadcastReceiver(this);
        screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Turning the screen off pauses the playing video and releases the activity's wake
                // lock.
                if (pagerAdapter != null) {
                    pagerAdapter.pauseCurrentVideo();
                }
                XqPictureView.this.releaseWakeLock();
            }

            @Override
            public void onUserPresent() {

            }
        });
        screenReceiver.register();
    }

    @Override
    protected void onResume(){
        super.onResume();
        AppState.currentPageTag = logTag;
        // Without mounted external storage the viewer closes and shows a toast saying why.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            finish();
            DateTimeUtils.showToastObject(this, this.getString(R.string.confirm_sdcard_insert));
        }
    }

    @Override
    protected void onPause(){

        super.onPause();
        // pagerAdapter stays null until the cache thread has finished and message 0 has run, hence
        // the check.
        if (pagerAdapter != null) {
            pagerAdapter.pauseCurrentVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭屏幕检测
        if (screenReceiver != null) {
            screenReceiver.unregister();
        }
        //未传入照片时onCreate已提前结束，视图未初始化
        if (imageList == null) return;
        progressLayout.removeAllViews();
        dotLayout.removeAllViews();
        //清除缓存路径
        ImageCache.recycleBitmaps(cachePaths);
        // The adapter is released before imageList is cleared and the pager's views are removed.
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        if (cacheThread == null) { //缓存线程仍在遍历列表时不清空
            imageList.clear();
        }
        if (selectedDot != null && !selectedDot.isRecycled()) {
            selectedDot.recycle();
            selectedDot = null;
        }
        if (normalDot != null && !normalDot.isRecycled()) {
            normalDot.recycle();
            normalDot = null;
        }
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        //清除消息
        handler.removeCallbacksAndMessages(null);
    }

    private void loadScreenSize() { //图像处理的尺寸
        screenWidth = AppState.screenWidth;
        screenHeight = AppState.screenHeight;
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The item shown so far is stopped before the adapter learns the new position, and
            // then the dots follow.
            if (pagerAdapter != null) {
                pagerAdapter.stopCurrentItem(); //停止所有视频
                pagerAdapter.setCurrentPosition(position);
            }
            selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    }


    /**
     * Moves the highlight from the dot at currentPosition to the dot at position. currentPosition
     * is updated only when both dots exist, so an index outside the row changes nothing; e.g.
     * going from 2 to 3, dot 2 gets the normal bitmap, dot 3 the selected one, and currentPosition
     * becomes 3.
     */
    public void selectDot(int position){

        View oldOne = dotLayout.getChildAt(currentPosition);
        View newOne = dotLayout.getChildAt(position);

        if(oldOne != null && newOne != null){
            ImageView old = (ImageView)oldOne;
            ImageView newI = (ImageView)newOne;
            old.setImageBitmap(normalDot);
            newI.setImageBitmap(selectedDot);
            currentPosition = position;
        }
    }

    @Override
    protected boolean closeActivity(boolean bFinish) {
        // returnResult is set only by a deletion, and the edited list is then sent back with
        // RESULT_OK. The method returns true in every case.
        if (returnResult) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("",imageList);
            setResult(RESULT_OK,intent);
            finish();
        }
        if (!bFinish) finish(); //直接退出
        return true;
    }

    //界面点击事件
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
                // Deletion needs edit mode, a built adapter and an index inside the list.
                if (pagerAdapter == null || currentPosition < 0 || currentPosition >= imageList.size() || displayMode != 0) return;
                returnResult = true;
                // size keeps the count from before the removal, for the highlight step below.
                int size = imageList.size();
                String imagePath = imageList.get(currentPosition);
                imagePath += "";
                ImageCache.recycleBitmap(imagePath);
                imageList.remove(currentPosition);
                // Deleting the last remaining entry closes the activity, which returns the now
                // empty list because returnResult is set.
                if (imageList.size() == 0) {
                    closeActivity(false);
                    return;
                }
                // After removing the final entry, the index is clamped to the new last entry; e.g.
                // deleting index 2 of three entries leaves two, so currentPosition becomes 1.
                currentPosition = currentPosition >= imageList.size() ? imageList.size() - 1 : currentPosition;
                // The adapter gets the shortened list before the pager is moved, and then it is
                // told the position.
                pagerAdapter.setData(imageList);
                viewPager.setCurrentItem(currentPosition);
                pagerAdapter.currentPosition = currentPosition;
                dotLayout.removeViewAt(currentPosition);
                if (size > 1) {
                    int pos = currentPosition;
                    // When the index equals the old last index, the highlight steps back one
                    // place.
                    if (currentPosition == size - 1) {
                        pos = currentPosition - 1;
                    }
                    selectDot(pos);
                    currentPosition = pos;
                }
                else {
                    deleteButton.setVisibility(View.GONE);
                }
                break;

        }
    }

    private boolean showMenu() {
        // A menu already on screen counts as handled. Before the adapter exists, nothing can be
        // shown.
        if (popupWindow != null && popupWindow.isShowing()) return true;
        if (pagerAdapter == null) return false;
        String path = pagerAdapter.items.get(pagerAdapter.currentPosition);
        if (path.toLowerCase().endsWith("")) {
            DownloadVideoBean bean;
            String videoPath = path;
            boolean showMenu = true;
            // A remote path is offered only when the download table holds a record for it in state
            // 2, and the menu then uses that record's local file. A local path must be valid.
            if (path.startsWith("http")) { //网络视频
                bean = DownloadVideoDb.getDownloadVideoByUrl(path);
                if (bean == null) showMenu = false;
                else {
                    videoPath = bean.getPath();
                    if (bean.getState() == 2) showMenu = true;
                    else showMenu = false;
                }
            }
            else if (!MediaFileUtils.isValidPath(videoPath)) {
                showMenu = false;
            }
            if (showMenu) { //生成弹出菜单
                popupWindow = ImageActionMenu.createActionMenu(this, path, videoPath, true);
            }
            // The long-click listener returns this value, so a press counts as consumed only when
            // a menu was created.
            return showMenu;

        }

        //计算缓存路径
        String newLocalName = MediaFileUtils.getFileNameWithoutExtension(path) + "_";
        String cachePath = AppState.cachePath + newLocalName;
        if (!MediaFileUtils.isValidPath(cachePath)) { //判断缓存文件是否存在
            cachePath = AppState.cachePath + MediaFileUtils.getFileName(path);
        }
        popupWindow = ImageActionMenu.createActionMenu(this, path, cachePath, false);

        return true;
    }

    /**
     * cacheThread is cleared only after caching ends; onDestroy reads it to decide whether
     * imageList may be cleared.
     */
    public Runnable cacheTask = new Runnable() { //预加载缓存线程处理任务
        @Override
        public void run() {

            cacheEditedPictures();
            cacheThread = null;
        }
    };

    private void cacheEditedPictures() { //处理之前的编辑照片
        String cachePath = StoragePaths.getCacheSubdir("qmdd_EditedPictures/");
        // Remote entries stay as they are, and local ones are compressed into the
        // qmdd_EditedPictures cache folder. An empty result keeps the original path.
        int size = imageList.size();
        for (int i=0; i<size; i++) {
            String path;
            if (imageList.get(i).indexOf("http") == 0) path = imageList.get(i);
            else {
                BitmapCompressor processor = BitmapCompressor.create(imageList.get(i), cachePath);
                path = processor.compress();
            }
            if (!path.equals("")) imageList.set(i, path);
        }
        // Message 0 moves adapter setup onto the thread that owns handler, which is created along
        // with the activity.
        handler.sendMessage(handler.obtainMessage(0));
    }

    //界面消息处理机制
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            AppState.logEvent(logTag, msg.what + "   page=" + logTag);
            try {
                switch (msg.what) {
                    case 0: //初始化显示照片
                        // setData runs before setCurrentItem so the pager has pages to move to.
                        // The long-click listener opens the action menu for the current item.
                        progressLayout.setVisibility(View.GONE);
                        pagerAdapter = new XqShowViewPagerAdapter(XqPictureView.this,displayMode,
                                logTag,screenWidth,screenHeight, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return showMenu();
                            }
                        }, handler);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setEnabled(false);
                        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                        pagerAdapter.setData(imageList);
                        viewPager.setCurrentItem(currentPosition);
                        pagerAdapter.currentPosition = currentPosition;
                        break;
                    // Closes the viewer the same way as the back button.
                    case 1: //退出
                        closeActivity(false);
                        break;
                    case 47: //视频显示下载进度
                        // A missing payload returns at once, so super.handleMessage is not
                        // reached.
                        if (msg.obj == null) return;
                        DownLoadVideoProgress downLoadVideoProgress = (DownLoadVideoProgress)msg.obj;
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        if (downLoadVideoProgress == null) break;
                        // The progress view's tag must still equal this URL, so updates meant for
                        // a view that now shows another video are ignored.
                        if (downLoadVideoProgress.progress_view.getTag() != null &&
                                downLoadVideoProgress.progress_view.getTag().equals(url)) {
                            // arg1 up to 100 is the percentage. 101 means the download finished,
                            // so the indicator is hidden and the video is opened from the URL. 102
                            // only shows the download indicator.
                            if (msg.arg1 <= 100) {
                                CirclePgBar progressBar = (CirclePgBar)downLoadVideoProgress.progress_view.findViewById(R.id.download_progress);
                                progressBar.setProgress(msg.arg1);
                                downLoadVideoProgress.progress_view.setVisibility(View.VISIBLE);
                            }
                            else if (msg.arg1 == 101) { //下载成功
                                downLoadVideoProgress.progress_view.setVisibility(View.GONE);
                                if (downLoadVideoProgress.player_control_view != null) {
                                    downLoadVideoProgress.player_control_view.openUrl("", url, false);
                                }
                            }
                            else if (msg.arg1 == 102) { //显示下载图标
                                downLoadVideoProgress.progress_view.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
