/*
 * EventWebview subclass that adds nothing to creation and changes only the back key. Back closes
 * the activity at once, while every other key goes to the superclass.
 */
package cn.pelranor.zsyl.qmdd.certificate;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;

public class NortaDorDetailActivity extends EventWebview {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back calls finish and returns false without calling super.onKeyDown, so EventWebview
		// never sees that key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
