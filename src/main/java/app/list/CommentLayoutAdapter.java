/*
 * Fills a given LinearLayout with a post's comment rows. Each row is bound by one
 * CommentListAdapter, built in the constructor from the post id, handler and list position and
 * shared by all rows.
 */
package app.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;

import app.basetype.AbstractLinearAdapter;

public class CommentLayoutAdapter extends AbstractLinearAdapter {
	public CommentListAdapter itemAdapter;

	public CommentLayoutAdapter(LinearLayout host, Context c, int xqId, Handler h, int itemPos) {
		super(host, c, null);
		itemAdapter = new CommentListAdapter(c, xqId, h, itemPos);
	}

	@Override
	public View createView(Object item, int pos, View convertView) {
		  return bindComment((XqCommentInfo) item, pos, convertView);
	}
	
	public View bindComment(XqCommentInfo info, int pos, View convertView) {
		// A position past the end of the item list is left unbound, and the passed-in view is
		// returned as it is, which may be null.
		if (pos >= items.size())
			return convertView;
		convertView = itemAdapter.bindView(info, pos, convertView);
		return convertView;
	}
}
