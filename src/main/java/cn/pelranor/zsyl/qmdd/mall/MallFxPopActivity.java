/*
 * Shows a MallDetailPopup full-screen over a transparent background, built from the gfId, type and
 * id extras, and loads its content if it has none. Tapping the popup's popupView closes the
 * activity, and onDestroy dismisses the popup's dialog.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

public class MallFxPopActivity extends NetworkTipsBaseActivity {
    MallDetailPopup popView;
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animation ids closes the popup with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set status bar color
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when the caller gave no from_gfid extra.
        int gfId = intent.getIntExtra("from_gfid", 0);
        String type = intent.getStringExtra("type");
        String id = intent.getStringExtra("id");

        // pop view
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        // The popup inflates mall_pop into baseLayout. Its title is then hidden because this
        // activity is the whole frame.
        popView = new MallDetailPopup(this, gfId, type, id, R.layout.mall_pop, baseLayout);
        popView.getView().findViewById(R.id.mall_pop_title).setVisibility(View.GONE);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.addView(popView.getView(), lParams);
        popView.getView().setVisibility(View.VISIBLE);
        popView.loadIfEmpty();

        popView.popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(popView!=null){
            popView.dismissDialog();
            popView = null;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void handleCustomMessage(Message msg) {

    }
}
