/*
 * Shows one image in matrix scale mode and lets the user pinch-zoom and drag it, deciding for each
 * gesture whether the parent container may take over touches. The drawn matrix is baseMatrix,
 * which onLayout rebuilds to fit and center the image, followed by supportMatrix, which holds the
 * user's zoom and pan. getScale multiplies supportMatrix's x scale by baseScale. computeFitScale,
 * reached through onLayout and resetZoom, sets baseScale, miniZoom and maxZoom, so zoomAt's
 * clamping depends on a layout having happened first. Setting an image records its size and
 * re-arms a one-time halving of the fitted scale.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.pelranor.zsyl.image.TouchUtils.OnImageClickListener;
import cn.pelranor.zsyl.image.TouchUtils.OnImageLongClickListener;
import app.imageload.ImageRequest;

/**
 * 显示图片控件
 * 
 */
public class ShowImageViewPager extends ImageView {
	
	/**
	 * 回收监听接口
	 */
	public interface OnRecycleListener {
	}
	
	public ImageRequest loader;
	/**
	 * 基础矩阵,用于缩放和transform
	 */
	protected Matrix baseMatrix = new Matrix();
	/** 附加矩阵,用于平移和缩放 */
	protected Matrix supportMatrix = new Matrix();
	/** 根据基础矩阵和附加矩阵的变换后绘制图片 */
	private Matrix drawMatrix = new Matrix();
	/** 读取矩阵值用的临时数组 */
	private final float[] matrixValues = new float[9];
	/** 要显示图片的Bitmap */
	protected Bitmap bitmap = null;
	/** 要显示图的Drawable */
	protected Drawable drawable = null;
	protected Handler handler = new Handler();

	int layoutWidth = -1, layoutHeight = -1;
	/**
	 * 基础缩放水平
	 */
	float baseScale;
	final float overScaleFactor = 1.25f;
	/**
	 * When true, computeFitScale pins both zoom limits to 1; set only by setLoadImg.
	 */
	boolean fixedScale = false;
	/**
	 * 最大缩放比例
	 */
	float maxZoom;
	/**
	 * 最小缩放比例
	 */
	float miniZoom;
	float pendingX = 0, pendingY = 0;
	/**
	 * True from ACTION_DOWN until a pinch or a pan clears it; on ACTION_UP it decides whether the
	 * gesture is treated as a click.
	 */
	boolean touching = false;
	/**
	 * Mode 0 enables the lowered minimum zoom and the one-time halving in computeFitScale; set by
	 * setViewSize or setScreen_show.
	 */
	private int screenMode = 0;
	/**
	 * These are bounds supplied through setViewSize, not the measured size. The drag and release
	 * logic compare the scaled image against them, while fixBounds and the centering step use
	 * getWidth and getHeight.
	 */
	int viewWidth, viewHeight;
	private int imageWidth, imageHeight;
	/**
	 * 上一次点击时两个指头之间的距离
	 */
	float lastDistance;
	/**
	 * 上一次X点击轴位置
	 */
	float lastX;
	/**
	 * Updated on every single-finger move, so the drag deltas are measured per event rather than
	 * from the down point.
	 */
	float lastY;
	/**
	 * Scale at ACTION_DOWN and after each pinch step; the drag branch uses it to estimate the
	 * displayed image size.
	 */
	float lastScale;
	/**
	 * Re-armed by each non-null image set and consumed by the first computeFitScale in mode 0.
	 */
	boolean fitOnLayout = true;
	private OnImageClickListener clickListener;
	private OnImageLongClickListener longClickListener;
	/**
	 * Set to 0 on down, 1 when a touch lingers near its start or meets an image edge, 3 during a
	 * pinch, and 4 during a pan; ACTION_UP treats 0 and 1 as a click.
	 */
	public int touchState = 0;
	/**
	 * Start of the press, timed against the 50 ms and 500 ms thresholds.
	 */
	public long downTime = 0;
	/**
	 * Down position, compared with the current point by TouchUtils.isWithin to detect a press that
	 * has barely moved.
	 */
	float downX;
	float downY;
	
