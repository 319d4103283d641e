/*
 * Displays a servant's certification type, level and image, all taken from Intent extras. The type
 * and level go into labelled format strings, and the image URL is loaded into a square view sized
 * from the base class's spacing.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ShowServantIdentityActivity extends MyBaseActivity {
    TextView typeView;
    TextView levelView;
    MyImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qualification_certification);
        Intent intent = getIntent();
        String type = intent.getStringExtra("certification_type");
        String level = intent.getStringExtra("certification_level");
        String url = intent.getStringExtra("certification_img");

        (findViewById(R.id.more)).setVisibility(View.GONE);
        TextView title = findViewById(cn.pelranor.zsyl.R.id.title);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.qualification_information);

        typeView = findViewById(R.id.certification_type);
        levelView = findViewById(R.id.certification_level);
        // The extras are passed to the format strings as given. A missing extra is a null
        // argument, which String formatting prints as "null".
        typeView.setText(getString(R.string.servant_certification_type, type));
        levelView.setText(getString(R.string.servant_certification_level, level));


        imageView = findViewById(R.id.certification_img);
        // Multiply before dividing so integer division keeps the tenths, e.g. spacing 100 gives
        // 740; the image is loaded as a square.
        int width = spacing * 74 / 10;
        ImageCache.displayImage(imageView, url, width, width);
    }
}
