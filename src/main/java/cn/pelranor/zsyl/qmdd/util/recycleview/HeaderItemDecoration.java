/*
 * Draws one set view over the top of a RecyclerView after its children are drawn, laid out inside
 * the padding at a fixed place, so items scroll beneath it.
 */
package cn.pelranor.zsyl.qmdd.util.recycleview;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private View headerView;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Draw the header view at the top of the RecyclerView
        if (headerView != null && parent.getChildCount() > 0) {
            parent.getLayoutManager().getDecoratedTop(parent.getChildAt(0));
            int left = parent.getPaddingLeft();
            int top = parent.getPaddingTop();
            int right = parent.getWidth() - parent.getPaddingRight();
            // The view keeps its current height, so one never measured or laid out gets zero
            // height; nothing is drawn while the list has no children.
            int bottom = headerView.getHeight() + top;

            headerView.layout(left, top, right, bottom);
            headerView.draw(c);
        }
    }
}
