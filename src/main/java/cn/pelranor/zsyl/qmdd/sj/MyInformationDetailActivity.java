/*
 * Shows a user profile and sends edits to it. initViews paints the cached AppState values, then
 * onRetry starts a UserDetailThread on the shared info bean, and its handler message leads to
 * refreshViews, which repaints from info. Row taps in LoginClick open child screens with request
 * codes 1005, 1010, 1011 and 1014. onActivityResult puts changed fields into info.change and
 * starts a ProfileUpdateThread whose reply is handled as message 2. loadThread and dialog are
 * shared by these paths, so onRetry starts no second load while one is pending and only one wait
 * dialog is tracked.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.personal.PersonalFavoriteActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.MyInformationBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.EditShowView;
import cn.pelranor.zsyl.qmdd.util.ImgsShowView;

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import app.crowd.sync.UserDetailThread;
import app.crowd.sync.ProfileUpdateThread;

import app.text.TextHelper;

public class MyInformationDetailActivity extends NetworkTipsBaseActivity {

    public final String TAG = MyInformationDetailActivity.class.getSimpleName();
    /**
     * Non-null while a detail load is pending; onRetry returns early while it is set, and message
     * 0 clears it.
     */
    Thread loadThread;

    /**
     * Profile id from the gfid extra, defaulting to AppState.userId; it is passed to IconPreview
     * and used as the key for ChatDao icon updates.
     */
    int gfId;

    EditShowView accountView;
    EditShowView nameView;
    EditShowView areaView;
    EditShowView gxqmView;
    EditShowView favoriteView;
    ImgsShowView logoView;
    Bitmap logoBitmap;
    Resources resources;
    /**
     * Last icon URL painted by refreshViews.
     */
    String iconUrl = "";

    /**
     * Shared with UserDetailThread and ProfileUpdateThread; refreshViews reads its fields after a
     * load, and its change map holds the pending edits that the update thread is given.
     */
    MyInformationBean info = new MyInformationBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.sj_my_information_detail_view);
        ( (TextView) findViewById(R.id.title) ).setText(R.string.my_information_detail);
        resources = getResources();
        initViews(getIntent());
    }

    private void initViews(Intent intent) {
        gfId = intent.getIntExtra("gfid", AppState.userId);

        logoView = (ImgsShowView) findViewById(R.id.logo_view);
        accountView = (EditShowView) findViewById(R.id.account_view);
        nameView = (EditShowView) findViewById(R.id.name_view);
        areaView = (EditShowView) findViewById(R.id.area_view);
        gxqmView = (EditShowView) findViewById(R.id.gxqm_view);
        favoriteView = (EditShowView) findViewById(R.id.favorite_view);


        // A tap on the logo opens IconPreview with request code 1005, whose OK result is handled
        // in onActivityResult.
        logoView.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                Intent it = new Intent(MyInformationDetailActivity.this, IconPreview.class);
                it.putExtra("gfid", gfId);
                it.putExtra("icon", info.gf_icon);
                startActivityForResult(it, 1005);
            }
        });
        // Shows the cached AppState values straight away. refreshViews replaces them once the
        // detail load succeeds.
        logoView.setImages(AppState.userIcon);
        accountView.setContent(String.valueOf(AppState.userAccount));
        nameView.setContent(AppState.userName);

        // Starts the first detail load through the same path that message 1 uses.
        onRetry();
    }

    /**
     * Sets RESULT_OK only after a load or update has succeeded (returnResult), so the caller
     * learns the profile may have changed; it finishes only when isHideKeyboard is false and
     * returns that flag unchanged.
     */
    @Override
    protected boolean closeActivity(boolean isHideKeyboard) {

        if ( returnResult && info != null ) {
            setResult(RESULT_OK);
        }

        if( !isHideKeyboard ) {
            finish();
        }

        return isHideKeyboard;
    }

    @Override
    public void LoginClick(View view) {
        // onDestroy sets info to null; after that only the back button is handled, because every
        // other case reads info.
        if( info == null &&  view.getId() != R.id.back ) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.logo_view:
                Intent intent = new Intent();
                intent.setClass(this, IconPreview.class);
                intent.putExtra("gfid", gfId);
                intent.putExtra("icon", info.gf_icon);
                startActivityForResult(intent, 1005);
                break;
            case R.id.name_view: {
                Intent it = new Intent(this, MyInformationEditActivity.class);
                it.putExtra("title", getString(R.string.mine_gfname));
                it.putExtra("key", "gf_name");
                it.putExtra("value", info.gf_name);
                startActivityForResult(it, 1010);
            }
            break;
            // Opens the region picker at the root level (parent_code "0") with no preselected
            // area; the picked text comes back under request code 1011.
            case R.id.area_view: {
                Intent it = new Intent(this, RegionSelectActivity.class);
                it.putExtra("area_str", "");
                it.putExtra("area_code","");
                it.putExtra("parent_code", "0");
                it.putExtra("parent_type", 0);
                it.putExtra("select_type", 2);
                startActivityForResult(it, 1011);
            }
            break;
            case R.id.gxqm_view: {
                Intent it = new Intent(this, MyInformationEditActivity.class);
                it.putExtra("title", getString(R.string.mine_gxqm));
                it.putExtra("key", "grqm");
                it.putExtra("value", info.grqm);
                startActivityForResult(it, 1010);
            }
            break;

            // Passes the current project_id as the favorite extra; the chosen value comes back in
            // the favor extra under 1014.
            case R.id.favorite_view:

                Intent it = new Intent();
                it.putExtra("favorite",info.project_id);
                it.setClass(this, PersonalFavoriteActivity.class);
                startActivityForResult(it, 1014);

                break;

            default:
                break;

        }
    }


    @Override
    public void handleCustomMessage(Message msg)
    {
        // Message 1 retries the load. Message 0 ends the detail load and clears loadThread so a
        // later retry can run. Message 2 is a profile update, where arg1 0 means success and any
        // other value shows msg.obj as an error toast; both success paths set returnResult and
        // repaint.
        switch (msg.what) {
            case 1:
                onRetry();
                break;
            case 0:
                loadThread = null;
                returnResult = true;
                refreshViews();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    returnResult = true;
                    refreshViews();

                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Returns while a load is pending, so the wait dialog is only replaced when a new load
        // actually starts.
        if( loadThread != null ) return;

        // The earlier dialog is dismissed first so the shared field never loses track of a visible
        // dialog.
        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);

        loadThread = new UserDetailThread(info, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled child screen changes nothing.
        if( resultCode != RESULT_OK ) return;
        switch( requestCode ) {
            case 1005:
                // Marks the result so closeActivity reports RESULT_OK, even though no update
                // request is sent from this branch.
                returnResult = true;
                // Stores AppState.userIcon against gfId and repaints the logo from it.
                ChatDao.updateUserIcon(gfId, AppState.userIcon);
                logoView.setImages(AppState.userIcon);
                break;

            case 1011:
                if (result != null) {
                    StringBuffer sb = new StringBuffer();
                    String temp = result.getStringExtra("area_str");
                    // Splits the picked region on the split_separate string into country, province
                    // and city, and each part is taken only if the list is long enough.
                    ArrayList<String> list = TextHelper.splitToList(temp, getString(R.string.split_separate), false);

                    String city = "";
                    if (list.size() >= 3) {
                        city = list.get(2);
                    }

                    String province = "";
                    if (list.size() >= 2) {
                        province = list.get(1);
                    }

                    String country = "";
                    if (list.size() >= 1) {
                        country = list.get(0);
                    }

                    // Example: a two-part pick A,B leaves city empty and gives AB; three parts
                    // A,B,C give ABC; a set city with an empty province keeps only the country.
                    if (city.equals("")) {
                        sb.append(country);
                        sb.append(province);
                    } else if (province.equals("")) {
                        sb.append(country);
                    } else {
                        sb.append(country);
                        sb.append(province);
                        sb.append(city);
                    }

                    // An update is sent only when the joined text differs from info.area, and all
                    // four area fields go into info.change together.
                    if( !sb.toString().equals(info.area) ) {
                        info.change.put("area", sb.toString());
                        info.change.put("country", country);
                        info.change.put("province", province);
                        info.change.put("city", city);

                        if( dialog != null ) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // The update reply arrives as message 2, which dismisses this dialog.
                        dialog = DialogUtil.showWaitDialogWithMessage(this, "");

                        //修改资料接口
                        new ProfileUpdateThread(info, handler, 2).start();
                    }
                }
                break;
            case 1010:{
                if (result != null) {

                    // key names the field that MyInformationEditActivity edited; only gf_name and
                    // grqm are copied into info.change.
                    String key = result.getStringExtra("key");
                    String value = result.getStringExtra("value");

                    if (key.equals("gf_name")) {
                        info.change.put("gf_name", value);
                    }

                    if (key.equals("grqm")) {
                        info.change.put("grqm", value);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");

                    //修改资料
                    new ProfileUpdateThread(info, handler, 2).start();

                }
                break;
            }

            case 1014:{
                if (result != null) {

                    String favor = result.getStringExtra("favor");
                    // An unchanged interest returns without sending an update, so no wait dialog
                    // appears.
                    if(!favor.equals(info.interest)) {
                        info.change.put("interest", favor);
                    }else {
                        return;
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");

                    //修改资料
                    new ProfileUpdateThread(info, handler, 2).start();

                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if( logoBitmap != null && !logoBitmap.isRecycled() ) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        // Cleared after the bitmap is released; LoginClick checks for this null.
        info = null;
        super.onDestroy();
    }

    public void refreshViews() {
        // Repaints only when the bean holds a positive gf_id. Clearing info.change drops the edits
        // behind this refresh, so the next update sends only new changes.
        if( info.gf_id > 0 ) {
            info.change.clear();
            // Keeps the ChatDao icon stored for gfId in line with the loaded icon.
            ChatDao.updateUserIcon(gfId, info.gf_icon);
            iconUrl = info.gf_icon;
            logoView.setImages(iconUrl);

            nameView.setContent(info.gf_name);
            // The area is shown as country, province and city joined without separators, the same
            // way the 1011 result builds its area text.
            StringBuffer sb = new StringBuffer();
            sb.append(info.country);
            sb.append(info.province);
            sb.append(info.city);
            areaView.setContent(sb.toString());
            gxqmView.setContent(info.grqm);
            favoriteView.setContent(info.interest_show);
        }
    }
}
