/*
 * Edits a four-item insurance form passed in the "bean" extra and hands it back to the caller.
 * onCreate reads the list with its "pos" and "parent_pos" extras and finishes at once unless
 * exactly four items arrived. setupList then gives each item its state, prepends two extra rows
 * and fills a BaseTypeFormAdapter. Row clicks open a picture chooser, and onActivityResult writes
 * the chosen pictures, friend or type selection back into the adapter. Confirming validates the
 * rows, strips the two prepended ones, resets three states and returns the list with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * 功能：保险信息页面
 */
public class AddInsuranceInfoActivity extends NetworkTipsBaseActivity {
    private final String TAG = AddInsuranceInfoActivity.class.getSimpleName();
    /**
     * parentPos and pos are read from the incoming intent (-1 when absent) and put back unchanged
     * in the result, so the caller can tell which entry was edited.
     */
    public int parentPos = -1;
    public int pos = 0;
    /**
     * Row index in adapter.items that the next picture result is written to; set in onItemClick
     * just before the chooser opens and read by request codes 1003 and 1004. It stays -1 until a
     * row is clicked.
     */
    int pickPos = -1;
    BaseTypeFormAdapter adapter;
    /**
     * Holds the four incoming items; after setupList it also holds the two prepended rows, six in
     * all.
     */
    ArrayList infoBeans;
    public LinearLayout contentLayout;

