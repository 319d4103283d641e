/*
 * Background thread that loads one area list through AreaDao and sends it to the Handler under the
 * given what code.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;

import app.text.FormatUtils;

public class CountryLoader extends Thread{
    Handler handler;
    int what;
    String country;//国家

    public CountryLoader(Handler handler, int what, String country){
        this.handler=handler;
        this.what=what;
        this.country=country;
    }

    @Override
    public void run() {
        if (handler!=null){
            Message msg = handler.obtainMessage(what);
            // A country that parses to 0 selects the mainland province list; any other value loads
            // that country's city areas.
            if (FormatUtils.parseInt(country)==0){
                msg.obj= AreaDao.getMainlandProvinces();
            }else{
                msg.obj= AreaDao.getCityAreas(country);
            }
            handler.sendMessage(msg);
        }
    }
}
