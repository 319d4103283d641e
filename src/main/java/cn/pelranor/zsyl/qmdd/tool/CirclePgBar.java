/*
 * Square View that draws either a centered picture taken from a resource id or a circular progress
 * ring with percent text. setShowPic switches to picture mode and setProgress switches to the
 * ring. In ring mode a background circle is drawn first. In mode 0 the progress arc then covers
 * the completed part clockwise from the top; in mode 1 it covers the remaining part. Colors,
 * sizes, mode and progress come from the CirclePgBar styleable, read by index.
 */
package cn.pelranor.zsyl.qmdd.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;

import app.image.ImageCache;

import imaging.BitmapUtils;

public class CirclePgBar extends View {
    Context context;
    private RectF arcRect;
    private Paint backPaint,progressPaint,textPaint;
    // 底图和前景图
    private int backColor, progressColor ,textColor;
    // 圆环的宽度
    private float strokeWidth;
    // 字体大小
    private int textSize = 10;
    // 百分比
    private int maxProgress ,progress;
    // 模式，0 显示已下载，1显示未下载
    int mode = 0;
    // 显示图片
    boolean showPic = true;
    /**
     * A value of 0 or less means nothing is drawn in picture mode.
     */
    private int picResId = 0;

    public CirclePgBar(Context context) {
        this(context, null);
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CirclePgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read by index: 0 mode, 1 back color, 2 progress, 3 progress color, 4 max, 5 text color,
        // 6 text size, 7 stroke width.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePgBar);
        backColor = typedArray.getColor(1, Color.WHITE);
        progressColor = typedArray.getColor(3, Color.RED);
        textColor = typedArray.getColor(5, 0);
        // The defaults, 10 sp for text and 3 sp for the stroke, are converted to pixels.
        textSize = typedArray.getDimensionPixelSize(6, (int) spToPx(textSize));
        strokeWidth = typedArray.getDimensionPixelSize(7, (int) spToPx(3));

        mode = typedArray.getInteger(0, 0);
        progress = typedArray.getInteger(2, 0);
        maxProgress = typedArray.getInteger(4, 100);

        typedArray.recycle();

        backPaint = new Paint();
        backPaint.setColor(backColor);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A preset progress above 0 starts in ring mode; otherwise showPic stays true.
        if( progress > 0 ){
            setProgress(progress);
        }
    }
    /**
     * Computed once, from the width at the first ring draw, and not updated later. For example,
     * width 100 and stroke 3 give r 47 and the rect (3,3,97,97).
     */
    private void ensureArcRect() {
        float r = getWidth() / 2 - strokeWidth;
        if ( arcRect == null) {
            arcRect = new RectF();
            arcRect.set((int) strokeWidth, (int) strokeWidth, (int) strokeWidth + (int) (r * 2), (int) strokeWidth + (int) (r * 2));
        }
    }

    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int getCurProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( showPic ){
            if( picResId <= 0 )return;
            // Loaded and scaled to the view width on every draw; if the result is null, nothing is
            // drawn.
            Bitmap pic = BitmapUtils.applyStyle(ImageCache.getLocalBitmap(picResId,""+picResId),getWidth() ,0,0,false,0);
            if( pic == null )return;
            // Centers the picture, clamping the offset to 0 when it is larger than the view.
            float ltptX = (getWidth()-pic.getWidth())/2f;
            float ltptY = (getHeight()-pic.getHeight())/2f;
            canvas.drawBitmap(pic,ltptX<0 ? 0 : ltptX,ltptY<0 ? 0 : ltptY,null);
        }else {
            ensureArcRect();
            // A zero max or zero progress gives 0. For example, progress 45 of max 200 gives p 22
            // (integer) and an angle of 81°.
            int p = (maxProgress == 0 || progress == 0 ) ? 0 : progress * 100 / maxProgress;
            float angle = (maxProgress == 0 || progress == 0) ? 0 : (float) progress / maxProgress * 360;
            canvas.drawArc(arcRect, -90, 360, false, backPaint);
            if( mode ==0 ) {
                canvas.drawArc(arcRect, -90, angle, false, progressPaint);
            }else {
                // Mode 1 sweeps the unfinished part: with angle 81 it starts at -9 and sweeps
                // 279°.
                canvas.drawArc(arcRect, -90+angle, 360-angle, false, progressPaint);
            }

            String curP = "" + p + "%";
            // getBaseLineY moves the baseline so the text sits vertically centered.
            canvas.drawText(curP, getWidth() / 2, getHeight() / 2 +  getBaseLineY(), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int Width = MeasureSpec.getSize(widthMeasureSpec);
        int Height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square whose side is the smaller of the two given sizes.
        setMeasuredDimension(Width > Height ? Height : Width,Width > Height ? Height : Width);
    }

    /**
     * Switches to ring mode and redraws.
     */
    public synchronized void setProgress(int progress) {
        showPic = false;
        this.progress = progress;
        invalidate();
    }

    public synchronized void setProgressMax( int Max ){
        // Does not redraw; the new max shows on the next draw.
        this.maxProgress = Max;
    }

    public synchronized void setShowPic( int res ) {
        // Skips the redraw when the same picture is already showing.
        if( this.showPic && this.picResId == res )return;
        this.showPic = true;
        this.picResId = res;
        this.invalidate();
    }

    /**
     * For example, top -12 and bottom 3 give 15/2 - 3 = 4.
     */
    private int getBaseLineY() {
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        return (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }
}
