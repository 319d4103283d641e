package cn.pelranor.zsyl.qmdd.ui.NumberPick;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A wheel of whole numbers between a minimum and a maximum; the listener hears each change of
 * the chosen number.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnNumChangeListener {
		void onNumChange();
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The chosen number as text. */
	public String getNumber() {
		return String.valueOf(getValue());
	}

	public void setNumber(int number) {
		setValue(number);
	}

	public void setOnNumChangeListener(final OnNumChangeListener listener) {
		setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onNumChange();
			}
		});
	}
}
