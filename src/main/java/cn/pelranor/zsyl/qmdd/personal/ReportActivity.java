/*
 * Report screen that inherits all behaviour from ReportOldActivity; onCreate only delegates to it.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;

/**
 * 举报页
 */
public class ReportActivity extends ReportOldActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
}