    private void setupList() {
        contentLayout = (LinearLayout) findViewById(R.id.edit_list_view);
        contentLayout.setBackgroundColor(Color.WHITE);
        // Padding scales with AppState.screenScale, so at a scale of 3 each side gets 6 pixels.
        contentLayout.setPadding((int) (2 * AppState.screenScale), 0, (int) (2 * AppState.screenScale), 0);
        // 表单列表适配器
        adapter = new BaseTypeFormAdapter(contentLayout, this, new ItemClickListener() {
            /**
             * 列表按钮点击事件
             *
             * @param index    按钮索引
             * @param position 列表索引
             */
            @Override
            public void onItemClick(int index, int position) {
                // 判断是否准备好了sdcard
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // This check runs before any other branch, so without mounted external storage
                    // no chooser opens, whatever was clicked.
                    DateTimeUtils.showToastText(AddInsuranceInfoActivity.this, getString(R.string.confirm_sdcard_exist));
                    return;
                }
                // 已有图片的项，带上原图选择
                if (position != -1 && (((BaseTypeInforBean) adapter.items.get(position)).getState() == 4 || ((BaseTypeInforBean) adapter.items.get(position)).getState() == 8 || ((BaseTypeInforBean) adapter.items.get(position)).getState() == 104)) {
                    // A row in state 4, 8 or 104 opens the chooser preloaded with its current
                    // images whatever the index. Any other row opens an empty chooser only when
                    // index is -1. Position -1 does nothing.
                    pickPos = position;
                    PictureUtils.showPickDialog(AddInsuranceInfoActivity.this, ((BaseTypeInforBean) adapter.items.get(position)).getImgs(), 1, 0);
                    return;
                }
                // 选择图片
                if (position != -1 && index == -1) {
                    pickPos = position;
                    PictureUtils.showPickDialog(AddInsuranceInfoActivity.this, null, 1, 0);
                }
            }
        });
        ((BaseTypeInforBean) infoBeans.get(0)).setState(5);
        ((BaseTypeInforBean) infoBeans.get(1)).setState(5);
        ((BaseTypeInforBean) infoBeans.get(2)).setState(6);
        ((BaseTypeInforBean) infoBeans.get(3)).setState(5);
        // Both rows are inserted at index 0 one after the other, so the state-105 row ends up
        // first and the state-21 row second, moving the original four to indices 2 to 5. The four
        // setState calls above must run before these inserts, because afterwards indices 0 to 3
        // point at other rows.
        BaseTypeBean baseTypeBean = new BaseTypeInforBean();
        baseTypeBean.setState(21);
        infoBeans.add(0,baseTypeBean);
        BaseTypeInforBean baseTypeInforBean = new BaseTypeInforBean();
        baseTypeInforBean.setType_title(getString(R.string.insurance_get_info_from_gffriend));
        baseTypeInforBean.setState(105);
        infoBeans.add(0,baseTypeInforBean);
        adapter.addItems(infoBeans);
    }

    @Override
    protected boolean closeActivity(boolean canBack) {
        // Finishes only when canBack is false and returns canBack unchanged; the back button
        // passes false, so it always closes the page.
        if (!canBack) {
            finish();
        }
        return canBack;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.more: // 确定
                // Validation covers every adapter row, including the two rows prepended in
                // setupList.
                if (!BaseTypeUtil.validate(this, adapter.items)) {
                    return;
                }
                // Removing index 0 twice drops the two prepended rows, leaving the caller's four
                // items in their original order. The next three setState calls therefore address
                // items 1 to 3, and item 0 keeps the state 5 it got in setupList.
                adapter.items.remove(0);
                adapter.items.remove(0);
                ((BaseTypeInforBean) adapter.items.get(1)).setState(107);
                ((BaseTypeInforBean) adapter.items.get(2)).setState(0);
                ((BaseTypeInforBean) adapter.items.get(3)).setState(0);
                Intent intent = new Intent();
                // Uses the same "bean" key that onCreate reads, so the caller can feed the
                // returned list straight back into this page.
                intent.putExtra("bean", adapter.items);
                intent.putExtra("pos", pos);
                intent.putExtra("parent_pos", parentPos);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.back: // 返回
                closeActivity(false);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 多图
            case 1003:
                if (data != null && data.getStringArrayListExtra("pic")!=null &&data.getStringArrayListExtra("pic").size()>0) {
                    String pic_path = data.getStringArrayListExtra("pic").get(0);
                    ArrayList<String> paths = data.getStringArrayListExtra("pic");
                    // Several paths replace the row's images with the whole list. A single path
                    // goes through setItemImage with that one path.
                    if (paths.size()>1){
                        adapter.setItemImages(paths, pickPos);
                    }else{
                        adapter.setItemImage(pic_path, pickPos);
                    }
                }
                break;
            case 1006: // 选择好友
                ArrayList<FriendListInfo> infos = data.getParcelableArrayListExtra("select_friend");
                if (infos.size() > 0) {
                    AppState.logEvent("", infos.get(0).getGF_ID() + " " + infos.get(0).getGF_ACCOUNT());
                    // 可以设置值啦
                    adapter.setTypeIdAndTitle(infos.get(0).getGF_ID(), String.valueOf(infos.get(0).getGF_ACCOUNT()), 2);
                }
                break;
            case 1020:
                if (data != null) {
                    int sel_id = data.getIntExtra("sel_id", 0);
                    String sel_name = data.getStringExtra("sel_name");
                    int type_position = data.getIntExtra("type_position", 0);
                    // type_position falls back to 0 when the extra is missing. A position outside
                    // adapter.items is dropped rather than written.
                    if (type_position >= 0 && type_position < adapter.items.size()) {
                        adapter.setTypeIdAndTitle(sel_id, sel_name, type_position);
                    }
                }
                break;
            case 1004: // 单图
                if (data != null) {
                    // nullToEmpty turns a missing "pic" extra into an empty string, so the trim
                    // check below skips it, and it also skips a path made only of spaces.
                    String pic_path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    if (pic_path.trim().length() > 0) {
                        adapter.setItemImage(pic_path, pickPos);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        AppState.activityStack.add(this);
        AppState.currentPageTag = TAG;
        Intent incomingIntent = getIntent();
        infoBeans = incomingIntent.getParcelableArrayListExtra("bean");
        parentPos = incomingIntent.getIntExtra("parent_pos", -1);
        pos = incomingIntent.getIntExtra("pos", -1);
        // Anything other than exactly four items finishes before any view is set up, which leaves
        // contentLayout and adapter null.
        if (infoBeans.size()!=4){
            finish();
            return;
        }
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        // The page title is the first incoming item's type_title, read before setupList changes
        // the list.
        title.setText(((BaseTypeInforBean) infoBeans.get(0)).getType_title());
        // 右边文字按钮
        Button btn = (Button) findViewById(R.id.more);
        btn.setText(R.string.ok_btn);
        btn.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        btn.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        btn.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        // These paddings are raw pixels and are not scaled by screenScale, unlike the list
        // padding.
        btn.setPadding(15, 10, 15, 10);
        btn.setVisibility(View.VISIBLE);
        setupList();
        showState(0);
    }

    @Override
    protected void onDestroy() {
        // contentLayout is null when onCreate finished early on a wrong bean count.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        if (adapter != null) {
            adapter.clear();
        }
        contentLayout = null;
        super.onDestroy();
        // The page was added to activityStack before the size check in onCreate, so it is removed
        // here even after an early finish.
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another page may have overwritten currentPageTag while this one was hidden, so it is set
        // again on every resume.
        AppState.currentPageTag = TAG;
    }
}
