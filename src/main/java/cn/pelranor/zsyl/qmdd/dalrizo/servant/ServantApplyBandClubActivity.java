/*
 * Shows a confirmation form for binding a housekeeping worker to a unit. The unit's details arrive
 * as JSON in the club_json extra and fill the top rows, followed by a binding-type row and a
 * postscript row. Tapping a row whose state is 6 opens a worker picker with request 1021; its
 * result stores servantId and servantName and updates that row. The bottom button then starts a
 * ServantBandThread on the shared handler. Its reply, message 0, either replaces this screen with
 * the binding detail page or shows a toast.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.BaseTypeFormAdapter;
import app.dalrizo.network.ServantBandThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantSearchUnitInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 确认绑定单位页面
 * */
public class ServantApplyBandClubActivity extends NetworkTipsBaseActivity {

    TextView titleView;
    public LinearLayout editListView;
    BaseTypeFormAdapter editListAdapter;
    Button bottomButton;

    public Thread requestThread;

    /**
     * fillItems sets this to the list size just before the postscript row is added, which is 5, so
     * it indexes the postscript row. Submit reads the text it sends from that position.
     */
    int bandTypeIndex; //附言项索引
    public int state = 0;
    /**
     * Created up front so fillItems can populate it in place from the JSON extra.
     */
    ServantSearchUnitInfo.ServantSearchUnitBean clubInfo = new ServantSearchUnitInfo.ServantSearchUnitBean();
    String servantId; //选择的家政员id
    String servantName; //选择的家政员名称

    /**
     * 初始化绑定单位
     * */
    private void fillItems()
    {
        //解析单位信息
        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.parseJsonObject(getIntent().getStringExtra("club_json")), clubInfo);

        // The rows are indexed 0 unit name, 1 unit type, 2 project count with project names, 3 an
        // untitled row, 4 binding type and 5 postscript. bandTypeIndex and the picker's pos both
        // refer to these positions, so reordering breaks them.
        ArrayList<BaseTypeInforBean> items = new ArrayList<>();
        //绑定单位
        items.add(new BaseTypeInforBean(0, 1, getString(R.string.band_club), clubInfo.club_name, ""));
        //单位类型
        items.add(new BaseTypeInforBean(0, 2, getString(R.string.club_type), clubInfo.club_partnership_name, ""));
        //负责项目数
        items.add(new BaseTypeInforBean(6, 3, getString(R.string.club_project_num, clubInfo.project_num), clubInfo.project_name, ""));

        items.add(new BaseTypeInforBean(21, 0, ""));
        //绑定类型
        items.add(new BaseTypeInforBean(6, 4, getString(R.string.band_type), "", getString(R.string.select_please)));
        // Taken before the add, so this equals the index the next row receives.
        bandTypeIndex = items.size();
        //附言
        items.add(new BaseTypeInforBean(5, 5, getString(R.string.postscript), "", getString(R.string.input_please)));

        //填充
        editListAdapter.setItems(items);
    }

    // 点击事件
    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.bottom_btn) { //提交绑定单位申请
            // Until a worker has been picked the tap is ignored silently, with no dialog or toast.
            if (servantId == null)
            {
                return;
            }
            // Any earlier dialog is dismissed first, so repeated taps never stack wait dialogs.
            if (dialog != null)
            {
                dialog.dismiss();
            }
            dialog = DialogUtil.showWaitDialogWithMessage(ServantApplyBandClubActivity.this, "");
            // The thread gets the unit id, the picked worker id, the text of row bandTypeIndex and
            // this handler with code 0. Its reply is handled as case 0 below.
            requestThread = new ServantBandThread(clubInfo.club_id, servantId, ((BaseTypeInforBean) editListAdapter.items.get(bandTypeIndex)).getTitle(), handler, 0);
            requestThread.start();
        }
    }

    //处理消息
    @Override
    public void handleCustomMessage(Message message) {
        AppState.logEvent(className, className + " mag-> " + message.what);
        switch (message.what) {
            case 0: { //提交绑定单位返回
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                // arg1 0 with arg2 1 is the only path that leaves the page. finish() runs first,
                // yet startActivity still opens the detail page, because finish only schedules the
                // close. Every other combination shows obj as a toast, or the generic
                // commit-failed text when obj is null.
                if (message.arg1 == 0) {
                    if (message.arg2 == 1) { //转到绑定详细
                        finish();
                        Bundle msg = message.getData();
                        if (msg != null)
                        {
                            Intent intent = new Intent(this, ServantBandClubStateDetailActivity.class);
                            // The invite_id from the reply is passed on under the key apply_id.
                            intent.putExtra("apply_id", msg.getString("invite_id"));
                            startActivity(intent);
                        }
                    } else {
                        if (message.obj != null) {
                            DateTimeUtils.showToastText(this, (String) message.obj);
                        } else {
                            DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                        }
                    }
                } else {
                    if (message.obj != null) {
                        DateTimeUtils.showToastText(this, (String) message.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {}

    /**
     * 接收上一页面的执行结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 1021: { //选择家政员返回
                        if (data != null)
                        {
                            int pos = data.getIntExtra("pos", -1);
                            servantId = data.getStringExtra("servant_id");
                            servantName = data.getStringExtra("servant_name");
                            // pos -1 means the picker returned no row. The ids are stored anyway,
                            // so submit can proceed even though no row shows the choice.
                            if (pos > -1)
                            {
                                editListAdapter.setImgAndTitle(servantId, servantName, pos);
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 页面初始化
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // className is assigned before super.onCreate, so it is already set during the base
        // class's setup and in the event log of handleCustomMessage.
        className = ServantApplyBandClubActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);

        setContentLayout(R.layout.edit_list_scrollview);

        addBottomView(R.layout.layout_bottom_button_wm);

        bottomButton  = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.commit_apply);
        bottomButton.setBackgroundResource(R.drawable.rounded_gray_7dp);

        initViews();
    }

    /**
     * 销毁页面
     */
    @Override
    protected void onDestroy() {
        // The adapter is cleared after the base teardown; the null check covers a screen destroyed
        // before initViews ran.
        super.onDestroy();
        if (editListAdapter != null)
        {
            editListAdapter.clear();
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.apply_band);

        editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        // pos goes out with the picker request and comes back in its result, so the same row is
        // updated.
        editListAdapter = new BaseTypeFormAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int pos) {
                BaseTypeInforBean m = (BaseTypeInforBean) editListAdapter.items.get(pos);
                if (m.getState() == 6) {
                    Intent intent_servant = new Intent();
                    intent_servant.putExtra("pos", pos);
                    intent_servant.putExtra("club_id", clubInfo.club_id);
                    intent_servant.putExtra("club_name", clubInfo.club_name);
                    intent_servant.setClass(ServantApplyBandClubActivity.this, ApplyBandClubServantSelectActivity.class);
                    startActivityForResult(intent_servant, 1021);
                }
            }
        });

        // fillItems must follow the adapter's creation because it ends with
        // editListAdapter.setItems.
        fillItems();
    }
}
