/*
 * Reuses the shared web view page, adds a personal_interest header above it and fills its
 * interest_name field from the intent's "question" extra; the header is added only after
 * super.onCreate has set up the base page.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;

/**
 问题页：在网页上方显示传入的问题标题
 */
public class BeanInterestActivity extends EventWebview {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.personal_interest);
        String title = getIntent().getStringExtra("question");
        TextView interest_name = (TextView) findViewById(R.id.interest_name);
        interest_name.setText(title);
    }
}
