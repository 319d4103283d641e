/*
 * Launch screen that copies club-link values from the starting intent into TabBar's static fields
 * before the rest of startup uses them. Later sources override earlier ones: kf_id and kf_name
 * first, then club_id, club_name and club_logo when club_id is present, then the query parameters
 * of a data URI.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.FormatUtils;

public class ShortCutView extends LogoPageActivity {
	private String logTag = ShortCutView.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent alarmIntent = getIntent();
		if (alarmIntent != null) {
			TabBar.linkClubId = getIntent().getStringExtra("kf_id");
			TabBar.linkClubTitle = getIntent().getStringExtra("kf_name");
			String club_id = getIntent().getStringExtra("club_id"    );
			// The kf values stay in place unless a club_id extra is present.
			if(club_id!=null) {
				TabBar.linkClubId = getIntent().getStringExtra("club_id");
				TabBar.linkClubTitle = getIntent().getStringExtra("club_name");
				TabBar.clubLogo = FormatUtils.nullToEmpty( getIntent().getStringExtra("club_logo"));
			}
			TabBar.institution = getIntent().getStringExtra("institution");
			AppState.logEvent(logTag, TabBar.linkClubId + " kf_id----kf_name " + TabBar.linkClubTitle + " ins" +TabBar.institution );
			String message = alarmIntent.getDataString();

			// Opened through a browsable link
			if (message != null) {
				Uri uri = Uri.parse( message );
				// getQueryParameter gives null for a missing key, so a link without club_id clears
				// any id set from the extras.
				TabBar.linkClubId = uri.getQueryParameter("club_id");
				TabBar.linkClubTitle = uri.getQueryParameter("club_title");
				AppState.logEvent(logTag, "browsable="+message);
			}
		}
	}

}
