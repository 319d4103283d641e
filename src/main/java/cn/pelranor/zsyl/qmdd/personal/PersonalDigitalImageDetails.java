/*
 * Image detail screen that pages through the imageUrls and texts lists inherited from the base
 * activity, using PersonalDigitalDetailPagerAdapter. Loading status is reported with toasts
 * through a handler that also refreshes the pager. onDataLoaded runs during super.onCreate, before
 * the pager exists, so it posts a message instead of touching the adapter directly.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class PersonalDigitalImageDetails extends PersonalDigitalDetails {

    public ViewPager viewPager;
    public PersonalDigitalDetailPagerAdapter pagerAdapter ;
    public Context context ;
    String TAG = "PersonalDigitalImageDetails";

    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Tells the pager that the shared lists may have changed.
                    pagerAdapter.notifyDataSetChanged();
                    DateTimeUtils.showErrorToast(PersonalDigitalImageDetails.this,"开始加载图片");
                    break;
                case 1:
                    pagerAdapter.notifyDataSetChanged();
                    DateTimeUtils.showErrorToast(PersonalDigitalImageDetails.this,"加载完一张图片");
                    break;
            }
        }
    };

    @Override
    public void onDataLoaded() {
        DateTimeUtils.showErrorToast(PersonalDigitalImageDetails.this,"数据接口完毕");
        // The message is posted, not handled now. It is processed after onCreate has assigned
        // pagerAdapter, which is still null at this point.
        handler.sendEmptyMessage(0);
        // The base version dismisses the wait dialog.
        super.onDataLoaded();
    }

    public void onBackClick(View view){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_digital_image_detail);
        context = getApplicationContext();
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.digital_image_detail);
        viewPager = (ViewPager) findViewById(R.id.personal_digital_image_view_pager);
        // The adapter holds the same list objects, so entries added later appear after
        // notifyDataSetChanged.
        pagerAdapter = new PersonalDigitalDetailPagerAdapter(getBaseContext(),imageUrls,texts);
        viewPager.setAdapter(pagerAdapter);
    }
}
