/*
 * An ImageView that draws its bitmap through one matrix built from a base matrix, which fits and
 * centers the bitmap in the view, followed by a support matrix that holds the user's pan and zoom.
 * onLayout rebuilds the base matrix from the view size. Through computeFitScale this also sets
 * baseScale and the zoom limits. In onTouchEvent, a one-finger drag moves the support matrix
 * within edges taken from viewWidth and viewHeight, which setScreenSize supplies. A two-finger
 * pinch zooms through zoomTo, and touchState sorts each gesture so that the release can fire the
 * click or long-click listener.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.log.AppLog;

public class ShowImageView extends ImageView {
	protected Matrix baseMatrix = new Matrix(); // 按视图大小居中适配的基础矩阵
	protected Matrix supportMatrix = new Matrix(); // 用于平移和双指放大

	@Override
	public void setTag(Object obj){
		super.setTag(obj);
	}
	/**
	 * getImageViewMatrix returns this same instance on every call, so a caller must not keep it
	 * across calls.
	 */
	private Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array that getMatrixValue overwrites on each read.
	 */
	private final float[] matrixValues = new float[9];
	private int imageHeight;
	private int imageWidth;
	protected Bitmap bitmap = null;
	protected Handler handler = new Handler();
	int viewWidth;
	int viewHeight;
	/**
	 * Stays -1 until the first onLayout.
	 */
	int layoutWidth = -1;
	int layoutHeight = -1;
	final float zoomStep = 1.25f;
	/**
	 * Zero means the current pinch has no baseline distance yet.
	 */
	float lastPinchDistance;
	/**
	 * Absolute scale taken at touch-down and after each pinch step; drag extents are computed from
	 * it.
	 */
	float pinchScale;
	private TouchUtils.OnImageLongClickListener longClickListener;
	private TouchUtils.OnImageClickListener clickListener;
	
	// 最大与最小缩放比
	float maxZoom;
	float miniZoom;

	// 图片按比例铺满的标准比
	float baseScale;
	boolean fromLoadImg;
	float pivotX;
	float pivotY;

	// 拖动
	float lastX;
	float lastY;
	float downX;
	float downY;
	boolean dragging;
	public long downTime;
	private int screen_show;
	/**
	 * Set to 0 on down, 1 for a short hold or a move at an edge, 2 for a hold over 500 ms without
	 * moving, 3 for a pinch and 4 after a drag; a release fires a listener only below 3.
	 */
	public int touchState;

	public ShowImageView(Context context) {
		this(context, null);
	}

	public ShowImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screen_show = 0;
		touchState=0;
		downTime=0;
		initView();
	}

	/**
	 * Example: a 1080x1920 view and a 540x1920 bitmap give scale min(2, 1) = 1, tranX = (1080 -
	 * 540) / 2 = 270 and tranY = 0.
	 */
	private void initBaseMatrix(Bitmap bitmap, Matrix base) {
		if (bitmap == null || bitmap.isRecycled())
			return;
		float viewSizeX = getWidth();
		float viewSizeY = getHeight();

		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();

		// 重设图片比例到最适临界值
		base.reset();
		float scale = computeFitScale(viewSizeX, bitmapWidth, viewSizeY, bitmapHeight);
		base.postScale(scale, scale); // 根据计算，图片需要缩放

		float tranX = (viewSizeX - bitmapWidth * scale) / 2F;
		float tranY = (viewSizeY - bitmapHeight * scale) / 2F;
		base.postTranslate(tranX, tranY); // 调整为居中
	}
	/**
	 * Example with screen_show 0 and checkScale 2: miniZoom = 0.5 and maxZoom = 6. Both limits are
	 * absolute scales, which zoomTo compares with getScale.
	 */
	private float computeFitScale(float screenWidth,float imageWidth,float screenHeight,float imageHeight){
		// 选最小的那个计算比例才能完整容纳该图片
		float checkScale = Math.min(screenWidth / imageWidth, screenHeight / imageHeight);
		baseScale = checkScale;
		// 折成四等分，防止图片极大
		float miniScale = screen_show == 0 && checkScale > 1F ? checkScale / 4F : checkScale;
		// Images set through setLoadImg are locked at scale 1. The flag is cleared when a normal
		// bitmap is set.
		if (fromLoadImg) {
			miniZoom = 1F;
			maxZoom = 1F;
		} else {
			miniZoom = miniScale;
			maxZoom = 3F * checkScale;
		}
		return checkScale;
	}

	/**
	 * Maps the bitmap bounds through the full matrix. On an axis where the image is smaller than
	 * the view it is centered; otherwise a gap at either edge is closed. Example: height 800 in a
	 * 1000 view with top 50 gives topY = 100 - 50 = 50.
	 */
	protected void limitTranslation(boolean canX, boolean canY) {
		if (bitmap == null || bitmap.isRecycled())
			return;
		// 拖动到边界。超出缩放的部分不需要拖动
		Matrix matrix = getImageViewMatrix();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float topY = 0, leftX = 0;
		float height = rect.height();
		float width = rect.width();
		if (canY) {
			float contentHeight = getHeight();
			if (height < contentHeight) {
				topY = (contentHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				topY = -rect.top;
			} else if (rect.bottom < contentHeight) {
				topY = getHeight() - rect.bottom;
			}
		}
		if (canX) {
			float contentWidth = getWidth();
			if (width < contentWidth) {
				leftX = (contentWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				leftX = -rect.left;
			} else if (rect.right < contentWidth) {
				leftX = contentWidth - rect.right;
			}
		}
		translate(leftX, topY);
		setImageMatrix(getImageViewMatrix());
	}

	protected float getMatrixScaleX(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	protected float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	protected void initView() {
		setScaleType(ScaleType.MATRIX);
		setScreenSize(getWidth(),getHeight(), 0);
	}

	public void setonLongClickListener(TouchUtils.OnImageLongClickListener listener){
		longClickListener=listener;
	}
	public void setonClickListener(TouchUtils.OnImageClickListener listener){
		clickListener=listener;
	}
	public void translate(float x, float y) {
		supportMatrix.postTranslate(x, y);
		setImageMatrix(getImageViewMatrix());
	}

	public void setScreenSize(int width, int height, int screen_show) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.screen_show = screen_show;
	}

	public int getImageHeight() {
		return this.imageHeight;
	}

	/**
	 * postConcat applies the support matrix after the base one, so pan offsets and zoom pivots are
	 * in view pixels.
	 */
	protected Matrix getImageViewMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(supportMatrix);
		return drawMatrix;
	}

	public int getImageWidth() {
		return this.imageWidth;
	}

	public float getMaxZoom() {
		return this.maxZoom;
	}

	public float getMiniZoom() {
		return this.miniZoom;
	}

	/**
	 * Reading only the X scale is enough because the support matrix is only ever translated or
	 * scaled equally on both axes.
	 */
	public float getScale() {
		return baseScale * getMatrixScaleX(supportMatrix);
	}

	public float getScaleRate() {
		return getMatrixScaleX(supportMatrix);
	}


	public void zoomToCenter(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	/**
	 * Clamps the target absolute scale, then divides it by the current scale to get a relative
	 * factor. Example: current 1.0 and target 1.5 give a postScale of 1.5 about the focal point.
	 * limitTranslation then pulls the image back inside the view.
	 */
	protected void zoomTo(float scale, float focalX, float focalY) {
		if (scale > maxZoom) {
			scale = maxZoom;
		} else if (scale < miniZoom) {
			scale = miniZoom;
		}
		// 计算缩放比例
		scale /= getScale();
		if (scale == 1F)
			return;
		supportMatrix.postScale(scale, scale, focalX, focalY);
		setImageMatrix(getImageViewMatrix());
		limitTranslation(true, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//避免因为bitmap异常导致绘制失败
		try{
		super.onDraw(canvas);
		}catch(Exception ex){
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// startTracking is what lets onKeyUp see isTracking() for the same press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			// 已放大时按返回键先还原到最小缩放
			if (getScale() > Math.max(miniZoom, baseScale)) {
				zoomToCenter(miniZoom);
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
		if (bitmap != null) {
			initBaseMatrix(bitmap, baseMatrix);
			setImageMatrix(this.getImageViewMatrix());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		// Returning true for every event keeps the whole gesture, including later moves and the
		// release, coming to this view.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP: {
			if (dragging) {
				dragging = false;
				// A press that neither pinched nor moved the image is a click, or a long click when
				// held over 500 ms.
				if (touchState < 3) {
					if (longClickListener != null && System.currentTimeMillis() - downTime > 500)
						longClickListener.onLongClick(this);
					else if (clickListener != null)
						clickListener.onClick(this);
				}
				return true;
			}
			float onDrawWidth = getScale() * getImageWidth();
			float onDrawHeight = getScale() * getImageHeight();
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			touchState=0;
			downTime=System.currentTimeMillis();
			lastPinchDistance = 0;
			lastX = event.getX();
			lastY = event.getY();
			downX = lastX;
			downY = lastY;
			pinchScale = getScale();
			dragging = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: {
			if (event.getPointerCount() == 2) {
				touchState=3;
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				float distance = (float) Math.sqrt(x * x + y * y);
				// The first two-pointer move only records the baseline; scaling starts on the next
				// one.
				if (lastPinchDistance == 0) {
					lastPinchDistance = distance;
				} else {
					float scale = distance / lastPinchDistance;
					// Zooming pivots on the midpoint between the two pointers.
					// pinchScale is reread afterwards because zoomTo may have clamped it.
					zoomTo(pinchScale * scale, x / 2F + event.getX(1), y / 2F + event.getY(1));
					lastPinchDistance = distance;
					pinchScale = getScale();
				}
				// With dragging cleared, the release skips the click branch.
				dragging = false;
				return true;
			}
	
			float scale = pinchScale;
			float width = scale * getImageWidth();
			float height = scale * getImageHeight();
			// Delta is previous minus current, so a positive deltaY means the finger moved up;
			// translate(-deltaX, -deltaY) moves the image with the finger.
			float deltaX = lastX - event.getX(), deltaY = lastY - event.getY();
			lastX = event.getX();
			lastY = event.getY();
			
			// 移动轨道距离过短，则作为点击
			if (TouchUtils.isWithin(event.getX(), lastX, downX) && TouchUtils.isWithin(event.getY(), lastY, downY)) {
				if (System.currentTimeMillis()-downTime>500) {
					touchState = 2;
				}else if(System.currentTimeMillis()-downTime>50){
					touchState = 1;
				}
				return true;
			}
			
			AppLog.logDebug("move", width +" w="+viewWidth+","+height +" w="+viewHeight);
			if ((int)width <=viewWidth &&(int)height <=viewHeight){//使之不可移动，但可以获得点击事件
				touchState=4;
				return true;
			}
			
			float[] f = new float[9];
			getImageMatrix().getValues(f);

			// The translation values are where the image's top-left corner sits in the view;
			// bottom adds the scaled height.
			float mY = f[Matrix.MTRANS_Y];
			float bottom = mY + height;

			// When the image is at or about to cross a vertical edge, the move is marked as 1. If
			// more than 500 ms have passed since touch-down, the move is dropped; otherwise it
			// goes on to be clamped.
			if (deltaY < 0 && mY >= 0 && mY + deltaY <= 0) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			} else if (deltaY > 0 && bottom <= viewHeight) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			} else if (deltaY > 0 && bottom + deltaY >= viewHeight) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			}

			
			// Clamps so the top edge stops at 0 and the bottom stops at viewHeight. Example: mY =
			// -30 and deltaY = -50 give 20 > 0, so deltaY becomes -30 and the top lands on 0.
			if (deltaY < 0 && mY < 0) {
				// 往上滚，mY负数上限deltaY
				if (mY - deltaY > 0) {
					deltaY = mY;
				}
			} else if (deltaY > 0 && bottom > viewHeight) {
				// 往下滚动，mY负数，总数上限viewHeight
				if (bottom - deltaY < viewHeight) {
					deltaY = bottom - viewHeight;
				}
			} else {
				deltaY = 0;
			}

			float mX = f[Matrix.MTRANS_X];
			float right = mX + width;

			// The same edge check as the vertical one, on the X axis.
			if (deltaX < 0 && mX >= 0 && mX + deltaX <= 0) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			} else if (deltaX > 0 && right <= viewWidth) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			} else if (deltaX > 0 && right + deltaX >= viewWidth) {
				touchState=1;
				if (System.currentTimeMillis()-downTime>500) {
					return true;
				}
			}

			
			// Mirrors the vertical clamp: the left edge stops at 0 and the right edge at
			// viewWidth.
			if (deltaX < 0 && mX < 0) {
				if (mX - deltaX >= 0) {
					deltaX = mX;
				}
			} else if (deltaX > 0) {
				if (right > viewWidth) {
					if (right - deltaX < viewWidth) {
						deltaX = right - viewWidth;
					}
				} else {
					deltaX = 0;
				}
			} else {
				deltaX = 0;
			}

			translate(-deltaX, -deltaY);
			dragging = false;
			touchState=4;
			return true;
		}
		}
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
		
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Resetting the flag here unlocks zoom for ordinary bitmaps; the base matrix and limits
		// are rebuilt in onLayout, not here.
		fromLoadImg = false;
		this.bitmap = bitmap;
		// A null bitmap records zero dimensions.
		setImageHeight(bitmap != null ? bitmap.getHeight() : 0);
		setImageWidth(bitmap != null ? bitmap.getWidth() : 0);
		Drawable drawable = getDrawable();
		if (drawable != null)
			drawable.setDither(true);
	}

	public void setImageHeight(int imgHeight) {
		this.imageHeight = imgHeight;
	}

	public void setImageWidth(int imgWidth) {
		this.imageWidth = imgWidth;
	}
	public void setLoadImg(Bitmap bitmap){//设置用于loadImage调用时的参数
		this.setImageBitmap(bitmap);
		// The flag has to be set after setImageBitmap, which clears it. The 1x lock takes effect
		// the next time computeFitScale runs.
		fromLoadImg=true;
	}
	public void setScreen_show(int screen_show) {
		this.screen_show = screen_show;
	}

	public void setonRecycleListener(ClickListener listener){
	}

	public interface ClickListener{
	}
}
