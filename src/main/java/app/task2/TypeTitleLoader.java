/*
 * Loads servant types and keeps a process-wide cache from id to title, optionally posting a
 * filtered list to a Handler. prefetch starts a loader with no Handler only when none is running
 * and the cache is empty. run records the title of every type. For type 2 it keeps only items with
 * a first image, for type 1 only items with a second image, and for other types every item. Each
 * kept item gets state 3 before the list is sent.
 */
package app.task2;

import android.os.Handler;
import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

import java.util.ArrayList;

import app.api.ServantTypeApi;

public class TypeTitleLoader extends Thread{
    private static SparseArray titles=new SparseArray();
    private static Thread thread = null;//全局控制只能有一个在加载
    public static void prefetch(){
        synchronized (TypeTitleLoader.class){
            if (thread==null&&titles.size()==0){
                thread = new TypeTitleLoader(null,0,0);
                thread.start();
            }
        }
    }
    /**
     * Returns "" for an unknown id, including before the first load has finished.
     */
    public static String getTitle(int data_type_id){
        return titles.get(data_type_id)==null?"":(String)titles.get(data_type_id);
    }

    Handler handler;
    int what;
    int type;

    public TypeTitleLoader(Handler h,int w,int type){
        handler = h;
        what = w;
        this.type = type;
    }

    @Override
    public void run() {
        ArrayList<BaseTypeBean> temps = ServantTypeApi.loadServantType(0, 0);
        ArrayList<BaseTypeBean> temp=new ArrayList<>();
        if (temps.size()>0){
            for (BaseTypeBean bt:temps){
                synchronized (titles){
                    titles.put(bt.getId(),bt.getTitle());
                }
                // Titles are stored before this filter, so skipped items still get a cached title.
                if (type==2&&bt.getImgs().get(0).length()==0)continue;
                if (type==1&&bt.getImgs().get(1).length()==0)continue;
                bt.setState(3);
                temp.add(bt);
            }
        }
        if (handler!=null){
            // arg1 echoes type, arg2 is 1 and obj is the filtered list; with no Handler, the list
            // is cleared instead.
            handler.sendMessage(handler.obtainMessage(what,type,1,temp));
        }else{
            temp.clear();
        }
        temps.clear();
        // Clearing under the class lock pairs with the check in prefetch, so a new prefetch can
        // start only after this run ends.
        synchronized (TypeTitleLoader.class){
            thread=null;
        }
    }
}
