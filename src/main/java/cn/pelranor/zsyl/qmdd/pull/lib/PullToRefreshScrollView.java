package cn.pelranor.zsyl.qmdd.pull.lib;

import android.content.Context;
import android.util.AttributeSet;

import cn.pelranor.zsyl.qmdd.fwpt.FwptScrollView;

/** A scroll view (FwptScrollView, which reports its scrolling) that can be pulled down to refresh. */
public class PullToRefreshScrollView extends PullToRefreshBase<FwptScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FwptScrollView createRefreshableView(Context context, AttributeSet attrs) {
        FwptScrollView scrollView = new FwptScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
