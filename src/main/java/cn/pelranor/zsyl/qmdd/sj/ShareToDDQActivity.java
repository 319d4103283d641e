/*
 * Forwards a parsed share to the Activity_xqfs posting screen, using the same start-now-or-park
 * logic as ShareToDDActivity. The difference is the extras: onShareReady writes share_type and
 * web_pic and, depending on the kind, share text or a web link with its title. ToShare replays a
 * parked intent once and then clears it.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.LogoPageActivity;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.Activity_xqfs;

import java.util.HashMap;

// 聚合第三方/ 到圈子
public class ShareToDDQActivity extends ShareBaseActivity {

	Intent resultIntent = null;
	/**
	 * One static slot that survives this activity and is filled only when the user cannot post
	 * yet.
	 */
	private static Intent pendingShareIntent = null;

	public static void ToShare(Activity activity){
		if (pendingShareIntent!=null){
			Intent intent = new Intent();
			intent.putExtras(pendingShareIntent);
			intent.setClass(activity, Activity_xqfs.class);
			activity.startActivity(intent);
			pendingShareIntent = null;
		}
	}

	private void dispatchShare() {
		// With shareType 0 no extras were set, so only the logo page opens.
		if (resultIntent != null && shareType > 0) {
			if (QmddApplication.qmdd_agreement.length()>0 && AppState.userId > 0) {
				resultIntent.setClass(this, Activity_xqfs.class);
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
		// A single image (5) is grouped with video (4) under share_type 4, and only several images
		// use share_type 2; a text share also passes any image found in its extras as web_pic.
		switch (shareType) {
			case 1:
				resultIntent.putExtra("share_type", 1);
				resultIntent.putExtra("share", shareText);
				resultIntent.putExtra("web_pic", picPath);
				break;
			case 2:
				resultIntent.putExtra("share_type", 2);	// 图片消息
				resultIntent.putExtra("web_pic", picPath);
				break;
			case 3:
				resultIntent.putExtra("share_type", shareType);
				resultIntent.putExtra("web_content", "");	// 气泡内容为空
				HashMap<String, String> result = new HashMap<String, String>();
				result.put("type_id", "5");
				result.put("title", shareTitle);
				result.put("pic", picPath);
				result.put("linkurl", shareLink);
				ChatShare.fillWebLink(result);
				// weblink takes the map's web_link entry after ChatShare.fillWebLink has been
				// given the map.
				resultIntent.putExtra("weblink", result.get("web_link"));
				// 宣传标题
				resultIntent.putExtra("web_title", shareTitle);
				// 宣传图片
				resultIntent.putExtra("web_pic", picPath);
				break;
			case 5:
			case 4:
				resultIntent.putExtra("share_type", 4);
				resultIntent.putExtra("web_pic", picPath);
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
