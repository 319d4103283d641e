/*
 * Shows the bank-card page with its title and an add-card entry. The back control or back key
 * closes it, and add_brank_card opens AddBankCardActivity. The instance stays in
 * AppState.activityStack from onCreate until onDestroy.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class MyBankCardActivity extends MyBaseActivity {

    private TextView titleView;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MyBankCardActivity.this.finish();
                break;
            case R.id.add_brank_card:
                Intent intent = new Intent();
                intent.setClass(MyBankCardActivity.this,AddBankCardActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_activity);
        AppState.activityStack.add(this);
        initTitle();
        initData();
    }

    private void initData() {

    }


    private void initTitle() {
        // The title view is looked up by androidx.media.R.id.title, the same id the other pages in
        // this package use.
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.my_bank_card);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs for every key but its result is ignored. Back finishes the page and
        // returns true; every other key returns false.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }
}
