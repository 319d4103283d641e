/*
 * Shows the signed-in user's own profile (icon, name, account and area line, editable rows and
 * mood and video image strips) and sends edits back to the server. A UserDetailThread fills the
 * shared info object and posts message 0 to the inherited handler, which redraws everything
 * through refreshData. Row clicks open picker or editor screens; their results arrive in
 * onActivityResult, go into info.change, and are uploaded by a ProfileUpdateThread that posts
 * message 2. The static instance lets freshView trigger a reload through message 1. The inherited
 * dialog field holds whichever wait or card dialog is current, and each path dismisses it before
 * showing another.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.personal.PersonalFavoriteActivity;
import cn.pelranor.zsyl.qmdd.personal.PersonalRegistrationActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.MyInformationBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.EditShowView;
import cn.pelranor.zsyl.qmdd.util.ImgsShowView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.GfShortVideoActivity;
import cn.pelranor.zsyl.qmdd.xq.PersonCareerActivity;

import app.contacts.ListCallback;

import app.image.ImageCache;

import java.util.ArrayList;

import app.ui2.ItemClickListener;
import app.ui2.ChatShare;
import app.ui2.HomeMenuNavigator;
import app.ui2.ImageActionMenu;

import app.crowd.sync.UserDetailThread;
import app.crowd.sync.ProfileUpdateThread;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.imageload.BitmapLoader;

import app.text.TextHelper;

public class MyInformationActivity extends NetworkTipsBaseActivity implements ListCallback {
    public final String TAG = MyInformationActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no such screen exists;
     * freshView reads it.
     */
    private static ListCallback instance;
    Resources resources;

    View mineView;
    MyImageView iconView;
    TextView nameText, contentText;
    EditShowView realNameView, nameEditView, areaView, signatureView, favoriteView;
    ImgsShowView moodImgsView, videoImgsView;

    /**
     * Shared with the load and update threads, which read and fill it; edits waiting to be
     * uploaded are put into its change map by key.
     */
    MyInformationBean info = new MyInformationBean();
    /**
     * Keys of bitmaps this screen places in the image cache, such as the fallback QR bitmap's key;
     * they are also handed to the icon request and to ImageCache.display.
     */
    ArrayList cacheKeys = new ArrayList();
    /**
     * Copied from AppState.userId in onCreate and passed to the career, short video and icon
     * preview screens.
     */
    int gfid;
    Bitmap cachedBitmap;

    /**
     * Returns false when no screen is alive. Otherwise it queues a reload on the live screen and
     * returns true.
     */
    public static boolean freshView(){
        if(instance == null){
            return false;
        }
        instance.onRefresh2();
        return true;
    }

    @Override
    public void onRetry(){
        // Only one detail load at a time: loadThread stays non-null until message 0 clears it, so
        // repeated calls meanwhile do nothing.
        if(loadThread != null){
            return;
        }
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The thread writes into info and reports back with message 0 on the same handler.
        loadThread = new UserDetailThread(info, handler, 0);
        loadThread.start();
    }

    Thread loadThread;
    @Override
    protected boolean closeActivity(boolean isChange){
        if(returnResult && info != null){
            Intent intent = new Intent();
            intent.putExtra("noteName", info.gf_name);
            setResult(RESULT_OK, intent);
        }
        if(!isChange){
            finish();
        }
        return isChange;
    }

    /**
     * Fills every view from info. Runs after each load (message 0) and after each successful
     * upload (message 2).
     */
    public void refreshData(){
        if(info == null){
            return;
        }

        // 把头像名字换掉
        ChatDao.updateUserIcon(gfid, info.gf_icon);
        refreshIcon();
        nameText.setText(info.gf_name);
        // Area text is country, province and city joined with no separator. For example "A", "B"
        // and "C" give "ABC", which is used both in the header line and in the area row.
        StringBuffer buffer = new StringBuffer();
        buffer.append(info.country);
        buffer.append(info.province);
        buffer.append(info.city);
        contentText.setText(getString(R.string.my_information_account_area, info.gf_account + "", buffer.toString()));

        nameEditView.setContent(info.gf_name);
        areaView.setContent(buffer.toString());
        signatureView.setContent(info.grqm);
        favoriteView.setContent(info.interest_show);
        moodImgsView.setImages(info.mood_pic);
        videoImgsView.setImages(info.video_pic);
        realNameView.setContent(info.passed_name);
    }

    public void refreshIcon(){
        // Reads the name and icon from AppState, not from info; the 1005 result copies
        // AppState.userIcon into info.gf_icon for that reason.
        iconView.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();
    }

    /** 初始化View */
    private void initViews() {
        mineView = findViewById(R.id.mine_view);
        iconView = findViewById(R.id.infor_icon);
        // Icon side length in pixels scaled for the screen. With a screenScale of 2.0 the icon is
        // 132 by 132.
        int size = (int) (66 * AppState.screenScale);
        String testUrl = "";
        // The request starts with no address; refreshIcon supplies the real name and URL through
        // the loader's builder.
        ImageRequest2 imageRequest = new ImageRequest2(AppState.icCachePath, testUrl, size, size).setCacheKeys(cacheKeys);
        iconView.imageLoader = new ImageRequest(this, imageRequest).into(iconView);
        nameText = findViewById(R.id.infor_name);
        contentText = findViewById(R.id.infor_content);
        refreshIcon();
        nameEditView = findViewById(R.id.name_view);
        // 20 matches the "len" given to the nickname editor in LoginClick.
        nameEditView.setMaxLength(20);
        nameEditView.setHint(getString(R.string.normal_reg_nich_notify));
        areaView = findViewById(R.id.area_view);
        signatureView = findViewById(R.id.gxqm_view);
        favoriteView = findViewById(R.id.favorite_view);
        realNameView = findViewById(R.id.real_view);
        // Shows the real name from AppState until the first load replaces it with
        // info.passed_name.
        realNameView.setContent(AppState.realNameInfo != null ? AppState.realNameInfo.real_pass_name : "");
        moodImgsView = findViewById(R.id.ddq_view);
        // Any tapped image opens the career page; index and id are ignored, as they are for the
        // video strip below.
        moodImgsView.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, int id) {
                openPersonCareer();
            }
        });
        videoImgsView = findViewById(R.id.svideo_view);
        videoImgsView.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, int id) {
                openShortVideo();
            }
        });
        // Must come last, because message 0 runs refreshData, which writes into every view found
        // above.
        onRetry();
    }

    private void openPersonCareer(){
        Intent intent = new Intent(this, PersonCareerActivity.class);
        // This screen expects the id under "f_gfid", while the short video screen below takes
        // "gfid".
        intent.putExtra("f_gfid", gfid);
        startActivity(intent);
    }

    private void openShortVideo(){
        Intent intent = new Intent(this, GfShortVideoActivity.class);
        intent.putExtra("gfid", gfid);
        intent.putExtra("gfname", info.gf_name); // 标题
        startActivity(intent);
    }

    @Override
    public void onRefresh2() {
        // Goes through handler message 1 instead of calling onRetry directly, so the reload runs
        // when the handler processes the message.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSearch(String key) {
        onRefresh2();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Message codes: 0 means the detail load finished, 1 asks for a reload, 2 is an upload
        // result. For 2, arg1 of 0 means success; otherwise obj carries the error text shown in a
        // toast.
        switch (msg.what){
            case 0:
                refreshData();
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing this is what lets the next onRetry start a new load.
                loadThread = null;
                break;
            case 1: // 重新加载用户详情
                onRetry();
                break;
            case 2:
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                if(msg.arg1 == 0){
                    // Marks the profile as changed so closeActivity reports the new nickname to
                    // the caller.
                    returnResult = true;
                    refreshData();
                } else {
                    String err = msg.obj.toString();
                    DateTimeUtils.showErrorToast(this, err);
                }
                break;
        }
    }

    @Override
    public void LoginClick(View v){
        // The back button always works; every other click is ignored while info is null.
        if(info == null && v.getId() != R.id.back){
            return;
        }
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.area_view:
                intent = new Intent(this, RegionSelectActivity.class);
                // Opens the region picker at the top level ("0") with no current area; the chosen
                // area returns under request 1011.
                intent.putExtra("area_str", "");
                intent.putExtra("area_code", "");
                intent.putExtra("parent_code", "0");
                intent.putExtra("parent_type", 0);
                intent.putExtra("select_type", 2);
                startActivityForResult(intent, 1011);
                break;
            case R.id.gxqm_view:
                intent = new Intent(this, MyInformationEditActivity.class);
                intent.putExtra("title", getString(R.string.mine_gxqm));
                intent.putExtra("key", "grqm"); // 个人签名字段名
                intent.putExtra("value", info.grqm); //原始值
                intent.putExtra("len", 50); // 最大50字
                // Nickname edits use the same request code 1010; the returned "key" extra tells
                // the two apart.
                startActivityForResult(intent, 1010);
                break;
            case R.id.favorite_view:
                intent = new Intent();
                intent.putExtra("favorite", info.project_id);
                intent.setClass(this, PersonalFavoriteActivity.class);
                startActivityForResult(intent, 1014);
                break;
            // The QR card is looked up first under the plain query key, then under that key plus
            // "_". If neither holds a usable bitmap, a QR with an initials logo is drawn and
            // stored under the "_" key, which is also recorded in cacheKeys.
            case R.id.ewm_view:
                // 显示我的二维码名片
                if(dialog != null){
                    dialog.dismiss();
                }
                // QR side is three quarters of the screen width, for example 810 pixels on a 1080
                // pixel wide screen.
                int realWh = AppState.screenWidth * 3/4; // 二维码边长
                String qrStrShow = ChatShare.buildShareQuery("21", String.valueOf(AppState.userId), AppState.userName, AppState.userIcon);
                Bitmap showQRCodeBit = (Bitmap) ImageCache.bitmapCache.get(qrStrShow);
                if(showQRCodeBit == null || showQRCodeBit.isRecycled()){
                    String cacheBack = qrStrShow + "_";
                    showQRCodeBit = (Bitmap) ImageCache.bitmapCache.get(cacheBack);
                    if(showQRCodeBit == null || showQRCodeBit.isRecycled()){
                        String filePath = ImageRequest2.renderInitials(AppState.userName, 0);
                        showQRCodeBit = BitmapLoader.decodeFromFile(filePath, -1,-1, true, true, 0);
                        showQRCodeBit = ImageActionMenu.createQrWithLogo(qrStrShow, realWh, showQRCodeBit);
                        cacheKeys.add(cacheBack);
                        ImageCache.bitmapCache.put(cacheBack, showQRCodeBit);
                    }
                }
                if(showQRCodeBit != null && !showQRCodeBit.isRecycled()){
                    dialog = DialogUtil.showMyCardDialog(this, showQRCodeBit, realWh,
                            AppState.userName, getString(R.string.center_card_gfnum, AppState.userAccount + ""),
                                    getString(R.string.center_card_notify));
                }

                // When nothing is cached under the plain key, ImageCache.display is given the
                // user's icon for the card logo and the query string for the QR image inside the
                // dialog just shown.
                if(!ImageCache.isCached(qrStrShow)){
                    int dip24 = (int) (50* AppState.screenScale); // 图标大小
                    ImageView cardLogoImage = dialog.findViewById(R.id.ewm_card_logo);
                    ImageView qrCodeImage = dialog.findViewById(R.id.ewm_card);
                    ImageCache.display(cacheKeys,  AppState.userIcon, AppState.icCachePath,
                            0, cardLogoImage, dip24, qrCodeImage, qrStrShow);
                }

                break;
            case R.id.infor_icon:
                // Icon taps do nothing until the image loader has been attached in initViews.
                if(iconView.imageLoader == null){
                    return;
                }
                intent = new Intent(this, IconPreview.class);
                intent.putExtra("gfid", gfid);
                intent.putExtra("icon", info.gf_icon);
                // Sends the preview both the server icon value and the loader's result path.
                intent.putExtra("show_icon",iconView.imageLoader.getResultPath());
                startActivityForResult(intent, 1005);
                break;
            case R.id.enter_infor_view:
                // Registration opens only when the inherited initAndCheck(false) returns true.
                if(!initAndCheck(false)){
                    return;
                }
                intent = new Intent();
                intent.setClass(this, PersonalRegistrationActivity.class);
                intent.putExtra("title",getString(R.string.mine_enter_info));
                startActivity(intent);
                break;
            case R.id.name_view:
                intent = new Intent(this, MyInformationEditActivity.class);
                intent.putExtra("title", getString(R.string.mine_gfname));
                intent.putExtra("key", "gf_name"); // 昵称字段名
                intent.putExtra("value", info.gf_name); //原始值
                intent.putExtra("hint",getString(R.string.mine_gfname_notify));
                intent.putExtra("len", 20); // 最大20字
                startActivityForResult(intent, 1010);
                break;
            case R.id.real_view:
                HomeMenuNavigator.openHelpPage(this);
                break;
            case R.id.ddq_view:
                openPersonCareer();
                break;
            case R.id.svideo_view:
                openShortVideo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request code, including 1021, change nothing.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 1005: // 头像
                // Only flags the change and redraws the icon; the new icon is not uploaded from
                // here.
                returnResult = true;
                info.gf_icon = AppState.userIcon;
                refreshIcon();
                break;
            case 1010:
                if(data != null){
                    String key = data.getStringExtra("key"); // 修改的字段key名
                    String value = data.getStringExtra("value");
                    // Only "gf_name" and "grqm" are recorded. Any other key still starts an upload
                    // with whatever info.change already holds.
                    if (key.equals("gf_name")) { // 更改昵称
                        info.change.put("gf_name", value);
                    }
                    if (key.equals("grqm")) { // 更改个人签名
                        info.change.put("grqm", value);
                    }
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                    // The update thread reports back with message 2, and arg1 tells success or
                    // failure.
                    Thread uploadThread = new ProfileUpdateThread(info, handler, 2);
                    uploadThread.start();
                }
                break;
            case 1011: // 地区
                if(data != null){
                    // The picked area string is split on the split_separate resource into country,
                    // province and city, and missing parts become empty. For example, parts "A",
                    // "" and "C" take the province-empty branch, so areaText is just "A".
                    ArrayList currentList = TextHelper.splitToList(data.getStringExtra("area_str"),
                            getString(R.string.split_separate), false);
                    String city = currentList.size() >= 3? (String) currentList.get(2) : "";
                    String province = currentList.size() >= 2? (String) currentList.get(1) : "";
                    String country = currentList.size() >= 1? (String) currentList.get(0) : "";
                    String areaText = country + province + city;
                    if(city.equals("")){
                        areaText = country + province;
                    } else if(province.equals("")){
                        areaText = country;
                    }
                    // Compared with info.area, so picking the same area sends nothing. A change
                    // sends all four area fields together.
                    if(!areaText.equals(info.area)){
                        // 地区值被改变
                        info.change.put("area", areaText);
                        info.change.put("country", country);
                        info.change.put("province", province);
                        info.change.put("city", city);
                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                        Thread uploadThread = new ProfileUpdateThread(info, handler, 2);
                        uploadThread.start();
                    }
                }
                break;
            case 1014: // 兴趣爱好
                if(data == null){
                    return;
                }
                String favorStr = data.getStringExtra("favor");
                // Compared with info.interest; an upload starts only when the returned interests
                // differ.
                if(!favorStr.equals(info.interest)){
                    info.change.put("interest", favorStr); // 兴趣
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                    Thread uploadThread = new ProfileUpdateThread(info, handler, 2);
                    uploadThread.start();
                }
                break;
            case 1021:
                // Only marks the profile as changed; nothing is reloaded.
                returnResult = true;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added before the content layout, and the title view is then looked up from
        // the resulting screen.
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.sj_my_information_view);
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(R.string.my_information);
        // Registered before initViews so freshView works as soon as the first load starts.
        instance = this;

        resources = getResources();
        // Must be set before any click handler or preview intent reads gfid.
        this.gfid = AppState.userId;
        initViews();

    }

    @Override
    protected void onDestroy() {
        // Cleared first so freshView returns false once this screen is being torn down.
        instance = null;
        // Recycles cachedBitmap when it has been set and not already recycled, then drops the
        // reference.
        if(cachedBitmap != null && !cachedBitmap.isRecycled()){
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
