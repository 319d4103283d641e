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
			// The kf_id and kf_name extras are read first. A club_id extra replaces both, and it
			// also sets the logo, with null turned into an empty string.
			TabBar.clubId = getIntent().getStringExtra("kf_id");
			TabBar.clubName = getIntent().getStringExtra("kf_name");
			String club_id = getIntent().getStringExtra("club_id"    );
			if(club_id!=null) {
				TabBar.clubId = getIntent().getStringExtra("club_id");
				TabBar.clubName = getIntent().getStringExtra("club_name");
				TabBar.clubLogo = FormatUtils.nullToEmpty( getIntent().getStringExtra("club_logo"));
			}
			TabBar.institution = getIntent().getStringExtra("institution");
			AppState.logEvent(logTag, TabBar.clubId + " kf_id----kf_name " + TabBar.clubName + " ins" +TabBar.institution );
			String message = alarmIntent.getDataString();

			// Opened through a browsable link
			if (message != null) {
				Uri uri = Uri.parse( message );
				// Query values from the link replace any club id or name taken from the extras. A
				// missing parameter sets the field to null.
				TabBar.clubId = uri.getQueryParameter("club_id");
				TabBar.clubName = uri.getQueryParameter("club_title");
				String str= "browsable="+message;
				AppState.logEvent(logTag, str );
			}
		}
	}

}
