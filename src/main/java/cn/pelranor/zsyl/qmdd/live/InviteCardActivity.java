/*
 * Shows invite card images for a live program, one per tab, and opens a popup for the card on
 * screen. onCreate reads the ids and a parameter map from the intent, shows a wait dialog and
 * starts a DrawInfoThread. handleCustomMessage stores the returned DrawInfoBean, rebuilds the tabs
 * and calls refreshCard, as does each tab tap. Counts from child screens opened with request 1047
 * add up in totalNum and are returned on close.
 */
package cn.pelranor.zsyl.qmdd.live;

import app.text.FormatUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.bean.DrawInfoBean;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.common.PopupFactory;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.TabAdapter;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.live.thread.DrawInfoThread;
import cn.pelranor.zsyl.qmdd.tool.UrlUtil;
import cn.pelranor.zsyl.qmdd.tool.picture.CardPictureTask;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.HashMap;

public class InviteCardActivity extends NetworkTipsBaseActivity {
	private final String TAG = InviteCardActivity.class.getSimpleName();
	LinearLayout tabContainer;
	MyImageView cardImage;
	HorizontalScrollView tabScroll;
	DrawInfoBean drawInfo;
	String liveId;
	String liveProgramId;
	int totalNum;
	CardPictureTask cardPictureTask;
	TabAdapter tabAdapter;
	/**
	 * Parameters from the intent's "map" extra. refreshCard adds "invite_card" once a local card
	 * is shown, and the more button opens the popup only when that key is present.
	 */
	HashMap<String, String> params;
 
	private void refreshCard() {
		if (drawInfo == null)
			return;
		// An empty data list still creates a task, given null entry and live data along with
		// params and the current dialog.
		if (drawInfo.data.size() == 0) {
			cardPictureTask = new CardPictureTask(cardImage, null, null, params,dialog);
		}
		// A selected index at or past the tab item count returns here, before any list lookup.
		if (tabAdapter.selectedIndex >= tabAdapter.items.size())
			return;
		String card = FormatUtils.nullToEmpty(drawInfo.data.get(tabAdapter.selectedIndex).card_path);
		// a card already stored locally is shown directly, otherwise it is generated
		if (UrlUtil.getFileSize(card) > 0) {
			Bitmap bm = ImageLoader.decodeBitmap(card,
					drawInfo.data.get(tabAdapter.selectedIndex).card_width, drawInfo.data.get(tabAdapter.selectedIndex).card_height, 0, false, 0);
			cardImage.setImageBitmap(bm);
			// Recording the path enables the more button; the dialog is dismissed here because no
			// task takes it over.
			params.put("invite_card", card);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} else {
			// The earlier task is cancelled before one is built for the selected entry, using the
			// live data keyed by liveProgramId.
			if (cardPictureTask != null)
				cardPictureTask.cancel();
			cardPictureTask = new CardPictureTask(cardImage, drawInfo.data.get(tabAdapter.selectedIndex),
					drawInfo.live_data.get(liveProgramId), params,dialog);
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finishWithResult(false);
			break;
			
		case R.id.more:
			if (params.get("invite_card") != null) {
				params.put("is_invite", "0");
				popup = PopupFactory.create(this, params);
	            popup.show(true);
			}
			break;
			
		}
		
	}
	@Override
	public void onRetry() {

	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// On arg1 0 the first tab is selected before the tabs get the new data; any other
			// value only closes the dialog. refreshCard runs in both cases and returns at once if
			// nothing was ever loaded.
			if (msg.arg1 == 0) {
				drawInfo = (DrawInfoBean) msg.obj;
				tabAdapter.selectedIndex = 0;
				tabAdapter.setData(drawInfo.data,false);
				tabScroll.setVisibility(View.VISIBLE);
			} else if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			refreshCard();
			break;
		}
	}

	@Override
	protected boolean finishWithResult(boolean backEvent) {
		// returnResult is set only by onActivityResult; with backEvent true the caller does the
		// finishing.
		if (returnResult) {
			Intent data = new Intent();
			data.putExtra("num", totalNum);
			setResult(RESULT_OK, data);
		}
		if (!backEvent)
			finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1047) {
				int num = data.getIntExtra("num", 0);
				// Only positive counts are added: results of 3 and 2 from two child screens give
				// totalNum 5, returned as "num".
				if (num > 0) {
					returnResult = true;
					totalNum += num;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.invite_card_show);
		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(R.string.invite_card);
		ImageView more = (ImageView) findViewById(R.id.more);
		more.setImageResource(R.drawable.more_btn_v_gray_50x40);
		Intent intent = getIntent();
		liveId = FormatUtils.nullToEmpty(intent.getStringExtra("live_id"));
		liveProgramId = FormatUtils.nullToEmpty(intent.getStringExtra("live_program_id"));
		params = JsonBeanUtil.parseStringToMap(intent.getStringExtra("map"));
		params.remove("show_hb");
		PopupFactory.initParams(params);

		cardImage = (MyImageView) findViewById(R.id.card_show);
		tabScroll = (HorizontalScrollView) findViewById(R.id.card_tab);
		tabScroll.setVisibility(View.VISIBLE);
		tabContainer = (LinearLayout) findViewById(R.id.tabPager);
		tabAdapter = new TabAdapter(tabContainer, this,
				new OnItemActionListener() {

					@Override
					public void onItemAction(int id, int position) {
						dialog = DialogUtil.showWaitDialogWithMessage(InviteCardActivity.this, "");
						refreshCard();
					}
				});


		// This dialog is closed by refreshCard's local-file path or the failure branch of
		// handleCustomMessage, or is passed to a CardPictureTask.
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		new DrawInfoThread(liveId, liveProgramId, "",
				handler, 0).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tabAdapter != null)
			tabAdapter.release();
	}
}
