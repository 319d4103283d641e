package cn.pelranor.zsyl.qmdd.gfofficial.adapter;

import android.app.Activity;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;

import java.util.ArrayList;

/**
 * The ranking rows of the rank screen (rows as rank.adapter.RankListAdapter draws them), with the
 * filters the rows were loaded with and the share and report types of the ranking.
 */
public class RankListAdapter extends rank.adapter.RankListAdapter {
	public ArrayList<GFClubFilter> filters = new ArrayList<GFClubFilter>();
	public int shareType;
	public int reportType;

	public RankListAdapter(Activity activity, String tag, String projectName, int projectId, Handler handler) {
		super(activity);
	}

	public void setShareReportType(int shareType, int reportType) {
		this.shareType = shareType;
		this.reportType = reportType;
	}
}
