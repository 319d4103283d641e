/*
 * Draws the overlay from CameraManager's framing rectangle on each pass and then schedules its own
 * redraw of that rectangle, which animates the scan line. lineOffset is the only state kept from
 * one draw to the next.
 */
package cn.pelranor.zsyl.qmdd.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraManager;

/**
 * The scan overlay: the screen dimmed outside the framing square, the square's corners, and a
 * scan line across it.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Offset of the scan line below the frame's top edge, advanced on each draw.
     */
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // With no camera manager, nothing is drawn and no redraw is scheduled, so the animation
        // stops until something invalidates the view again.
        if (manager == null) return;
        Rect frame = manager.getFramingRect();
        int width = getWidth(), height = getHeight();
        paint.setColor(Color.argb(0x60, 0, 0, 0));
        // Four dim rectangles cover the areas above, left of, right of and below the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(Color.rgb(0x00, 0xC8, 0x53));
        // Each corner arm is a tenth of the frame width, and its thickness is a sixth of that but
        // at least 4. For example, width 600 gives len 60 and thick 10; width 120 gives len 12 and
        // thick max(4, 2) = 4.
        int len = frame.width() / 10, thick = Math.max(4, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);
        // The line moves 5 px per draw and wraps at the frame height: with height 400, offset 395
        // becomes 0. A zero height keeps the offset at 0 and avoids a modulo by zero.
        lineOffset = frame.height() > 0 ? (lineOffset + 5) % frame.height() : 0;
        // The line is 2 px tall and inset by the corner thickness on both sides.
        canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick, frame.top + lineOffset + 2, paint);
        // Redraws only the frame area after 40 ms, about 25 frames a second, which keeps the line
        // moving.
        postInvalidateDelayed(40, frame.left, frame.top, frame.right, frame.bottom);
    }
}
