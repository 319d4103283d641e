/*
 * Full-screen viewer for one sticker image: the JSON in the "brow" extra is parsed into a
 * BrowDataBean, and Glide loads its brow_img into a screen-sized pager view; a tap on the image or
 * the back control closes the screen.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.image.TouchUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.bumptech.glide.Glide;

import app.api.JsonBeanUtil;

public class ShowBqActivity extends MyBaseActivity {
    ShowImageViewPager browView;

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back)
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_showbq);

        Intent it = getIntent();
        String brow = it.getStringExtra("brow");
        browView = (ShowImageViewPager) findViewById(R.id.iv_brow);
        // Height is the screen minus 25 scaled units; at screenScale 3 the view is 75 pixels
        // shorter than the screen.
        browView.setViewSize(AppState.screenWidth, AppState.screenHeight - (int) (25 * AppState.screenScale), 0);

        BrowDataBean browDataBean = new BrowDataBean();
        // The bean is filled from the string; brow_img below comes from that parse.
        JsonBeanUtil.populateFromJsonString(brow, browDataBean);
        Glide.with(this).load(browDataBean.brow_img).into(browView);
        browView.setonClickListener(new TouchUtils.OnImageClickListener() {
            @Override
            public boolean onClick(View view) {
                // Any tap on the image ends the screen.
                finish();

                return false;
            }
        });
    }

}