	/**
	 * 点击处理，按下超过500毫秒时先尝试触发长按
	 */
	private boolean handleClick(View view){
		// A press held over 500 ms goes to the long-click listener first and falls through to the
		// click listener only if no long-click listener is set.
		if((System.currentTimeMillis()-downTime)>500)
			if(handleLongClick(view))
				return true;
		
		if(clickListener != null){
			clickListener.onClick(view);
			return true;
		}
		// The caller passes this result to requestDisallowInterceptTouchEvent, so false lets the
		// parent intercept again.
		return false;
	}
	
	/**
	 * 触发长按监听
	 */
	private boolean handleLongClick(View view){
		if(longClickListener != null){
			longClickListener.onLongClick(view);
			return true;
		}
		return false;	
	}

	/**
	 * 按倍数居中缩放
	 */
	private void centerImage(float w, float h, Matrix retVal) {
		// Fits a w×h image into the measured view and centers it. Example: a 200×100 image in a
		// 400×400 view gets scale min(2, 4) = 2 and translation (0, 100).
		float width = getWidth();
		float height = getHeight();
		retVal.reset();
		// Also resets baseScale, miniZoom and maxZoom as a side effect on every call.
		float scale = computeFitScale(width, w, height, h);
		retVal.postScale(scale, scale);
		retVal.postTranslate((width - w * scale) / 2F, (height - h * scale) / 2F);
	}

	public ShowImageViewPager(Context context) {
		this(context, null);
	}

