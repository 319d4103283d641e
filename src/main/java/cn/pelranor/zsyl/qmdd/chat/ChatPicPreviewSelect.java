/*
 * Shows a device's images or videos one per page in a swipeable pager, lets the user mark up to
 * maxSelect of them, and returns the marked paths to the caller. onCreate reads the intent extras
 * and seeds selectedMap from any paths passed in, then starts loadRunnable on a background thread.
 * The runnable posts each batch of paths to handler on the main thread. The first batch builds the
 * adapter in showPictures and later batches are appended. onPageSelected keeps currentPath, the
 * checkbox icon and the page counter in step, and starts the next load when the user nears the end
 * of what is loaded. selectedPaths keeps the selection order and selectedMap gives fast membership
 * checks, so every add or remove must touch both.
 */
package cn.pelranor.zsyl.qmdd.chat;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatPicSelectPagerAdapter;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 预览图片，并可选择
 */
public class ChatPicPreviewSelect extends MyBaseActivity {

    private final String logTag = ChatPicPreviewSelect.class.getSimpleName();

    private ImageViewPager viewPager;

    String albumPath;// 相册路径

    /**
     * Index of the page to open first, taken from the "position" extra; the first batch must reach
     * it because showPictures reads that item.
     */
    int startPosition; // 当前显示的页数的position
    ChatPicSelectPagerAdapter adapter;
    int totalCount; // 总数
    int fileType;
    String currentPath; // 当前显示的图片的绝对路径
    RelativeLayout bottomBar;
    MyImageView checkBox;
    Button selectButton;
    TextView pageNumText; // 页数文本
    /**
     * 0 and 2 show the bottom bar, 1 and 3 hide it, 3 also hides the select button and loads only
     * the passed selection, and 2 is passed to the media query as isSpecialPage.
     */
    int pageType = 0; // 页面类型
    boolean isSpecialPage;
    int selectedIconRes = R.drawable.serve_affirm_a2_1080_r13_c14_s1;
    String selectedIconName = "serve_affirm_a2_1080_r13_c14_s1";
    int unselectedIconRes = R.drawable.serve_affirm_a2_1080_r13_c16_s1;
    String unselectedIconName = "serve_affirm_a2_1080_r13_c16_s1";

    /**
     * Membership index over selectedPaths; a present key always maps to true, so code tests for
     * null rather than reading the value.
     */
    HashMap<String, Boolean> selectedMap = new HashMap<>();
    ArrayList<String> selectedPaths; // 已选中的列
    int maxSelect = 1; // 最多可选择

