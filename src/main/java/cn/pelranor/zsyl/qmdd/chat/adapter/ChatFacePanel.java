/*
 * Drives the emoji panel under a chat input: a ViewPager of face grids, one page per face set,
 * with a horizontal tab strip that follows the selected page. The constructor sizes the pager from
 * AppState.screenScale and queues a BrowDataLoader job with dataHandler. When message 0 arrives,
 * the face sets are read from BrowDao and given to both the tab adapter and the page adapter, so
 * browList, menuAdapter and faceAdapter line up by position. Page selection then comes back
 * through onPageChanged to highlight and scroll the tab, and callers toggle the height and call
 * release on teardown.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.image.ImageCache;
import app.imageload.ImageLoader2;
import app.task.BrowDataLoader;
import app.ui2.ItemClickListener;
import app.widget.FaceMenuAdapter;

import java.util.ArrayList;

public class ChatFacePanel {
    Activity activity;
    View panelView;
    EditText editText;
    int menuHeight;
    /**
     * Pixel heights of the pager in its two states, 250 and 420 scaled units; with a screenScale
     * of 2 they are 500 and 840. resetMaxHeight later sets maxHeight to -1.
     */
    int expandedHeight, maxHeight;
    public int currentHeight;
    FrameLayout.LayoutParams pagerParams;
    HorizontalScrollView menuScroll;
    LinearLayout menuLinear;
    ViewPager facePager;
    ArrayList browList=new ArrayList();
    FaceMenuAdapter menuAdapter;
    ChatFaceViewPagerAdapter faceAdapter;
    FaceListener faceListener;
    boolean showAll=false;

    public ChatFacePanel(Activity activity, View panelView, EditText editText, FaceListener listener) {
        this(activity,panelView, editText,listener,false);
    }

    public ChatFacePanel(Activity activity, View panelView, EditText editText, FaceListener listener,boolean showAll) {
        this.editText = editText;
        this.panelView = panelView;
        this.activity = activity;
        faceListener = listener;
        this.showAll=showAll;
        facePager = (ViewPager) panelView.findViewById(R.id.face_viewPager);
        facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each page gets the full screen width and a height of 135 scaled units. The caller's
        // listener is passed on so taps on the pages reach it.
        faceAdapter = new ChatFaceViewPagerAdapter(activity, "", AppState.screenWidth,(int)(135* AppState.screenScale),listener);
        facePager.setAdapter(faceAdapter);
        menuScroll = (HorizontalScrollView) panelView.findViewById(R.id.face_menu_scroll);
        menuLinear = (LinearLayout) panelView.findViewById(R.id.face_menu_linear);
        expandedHeight = (int) (250* AppState.screenScale);
        maxHeight=(int)(420* AppState.screenScale);
        menuHeight = (int) (43* AppState.screenScale);
        currentHeight=expandedHeight;
        pagerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, currentHeight);
        facePager.setLayoutParams(pagerParams);

        // dataHandler is a field initializer, so it already exists here. The faces arrive later
        // through handleMessage, not before the constructor returns.
        BrowDataLoader.enqueue(dataHandler, 0);
    }

    /**
     * The no-argument Handler runs on the looper of the thread that builds the panel. Only message
     * 0 does work, and an empty list leaves both adapters as they were.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    browList = BrowDao.getBrowList(showAll);
                    if(browList.size()==0)
                        return;
                    // A tab tap jumps the pager to the same index, because tabs and pages are
                    // built from the same browList order.
                    menuAdapter = new FaceMenuAdapter(menuLinear, activity, browList, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, int size) {
                            facePager.setCurrentItem(position);
                        }
                    });
                    faceAdapter.setData(browList);
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Marks the tab, refreshes that set's cached grid and scrolls the strip. Positions 0 to 2
     * scroll to 0 and position 3 scrolls to faceSize. Above 3 the scroll is faceSize*(position-2),
     * so with faceSize 100 position 5 scrolls to 300. The last tab uses position-3 instead, so in
     * ten tabs position 9 scrolls to 600.
     */
    private void onPageChanged(int position) {
        menuAdapter.setSelectedPosition(position);
        faceAdapter.refreshGrid(((BrowBean)browList.get(position)).brow_id);
        int indexOffset = position - 3;
        if (indexOffset < 0)
            menuScroll.scrollTo(0, 0);
        else if (indexOffset > 0) {
            int lastIndex = position == menuAdapter.items.size() - 1 ? 3 : 2;
            menuScroll.scrollTo(menuAdapter.faceSize * (position - lastIndex), 0);
        } else
            menuScroll.scrollTo(menuAdapter.faceSize, 0);
    }


    /**
     * The getter only reads bitmaps already in ImageCache.bitmapCache under a key built from the
     * source, and returns null on a miss without loading anything. A hit is drawn as a square of
     * 20 scaled units.
     */
    public static Html.ImageGetter createImageGetter(){
        Html.ImageGetter imageGetter=new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int size=(int) (20* AppState.screenScale);
                String key= ImageLoader2.cacheKey(-3,-1,0,source,false);
                Bitmap bitmap= (Bitmap) ImageCache.bitmapCache.get(key);
                if(bitmap==null)
                {
                    return null;
                }
                Drawable drawable= new BitmapDrawable(bitmap);
                drawable.setBounds(0,0,size,size);
                return drawable;
            }
        };
        return imageGetter;
    }

    /**
     * Each step is null-checked, and an UnsupportedOperationException from removeAllViews is
     * swallowed so the list and menu are still cleared.
     */
    public void release() {
        if(faceAdapter!=null)
            faceAdapter.release();
        if(facePager!=null){
            try{
                facePager.removeAllViews();
            }catch(UnsupportedOperationException e){

            }
        }
        browList.clear();
        if(menuAdapter!=null)
            menuAdapter.clear();
    }

    /**
     * After this, the next switch to the tall state sets the height to -1, which equals
     * FrameLayout.LayoutParams.MATCH_PARENT.
     */
    public void resetMaxHeight() {
        maxHeight=-1;
    }

    /**
     * getHeight is 0 before the pager has been laid out, so the result is then just menuHeight.
     */
    public int getBottomOffset() {
        return menuHeight + facePager.getHeight();
    }

    /**
     * Any height other than expandedHeight goes back to expandedHeight. The shared pagerParams
     * object is set again so the pager picks up the new height.
     */
    public void toggleHeight() {
        if(currentHeight==expandedHeight)
            currentHeight=maxHeight;
        else
            currentHeight=expandedHeight;
        pagerParams.height=currentHeight;
        facePager.setLayoutParams(pagerParams);
    }

    public interface FaceListener{
        void onFaceSelected(String str);
        void onViewClick(View view);
    }
}
