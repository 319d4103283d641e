/*
 * Shows the device's pictures and/or videos in a four-column grid, lets the user pick up to a
 * limit, and hands the picks back. Picks are returned either as local paths in the activity result
 * or as uploaded URLs sent over a uni bridge. Worker threads load pages of media, fetch the folder
 * list and process the selection. They report back through the shared handler, and
 * handleCustomMessage dispatches each message code to update the adapter or finish. The loadThread
 * and resetList fields coordinate paging: onRetry starts a fresh load at offset 0, and scrolling
 * to the grid's end appends the next page while no load is in flight.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.image.FileUploadHelper;
import app.imageload.BitmapCompressor;
import app.api.JsonBeanUtil;
import app.download.UniMpBridge;
import app.task.CachedListLoader;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.AppStatus;
import app.ui2.ItemClickListener;
import app.ui2.PermissionUtil;
import app.ui2.VideoThumbnailUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import java.util.ArrayList;

import org.json.JSONObject;

// 从应用内选图片，多选
public class ShowImageActivity extends NetworkTipsBaseActivity {
    private GridView gridView;
    /**
     * Holds the loaded items, the folder list, currentFolderIndex and the selection. The UI thread
     * and the worker Runnables below all read from it.
     */
    private ImageGridAdapter imageAdapter;

    Button sendButton, moreButton;
    TextView typeText, selectedCountView;
    CheckBox typeCheck;
    int grayColor, orangeColor;

    /**
     * Set when a folder is picked in the popup and shown as the label of moreButton.
     */
    String folderName;
    /**
     * The page load that is allowed to publish its result. It is null when no load runs, which is
     * the condition the scroll listener checks before starting another page.
     */
    Thread loadThread;
    /**
     * Compressed copies are written under editedPicturesPath. Paths already inside it are not
     * compressed again.
     */
    String editedPicturesPath, okTitle;
    /**
     * A non-null uniAddPic switches sending to upload mode and names the event that carries the
     * result. uniCode is passed to the upload, and uniKey is echoed back in the result.
     */
    String uniAddPic, uniCode, uniKey;
    int unselectedBackground = R.drawable.rounded_gray_f5f5f5_6dp;
    int selectedBackground = R.drawable.rounded_orange_fef4eb_6dp;

    /**
     * Values 0 and 1 show pictures only. onCreate forces a single-pick non-video request to 1.
     */
    int pageType = 0;
    /**
     * Derived from pageType (3→2, 2→0, others→1). It picks the loader type and the wording of the
     * limit message.
     */
    int mediaType = 1;
    /**
     * Lets the first onResume that finds items already loaded skip a redundant refresh.
     */
    boolean firstLoad = true;

    // 是否要原图
    public boolean original = false;
    // 最多选多少张就不能选了
    int maxSelect = 1;
    // 刷新后是否要清空fileList
    boolean resetList = false;

    int mode = 0;

    final int pageSize = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate. defaultSpacing is also passed next to the offset on every
        // MediaLoader.loadImages call in loadImages.
        defaultSpacing = 100;
        bindUniService = true;

        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_sel);
        setContentLayout(R.layout.normal_gridview);
        addBottomView(R.layout.bottom_more_select_pic);
        uniAddPic = getIntent().getStringExtra("uni_addpic");
        uniCode = getIntent().getStringExtra("uni_code");
        uniKey = getIntent().getStringExtra("uni_key");

        // 2表示显示图片+视频。3表示显示视频
        pageType = getIntent().getIntExtra("page", 0);
        okTitle = FormatUtils.nullToEmpty(getIntent().getStringExtra("ok_title"));
        int totalSelect = getIntent().getIntExtra("total_sel", 1);
        int original = getIntent().getIntExtra("original", 0);
        ArrayList<String> selectedPaths = getIntent().getStringArrayListExtra("pic");
        editedPicturesPath = StoragePaths.getFilesSubPath("qmdd_EditedPictures/");

        // Video-only pages outside upload mode allow a single pick. In other modes a single pick
        // collapses pageType to 1, so a pictures+videos request with total_sel 1 shows pictures
        // only.
        if (pageType == 3) {
            if (uniAddPic == null) totalSelect = 1;
        } else if (totalSelect == 1) {
            pageType = 1;
        }
        // Already-selected paths count against the limit: total_sel 9 with three entries in "pic"
        // leaves maxSelect 6.
        maxSelect = (selectedPaths != null) ? totalSelect - selectedPaths.size() : totalSelect;

        TextView titleView = (TextView) findViewById(R.id.title);
        mediaType = pageType == 3 ? 2 : (pageType == 2 ? 0 : 1);
        titleView.setText(pageType == 3 ? R.string.all_video : mediaType == 0 ? R.string.all_pic_video : R.string.only_pic);

        grayColor = getResources().getColor(R.color.gray_909090);
        orangeColor = getResources().getColor(R.color.orange_ff8b1b);

        sendButton = (Button) findViewById(R.id.pic_send);
        okTitle = okTitle.length() > 0 ? okTitle : getString(R.string.ok_btn);
        sendButton.setText(okTitle);

        moreButton = (Button) findViewById(R.id.more);
        typeText = (TextView) findViewById(R.id.pic_type);
        selectedCountView = (TextView) findViewById(R.id.pic_sel_num);
        selectedCountView.setVisibility(View.GONE);
        typeCheck = (CheckBox) findViewById(R.id.type_check);

        // The toggle row appears only when the caller passes original -1. A value of 1 preselects
        // original, and any other value leaves it off; the local int shadows the field here.
        findViewById(R.id.pic_type_view).setVisibility(original == -1 ? View.VISIBLE : View.GONE);
        this.original = original == 1;
        gridView = (GridView) findViewById(R.id.normal_gridview);
        // The adapter gets the handler so it can post messages to handleCustomMessage, and every
        // tap refreshes the send button's count and colours.
        imageAdapter = new ImageGridAdapter(this, handler, pageType, maxSelect, okTitle, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int current) {
                updateSendButton();
            }});
        // Preselected paths are handed to the adapter only in multi-select mode.
        if (totalSelect > 1) imageAdapter.setExtraPaths(selectedPaths);
        gridView.setColumnWidth(imageAdapter.gridItemSize);
        gridView.setNumColumns(4);
        int space = (int) (2 * AppState.screenScale);
        gridView.setVerticalSpacing(space);
        gridView.setHorizontalSpacing(space);
        gridView.setAdapter(imageAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    imageAdapter.imageOptions.setEnabled(false);
                } else {
                    imageAdapter.imageOptions.setEnabled(true);
                }

                // Paging runs only when the last cell is visible, no load is running, and the
                // current folder reports more entries than are loaded. Example: a folder of 250
                // with 100 loaded starts a load from offset 100.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (loadThread == null
                            && imageAdapter.folders.get(imageAdapter.currentFolderIndex).imageCounts > imageAdapter.items.size()) {
                        // Any existing wait dialog is dismissed before a new one is shown, so the
                        // field never loses track of a visible dialog.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = DialogUtil.showWaitDialog(ShowImageActivity.this);
                        loadThread = new Thread(loadImages);
                        loadThread.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Starts the folder fetch and the first page; onResume may restart this load.
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.pic_type_view:
                // Only the field and the checkbox change here. The value is read when sending
                // starts.
                original = !original;
                typeCheck.setChecked(original);
                break;
            case R.id.more:
                // 显示文件夹对照表
                showFolderPopup();
                break;
            case R.id.pic_send:
                // 完成
                if (imageAdapter.selectedPaths.size() == 0) return;
                startCollect(original);
                break;
        }
    }

    /**
     * Upload mode takes precedence over the original flag. Otherwise original=true runs
     * collectCompressedPaths, which passes images through unchanged, and false runs collectPaths,
     * which compresses them. Each Runnable ends by posting code 5 or 6.
     */
    private void startCollect(boolean original) {
        if (uniAddPic != null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            new Thread(collectUploadValues).start();
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        new Thread(original ? collectCompressedPaths : collectPaths).start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The Runnables in this class only read the adapter; their results arrive here on the
        // handler's thread, where the adapter is updated.
        switch (msg.what) {
            case 1:
                // The limit message is formatted with maxSelect and worded by mediaType (videos,
                // pictures+videos or pictures).
                DateTimeUtils.showErrorToast(this, getString(mediaType == 2 ?
                                R.string.select_video_morethan_nine :
                                (mediaType == 0 ? R.string.select_picvideo_morethan_nine : R.string.select_picture_morethan_nine),
                        maxSelect));
                break;
            case 2:
                imageAdapter.notifyDataSetChanged();
                break;
            case 3:
                // 文件夹列表完成
                if (msg.obj != null && msg.obj instanceof ArrayList<?>)
                    imageAdapter.folders = (ArrayList<ImageBean>) msg.obj;
                break;
            case 4:
                // 图片列表完成
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.obj != null) {
                    // arg2 carries the offset the page was loaded from. Offset 0 (a fresh load or
                    // a folder switch) replaces the list, and any other offset appends to it.
                    if (msg.arg2 == 0) {
                        imageAdapter.setItems((ArrayList) msg.obj);
                    } else {
                        imageAdapter.addItems((ArrayList) msg.obj);
                    }
                }
                break;
            case 5:
                // 压缩所有图片完成。resolve paths
                if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
                    Intent intent = getIntent();
                    intent.putStringArrayListExtra("pic", imageAdapter.getCombinedPaths());
                    intent.putExtra("finish", true);
                    // This later put under "pic" replaces the earlier one, so the caller receives
                    // the processed list from the worker together with "finish" true.
                    intent.putStringArrayListExtra("pic", (ArrayList<String>) msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 6:
                // 上传完成，通过uniapp接口返回结果
                if (msg.obj != null && msg.obj instanceof String) {
                    // The result JSON is {"key": uniKey, "pic": comma-joined URLs}. The bound AIDL
                    // service is used when present, otherwise UniMpBridge. The activity finishes
                    // even when the remote call throws.
                    JSONObject data = new JSONObject();
                    JsonBeanUtil.putString(data, "key", uniKey);
                    JsonBeanUtil.putString(data, "pic", msg.obj.toString());

                    if (uniAidlService != null) {
                        try {
                            uniAidlService.sendUni(uniAddPic, data.toString());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        UniMpBridge.sendEvent(uniAddPic, data);
                    }

                    finish();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // The folder list is fetched only while there is at most one folder entry.
        // CachedListLoader reports back with code 3.
        if (imageAdapter.folders == null || imageAdapter.folders.size() <= 1) {
            // 加载文件夹信息
            CachedListLoader loader = new CachedListLoader(mediaType, handler, 3);
            loader.start();
        }
        imageAdapter.clearCache();
        // Even if the old thread runs to completion, loadThread now points at the new thread, so
        // the identity check at the end of loadImages discards the old result.
        if (loadThread != null && loadThread.isInterrupted() == false) {
            loadThread.interrupt();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(ShowImageActivity.this);
        // Set before the thread starts so the new load begins at offset 0 and its result replaces
        // the grid.
        resetList = true;
        loadThread = new Thread(loadImages);
        loadThread.start();
    }

    public Runnable loadImages = new Runnable() {
        @Override
        public void run() {

            // 重新加载。重新加载后从头开始。
            int offset = imageAdapter.items.size();
            // resetList is consumed once, so later scroll-triggered loads continue from the
            // current item count.
            if (resetList) {
                offset = 0;
                resetList = false;
            }

            if (imageAdapter.folders != null && imageAdapter.folders.size() > imageAdapter.currentFolderIndex && imageAdapter.folders.get(imageAdapter.currentFolderIndex).topImagePath.isEmpty() == false) {
                String folderName = imageAdapter.folders.get(imageAdapter.currentFolderIndex).folderName;
            }

            ArrayList paths;
            // With no folder list, all media of mediaType are loaded. A folder entry with filetype
            // 2 loads with type 2 regardless of mediaType, an entry with an empty topImagePath
            // loads all media, and any other entry loads that folder by name.
            if (imageAdapter.folders == null || imageAdapter.folders.isEmpty()) {
                paths = cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.loadImages(getApplicationContext(), "", offset, defaultSpacing, mediaType);
            } else {
                ImageBean bean = imageAdapter.folders.get(imageAdapter.currentFolderIndex);
                if (bean.filetype == 2)
                    paths = cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.loadImages(getApplicationContext(), "", offset, defaultSpacing, 2);
                else
                    paths = bean.topImagePath.isEmpty() ? cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.loadImages(getApplicationContext(), "", offset, defaultSpacing, mediaType) :
                            cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.loadImages(getApplicationContext(), bean.folderName, offset, defaultSpacing, mediaType);
            }
            // A load replaced by a newer one drops its result and leaves the field alone.
            if (Thread.currentThread() != loadThread) return;
            // arg2 carries the offset so case 4 can choose between replace and append.
            handler.sendMessage(handler.obtainMessage(4, 0, offset, paths));
            // Clearing the field lets the scroll listener start the next page.
            loadThread = null;
        }
    };

    // 收集图片路径信息
    public Runnable collectPaths = new Runnable() {
        @Override
        public void run() {
            // resolve paths
            ArrayList<String> pics = imageAdapter.getCombinedPaths();
            ArrayList<String> copyFromAlbums = new ArrayList<String>();
            for (String p : pics) {
                // Content URIs are resolved to a cached file path. Entries that cannot be resolved
                // are dropped, so the result can be shorter than the selection.
                if (cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.isContentUri(p)) {
                    p = PictureUtils.getCachedImagePath(getApplicationContext(), p);
                    if (p == null) continue;
                }

                // The extension check ignores case. Videos are copied into AppState.videoPath and
                // get a thumbnail.
                if (p.toLowerCase().endsWith(".mp4")) {
                    // 视频。
                    String p2 = MediaFileUtils.copyFileToDirectory(p, AppState.videoPath);
                    // p2是视频，生成缩略图
                    VideoThumbnailUtil.saveVideoThumbnail(p2);
                    copyFromAlbums.add(p2);
                } else {
                    // 生成一份新图片。
                    if (!p.startsWith(editedPicturesPath)) {
                        BitmapCompressor compressor = BitmapCompressor.create(p, editedPicturesPath);
                        p = compressor.compress();
                    }
                    copyFromAlbums.add(p);
                }
            }
            // Code 5 makes handleCustomMessage return this list as "pic" and finish.
            handler.sendMessage(handler.obtainMessage(5, copyFromAlbums));
        }
    };

    // 收集原图路径信息
    public Runnable collectCompressedPaths = new Runnable() {
        @Override
        public void run() {
            // resolve paths
            ArrayList<String> copyFromAlbums = new ArrayList<String>();
            ArrayList<String> pics = imageAdapter.getCombinedPaths();
            for (String p : pics) {
                // p2 keeps the selected path unless a content URI was resolved to a cached file.
                String p2 = p;
                if (cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.isContentUri(p)) {
                    p2 = PictureUtils.getCachedImagePath(getApplicationContext(), p);
                    if (p2 == null) continue;
                }

                if (p2.toLowerCase().endsWith(".mp4")) {
                    // 视频。
                    String p3 = MediaFileUtils.copyFileToDirectoryOpt(p2, AppState.videoPath, !p2.equals(p));
                    // p3是新视频，生成缩略图
                    VideoThumbnailUtil.saveVideoThumbnail(p3);
                    copyFromAlbums.add(p3);
                } else {
                    // Pictures are passed on uncompressed in this mode.
                    copyFromAlbums.add(p2);
                }
            }
            handler.sendMessage(handler.obtainMessage(5, copyFromAlbums));
        }
    };

    // 收集上传的图片路径信息
    public Runnable collectUploadValues = new Runnable() {
        @Override
        public void run() {
            // Builds one comma-separated string of uploaded URLs in selection order.
            StringBuffer sb = new StringBuffer();
            ArrayList<String> pics = imageAdapter.getCombinedPaths();
            for (String p : pics) {
                String p2 = p;
                if (cn.pelranor.zsyl.qmdd.friend.db.MediaLoader.isContentUri(p)) {
                    p2 = PictureUtils.getCachedImagePath(getApplicationContext(), p);
                    if (p2 == null) continue;
                }

                // 生成一份新图片。
                if (!p2.toLowerCase().endsWith(".mp4") && !p2.startsWith(editedPicturesPath)) {
                    BitmapCompressor compressor = BitmapCompressor.create(p2, editedPicturesPath);
                    p2 = compressor.compress();
                }

                // 上传图片，返回url
                String url = FileUploadHelper.uploadFile(p2, uniCode, "252");
                // Null or empty URLs are skipped without adding a separator. Example: three files
                // where the second upload returns null give "u1,u3". If every upload fails, the
                // empty string is still posted, and case 6 sends it because it is a non-null
                // String.
                if (url != null && !url.isEmpty()) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(url);
                }
            }
            handler.sendMessage(handler.obtainMessage(6, sb.toString()));
        }
    };

    @Override
    public void finish() {
        super.finish();
        // In upload mode the activity closes without a transition animation.
        if (uniAddPic != null) overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1003, a returned "pic" list replaces the selection. A "finish" flag then
        // starts the send with the returned "original", falling back to the current field.
        if (requestCode == 1003 && resultCode != RESULT_CANCELED && data != null) {
            // 更新选中图片列表。paths
            if (data.getStringArrayListExtra("pic") != null) {
                imageAdapter.setSelectedPaths(data.getStringArrayListExtra("pic"));
                updateSendButton();
            }

            if (data.getBooleanExtra("finish", false)) {
                // 完成
                startCollect(data.getBooleanExtra("original", original));
            }
        }
    }

    private void updateSendButton() {
        // Example: zero selected hides the count and uses the gray background and text; three
        // selected shows "3" in orange.
        int imageSize = imageAdapter.selectedPaths.size();
        selectedCountView.setText(String.valueOf(imageSize));
        selectedCountView.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);
        sendButton.setBackgroundResource(imageSize == 0 ? unselectedBackground : selectedBackground);
        sendButton.setTextColor(imageSize == 0 ? grayColor : orangeColor);
    }

    @Override
    protected void onDestroy() {
        // Interrupts any in-flight page load and lets the adapter release its resources before the
        // base class tears down.
        if (loadThread != null && loadThread.isInterrupted() == false) {
            loadThread.interrupt();
        }
        if (imageAdapter != null) {
            imageAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * The first failed permission check only sets this flag; a second onResume that still fails
     * the check finishes the activity.
     */
    boolean permissionDenied;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant for request 100 or 102, the grid is reloaded from the start.
        if ((requestCode == 102 ||
                requestCode == 100) && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onRetry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so a set AppState.finishAlbum closes only one
        // album screen.
        if (AppState.finishAlbum) {
            AppState.finishAlbum = false;
            finish();
        }

        // While a permission dialog is showing, all checks and loading are skipped.
        if (AppStatus.permissionDialog != null) return;
        String[] permissions = pageType == 2 ? PermissionUtil.getMediaPermissions() :
                (pageType == 3 ? PermissionUtil.getVideoPermissions() : PermissionUtil.getPicturePermissions());
        if (!PermissionUtil.checkPermissions(this, permissions,
                pageType == 2 ? getString(R.string.set_permission_media) :
                        (pageType == 3 ? getString(R.string.set_permission_video) : getString(R.string.set_permission_pic)))) {
            if (permissionDenied) finish();
            permissionDenied = true;
            return;
        }

        // Without mounted external storage a toast is shown and the screen closes.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            DateTimeUtils.showToastText(this, getString(R.string.insertSDcard_please));
            finish();
            return;
        }

        // An empty grid triggers a full reload. Otherwise the first resume skips the refresh, and
        // later resumes redraw the grid with notifyDataSetChanged.
        if (imageAdapter.items.isEmpty()) {
            onRetry();
        } else {
            if (firstLoad) {
                firstLoad = false;
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    // 显示选择文件夹对话框
    public PopupWindow showFolderPopup() {

        // Each folder is listed as "name(count)", for example "Camera(120)", in adapter order, so
        // the clicked position equals the folder index.
        final PopupWindow popup = ChannelFactory.showBottomListCancel(this, true);
        ArrayList<String> names = new ArrayList<String>();
        for (ImageBean b : imageAdapter.folders) {
            names.add(b.folderName + "(" + b.imageCounts + ")");
        }
        ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        ListAdapter adapter = new TextListAdapter(this, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popup.dismiss();

                // Picking the folder already shown only closes the popup.
                if (position == imageAdapter.currentFolderIndex) return;

                // 切换目录
                imageAdapter.currentFolderIndex = position;
                folderName = imageAdapter.folders.get(position).folderName;

                moreButton.setText(folderName);

                // 重新加载
                onRetry();
            }
        });
        return popup;
    }

}
