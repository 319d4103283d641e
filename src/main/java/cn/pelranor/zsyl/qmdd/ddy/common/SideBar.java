/*
 * Draws a vertical index of 28 labels (digits, A to Z and #) in equal rows and maps a finger's
 * vertical position to one of them. Touch handling updates selectedIndex and an optional hint
 * TextView, then calls invalidate so onDraw repaints the chosen label in blue.
 */
package cn.pelranor.zsyl.qmdd.ddy.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

public class SideBar extends View {

	public static String[] LETTERS = new String[] { "0-9", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#" };
		
	
	private TextView hintView;
	
	
	private int selectedIndex=-1;

	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	// 触摸SideBar的监听
	public interface OnTouchingLetterChangedListener {

	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {

	}

	/**
	 * The row is y divided by the height, times 28, truncated: with height 560 and y 100 it is 5,
	 * the letter E. A small negative y such as -10 gives -0.5, which truncates to 0. Returning
	 * true consumes every event.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = selectedIndex;
		final int newChoose = (int) (y / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundResource(R.drawable.sportdate_sidebar_background);
			// Only a change to a valid row updates the hint and redraws, so moves within one row
			// do nothing and a finger past either end keeps the last choice.
			if (oldChoose != newChoose && newChoose >= 0 && newChoose < LETTERS.length) {
				
				if(hintView!=null){
					hintView.setText(LETTERS[newChoose]);
					hintView.setVisibility(View.VISIBLE);
				}

				selectedIndex = newChoose;
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * 重写这个方法
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: with height 570 each row gets 20 pixels and the last 10 pixels stay
		// empty.
		int singleHeight = height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(93, 93, 93));

			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(28);

			if (i == selectedIndex) {

				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// 计算画笔平移的x坐标和y坐标
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;

			// 画上该字体
			canvas.drawText(LETTERS[i], xPos, yPos, paint);

			// 重置画笔
			paint.reset();
		}

	}

	public void setTextView(TextView textView) {
		this.hintView = textView;
	}

}
