/*
 * Opens the page described by the Intent extras through LinkRouter.launch, then finishes at once.
 * A missing "type" defaults to 0 and a missing "project_id" to 188.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.os.Bundle;

import app.api.JsonBeanUtil;
import app.ui2.LinkRouter;

/**
 * 按 Intent 参数跳转到对应页面后关闭
 */
public class ToAdvActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkRouter.launch(this, getIntent().getIntExtra("type",0),
                getIntent().getStringExtra("id"),
                getIntent().getStringExtra("weblink"),
                getIntent().getStringExtra("title"),
                JsonBeanUtil.parseJsonArray(getIntent().getStringExtra("datas")),
                getIntent().getIntExtra("project_id",188));
        finish();
    }
}
