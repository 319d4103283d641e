/*
 * Lists the user's shipping addresses and lets them choose the default address, delete one, or
 * open the address management page. onRetry starts AddressListTask, whose message 0 fills
 * MallAddressAdapter; pull-to-refresh and message 2 call onRetry again. Item action 1 sends the
 * chosen address to MallAddAddressTask, whose message 2 reloads the list; action 2 starts
 * DeleteAddressTask, whose message 4 removes the remembered row on success. A RESULT_OK from the
 * management page, request 1015, also reloads the list.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

import mall.adapter.MallAddressAdapter;
import app.mall.loader.AddressListTask;
import app.mall.loader.DeleteAddressTask;
import app.mall.loader.MallAddAddressTask;
import app.ui2.ItemClickListener;

/**
 * 收货地址列表
 */
public class MallAddress extends NetworkTipsBaseActivity {
    private final String TAG = MallAddress.class.getSimpleName();
    MsgListView listView;//列表查看
    MallAddressAdapter addressAdapter;//列表适配器
    /**
     * Read from the "tag" extra and passed to the adapter.
     */
    int addressTag = 0;// 订单收货地址
    /**
     * Address id and row index of the delete in progress; set when the delete starts, and set back
     * to null and -1 when message 4 arrives.
     */
    String deleteAddrId;
    int deletePos = -1;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more://选择管理按钮
                openAddressManage();
                break;
        }
    }

    private void openAddressManage() {
        Intent intent = new Intent(this, MallAddressManage.class);
        intent.putExtra("no", 0);
        // 1015 is matched in onActivityResult to reload the list once the management page returns
        // RESULT_OK.
        startActivityForResult(intent, 1015);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, msg.what + "   page=" + TAG);
        // Every message closes the open dialog, including the default-address and delete results.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        switch (msg.what) {
            case 0:// 完成加载数据
                // The list load has finished, so the thread reference is dropped.
                loadThread = null;
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                //msg.arg1 == 0 加载数据成功
                if (msg.arg1 == 0 && msg.obj instanceof ArrayList) {
                    addressAdapter.setList((ArrayList) msg.obj);
                    showState(0);
                } else {
                    //数据加载失败
                    addressAdapter.clearCache();
                    //设置状态显示为提示
                    showStateWithMessage(2, msg.obj.toString());
                }
                listView.completeRefresh(true);
                // arg1 -100 replaces the message state just shown with state 1.
                if (msg.arg1 == -100)
                    showState(1);
                listView.completeRefresh(true);
                break;
            case 2:
                // Message 2 follows a default-address update, and the whole list is reloaded to
                // show it.
                onRetry();
                break;
            case 4:
                if (msg.arg1 == 0) {
                    // Removes the row remembered when the delete started; for example, deleting
                    // row 3 sets deletePos to 3, and a success result removes item 3.
                    addressAdapter.items.remove(deletePos);
                    addressAdapter.notifyDataSetChanged();
                    deleteAddrId = null;
                    deletePos = -1;
                    DateTimeUtils.showToastText(this, getString(R.string.delete_receive_address_success));
                }else{
                    deleteAddrId = null;
                    deletePos = -1;
                    DateTimeUtils.showToastText(this, getString(R.string.delete_receive_address_failure));
                }
                // After a delete, an empty list shows state 2 with the no_data text.
                if (addressAdapter.items.size() > 0) {
                    showState(0);
                } else {
                    showStateWithTextRes(2, R.string.no_data);
                }
                break;
        }
    }

    /**
     * 初始化视图-列表界面 视图分为标题区域 列表内容区域
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.refresh_listview_none_divider);
        // Read before the adapter is built, since the adapter takes it at construction.
        addressTag = getIntent().getIntExtra("tag", 0);
        Button btn_top = findViewById(R.id.more);
        btn_top.setText(R.string.mall_addr_add_btn);
        TextView title = findViewById(androidx.media.R.id.title);
        // The title text is read from ChatDao menu data rather than from a string resource.
        title.setText(ChatDao.getMenuData("51", "name"));
        listView = findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {//拉到顶部刷新数据
                MallAddress.this.onRetry();
            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }
        });
        addressAdapter = new MallAddressAdapter(this, addressTag, new ItemClickListener() {
            @Override
            public void onItemClick(int v, int p) {
                // Action 1 sets the tapped address as default and action 2 deletes it; each
                // replaces any open dialog with its own wait dialog.
                switch (v) {
                    case 1://选择收货地址
                        if (MallAddress.this.dialog != null) {
                            MallAddress.this.dialog.dismiss();
                            MallAddress.this.dialog = null;
                        }
                        MallAddress.this.dialog = DialogUtil.showWaitDialog(MallAddress.this);
                        // 标识点击item 更新默认地址
                        MallAddressInfo info = (MallAddressInfo) addressAdapter.items.get(p);
                        // The task reports with code 2, which handleCustomMessage answers by
                        // reloading the list.
                        new MallAddAddressTask(info, true, handler, 2).start();
                        break;
                    case 2://删除收货地址
                        if (MallAddress.this.dialog != null) {
                            MallAddress.this.dialog.dismiss();
                            MallAddress.this.dialog = null;
                        }
                        MallAddress.this.dialog = DialogUtil.showTimedWaitDialog(MallAddress.this, getString(R.string.delete_receive_address), false);
                        // Id and position are stored before the task starts, because the message 4
                        // handler reads deletePos to know which row to remove.
                        deleteAddrId = ((MallAddressInfo) addressAdapter.items.get(p)).getAddr_id();
                        deletePos = p;
                        new DeleteAddressTask(deleteAddrId, handler, 4).start();
                        break;
                }
            }
        });
        listView.setAdapter(addressAdapter);
        onRetry();
    }

    Thread loadThread;

    /**
     * Replaces any open dialog and starts a new AddressListTask; the result arrives as message 0.
     */
    @Override
    public void onRetry() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = DialogUtil.showWaitDialog(this);
        this.loadThread = new AddressListTask(handler, 0);
        this.loadThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1015) {
                onRetry();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // The adapter cache is cleared before the base class finishes destroying the page.
        if(addressAdapter != null)
            addressAdapter.clearCache();
        super.onDestroy();
    }
}
