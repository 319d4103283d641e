package cn.pelranor.zsyl.qmdd.gfofficial.adapter;

import android.app.Activity;
import android.os.Handler;

/**
 * The ranking rows of the rank screen shown as a grid (the type that has no total or countdown).
 */
public class RankGridAdapter extends rank.adapter.RankListAdapter {

	public RankGridAdapter(Activity activity, String tag, Handler handler) {
		super(activity);
	}
}
