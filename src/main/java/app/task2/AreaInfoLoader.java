/*
 * Background thread that reads an area list through AreaDao and posts it to the Handler under the
 * given what code. The country and province strings pick the level. If both parse to 0, it loads
 * the top-level list. If only province parses to 0, it loads that country's regions. Otherwise it
 * loads the province's city group. Both strings are also returned in the message Bundle.
 */
package app.task2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;

import app.text.FormatUtils;

public class AreaInfoLoader extends Thread {
    Handler handler;
    int what;
    String country;
    String province;

    public AreaInfoLoader(Handler handler, int what, String country, String province){
        this.handler=handler;
        this.what=what;
        this.country=country;
        this.province=province;
    }

    @Override
    public void run() {
        if (handler!=null){
            Message msg = handler.obtainMessage(what);
            if (FormatUtils.parseInt(country)==0&&FormatUtils.parseInt(province)==0){
                msg.obj= AreaDao.getAreas(1);
            }else if (FormatUtils.parseInt(province)==0){
                msg.obj= AreaDao.getRegionAreas(country);
            }else{
                msg.obj= AreaDao.getCityAreaGroup(country,province);
            }
            Bundle bundle = new Bundle();
            bundle.putString("province",province);
            bundle.putString("country",country);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
