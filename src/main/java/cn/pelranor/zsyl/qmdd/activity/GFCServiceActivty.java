/*
 * Opens the logo page when the app's activity stack is empty, then always finishes itself, so this
 * screen never stays visible.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class GFCServiceActivty extends MyBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.activityStack.size() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, LogoPageActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
