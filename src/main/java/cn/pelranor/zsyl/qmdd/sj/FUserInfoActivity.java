/*
 * Shows a user's profile, loaded by a UserInfoFetcher thread, and offers actions that depend on
 * whether the user is the viewer, a friend or a stranger. readIntent takes the target id and how
 * the user was reached, then onRetry starts the fetch. The result arrives as handler message 0,
 * and bindUserInfo fills the views from the shared userBean. A static instance lets freshView,
 * like onRefresh2 and onSearch, request a reload through handler message 1, so the reload runs on
 * the handler. Child screens that return OK set returnResult, and closeActivity then hands the
 * shown name back to the caller.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.GfShortVideoActivity;
import cn.pelranor.zsyl.qmdd.xq.PersonCareerActivity;

import app.contacts.ListCallback;
import app.contacts2.CareerImageAdapter;
import app.crowd.sync.UserInfoFetcher;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class FUserInfoActivity  extends NetworkTipsBaseActivity implements ListCallback  {
    public final String TAG = FUserInfoActivity.class.getSimpleName();
    /**
     * Holds the live screen between onCreate and onDestroy so the static freshView can reach it;
     * it is null when no such screen exists.
     */
    private static ListCallback instance = null;

    Resources resources;
    MyImageView avatarView;
    TextView nameView, nicknameView, accountView, areaView, signatureView, interestView;
    LinearLayout careerImageLayout, videoImageLayout, addLayout;
    CareerImageAdapter careerGallery, videoGallery;
    View friendMoreView, friendCareerView, careerView, videoView;
    Button addButton;

    Thread loadTask;

    int friendGfid;
    String crowdName;
    String avatarUrl = "";
    /**
     * Cache key list handed to the avatar image request builder in onCreate.
     */
    ArrayList imageList = new ArrayList();


    /**
     * addType records how the profile was reached and selects the friend-request greeting; a value
     * of 3 also makes readIntent read a crowd name.
     */
    int addType = 0, addPosition = 0;
    /**
     * Passed to UserInfoFetcher in onRetry and set to null in onDestroy, after which clicks other
     * than back are ignored.
     */
    UserBean userBean = new UserBean();

    /**
     * Returns false when no profile screen is alive; otherwise it queues a reload on that screen
     * and returns true.
     */
    public static boolean freshView() {
        if (instance == null) return false;

        instance.onRefresh2();

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent re-reads the target, but onRetry ignores it while a fetch is still running.
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        addType = intent.getIntExtra("add", 0);
        addPosition = intent.getIntExtra("add_position", 0);
        // The id may arrive as an int extra or as a string; a zero int falls back to parsing the
        // string extra.
        friendGfid = intent.getIntExtra("gfid", 0);
        if(friendGfid==0){
            friendGfid = FormatUtils.parseInt(intent.getStringExtra("gfid"));
        }
        if(addType==3){
            crowdName = intent.getStringExtra("crowd");
        }

        onRetry();
    }

    @Override
    protected boolean closeActivity(boolean isBack){
        // The current show name goes back as noteName only after a child screen has returned
        // RESULT_OK.
        if(returnResult&& userBean!=null) {
            Intent intent = new Intent();
            intent.putExtra("noteName", userBean.getShowName());
            setResult(RESULT_OK, intent);
        }

        // Finishes only when not called for a back press; the return value echoes isBack.
        if(!isBack) finish();
        return isBack;
    }

    @Override
    public void LoginClick(View v) {
        // Until data exists, only the back button does anything.
        if (userBean == null && v.getId() != R.id.back)
            return;

        switch (v.getId()) {
            case R.id.infor_icon:
                Intent iv = new Intent(this, IconPreview.class);
                iv.putExtra("gfid", friendGfid);
                iv.putExtra("icon", userBean.getTX());
                startActivity(iv);
                break;
            case R.id.video_view:
                Intent vi = new Intent(this, GfShortVideoActivity.class);
                vi.putExtra("gfid", friendGfid);
                vi.putExtra("gfname", userBean.getShowName());
                startActivity(vi);
                break;
            case R.id.btn_more:
                // On one's own profile this opens the own-details screen instead of the friend
                // options. Both use request 1010, so an OK result reloads this profile.
                if (AppState.userId == friendGfid) {
                    Intent info = new Intent(this, MyInformationDetailActivity.class);
                    startActivityForResult(info, 1010);
                }else {
                    Intent iMore = new Intent(this, FriendMoreActivity.class);
                    iMore.putExtra("gfid", friendGfid);
                    iMore.putExtra("account", userBean.getGF_ACCOUNT());
                    iMore.putExtra("name", userBean.getGF_NAME());
                    iMore.putExtra("tx", userBean.getTX());
                    iMore.putExtra("friend_memo", userBean.friend_memo);
                    iMore.putExtra("look_his", userBean.look_his);
                    iMore.putExtra("show_mine", userBean.show_mine);
                    iMore.putExtra("share_type", userBean.share_type);
                    iMore.putExtra("report_type", userBean.report_type);
                    startActivityForResult(iMore, 1010);
                }
                break;
            case R.id.career_view:
                Intent iCareer = new Intent(this, PersonCareerActivity.class);
                iCareer.putExtra("f_gfid", friendGfid);
                iCareer.putExtra("f_gfname", userBean.getShowName());
                startActivity(iCareer);
                break;
            case com.bun.miitmdid.R.id.add:
                // A friend gets the chat screen, a tap on one's own profile does nothing, and
                // anyone else gets the friend request screen under request code 1021.
                if (userBean.is_friend == 1) {
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    chatIntent.putExtra("gfid", friendGfid);
                    chatIntent.putExtra("name", userBean.getGF_NAME());
                    chatIntent.putExtra("account", userBean.getGF_ACCOUNT());
                    chatIntent.putExtra("tTX", userBean.getTX());
                    chatIntent.putExtra("icon", userBean.getTX());
                    chatIntent.putExtra("fromClass", TAG);
                    startActivity(chatIntent);
                } else if (friendGfid == AppState.userId)
                    return;
                else if (userBean.is_friend == 1) {
                    DateTimeUtils.showErrorToast(this, getString(R.string.has_been_your_friend, userBean.getGF_NAME()));
                } else {
                    if (friendGfid == AppState.userId) {
                        DateTimeUtils.showErrorToast(this, getString(R.string.cannot_addself, userBean.getGF_NAME()));
                        return;
                    }

                    Intent intent = new Intent(this, FriendApplyActivity.class);

                    // 处理问候语内容
                    String addMsg = getString(R.string.add_friend_by_search);

                    // The greeting depends on addType: 3 names the crowd read in readIntent, 4
                    // uses the add_friend_by_ewm text, and any other value keeps the search text.
                    if (addType == 3)
                        addMsg = getString(R.string.add_friend_by_crowd, crowdName);
                    else if (addType == 4)
                        addMsg = getString(R.string.add_friend_by_ewm);

                    intent.putExtra("add_msg", addMsg);
                    intent.putExtra("gfid", friendGfid);
                    intent.putExtra("name", userBean.getGF_NAME());
                    intent.putExtra("account", userBean.getGF_ACCOUNT());
                    intent.putExtra("age", userBean.getAGE());
                    intent.putExtra("countries", userBean.getCOUNTRY());
                    intent.putExtra("province", userBean.getPROVINCE());
                    intent.putExtra("icon", userBean.getTX());
                    intent.putExtra("swx", userBean.getSEX());
                    startActivityForResult(intent, 1021);
                }
                break;
            case R.id.back:
                closeActivity(false);
                break;
            default:
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // arg1 of 0 means the fetch succeeded; -100 shows state 1, and any other code
                // shows state 2 with the text carried in obj.
                if (msg.arg1 == 0) {
                    bindUserInfo();
                } else {
                    if(msg.arg1 == -100)
                        showState(1);
                    else
                        showStateWithMessage(2, msg.obj.toString());

                }

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Clearing loadTask lets onRetry start the next fetch.
                loadTask = null;
                break;
            case 1:
                // Message 1 comes from onRefresh2, so reloads requested from outside run here on
                // the handler.
                onRetry();
                break;
            default:
        }
    }

    @Override
    public void onRetry() {
        // Only one fetch runs at a time; a request made during a fetch is dropped, not queued.
        if (loadTask != null)
            return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = DialogUtil.showWaitDialog(this);
        // bindUserInfo later reads this same userBean object once message 0 reports success.
        loadTask = new UserInfoFetcher(userBean, friendGfid, handler, 0);
        loadTask.start();
    }

    @Override
    public void onRefresh2() {
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled child screens change nothing.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1010:
                returnResult = true;

                // With no break here, the 1010 case reloads the profile and then falls into the
                // 1021 case, which sets returnResult again and stops. A friend request (1021) only
                // marks the result and does not reload.
                onRefresh2();
            case 1021:
                returnResult = true;

                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.sj_gf_information);

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.friend_data);

        instance = this;
        resources = getResources();


        // 头像
        avatarView = (MyImageView) findViewById(R.id.infor_icon);
        // The avatar is 66 times the screen scale, so a scale of 2.0 gives 132 pixels square.
        int size = (int)(AppState.screenScale* 66f);
        ImageRequest2 builder = new ImageRequest2(AppState.icCachePath, "", size, size).setCacheKeys(imageList);
        // The loader built here is reused by loadAvatar for every later avatar change.
        avatarView.imageLoader = new ImageRequest(this, builder).into(avatarView);

        nameView = (TextView) findViewById(R.id.infor_name);
        nicknameView = (TextView) findViewById(R.id.infor_nich);
        accountView = (TextView) findViewById(R.id.infor_account);
        areaView = (TextView) findViewById(R.id.infor_area);
        signatureView = (TextView) findViewById(R.id.tv_gxqm);
        interestView = (TextView) findViewById(R.id.tv_xqah);

        careerImageLayout = (LinearLayout) findViewById(R.id.career_img);
        careerGallery = new CareerImageAdapter(careerImageLayout, this,new ItemClickListener() {
            @Override
            public void onItemClick(int position, int ItemId) {
                Intent iCareer = new Intent(FUserInfoActivity.this, PersonCareerActivity.class);
                iCareer.putExtra("f_gfid", friendGfid);
                iCareer.putExtra("f_gfname", userBean.getShowName());
                startActivity(iCareer);
            }
        });
        videoImageLayout = (LinearLayout) findViewById(R.id.video_img);
        videoGallery = new CareerImageAdapter(videoImageLayout, this,new ItemClickListener() {
            @Override
            public void onItemClick(int position, int ItemId) {
                Intent vi = new Intent(FUserInfoActivity.this, GfShortVideoActivity.class);
                vi.putExtra("gfid", friendGfid);
                vi.putExtra("gfname", userBean.getShowName());
                startActivity(vi);
            }
        });

        friendMoreView = findViewById(R.id.friend_more);
        friendCareerView = findViewById(R.id.friend_career);
        careerView = findViewById(R.id.career_view);
        videoView = findViewById(R.id.video_view);

        addLayout = (LinearLayout) findViewById(R.id.add_view);
        addButton = (Button) findViewById(com.bun.miitmdid.R.id.add);
        // The action areas stay hidden until bindUserInfo decides what this viewer may see.
        friendMoreView.setVisibility(View.GONE);
        friendCareerView.setVisibility(View.GONE);
        careerView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

        // Called last so the views and galleries exist before the fetch can bind into them.
        readIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Clearing instance makes freshView return false once this screen is gone.
        instance = null;
        userBean = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 如果改了头像，刷新显示
        if (friendGfid == AppState.userId && !avatarUrl.equals(AppState.userIcon)) {
            // On one's own profile, an icon changed elsewhere (AppState.userIcon differing from
            // the shown URL) is copied into userBean and shown without a new fetch.
            avatarUrl = AppState.userIcon;
            if (userBean != null)
                userBean.setTX(avatarUrl);
            loadAvatar();
        }
    }

    public void bindUserInfo() {
        // Nothing is bound unless the fetched id is positive, so a failed or empty fetch leaves
        // the hidden defaults from onCreate.
        if (userBean.getGF_ID() > 0) {// 绑定基本信息
            avatarUrl = userBean.getTX();
            loadAvatar();
            nameView.setText(userBean.getShowName());
            nicknameView.setText(getString(R.string.gfinfo_nich,userBean.getGF_NAME()));
            // The nickname line is hidden when it equals the shown name.
            nicknameView.setVisibility(userBean.getGF_NAME().equals(userBean.getShowName())? View.GONE :View.VISIBLE);
            accountView.setText(getString(R.string.gfinfo_account, ""+userBean.getGF_ACCOUNT()));
            StringBuffer sb = new StringBuffer();
            // Country, province and city are joined with no separator.
            sb.append(userBean.getCOUNTRY()).append(userBean.getPROVINCE()).append(userBean.getCITY());
            areaView.setText(getString(R.string.gfinfo_area, sb.toString()));
            signatureView.setText(userBean.getGRQM());
            interestView.setText(userBean.interest_show);
            // Both picture fields are comma-separated lists, and each becomes the item list of its
            // gallery.
            careerGallery.setItems(TextHelper.splitToList(userBean.mood_pic, ",", true));
            videoGallery.setItems(TextHelper.splitToList(userBean.video_pic, ",", true));

            boolean isShowCareer = false;

            // There are three cases. One's own profile shows more and career but no add button. A
            // friend gets a chat button and sees career only if isshow is 1. A stranger gets an
            // add button and loses more, career and area.
            if (friendGfid == AppState.userId) {
                // 自己信息
                addButton.setVisibility(View.GONE);
                friendMoreView.setVisibility(View.VISIBLE);
                careerView.setVisibility(View.VISIBLE);
                isShowCareer = true;
            } else if (userBean.is_friend == 1) {
                // 好友信息
                addLayout.setGravity(Gravity.BOTTOM);
                addButton.setText(R.string.friend_chat);
                addButton.setVisibility(View.VISIBLE);
                friendMoreView.setVisibility(View.VISIBLE);
                isShowCareer = friendGfid == AppState.userId || userBean.isshow == 1;
                careerView.setVisibility(isShowCareer ? View.VISIBLE : View.GONE);
                areaView.setVisibility(View.VISIBLE);
            } else {
                // 陌生人
                addLayout.setGravity(Gravity.TOP);
                addButton.setText(R.string.friend_add);
                addButton.setVisibility(View.VISIBLE);
                friendMoreView.setVisibility(View.GONE);
                careerView.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
            }

            // The career section header appears when the career entry is shown or when there is
            // any video picture. For example, a stranger with two video pictures still shows the
            // header, with only the video entry visible.
            isShowCareer = isShowCareer || (videoGallery.items.size() > 0);
            videoView.setVisibility(videoGallery.items.size() > 0 ? View.VISIBLE : View.GONE);
            friendCareerView.setVisibility(isShowCareer ? View.VISIBLE : View.GONE);
        }
    }

    public void loadAvatar() {
        // Falls back to the profile's TX when no URL has been set yet.
        if (avatarUrl.equals("") && userBean != null) {
            avatarUrl = userBean.getTX();
        }

        // Passes the name and the URL to the loader from onCreate and starts the request.
        avatarView.imageLoader.resource(userBean.getGF_NAME()).url(avatarUrl).build();
    }

    @Override
    public void onSearch(String search) {
        // A search callback simply queues a reload through onRefresh2.
        onRefresh2();
    }
}
