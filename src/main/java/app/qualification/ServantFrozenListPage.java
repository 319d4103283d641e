/*
 * Loads the frozen entries of one qualification, whose id goes into frozenInfo, through a single
 * ServantFrozenThread request started by onRetry. onMessage closes the wait dialog and sets or
 * appends rows. It then shows state 2 with the reply's text when no rows remain, and state 0
 * otherwise.
 */
package app.qualification;

import android.app.Activity;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantFrozenInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.adapter2.ServantFrozenAdapter;
import app.dalrizo.network.ServantFrozenThread;

public class ServantFrozenListPage extends RetryBaseLayout {

	public ServantFrozenAdapter adapter;
	ServantFrozenInfo frozenInfo;
	private MsgListView listView;
	private Thread loadThread;

	public ServantFrozenListPage(Activity context, String qualification_id) {
		super(context, R.layout.refresh_listview_divider_lucid);

		frozenInfo = new ServantFrozenInfo();
		frozenInfo.id = qualification_id;

		listView = (MsgListView) findView(R.id.refresh_listview);
		listView.setAdapter(adapter = new ServantFrozenAdapter(context));
	}

	public void retryIfEmpty() {
		if (adapter.items.size()==0)
			onRetry();
	}

	@Override
	public void onRetry() {
		// Only one load runs at a time, because loadThread is cleared only at the end of
		// onMessage.
		if (loadThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(activity);
		loadThread = new ServantFrozenThread(frozenInfo, handler, 0);
		loadThread.start();
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (msg.arg1 == 0) {
				// arg2 of 1 replaces the rows. Any other value appends to them.
				if (msg.arg2 == 1)
					adapter.setData(frozenInfo.datas);
				else
					adapter.addData(frozenInfo.datas);
			}
			listView.completeRefresh(true);
			if (adapter.items.size() == 0)
				setStateWithText(2, msg.obj.toString());
			else
				setState(0);
			loadThread = null;
		}
	}

	@Override
	public void dismissDialog() {
		// The null check covers a call before the constructor assigns adapter.
		if (adapter!=null)
			adapter.clearCache();
	}
}
