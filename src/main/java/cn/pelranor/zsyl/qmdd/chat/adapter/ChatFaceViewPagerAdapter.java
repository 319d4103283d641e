/*
 * Supplies the pages of the face pager, one per face set, each a grid. A grid's adapter is built
 * once per brow_id and cached in gridAdapters, so a page that is created again reuses it.
 * ChatFacePanel calls refreshGrid when the page changes and release on teardown.
 */
package cn.pelranor.zsyl.qmdd.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.HeaderGridView;

import java.util.HashMap;

public class ChatFaceViewPagerAdapter extends BaseAdverPagerAdapter<BrowBean> {
    HashMap gridAdapters = new HashMap();
    ChatFacePanel.FaceListener listener;
    int spacerHeight=0;
    FrameLayout.LayoutParams spacerParams;

    public ChatFaceViewPagerAdapter(Context context,String act,int w,int h, ChatFacePanel.FaceListener listener) {
        super(context,act,w,h);
        this.listener=listener;
        spacerHeight=(int) (65* AppState.screenScale);
        spacerParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,spacerHeight);
    }

    /**
     * Type 1 sets get 6 columns and have no delete view and no footer. Other sets get 8 columns, a
     * visible delete view and a blank footer of spacerHeight, 65 scaled units. The page is
     * inflated fresh on each call, so each grid gets one footer. Positions past the list return
     * null.
     */
    @Override
    public View createItemView(int position) {
        if(position>=items.size())
            return null;
        BrowBean bean=(BrowBean)items.get(position);
        int brow_type=bean.brow_type;
        View convertView=inflater.inflate(R.layout.chat_face_grid, null);
        HeaderGridView faceGrid=(HeaderGridView)convertView.findViewById(R.id.face_grid);
        View show=convertView.findViewById(R.id.face_show_height);
        View del=convertView.findViewById(R.id.face_del);
        faceGrid.setNumColumns(brow_type==1?6:8);
        del.setVisibility(brow_type==1?View.GONE:View.VISIBLE);
        convertView.setTag(faceGrid);
        FaceGridAdapter adapter=(FaceGridAdapter)gridAdapters.get(bean.brow_id);
        if(adapter==null){
            adapter=new FaceGridAdapter(context, BrowDao.getBrowDataList(bean.brow_id),listener,brow_type);
            gridAdapters.put(bean.brow_id,adapter);
        }
        if(brow_type!=1)
        {
            View view=new View(context);
            view.setLayoutParams(spacerParams);
            faceGrid.addFooterView(view);
        }
        faceGrid.setAdapter(adapter);
        show.setOnClickListener(itemClickListener);
        del.setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * Shared by the show and delete views of every page; the clicked view itself is passed on to
     * the listener.
     */
    View.OnClickListener itemClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onViewClick(v);
        }
    };

    /**
     * Only adapters whose brow_id is among the current items are removed and released, and this
     * happens before the base release runs.
     */
    @Override
    public void release() {
        for (Object item:items) {
            BrowBean bean=(BrowBean)item;
            FaceGridAdapter adapter=(FaceGridAdapter)gridAdapters.get(bean.brow_id);
            if(adapter!=null)
            {
                adapter=(FaceGridAdapter)gridAdapters.remove(bean.brow_id);
                adapter.release();
            }
        }
        super.release();
    }

    /**
     * Does nothing for a face set whose page has never been built.
     */
    public void refreshGrid(String browId) {
        FaceGridAdapter adapter=(FaceGridAdapter)gridAdapters.get(browId);
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }
}
