/*
 * Type-selection screen that adds only a public className field with its simple name to
 * BaseTypeSelectActivity.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.os.Bundle;

import cn.pelranor.zsyl.qmdd.common.activity.BaseTypeSelectActivity;

public class GameAddLeaderTypeActivity extends BaseTypeSelectActivity {
    public String className = GameAddLeaderTypeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
