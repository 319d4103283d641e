/*
 * Shows a post's comments in a recycled list view. Each row is bound through one
 * CommentListAdapter, built once from the context, post id, handler and position.
 */
package app.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;

public class CommentListViewAdapter extends RecycledViewAdapter {
	public CommentListAdapter commentAdapter;

	public CommentListViewAdapter(Context c, int xqId, Handler h, int itemPos) {
		commentAdapter = new CommentListAdapter(c, xqId, h, itemPos);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// An out-of-range position returns the recycled view unchanged instead of reading past the
		// item list.
		if (pos >= items.size())
			return convertView;
		XqCommentInfo info = (XqCommentInfo) items.get(pos);
		convertView = commentAdapter.bindView(info, pos, convertView);
		return convertView;
	}
}
