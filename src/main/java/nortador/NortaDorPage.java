/*
 * Certificate search form. The user enters a name and an ID card number, may pick a certificate
 * type from a bottom popup, and a query opens NortaDorListActivity with those values. The type
 * list is loaded by a CertificateTypeTask started from onRetry, which reports back through
 * onMessage; loadThread keeps at most one load running. A click on the type button before the list
 * has arrived sets pendingQuery, so the picker opens when the load finishes. dismissDialog throws
 * the list away, so the next click loads it again.
 */
package nortador;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.certificate.NortaDorListActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import java.util.ArrayList;

import popup.BottomTypePopup;
import task.CertificateTypeTask;

public class NortaDorPage extends RetryBaseLayout {
	String title;
	String certificateType;
	ArrayList certificateTypes;
	Thread loadThread;
	EditText nameInput;
	EditText idCardInput;
	private boolean pendingQuery = false;
	Button typeButton;
	Activity activity;
	private BottomTypePopup typePicker;

	public NortaDorPage(Activity activity, String title) {
		super(activity, R.layout.certificate_search);
		this.activity = activity;
		this.title = title;

		((TextView) findView(io.dcloud.base.R.id.tv_name)).setText(HtmlUtils.fromHtml(activity.getString(R.string.certificate_search_name)));
		((TextView) findView(R.id.tv_id_card)).setText(HtmlUtils.fromHtml(activity.getString(R.string.certificate_search_idcard)));
		nameInput = (EditText) findView(R.id.et_name);
		idCardInput = (EditText) findView(R.id.et_id_card);

		// 증서종류 버튼
		typeButton = (Button) findView(R.id.btn_certificate);
		// Both buttons share one handler; onThrottledClick tells them apart by view id.
		typeButton.setOnClickListener(this::onClick);
		// 조회 버튼
		View button = findView(R.id.btn_query);
		button.setOnClickListener(this::onClick);
		// Starts loading the types as soon as the page is built.
		onRetry();
	}

	private void showTypePicker() {
		// A picker that is still showing is dismissed before a new one replaces it.
		if (typePicker != null && typePicker.isShowing()) {
			typePicker.dismiss();
		}

		typePicker = new BottomTypePopup(activity, activity.getString(R.string.certificate_search_type), certificateTypes, certificateType, new ItemClickListener() {
			@Override
			public void onItemClick(int position, int subPosition) {
				// A negative position clears the choice, so the query sends a null type.
				if (position < 0) {
					certificateType = null;
					typeButton.setText("");
					return;
				}

				certificateType = ((SimpleBean) certificateTypes.get(position)).id;
				typeButton.setText(((SimpleBean) certificateTypes.get(position)).name);
			}
		});
	}

	@Override
	public void onThrottledClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_certificate) {
			if (certificateTypes == null) {
				pendingQuery = true;
				onRetry();
				return;
			}
			showTypePicker();
		} else if (id == R.id.btn_query) {
			String name = nameInput.getText().toString();
			String idCard = idCardInput.getText().toString();
			int lName = name.trim().length();
			int lIdCard = idCard.trim().length();
			// Lengths are taken from trimmed text, so input of only spaces counts as empty, but
			// the untrimmed strings are the ones sent.
			if (lName == 0 || lIdCard == 0) {
				int hint;
				if (lName == 0 && lIdCard == 0) {
					hint = R.string.certificate_search_name_idcard_input;
				} else if (lName == 0) {
					hint = R.string.certificate_search_name_input;
				} else {
					hint = R.string.certificate_search_idcard_input;
				}

				DateTimeUtils.showToastResourceShort(activity, hint);
				return;
			}
			Intent intent = new Intent(activity, NortaDorListActivity.class);
			intent.putExtra("title", this.title);
			intent.putExtra("name", name);
			intent.putExtra("id_card", idCard);
			intent.putExtra("type", certificateType);
			startIntent(intent);
		}
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.what != 0) return;
		// The list is kept only when arg1 is 0 and the payload is an ArrayList. Either way the
		// load is over, so loadThread is cleared and onRetry can start another.
		if (msg.arg1 == 0) {
			if (msg.obj != null && msg.obj instanceof ArrayList) {
				certificateTypes = (ArrayList) msg.obj;
			}
		}
		loadThread = null;
		if (pendingQuery) {
			pendingQuery = false;
			// If the load failed, the waiting picker is dropped rather than retried.
			if (certificateTypes != null) {
				showTypePicker();
			}
		}
	}

	@Override
	public void dismissDialog() {
		pendingQuery = false;
		super.dismissDialog();
		if (certificateTypes != null) {
			certificateTypes.clear();
			certificateTypes = null;
		}
		if (typePicker != null) {
			typePicker.dismiss();
			typePicker = null;
		}
	}

	@Override
	public void onRetry() {
		// Does nothing while a load is running.
		if (loadThread != null) return;
		loadThread = new CertificateTypeTask(handler, 0);
		loadThread.start();
	}

	public void cancelPendingQuery() {
		this.pendingQuery = false;
	}

}
