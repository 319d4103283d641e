/*
 * Draws a row of vertical rounded bars as a speech level meter. Colours, bar width, bar count,
 * mode and starting level come from the VisualizerView styleable at construction. In mode 0, which
 * setLevel forces, the bars form a fixed low-high-low outline and the level chooses which bars use
 * the active paint. In any other mode each bar's height comes from the amplitudes array, drawn
 * with the active paint.
 */
package cn.pelranor.zsyl.qmdd.chat.speech;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;

public class VisualizerView extends View {

    private byte[] amplitudes;
    private float[] points;
    private Rect bounds = new Rect();

    private Paint inactivePaint = new Paint();
    private Paint activePaint = new Paint();

    public int barCount = 5;

    private float barWidth = 1;

    private int mode = 0;// 0:按级别绘制 大于0:按振幅绘制

    private int level = 0;

    Context context;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.VisualizerView);
        int activeColor = styleAttrs.getColor(0, Color.BLACK);
        int inactiveColor = styleAttrs.getColor(1, Color.RED);
        // A width of 0 means none was given; onDraw then derives one from the view width on the
        // first draw and keeps it.
        barWidth = styleAttrs.getDimensionPixelSize(5, 0);
        barCount = styleAttrs.getInteger(2, barCount);
        mode = styleAttrs.getInteger(4, mode);
        level = styleAttrs.getInteger(3, level);
        styleAttrs.recycle();
        // Only amplitude mode gets an array, holding barCount zeros; mode 0 leaves it null, and
        // onDraw returns early in amplitude mode while it is null.
        if (mode > 0) {
            amplitudes = new byte[barCount];
            for (int i = 0, len = barCount; i < len; i++) {
                amplitudes[i] = 0;
            }
        }
        activePaint.setAntiAlias(true);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(activeColor);
        if (barWidth > 0) {
            activePaint.setStrokeWidth(barWidth);
        }

        inactivePaint.setAntiAlias(true);
        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
        inactivePaint.setColor(inactiveColor);
        if (barWidth > 0) {
            inactivePaint.setStrokeWidth(barWidth);
        }
        invalidate();
    }


    public void setLevel(int level) {
        mode = 0;
        // mode is switched to 0 even when the level is unchanged, but a redraw is requested only
        // when the level changes.
        if (this.level == level) return;
        this.level = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float sWidth;
        if (barWidth == 0) {
            // Bars and gaps take equal shares: width 100 with 5 bars gives barWidth 10 and spacing
            // 20, so the centres fall at 5, 25, 45, 65 and 85.
            sWidth = getWidth() / (barCount * 2f);
            barWidth = sWidth;
            sWidth *= 2;
            inactivePaint.setStrokeWidth(barWidth);
            activePaint.setStrokeWidth(barWidth);
        } else {
            // With a given width, for example width 100, barWidth 10 and 5 bars, the spacing is
            // 21.25 and the centres run from 5 to 90.
            sWidth = (getWidth() - barWidth * 1.5f) / (barCount - 1);
        }
        if (mode == 0) {
            // Heights rise to the middle and fall back: with 5 bars barCount2 is 3, unit is a
            // quarter of the height, and the bars are 1, 2, 3, 2 and 1 units tall, each centred
            // vertically.
            int barCount2 = (this.barCount + 1) / 2;
            float unit = getHeight() / (barCount2 + 1f);
            // 画每个点的线条
            for (int i = 0, lenth = this.barCount; i < lenth; i++) {// 从第一个点开始画，每个点之间空隙为sWidth
                float px = (i * sWidth) + barWidth / 2;// 第i个点位置
                int level = i < barCount2 ? (i + 1) : (lenth - i);
                float py = level * unit;
                float y1 = (height - py) / 2;
                float y2 = py + y1;
                Paint pt;
                // A level of 0 or more makes the bars from that index on active, so level 2 of 5
                // leaves bars 0 and 1 inactive. A negative level is clamped at minus the count and
                // makes the bars below level plus count active, so -2 activates bars 0 to 2.
                if (this.level >= 0) {
                    if (this.level <= i) pt = activePaint;
                    else pt = inactivePaint;
                } else {
                    int lvl = this.level < -lenth ? -lenth : this.level;
                    if ((lvl + lenth) > i) pt = activePaint;
                    else pt = inactivePaint;
                }
                canvas.drawLine(px, y1, px, y2, pt);
            }
        } else {
            if (amplitudes == null) return;
            // Bars never shrink below a tenth of the view height, and a negative byte also gives
            // that minimum.
            int maxHeight = getHeight() / 10;

            // Four floats per bar, one start and one end point; the buffer is reallocated only
            // when it is too small.
            if (points == null || points.length < amplitudes.length * 4) points = new float[amplitudes.length * 4];
            // 画每个点的线条
            for (int i = 0; i < this.barCount; i++) {// 从第一个点开始画，每个点之间空隙为sWidth
                float px = i * sWidth;// 第i个点位置
                byte v = amplitudes[i];
                // The bar length is the height minus the amplitude, centred vertically: height 100
                // and amplitude 20 give a line from 10 to 90.
                int py = v < 0 ? maxHeight : (height - v);
                if (py < maxHeight) py = maxHeight;
                points[i * 4] = px;
                points[i * 4 + 1] = (height - py) / 2;
                points[i * 4 + 2] = px;
                points[i * 4 + 3] = points[i * 4 + 1] + py;//y2
            }
            if (points.length > 0) canvas.drawLines(points, activePaint);
            if (points.length > 0) canvas.drawLines(points, activePaint);
        }
    }
}
