/*
 * Shows a row of counter items, each with an icon and a formatted click count, and reports taps to
 * an action listener. Positions are recorded by bean id during binding, so updateClicks and
 * refreshItem can change one item's count later. The item with id 184 also gets a touch listener
 * that sends a click at once and starts a repeating timer held in clickTimer. On the first
 * interaction it measures that item and places a curve animation above it, but only when an
 * activity was given.
 */
package app.basetype;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.holder.ViewHolderBase;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsBean;
import cn.pelranor.zsyl.qmdd.tool.BezierCurveGifView;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class StatisticsAdapter extends AbstractLinearAdapter {
    public interface OnItemActionListener {
        void onItemClick( View view, int action,int type);
    }
    private LayoutInflater inflater;
    /**
     * Maps bean id to its position; filled as items are bound and emptied by clear.
     */
    private SparseArray idToPosition = new SparseArray();

    OnItemActionListener listener;

    public int itemLayout = R.layout.statistics_item;
    int textColor = R.color.black_333333;
    /**
     * Created and driven by the touch listener of item 184; clear stops it.
     */
    AdTimer clickTimer;
    NetworkTipsBaseActivity activity;
    public View highlightView;
    BezierCurveGifView curveGifView;
    public int viewWidth;
    public int viewHeight;
    public int viewLeft;
    private LinearLayout.LayoutParams itemParams;
    public StatisticsAdapter(LinearLayout layoutView, Context c, int textColor, OnItemActionListener listener, int w, int h, int type) {
        super(layoutView, c, null);
        this.listener = listener;
        // A text color of 0 means the default dark gray.
        this.textColor = textColor==0 ? R.color.black_333333 : textColor;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        float scale = AppState.screenScale;
        // Type 1 uses 18-unit icons and the horizontal layout; any other type uses 20-unit icons
        // and the default layout.
        int imageSize = (int)((type==1 ? 18 : 20)*scale);
        imageLoader = new ImageRequest2(imageSize,imageSize).setCacheKeys(pendingLoads);

        setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        itemParams = new LinearLayout.LayoutParams(w,h);
        // A MATCH_PARENT width gets weight 1, so such items share the row width equally.
        if(w==LinearLayout.LayoutParams.MATCH_PARENT)
            itemParams.weight = 1;
        if(type==1) {
            itemLayout = R.layout.statistics_item_horizontal;
        }
    }
    public StatisticsAdapter(LinearLayout layoutView, Context c, int textColor, OnItemActionListener listener, int w, int h) {
        this(layoutView, c, textColor, listener, w, h, 0);
    }
    public StatisticsAdapter(LinearLayout layoutView, NetworkTipsBaseActivity a,  OnItemActionListener listener, int w, int h) {
        this(layoutView, a, 0,listener,w,h);
        // Only this constructor sets the activity, and without it showCurveGif does nothing.
        activity = a;
    }

    @Override
    public View createView(Object item, int position, View recycleView) {
        return bindView((StatisticsBean)item,position,recycleView);
    }

    @Override
    public void clear(){
        super.clear();
        idToPosition.clear();
        if(clickTimer!=null){
            clickTimer.stopAndClear();
        }
    }

    public int updateClicks(int id, int count, int sel){
        // Returns -1 for an id never bound; otherwise updates the bean only and returns its
        // position, without redrawing.
        if(idToPosition.get(id)==null)
            return -1;
        int pos = (int)idToPosition.get(id);
        StatisticsBean bean = (StatisticsBean)items.get(pos);
        bean.clicks_num = count;
        bean.sel = sel;
        return pos;
    }

    public void refreshItem(int id, int c, int sel){
        int position = updateClicks(id,c,sel);
        if(position==-1)
            return;
        refreshItem(position);
    }

    public View bindView(final StatisticsBean bean, final int position, View cv) {
        ViewHolderBase holder;
        if (cv == null) {
            cv = inflater.inflate(itemLayout, null);
            holder = new ViewHolderBase();
            cv.setLayoutParams(itemParams);
            holder.title = (TextView) cv.findViewById(R.id.tv_num);
            holder.title.setTextColor(context.getResources().getColor(textColor));
            holder.logo = ((MyImageView) cv.findViewById(R.id.iv_logo));
            holder.logo.imageLoader = new ImageRequest(context,imageLoader).into(holder.logo);
            cv.setTag(holder);
        } else {
            holder = (ViewHolderBase) cv.getTag();
        }
        if(bean.id==184)
            highlightView = cv;
        if(bean.id==7){
            holder.title.setText(R.string.livedetail_mall);
        }else
            holder.title.setText(DateTimeUtils.formatCount(bean.clicks_num));

        holder.logo.imageLoader.size(bean.getLogoRes()).build();
        holder.logo.setContentDescription(bean.getWord());
        // Recorded on every bind, so the map always holds each id's latest position.
        idToPosition.put(bean.id, position);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click on item 184 measures it once, since viewWidth stays non-zero
                // afterwards.
                if(bean.id==184 && viewWidth == 0){
                    viewWidth = v.getWidth();
                    viewHeight = v.getHeight();
                    viewLeft = DateTimeUtils.getViewX(v);
                    showCurveGif();
                }
                listener.onItemClick(v,bean.id,1);
            }
        });
        // That touch listener returns true for every event, so on such items presses come from it
        // rather than from the click listener above.
        if(bean.id==184 && !bean.is_latest)
            cv.setOnTouchListener(new StatisticsTouchListener(this,bean));

        return cv;
    }

    final void showCurveGif(){
        if(activity==null)
            return;
        // The animation view is created at most once, sized twice the item width by 280 scaled
        // units, with its bottom margin half the item height.
        if(curveGifView==null){
            int w = viewWidth;
            int left = viewLeft;
            curveGifView = new BezierCurveGifView(activity);
            int rh = (int)(280* AppState.screenScale);
            RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(w*2, rh);
            paramsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsView.bottomMargin = viewHeight/2;
            int startL = w/2;
            // If three item widths from the item's left reach the screen edge, the view shifts
            // left instead: w=100, left=900 on a 1080 screen gives leftMargin 800 and start x 150;
            // left=200 gives leftMargin 150 and start x 50.
            if(w*3+left>= AppState.screenWidth){
                paramsView.leftMargin = left -w;
                startL += w;
            }else
                paramsView.leftMargin = left - startL;
            activity.baseLayout.addView(curveGifView,paramsView);

            curveGifView.setStartPosition(startL,rh);
        }
    }

    public void stopCurveGif(){
        if(curveGifView!=null)
            curveGifView.start();
    }
}
