/*
 * A wallet screen that sets the title, shows the header button with a wallet image and, from the
 * withdrawal control, opens WithdrawalActivity with the current user id as "gfid". The back
 * control and the back key close the screen.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class WalletActivity extends MyBaseActivity {

    private TextView titleView;

    private Intent intent;

    /**
     * Needs setContentView to have run first, which onCreate does before calling it.
     */
    private void initTitle() {
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.center_wallet);
    }

    private void initViews() {
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.withdrawal:
                intent = new Intent();
                // Uses AppState.userId at the moment of the click.
                intent.putExtra("gfid", AppState.userId);
                intent.setClass(this, WithdrawalActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);

        Button buttonUpdate = (Button) findViewById(R.id.more);
        // Replaces the header button's layout with wrap-content size and a 15-pixel right margin.
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vp.rightMargin = 15;
        buttonUpdate.setLayoutParams(vp);
        buttonUpdate.setBackgroundResource(R.drawable.order_1080_a2_r3_c1);
        buttonUpdate.setVisibility(View.VISIBLE);

        initTitle();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and finishes the screen; other keys return false.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
