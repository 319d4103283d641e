/*
 * Holds a WeatherInfo query and hands it to app.task2.WeatherLoader. The handler constructor sets
 * the request type to "1,7", and results come back to that handler tagged with the given what. The
 * TextView constructor sets type "1" and an icon size but no handler. loadWeather records the
 * target view, then calls requestWeather.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.WeatherInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;


public class WeatherLoader {
    Context context;

    Handler handler;
    int what;

    public WeatherInfo info;
    TextView textView;
    int iconSize;

    /**
     * Handler mode: requests go through app.task2.WeatherLoader and report back with the given what.
     */
    public WeatherLoader(Context context, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.info = new WeatherInfo();
        info.type = "1,7";
    }

    public WeatherLoader(Context context, TextView textView) {
        this.context = context;
        info = new WeatherInfo();
        info.type = "1";
        iconSize = (int) (35 * AppState.screenScale);
        this.textView = textView;
    }

    public void loadWeather(TextView textView, String city, String city_code) {
        this.textView = textView;
        info.city_code = city_code;
        requestWeather(city, city_code);
    }

    public void requestWeather(String city, String city_code) {
        info.city = city;
        info.city_code = city_code;

        // With no handler, as after the TextView constructor, only the city fields are stored and
        // nothing is requested.
        if (handler != null) {
            app.task2.WeatherLoader.load(info, handler, what);
        }
    }
}
