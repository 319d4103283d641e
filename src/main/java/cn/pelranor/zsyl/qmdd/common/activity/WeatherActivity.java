/*
 * Shows current weather and a forecast list for one city, drawn under a transparent status bar.
 * onCreate takes the city from the launching intent, then from the located city text, then from
 * the app-wide address, and calls loadWeather once it has a city. loadWeather passes the city and
 * district to a WeatherLoader created on first use. That loader's reply reaches messageHandler,
 * which copies weatherLoader.info into the header views, the background image and the
 * WeatherAdapter list. The area selector opens RegionSelectActivity with request code 1011, and
 * onActivityResult reloads only when the picked city differs.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.adapter.WeatherAdapter;
import cn.pelranor.zsyl.qmdd.friend.db.WeatherDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.ui2.LocationText;
import app.ui2.WeatherLoader;

import app.text.FormatUtils;
import app.text.TextHelper;

/**
 * 天气activity
 */
public class WeatherActivity extends MyBaseActivity {
    private TextView areaCityText;
    private TextView weatherNameText;
    private TextView tempText;
    private TextView windText;
    private TextView humidityText;
    private ListView forecastList;
    private ImageView backgroundImage;

    /**
     * Created on the first loadWeather call and reused afterwards; messageHandler reads its info
     * field when a result message arrives.
     */
    WeatherLoader weatherLoader;
    WeatherAdapter weatherAdapter;

    /**
     * City shown and requested; onActivityResult compares a newly picked city against it so the
     * same city is not fetched twice.
     */
    String cityName;
    /**
     * District sent along with the city; empty at start, then the last entry of the picked region
     * code list.
     */
    String districtName;
    /**
     * Area name and code from the last region pick, sent back as area_str and area_code the next
     * time the selector opens; null until a pick, hence nullToEmpty there.
     */
    String areaName;
    String areaCode;
    String regionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);

        int statusHeight = getStatusBarHeight();

        setContentView(R.layout.activity_weather);

        View weatherView = findViewById(R.id.weather_view);
        // The layout flags and transparent status bar let content draw beneath the status bar, so
        // the root view is padded down by the bar's height to keep the header below it.
        weatherView.setPadding(0, statusHeight, 0, 0);

        cityName = FormatUtils.nullToEmpty(getIntent().getStringExtra("city"));
        districtName = "";

        // An empty value or the literal "[]" counts as no city; each fallback runs only when the
        // previous source gave nothing, and a null address bean yields an empty city.
        if (cityName.length() == 0 || cityName.equals("[]")) {
            cityName = LocationText.getCityText();
            if (cityName.length() == 0 || cityName.equals("[]")) {
                cityName = AppState.addressBean != null ? AppState.addressBean.getCity() : "";
            }
        }

        forecastList = (ListView) findViewById(R.id.lv);
        weatherAdapter = new WeatherAdapter(this);
        forecastList.setAdapter(weatherAdapter);

        areaCityText = (TextView)findViewById(R.id.area_city);
        weatherNameText = (TextView)findViewById(R.id.weather_name);
        tempText = (TextView)findViewById(R.id.weather_temp);
        windText = (TextView)findViewById(R.id.wind);
        humidityText = (TextView)findViewById(R.id.humility);
        backgroundImage = (ImageView)findViewById(R.id.weather_bg);

        // If no source supplies a city, nothing is requested and the weather views keep their
        // layout defaults.
        if (cityName.length() > 0) {
            loadWeather(cityName, districtName);
        }
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.area_sel:
                // The picker's answer comes back through onActivityResult under request code 1011;
                // the fixed extras are read by RegionSelectActivity.
                Intent intent = new Intent(this, RegionSelectActivity.class);
                intent.putExtra("area_str", FormatUtils.nullToEmpty(areaName));
                intent.putExtra("area_code", FormatUtils.nullToEmpty(areaCode));
                intent.putExtra("parent_code", "0");
                intent.putExtra("parent_type", 1);
                intent.putExtra("select_type", 2);
                intent.putExtra("sel_set", "1,2");
                startActivityForResult(intent, 1011);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves the current city, district and weather untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1011 && data != null) {
            // The stored area fields are replaced before the city check, so they hold the new pick
            // even when the weather is not reloaded.
            String newAreaCode = data.getStringExtra("area_code");
            areaCode = newAreaCode;
            areaName = data.getStringExtra("area_str");
            regionCode = data.getStringExtra("region_code");

            ArrayList<String> arr = TextHelper.splitToList(areaName, getString(R.string.split_separate), true);
            ArrayList<String> regionArr = TextHelper.splitToList(regionCode, getString(R.string.split_separate), true);
            // The district is the last entry of the split region code list, or empty when that
            // list is empty.
            districtName = regionArr.size() > 0 ? regionArr.get(regionArr.size() - 1) : "";

            if (arr.size() > 0) {
                int size = arr.size();
                if (size >= 1) {
                    // With two or more parts the second is the city, and with one part it is that
                    // part: for parts A, B, C the city is B; for A alone it is A.
                    String city = arr.get(size < 2 ? 0 : 1);
                    // Picking the same city again returns here without a reload, although
                    // districtName was already replaced above.
                    if (city.equals(cityName)) {
                        return;
                    }
                    cityName = city;
                    loadWeather(city, districtName);
                }
            }
        }
    }

    private void loadWeather(String cityName, String district) {
        // The city label changes at once, before the weather result arrives.
        areaCityText.setText(cityName);
        if (weatherLoader == null) {
            weatherLoader = new WeatherLoader(this, messageHandler, 0);
        }
        weatherLoader.requestWeather(cityName, district);
    }

    /**
     * Only a message with what 0, arg1 0 and arg2 1 fills the views, and every message then goes
     * to the default handling. Any exception during the update is caught and printed, so it does
     * not propagate out of the handler.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0 && msg.arg1 == 0 && msg.arg2 == 1) {
                    humidityText.setText(getString(R.string.weather_humidity, weatherLoader.info.humidity) + "%");
                    weatherNameText.setText(weatherLoader.info.weather);
                    tempText.setText(getString(R.string.weather_temp, weatherLoader.info.temp));
                    windText.setText(weatherLoader.info.wind);

                    // The background is a gif that WeatherDao picks from the weather text; Glide
                    // loads it into the full-screen image.
                    String image = WeatherDao.getWeatherImage(weatherLoader.info.weather, "gif");
                    Glide.with(WeatherActivity.this).load(image).into(backgroundImage);

                    // The forecast rows are replaced only when the result carries forecast data;
                    // otherwise the previous rows stay.
                    if (weatherLoader.info.datas != null) {
                        weatherAdapter.setItems(weatherLoader.info.datas);
                    }
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter's cache when the activity is destroyed.
        weatherAdapter.clearCache();
    }
}
