/*
 * Shows a fixed error image under an empty title and leaves with RESULT_OK, from either the back
 * view or the back key. The bitmap is cached under the key "null_c1_1080" in onCreate, and
 * onDestroy releases it by the same key.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

import app.image.ImageCache;

public class ErrorActivity extends MyBaseActivity {

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class sees login as disallowed while it sets
        // up.
        loginAllowed = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_view_layout);
        ((TextView) findViewById(androidx.media.R.id.title)).setText("");
        ImageView errorImageView = (ImageView) findViewById(R.id.error_img);
        errorImageView.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.null_c1_1080, "null_c1_1080"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCache.recycleBitmap("null_c1_1080");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleared before delegating, so the base handler does not apply its own back-key
        // behaviour; the back key is then handled here.
        this.backKeyEnabled = false;
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        //返回真表示返回键被屏蔽掉
        return false;
    }


}
