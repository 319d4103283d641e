/*
 * Offers three map choices for the address in the "area" extra, which becomes an empty string when
 * absent. Each choice opens its map app through the app's URI scheme when the package is
 * installed, or a mobile map web search otherwise. LoginClick finishes the activity after any
 * click, including clicks on views other than the three items.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.text.FormatUtils;

public class LocationMapActivity extends MyBaseActivity {
    String address;

    //打开百度地图
    private void openBaiduMap() {
        // The address is percent-encoded before it is appended to the URI.
        if (DateTimeUtils.isPackageInstalled("com.baidu.BaiduMap")) {
            //跳转到适配app
            StringBuffer paiduStr = new StringBuffer();
            paiduStr.append("baidumap://map/geocoder?")
                    .append("address=")
                    .append(Uri.encode(address));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(paiduStr.toString()));
            startActivity(intent);
        } else {
            //跳转到网页
            StringBuffer amapStr = new StringBuffer();
            amapStr.append("https://map.baidu.com/mobile/webapp/search/search/qt=s&wd=")
                    .append(Uri.encode(address));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(amapStr.toString()));
            startActivity(intent);
        }
    }

    //打开高德地图
    private void openAmapMap() {
        if (DateTimeUtils.isPackageInstalled("com.autonavi.minimap")) {
            //跳转到适配app
            StringBuffer amapStr = new StringBuffer();
            amapStr.append("androidamap://keywordNavi?")
                    .append("keyword=")
                    .append(Uri.encode(address))
                    .append("&style=2");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(amapStr.toString()));
            // Only this branch pins the intent to its package; the other app branches let the
            // system resolve any handler of the scheme.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } else {
            //跳转到网页
            StringBuffer amapStr = new StringBuffer();
            amapStr.append("https://m.amap.com/search?keywords=")
                    .append(Uri.encode(address));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(amapStr.toString()));
            startActivity(intent);
        }
    }

    //打开腾讯地图
    private void openQqMap() {
        if (DateTimeUtils.isPackageInstalled("com.tencent.map")) {
            //跳转到适配app
            StringBuffer amapStr = new StringBuffer();
            amapStr.append("qqmap://map/search?")
                    .append("keyword=")
                    .append(Uri.encode(address));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(amapStr.toString()));
            startActivity(intent);
        } else {
            //跳转到网页
            StringBuffer amapStr = new StringBuffer();
            amapStr.append("https://map.qq.com/m/place/result/word=")
                    .append(Uri.encode(address)).append("&mode=map/");
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(amapStr.toString()));
            startActivity(web);
        }
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.bd_item) {
            openBaiduMap();
        } else if (id == R.id.gd_item) {
            openAmapMap();
        } else if (id == R.id.tx_item) {
            openQqMap();
        }
        // Runs after every click, so this screen closes whether or not a map was opened.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so that the base class skips its chat service for this
        // screen.
        this.chatServiceEnabled=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_select);
        //接收参数
        Intent intent = getIntent();
        // Stored as an empty string when the extra is absent, so the encoders above never get
        // null.
        address = FormatUtils.nullToEmpty(intent.getStringExtra("area"));
    }
}