    Dialog loadingDialog;
    Thread loadThread;
    ScreenWatcherBroadcastReceiver screenWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_sel_preview);
        String title = getIntent().getStringExtra("title");
        albumPath = FormatUtils.nullToEmpty(getIntent().getStringExtra("topImagePath"));

        totalCount = getIntent().getIntExtra("data_total", 0);
        fileType = getIntent().getIntExtra("filetype", 0);

        // The "pic" extra is optional; when present each path is entered into selectedMap so those
        // pages open already checked.
        selectedPaths = getIntent().getStringArrayListExtra("pic");
        maxSelect = getIntent().getIntExtra("total_sel", 1);
        if (selectedPaths == null)
            selectedPaths = new ArrayList<>();
        else {
            int size = selectedPaths.size();
            for (int i = 0; i < size; i++)
                selectedMap.put(selectedPaths.get(i), true);
        }
        startPosition = getIntent().getIntExtra("position", 0);
        pageType = getIntent().getIntExtra("page", 0);
        isSpecialPage = pageType == 2;

        TextView textView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        textView.setText(title);

        selectButton = (Button) findViewById(R.id.more);
        selectButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        selectButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        selectButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
        selectButton.setPadding(10, 10, 10, 10);
        selectButton.setText(getString(R.string.complete_num_sel_btn, selectedPaths.size(), maxSelect));
        bottomBar = (RelativeLayout) findViewById(cn.pelranor.zsyl.R.id.bottom);
        selectButton.setVisibility(View.VISIBLE);
        if (pageType == 0 || pageType == 2)
            bottomBar.setVisibility(View.VISIBLE);
        else {
            if (pageType == 3)
                selectButton.setVisibility(View.GONE);
            selectButton.setText(R.string.complete_btn);
            bottomBar.setVisibility(View.GONE);
        }
        checkBox = (MyImageView) findViewById(R.id.child_checkbox);

        pageNumText = (TextView) findViewById(R.id.pic_show_num);
        // Counter is one-based, so startPosition 0 with 30 items shows "1/30".
        pageNumText.setText(startPosition + 1 + "/" + totalCount);

        viewPager = (ImageViewPager) findViewById(R.id.pic_show);

        // If the start page lies at or beyond the normal page size, the first load would stop
        // before it, so the first load then covers startPosition + 5 items. For example,
        // startPosition 40 with a smaller defaultSpacing loads 45 items, so index 40 exists. The new
        // value stays the page size for every later load.
        defaultSpacing = (defaultSpacing - startPosition) > 0 ? defaultSpacing : startPosition + 5;

        // The wait dialog stays up until handler receives the first batch.
        loadingDialog = DialogUtil.showWaitDialog(this);

        loadThread = new Thread(loadRunnable);
        loadThread.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // finishFlag is global and is consumed here, so only the first activity that resumes after
        // it is set closes.
        if (AppState.finishFlag) {
            AppState.finishFlag = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.pauseIfVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenWatcher != null) screenWatcher.unregister();

        if (adapter != null) adapter.release();

        selectedPaths.clear();
        selectedPaths = null;
        selectedMap.clear();
        viewPager.removeAllViews();
        if (loadingDialog != null) loadingDialog.dismiss();
        // Drops any batch still queued so handleMessage cannot build a pager after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleared before the base handler runs, for every key.
        backKeyEnabled = false;

        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Intent data = new Intent();
                // Back returns the current selection with RESULT_OK, the same result the back view
                // gives in LoginClick.
                data.putStringArrayListExtra("pic", selectedPaths);
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            Intent data = new Intent();
            data.putStringArrayListExtra("pic", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
            return;
        } else if (id == R.id.more) {
            Intent data = new Intent();
            // With pageType 1 the page being viewed is appended to the selection at the moment of
            // finishing, and the result code is 1003 rather than RESULT_OK.
            if (pageType == 1)
                selectedPaths.add(currentPath);
            data.putStringArrayListExtra("pic", selectedPaths);
            data.putExtra("finish", true);
            setResult(1003, data);
            finish();
        } else if (id == R.id.child_checkbox) {
            if (adapter == null) return; // 没加载完图片时 不让其他操作
            // Missing files are refused, with a picture or video message chosen by a
            // case-insensitive ".mp4" suffix check.
            if (!MediaFileUtils.isValidPath(currentPath)) { // 判断文件是否存在
                if (!currentPath.toLowerCase().endsWith(".mp4"))
                    DateTimeUtils.showToastObject(this, R.string.photo_gallery_pictrue_no_exist);
                else
                    DateTimeUtils.showToastObject(this, R.string.photo_gallery_video_no_exist);
                return;
            } else if (MediaFileUtils.getPathSize(currentPath) > 31457280L) {
                DateTimeUtils.showToastObject(this, R.string.upload_video_above_24m);
                return;
            }

            int size = selectedPaths.size();
            // Adds only while below the limit; when the limit is reached and the page is not
            // selected, neither branch runs. For example, with maxSelect 1 and one path chosen,
            // tapping another page does nothing.
            if ((size < maxSelect) && selectedMap.get(currentPath) == null) {

                selectedMap.put(currentPath, true);
                selectedPaths.add(currentPath);
                selectButton.setText(getString(R.string.complete_num_sel_btn, selectedPaths.size(), maxSelect));

                checkBox.setImageBitmap(ImageCache.getLocalBitmap(selectedIconRes, selectedIconName));
            } else if (selectedMap.get(currentPath) != null) {
                selectedMap.remove(currentPath);
                // The list may shrink inside the loop, hence the bound check; the loop stops after
                // the first match, so only one copy is removed.
                for (int i = 0; i < size; i++)
                    if (i < selectedPaths.size() && selectedPaths.get(i) != null)
                        if (selectedPaths.get(i).equals(currentPath)) {
                            selectedPaths.remove(i);
                            break;
                        }
                selectButton.setText(getString(R.string.complete_num_sel_btn, selectedPaths.size(), maxSelect));

                checkBox.setImageBitmap(ImageCache.getLocalBitmap(unselectedIconRes, unselectedIconName));
            }

        }
    }

    public void showPictures(ArrayList<String> paths) {

        // Leaves room for the title bar and, when the bottom bar shows, for it too: with
        // screenHeight 1920 and scale 3 that is 1920 − 225 − 150 = 1545 pixels.
        int imgHeight = AppState.screenHeight - (int) (75 * AppState.screenScale);
        if (pageType == 0 || pageType == 2) // 有底部
            imgHeight -= (int) (50 * AppState.screenScale);

        adapter = new ChatPicSelectPagerAdapter(this, logTag, paths, AppState.screenWidth, imgHeight);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        // Set directly because setCurrentItem at creation may not fire onPageSelected.
        adapter.currentPosition = startPosition;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (adapter == null) return; // 还在加载图片时
                adapter.stopCurrentItem();
                // 更新选中position的数据，以及判断是否选中

                adapter.setCurrentPosition(position);
                // With pageType 1 the listener stops right after recording currentPath, so the
                // counter, the checkbox and further loading are left unchanged.
                currentPath = adapter.items.get(position);

                if (pageType == 1) return;
                if (selectedMap.get(currentPath) != null)
                    checkBox.setImageBitmap(ImageCache.getLocalBitmap(selectedIconRes, selectedIconName));

                else
                    checkBox.setImageBitmap(ImageCache.getLocalBitmap(unselectedIconRes, unselectedIconName));

                pageNumText.setText(position + 1 + "/" + totalCount);
                // 接近末尾且未加载完时，继续加载
                if (loadThread == null && position >= adapter.items.size() - 2 && adapter.items.size() < totalCount) {
                    loadThread = new Thread(loadRunnable);
                    loadThread.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // 一开始根据初始位置判断选择的状态
        currentPath = adapter.items.get(startPosition);
        if (selectedMap.get(currentPath) != null) {
            checkBox.setImageBitmap(ImageCache.getLocalBitmap(selectedIconRes, selectedIconName));

        } else
            checkBox.setImageBitmap(ImageCache.getLocalBitmap(unselectedIconRes, unselectedIconName));

        // Registered only once the pager exists, so its callback can use the adapter; turning the
        // screen off pauses a playing video and releases the wake lock.
        screenWatcher = new ScreenWatcherBroadcastReceiver(this);
        screenWatcher.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {

            @Override
            public void onScreenOff() {
                adapter.pauseIfVideo();
                releaseWakeLock();
            }

            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOn() {
            }
        });
        screenWatcher.register();
    }

    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread. Each load continues after the items already in the
            // adapter, so with 20 loaded the next query starts at index 20.
            int startIndex = adapter == null ? 0 : adapter.items.size();

            ArrayList<String> paths = null;

            // pageType 3 previews only the given selection, from its start; fileType 2 fetches
            // everything in one query, and any other type fetches one page of defaultSpacing
            // items.
            if (pageType == 3) {
                paths = selectedPaths;
                startIndex = 0;
            } else if (fileType == 2) paths = MediaLoader.queryAll(ChatPicPreviewSelect.this);
            else
                paths = albumPath.length() == 0 ? MediaLoader.queryPage(ChatPicPreviewSelect.this, "", startIndex, defaultSpacing, isSpecialPage)
                        : MediaLoader.queryPage(ChatPicPreviewSelect.this, albumPath, startIndex, defaultSpacing, isSpecialPage);
            // Only what and obj are read by handler; the arguments are carried but unused there.
            handler.sendMessage(handler.obtainMessage(0, startIndex, 1, paths));
        }
    };

    /**
     * Created with the activity on the main thread, so handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                AppState.logEvent(logTag, logTag + " mag-> " + msg.what);
                switch (msg.what) {
                    case 0: {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        // Cleared before the paths are used so the pager listener can start the
                        // next load.
                        loadThread = null;
                        // A null batch only closes the dialog; the pager is built from the first
                        // non-null batch, and later batches are appended.
                        if (msg.obj != null)
                            if (adapter == null)
                                showPictures((ArrayList<String>) msg.obj);
                            else
                                adapter.addPaths((ArrayList<String>) msg.obj, true);
                        break;
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The angle is in degrees. The input bitmap is recycled unless it is itself returned, so the
     * caller must use only the returned one.
     */
    public static Bitmap rotateBitmap(Bitmap oldMap, float alpha) {
        int bmpWidth = oldMap.getWidth();
        int bmpHeight = oldMap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);

        // Rotates about the origin with filtering; a 100×50 bitmap turned 90 degrees comes back
        // 50×100.
        Bitmap desBitmap = Bitmap.createBitmap(oldMap, 0, 0, bmpWidth, bmpHeight, matrix, true);
        // createBitmap can hand back the source itself when nothing changes, for example at 0
        // degrees, so the source is recycled only if a new bitmap was made.
        if (desBitmap != oldMap && oldMap != null && !oldMap.isRecycled()) {
            oldMap.recycle();
        }
        return desBitmap;
    }

}
