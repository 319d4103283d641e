/*
 * Forwards a parsed share to the chat send screen. onShareReady maps shareType to a message type
 * and payload in resultIntent. dispatchShare then opens SjSendToActivity at once if the agreement
 * string is non-empty and a user id is set. Otherwise it parks the intent in a static slot and
 * opens the logo page, and ToShare later replays that slot once and clears it.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.LogoPageActivity;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

// 聚合第三方
public class ShareToDDActivity extends ShareBaseActivity {

	Intent resultIntent = null;
	/**
	 * Static so it outlives this activity; it holds one share, and a newer share replaces an older
	 * one.
	 */
	private static Intent pendingShareIntent = null;

	public static void ToShare(Activity activity){
		if (pendingShareIntent!=null){
			Intent intent = new Intent();
			intent.putExtras(pendingShareIntent);
			intent.setClass(activity, SjSendToActivity.class);
			activity.startActivity(intent);
			pendingShareIntent = null;
		}
	}

	private void dispatchShare() {
		// With shareType 0 nothing is parked, and only the logo page opens.
		if (resultIntent != null && shareType > 0) {
			if (QmddApplication.qmdd_agreement.length()>0 && AppState.userId > 0) {
				resultIntent.setClass(this, SjSendToActivity.class);
				startActivity(resultIntent);
				finish();
				return;
			}
			pendingShareIntent = resultIntent;
		}
		Intent intent = new Intent(this, LogoPageActivity.class);
		startActivity(intent);
    	this.finish();
	}

	@Override
	public void onShareReady() {
		resultIntent = new Intent();
		resultIntent.putExtra("third_share", 1);
		// Single and multiple images both become msg_type 4, with msg_str holding one path or a
		// comma list.
		switch (shareType) {
			case 1:
				resultIntent.putExtra("msg_type", 1);	// 文本消息
				resultIntent.putExtra("msg_str", shareText);
				break;
			case 5:
			case 2:
				resultIntent.putExtra("msg_type", 4);	// 图片消息
				resultIntent.putExtra("msg_str", picPath);
				break;
			case 3:
				resultIntent.putExtra("msg_type", 23); // 分享链接
				HashMap<String, String> result = new HashMap<String, String>();
				result.put("type_id", "5");
				result.put("title", shareTitle);
				result.put("pic", picPath);
				result.put("linkurl", shareLink);
				// msg_str takes the map's web_link entry after the map has gone through
				// ChatShare.fillWebLink.
				ChatShare.fillWebLink(result);
				resultIntent.putExtra("msg_str", result.get("web_link"));
				resultIntent.putExtra("share_type", 23);
				break;
			case 4:
				resultIntent.putExtra("msg_type", 19);	// 短视频
				resultIntent.putExtra("msg_str", picPath);
				break;
			default:
				break;
		}
		dispatchShare();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