	public ShowImageViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowImageViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ImageView applies setImageMatrix only in MATRIX scale type, so this must be set before
		// any zoom or pan.
		initScaleType();
	}

	/**
	 * 初始化和修正最小、最大缩放倍数
	 */
	private float computeFitScale(float w1, float w2, float h1, float h2) {
		// The smaller axis ratio makes the whole image fit. Example: a 1080×1920 view and a
		// 100×200 image give min(10.8, 9.6) = 9.6; in mode 0 miniZoom becomes 2.4 and maxZoom
		// 28.8.
		float scale = Math.min(w1 / w2, h1 / h2);
		// baseScale keeps the full ratio even when the returned value is halved below.
		baseScale = scale;
		float retValue = scale;
		// In mode 0 an image that would be enlarged gets a lower minimum: a quarter of the fit
		// scale when that scale is above 4, otherwise natural size (1).
		if (screenMode == 0 && scale > 1) {
			// 限制最小缩放比例
			if (scale > 4)
				retValue = scale / 4;
			else
				retValue = 1;
		}
		if (fixedScale)
			miniZoom = maxZoom = 1;
		else {
			miniZoom = retValue;
			maxZoom = 3.0F * scale;
		}
		// The first fit after a new image in mode 0 halves any scale above 2, so 9.6 becomes 4.8;
		// clearing the flag makes later calls return the full ratio.
		if (fitOnLayout && screenMode == 0) {
			fitOnLayout = false;
			if (scale / 2 > 1)
				scale = scale / 2;
		}
		return scale;
	}

	/**
	 * 修正图片位置，使其居中或贴边
	 */
	protected void fixBounds(boolean fixXAxis, boolean fixYAxis) {
		if (bitmap != null || drawable != null) {
			Matrix mtr = getImageViewMatrix();
			RectF rectangle = new RectF(0.0F, 0.0F, bitmap == null ? drawable.getIntrinsicWidth() : bitmap.getWidth(), bitmap == null ? drawable.getIntrinsicHeight() : bitmap.getHeight());
			// Maps the image bounds through the combined base and support matrix into view
			// coordinates.
			mtr.mapRect(rectangle);
			float h = rectangle.height();
			float w = rectangle.width();
			float deltaX = 0.0F;
			float deltaY = 0.0F;
			if (fixYAxis) {
				float viewHeight = getHeight();
				// A shorter image is centered vertically; a taller one is shifted so no gap shows
				// above its top or below its bottom.
				if (h < viewHeight)
					// 图片高度小于原控件高度的情况下
					deltaY = (viewHeight - h) / 2.0F - rectangle.top;
				else if (rectangle.top > 0.0F)
					// 图片的top在原控件的顶部下方
					deltaY = -rectangle.top;
				else if (rectangle.bottom < viewHeight)
					deltaY = getHeight() - rectangle.bottom;
			}
			if (fixXAxis) {
				float viewWidth = getWidth();
				// Same rule horizontally: center when narrower, otherwise close any gap at the
				// left or right edge.
				if (w < viewWidth)
					deltaX = (viewWidth - w) / 2.0F - rectangle.left;
				else if (rectangle.left > 0.0F)
					deltaX = -rectangle.left;
				else if (rectangle.right < viewWidth)
					deltaX = viewWidth - rectangle.right;
			}
			translateBy(deltaX, deltaY);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * 获取x轴上的缩放值
	 */
	protected float getMatrixScaleX(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	protected float getMatrixValue(Matrix matrix, int whichValue) {
		// Reuses one buffer instead of allocating an array on every read.
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	protected void initScaleType() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * 获取当前显示的图片，Drawable不是BitmapDrawable时绘制成新的Bitmap
	 */
	public Bitmap getBitmap() {
		// Prefers a live bitmap. A drawable with positive width that is not a BitmapDrawable is
		// rendered into a new ARGB_8888 bitmap at its intrinsic size, freshly allocated on every
		// call.
		if (bitmap != null && !bitmap.isRecycled())
			return bitmap;
		else if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			if (drawable instanceof BitmapDrawable)
				return ((BitmapDrawable) drawable).getBitmap();
			Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bm);
			drawable.setBounds(0, 0, cv.getWidth(), cv.getHeight());
			drawable.draw(cv);
			return bm;
		}
		return null;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	protected Matrix getImageViewMatrix() {
		// Base is applied first and support second, so the user's zoom and pan act in view
		// coordinates on top of the fitted image.
		this.drawMatrix.set(this.baseMatrix);
		this.drawMatrix.postConcat(this.supportMatrix);
		return this.drawMatrix;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public float getMaxZoom() {
		return maxZoom;
	}
	public float getMiniZoom() {
		return miniZoom;
	}
	public float getScale() {
		// This is the scale relative to image pixels, the unit used by miniZoom, maxZoom and
		// zoomAt.
		return getMatrixScaleX(supportMatrix) * baseScale;
	}
	public float getScaleRate() {
		return getMatrixScaleX(supportMatrix);
	}

	/**
	 * 移动图片
	 */
	public void translateBy(float byX, float byY) {
		// Post-applied, so the offsets are view pixels.
		supportMatrix.postTranslate(byX, byY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 设置视图大小
	 */
	public void setViewSize(int width, int height, int mode) {
		viewWidth = width;
		viewHeight = height;
		screenMode = mode;
	}

	/** 重置缩放 */
	public void resetZoom() {
		// Scales about the view center back to baseScale; if the recorded image size no longer
		// matches the bitmap or drawable, the fit is recomputed first.
		float x = getWidth() / 2F;
		float y = getHeight() / 2F;
		// Scale中点使用控件的正中间
		float scale = baseScale;
		if (bitmap != null && (getImageWidth() != bitmap.getWidth() || getImageHeight() != bitmap.getHeight()))
			scale = computeFitScale(getWidth(), bitmap.getWidth(), getHeight(), bitmap.getHeight());
		else if (drawable != null && (getImageWidth() != drawable.getIntrinsicWidth() || getImageHeight() != drawable.getIntrinsicHeight()))
			scale = computeFitScale(getWidth(), drawable.getIntrinsicWidth(), getHeight(), drawable.getIntrinsicHeight());
		zoomAt(scale, x, y);
	}

	public void zoomToCenter(float scale) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		this.zoomAt(scale, centerX, centerY);
	}

	/**
	 * 区域缩放
	 */
	protected void zoomAt(float scale, float scX, float scY) {
		// Clamps the target into [miniZoom, maxZoom], then scales by the ratio to the current
		// scale. Example: current 2 and target 3 give rate 1.5 about (scX, scY).
		if (scale > maxZoom)
			scale = maxZoom;
		else if (scale < miniZoom)
			scale = miniZoom;
		float rate = scale / getScale();
		if (rate != 1.0F) {
			supportMatrix.postScale(rate, rate, scX, scY);
			setImageMatrix(getImageViewMatrix());
			// Re-centers or snaps to the edges so that zooming out leaves no stray gaps.
			fixBounds(true, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception thrown by ImageView drawing is swallowed.
		try {
			super.onDraw(canvas);
		}
		catch (Exception exception) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts tracking so onKeyUp can tell a completed press from a canceled or repeated one.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 4 && event.isTracking() && !event.isCanceled()) {
			float scale = this.getScale();
			// While zoomed above the minimum, this key zooms back out to miniZoom and consumes the
			// event; otherwise default handling runs.
			if (scale > miniZoom) {
				this.zoomToCenter(miniZoom);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutWidth = right - left;
		layoutHeight = bottom - top;
		// Only baseMatrix is rebuilt here; supportMatrix keeps the user's zoom and pan across
		// layouts.
		if (bitmap != null) {
			centerImage(bitmap.getWidth(), bitmap.getHeight(), this.baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
		else if (drawable != null) {
			centerImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), this.baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// 获取动作类型
			int actiontype = event.getActionMasked();
			switch (actiontype) {
				case MotionEvent.ACTION_DOWN:
					// Each gesture starts fresh; lastDistance 0 makes the first two-finger move
					// only record a distance.
					touchState = 0;
					downTime = System.currentTimeMillis();
					this.lastDistance = 0;
					lastX = event.getX();
					lastY = event.getY();
					downX = lastX;
					downY = lastY;
					this.lastScale = this.getScale();
					// 设置最后一次点击事件
					touching = true;
					// Claims the touch stream from the parent until a later step decides
					// otherwise.
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
		        case MotionEvent.ACTION_POINTER_DOWN:
		            getParent().requestDisallowInterceptTouchEvent(true);
		        	break;
		        case MotionEvent.ACTION_POINTER_UP:
		            getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					if(event.getPointerCount() == 2){
						touchState = 3;
						float disX = event.getX(0) - event.getX(1);
						float disY = event.getY(0) - event.getY(1);
						float dist = (float) Math.sqrt(disX * disX + disY * disY);
						if (this.lastDistance == 0)
							this.lastDistance = dist;
						else {
							// Target scale follows the finger spread. Example: scale 2 with the
							// fingers moving from 100 to 150 px apart gives 3.
							float num = this.lastScale * (dist / this.lastDistance);
							// 双指按下放大缩放
							this.zoomAt(num, disX / 2F + event.getX(1), disY / 2F + event.getY(1));
							this.lastDistance = dist;
							this.lastScale = this.getScale();
						}
						touching = false;
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// 单指拖动
					else{
						// Size is estimated from lastScale, which changes only on down and during
						// pinches.
						float scale = this.lastScale;
						float width = this.getImageWidth() * scale;
						float height = this.getImageHeight() * scale;
						// 手指移动时，x轴和y轴移动的位置
						float pointX = lastX - event.getX();
						float pointY = lastY - event.getY();
						this.lastX = event.getX();
						this.lastY = event.getY();
						// Finger still near the down point: after 500 ms this becomes a long
						// press, and after 50 ms the parent may take the touch.
						if(TouchUtils.isWithin(event.getX(), lastX, downX) && TouchUtils.isWithin(event.getY(), lastY, downY)){
							if((System.currentTimeMillis()-downTime)>500)
								getParent().requestDisallowInterceptTouchEvent(handleLongClick(this));
							else if((System.currentTimeMillis()-downTime)>50){
								touchState = 1;
								getParent().requestDisallowInterceptTouchEvent(false);
							}
						}
						else if ((int) width > this.viewWidth || (int) height > this.viewHeight) {
							touchState = 4;
							float[] matrixValues = new float[9];
							this.getImageMatrix().getValues(matrixValues);
							float offsetX = 0f;
							float offsetY = 0f;
							// Index 5 of an Android Matrix value array is the y translation, here
							// the image's top on screen; y below is its bottom.
							float currentY = matrixValues[5];
							float y = height + currentY;
							// A drag that meets the top or bottom edge marks state 1 and, past 500
							// ms, is handed to long-press handling.
							if ((pointY < 0 && currentY >= 0) && (pointY + currentY <= 0) || (pointY > 0 && y <= this.viewHeight) || (pointY > 0 && (pointY + y >= this.viewHeight))) {
								touchState = 1;
								if ((System.currentTimeMillis() - downTime) > 500) {
									getParent().requestDisallowInterceptTouchEvent(handleLongClick(
											this));
									return true;
								}
							}
							// Dragging down while the top is above the view caps the move at the
							// top. Example: top -30 and pointY -50 give offset -30, so the image
							// moves 30 and its top lands at 0.
							if (pointY < 0 && currentY < 0) {
								if ((currentY - pointY) > 0) {
									offsetY = currentY;
								}
								else
									offsetY = pointY;
							}
							else if (pointY > 0) {
								// Dragging up caps the move at the bottom. Example: bottom 1000,
								// view 960 and pointY 100 give offset 40, so the bottom lands at
								// 960.
								if (y > this.viewHeight) {
									if ((y - pointY) < this.viewHeight)
										offsetY = y - this.viewHeight;
									else
										offsetY = pointY;
								}
								else {
									offsetY = 0f;
								}
							}
							// Index 2 is the x translation, stored in currentY for the same
							// clamping on the horizontal axis.
							currentY = matrixValues[2];
							float x = width + currentY;
							if ((pointX < 0 && currentY >= 0) && (pointX + currentY <= 0) || (pointX > 0 && x <= this.viewWidth) || (pointX > 0 && (pointX + x >= this.viewWidth))) {
								touchState = 1;
								if ((System.currentTimeMillis() - downTime) > 500) {
									getParent().requestDisallowInterceptTouchEvent(handleLongClick(
											this));
									return true;
								}
							}
							if (pointX < 0 && currentY < 0) {
								if ((currentY - pointX) >= 0) {
									offsetX = currentY;
								}
								else
									offsetX = pointX;
							}
							else if (pointX > 0) {
								if (x > this.viewWidth) {
									if ((x - pointX) < this.viewWidth)
										offsetX = x - this.viewWidth;
									else
										offsetX = pointX;
								}
								else {
									offsetX = 0f;
								}
							}
							this.translateBy(-offsetX, -offsetY);
							touching = false;
							touchState = 4;
							// The parent may intercept only when no offset could be applied, such
							// as an image already against the edge, letting the parent scroll
							// instead.
							getParent().requestDisallowInterceptTouchEvent(offsetX != 0 || offsetY != 0 ? true : false);
						}
						else {
							touchState = 4;
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// touching is still set only when no pinch or pan happened; states 0 and 1
					// then count as a click.
					if (touching) {// 如果是点击事
						touching = false;
						if (touchState == 1 || touchState == 0)
							getParent().requestDisallowInterceptTouchEvent(handleClick(this));
						else
							getParent().requestDisallowInterceptTouchEvent(false);
					}
					else {
						// After a pinch or pan, keeps the parent from intercepting while the image
						// is at least as large as the supplied bounds.
						float width = this.getScale() * this.getImageWidth();
						float height = this.getScale() * this.getImageHeight();
						if ((int) width >= this.viewWidth || (int) height >= this.viewHeight)
							getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
			}
		}
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// Always consumes the event so later moves and the release keep arriving here.
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap b) {
		super.setImageBitmap(b);
		// The stored bitmap drives fixBounds, onLayout and resetZoom; null clears the recorded
		// size.
		bitmap = b;
		if (b == null) {
			setImageHeight(0);
			setImageWidth(0);
		}
		else {
			// Re-arms the one-time halving for the next fit.
			fitOnLayout = true;
			setImageHeight(b.getHeight());
			setImageWidth(b.getWidth());
			Drawable drawable = getDrawable();
			if (drawable != null)
				drawable.setDither(true);
		}
	}

	@Override
	public void setImageDrawable(Drawable d) {
		super.setImageDrawable(d);
		this.drawable = d;
		if (d == null) {
			setImageHeight(0);
			setImageWidth(0);
		}
		else {
			fitOnLayout = true;
			setImageHeight(d.getIntrinsicHeight());
			setImageWidth(d.getIntrinsicWidth());
			Drawable drawable = getDrawable();
			if (drawable != null)
				drawable.setDither(true);
		}
	}
	public void setImageHeight(int height) {
		this.imageHeight = height;
	}
	public void setImageWidth(int width) {
		this.imageWidth = width;
	}
	
	/**
	 * 设置图片并固定缩放比例
	 */
	public void setLoadImg(Bitmap bp) {
		// Set before the image so every fit from now on pins the zoom limits to 1.
		fixedScale = true;
		setImageBitmap(bp);
	}
	
	public void setonRecycleListener(OnRecycleListener ld) {
	}
	public void setScreen_show(int screen_show) {
		this.screenMode = screen_show;
	}
	@Override
	public void setTag(Object object) {
		super.setTag(object);
	}

	public void setonClickListener(OnImageClickListener listener){
		clickListener = listener;
	}

	
	public void setonLongClickListener(OnImageLongClickListener listener){
		longClickListener = listener;
	}
}
