/*
 * Shows an image scaled to fit the view and lets the user drag a square crop frame over it, then
 * cuts that area out as a bitmap. setImage stores the drawable and marks the layout dirty, and the
 * next onDraw calls layoutImage. layoutImage computes the fitted image rect and the starting crop
 * rect, then pushes them into the image drawable and into the FloatDrawable frame. onTouchEvent
 * classifies each press with getTouchMode against the frame's bounds, resizes or moves cropRect on
 * each move, and pulls it back inside the image on release. getCropImage relies on layoutImage
 * having already set the drawable's bounds.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
	protected Context context;
	/**
	 * cropWidth and cropHeight hold the on-screen size of the fitted image, not of the crop frame;
	 * the getDrawable* helpers center that size in the view to get the image edges that limit the
	 * frame.
	 */
	private int cropWidth;
	private int cropHeight;
	private int imageWidth;
	private int imageHeight;
	protected Drawable imageDrawable;
	protected FloatDrawable cropFrame; // 剪切框
	/**
	 * Last pointer position; each move's delta is measured from it and then it is advanced, so
	 * deltas are incremental.
	 */
	private float touchX = 0; // 按下的坐标
	private float touchY = 0;
	private final int MODE_TOP_LEFT_CORNER = 1;
	private final int MODE_TOP_RIGHT_CORNER = 2;
	private final int MODE_BOTTOM_LEFT_CORNER = 3;

	/**
	 * Goes 1 to 2 on the first multi-pointer event and 2 to 3 on the next; moves are applied only
	 * while it is 1.
	 */
	private int pointerState = 1;// 1:单指 2:多指按下 3:多指移动中
	private final int MODE_NONE = 1;
	private final int MODE_TOP_EDGE = 2;
	private final int MODE_LEFT_EDGE = 3;
	private final int MODE_RIGHT_EDGE = 4;
	private final int MODE_BOTTOM_EDGE = 5;
	private final int MODE_OUTSIDE = 6;// 触摸的点不在剪切框的已有位置
	private final int MODE_NONE_TOUCH = 7;// 无触摸状态
	/**
	 * 当前操作模式(触摸各边缘画剪切框和单指拖动画面使用)
	 */
	public int touchMode = MODE_NONE_TOUCH;

	/**
	 * 图片长宽比
	 */
	protected float aspectRatio = 0f;
	protected final float minCropSize = 5;
	protected final float handleRatio = 0.333333f;
	/**
	 * 图片显示区域
	 */
	protected Rect fitRect = new Rect();
	/**
	 * 图片区域
	 */
	protected Rect imageBounds = new Rect();
	/**
	 * 剪切框
	 */
	protected Rect cropRect = new Rect();
	protected Rect cropRectOrigin = new Rect();
	/**
	 * layoutImage()为脏标记状态
	 */
	protected boolean layoutDirty = true;//脏位
	/**
	 * Set on each ACTION_DOWN; only a press that began inside cropRect may drag the whole frame.
	 */
	private boolean cropMoveAllowed = true;//按下时触点在剪切框内

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		try {
			// Any exception thrown here is printed and ignored, so construction still completes.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		cropFrame = new FloatDrawable(context);
	}

	private int getDrawableBottom() {
		return getDrawableTop() + cropHeight;
	}

	/**
	 * Left edge of the centered image, e.g. view width 1080 and cropWidth 800 give 140.
	 */
	private int getDrawableLeft() {
		return (getWidth() - cropWidth) / 2;
	}

	private int getDrawableRight() {
		return getDrawableLeft() + cropWidth;
	}

	private int getDrawableTop() {
		return (getHeight() - cropHeight) / 2;
	}

	/**
	 * 把剪切框限制在图片显示区域内
	 */
	protected void clampCropRect() {
		// Moves the frame without resizing it. If a frame is larger than the image, both opposite
		// edges are out, and the right/bottom checks run last and win.
		boolean isNeedredraw = false;
		int left = cropRect.left;
		int top = cropRect.top;
		if (cropRect.left < getDrawableLeft()) {
			left = getDrawableLeft();
			isNeedredraw = true;
		}
		if (cropRect.top < getDrawableTop()) {
			top = getDrawableTop();
			isNeedredraw = true;
		}
		if (cropRect.right > getDrawableRight()) {
			left = getDrawableRight() - cropRect.width();
			isNeedredraw = true;
		}
		if (cropRect.bottom > getDrawableBottom()) {
			top = getDrawableBottom() - cropRect.height();
			isNeedredraw = true;
		}
		// Example: image spans x 140..940 and the frame has left 100 and width 300, so it becomes
		// left 140, right 440.
		cropRect.offsetTo(left, top);
		if (isNeedredraw)
			invalidate();
	}

	/**
	 * 设置图片显示区域
	 */
	protected void layoutImage() {
		// Only the first draw after setImage recomputes the rects; later draws just reapply the
		// bounds below.
		if (layoutDirty) {
			aspectRatio = imageDrawable.getIntrinsicWidth()
					/ (float) imageDrawable.getIntrinsicHeight();
			// Example: view 1080x1920 (ratio 0.5625) and image 800x600 (ratio 1.33) take the else
			// branch: width min(1080, 800) = 800, height 800 / 1.33 = 600. The image is never
			// enlarged past its intrinsic size.
			if (getWidth() / (float) getHeight() > aspectRatio) {
				cropHeight = Math.min(getHeight(), (int) (imageDrawable.getIntrinsicHeight() + 0.5f));
				cropWidth = (int) (cropHeight * aspectRatio);
			} else {
				cropWidth = Math.min(getWidth(), (int) (imageDrawable.getIntrinsicWidth() + 0.5f));
				cropHeight = (int) (cropWidth / aspectRatio);
			}
			int left = (getWidth() - cropWidth) / 2;
			int top = (getHeight() - cropHeight) / 2;
			int right = left + cropWidth;
			int bottom = top + cropHeight;
			fitRect.set(left, top, right, bottom);
			imageBounds.set(fitRect);
			// The initial frame size comes from setImage's iw/ih in dp, e.g. 300x300 dp at density
			// 3 gives 900x900 px. If that is wider than the view it shrinks to the view width
			// keeping the iw:ih ratio, then the same for height.
			int width = dpToPx(context, imageWidth);
			int height = dpToPx(context, imageHeight);
			if(width > getWidth()){
				width = getWidth();
				height = (imageHeight * width) / imageWidth;
			}
			if(height > getHeight()){
				height = getHeight();
				width = (imageWidth * height) / imageHeight;
			}
			left = (getWidth() - width) / 2;
			top = (getHeight() - height) / 2;
			right = left + width;
			bottom = top + height;
			// The starting frame is centered in the view but not clamped to the image area; the
			// first ACTION_UP clamps it.
			cropRect.set(left, top, right, bottom);
			cropRectOrigin.set(left, top, right, bottom);
			layoutDirty = false;
		}
		// Run on every draw so the frame follows cropRect after each touch change.
		imageDrawable.setBounds(imageBounds);
		cropFrame.setBounds(cropRect);
	}
	
	/**
	 * Rounds to nearest: 33 dp at density 2.625 is 86.625, and adding 0.5 then truncating gives
	 * 87.
	 */
	public int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
/**
 * 获得当前操作模式
 * @param x
 * @param y
 * @return
 */
	public int getTouchMode(int x, int y) {
		// Tests four handle-sized squares inside the frame's bounds in the order top-left,
		// top-right, bottom-left, bottom-right. When the frame is under twice the handle size the
		// squares overlap and the earlier test wins. The bounds are those last pushed by
		// layoutImage, not cropRect itself.
		if (x >= cropFrame.getBounds().left
				&& x < (cropFrame.getBounds().left + cropFrame.getHandleSpan())
				&& y >= cropFrame.getBounds().top
				&& y < (cropFrame.getBounds().top + cropFrame.getHandleLength())) {
			return MODE_TOP_LEFT_CORNER;
		} else if (x >= (cropFrame.getBounds().right - cropFrame.getHandleSpan())
				&& x < cropFrame.getBounds().right
				&& y >= cropFrame.getBounds().top
				&& y < (cropFrame.getBounds().top + cropFrame.getHandleLength())) {
			return MODE_TOP_RIGHT_CORNER;
		} else if (x >= cropFrame.getBounds().left
				&& x < (cropFrame.getBounds().left + cropFrame.getHandleSpan())
				&& y >= (cropFrame.getBounds().bottom - cropFrame.getHandleLength())
				&& y < cropFrame.getBounds().bottom) {
			return MODE_BOTTOM_LEFT_CORNER;
		} else if (x >= (cropFrame.getBounds().right - cropFrame.getHandleSpan())
				&& x < cropFrame.getBounds().right
				&& y >= (cropFrame.getBounds().bottom - cropFrame.getHandleLength())
				&& y < cropFrame.getBounds().bottom) {
			// 4 is the bottom-right corner; onTouchEvent handles it under MODE_RIGHT_EDGE, which
			// has the same value.
			return 4;
		} else if (cropFrame.getBounds().contains(x, y)) {
			// 5 means inside the frame but away from the corners, which drags the whole frame; 6
			// (outside) is ignored by moves.
			return 5;
		} else {
			return 6;
		}
	}

	/**
	 * 设置图片
	 * @param d
	 * @param iw
	 * @param ih
	 */
	public void setImage(Drawable d, int iw, int ih) {
		// The drawable is laid out on the next onDraw; iw and ih give the initial crop size in dp.
		imageDrawable = d;
		imageWidth = iw;
		imageHeight = ih;
		layoutDirty = true;
		invalidate();
	}

	/**
	 * 获得剪切的图片
	 * @return
	 */
	public Bitmap getCropImage() {
		// 截屏(getWidth(), getHeight())
		Bitmap screenBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.RGB_565);
		// Draws the image into a view-sized bitmap at its on-screen bounds, so cropRect's view
		// coordinates index that bitmap directly.
		Canvas background = new Canvas(screenBitmap);
		imageDrawable.draw(background);
		Matrix matrix = new Matrix();
		// layoutImage sets imageBounds equal to fitRect, so after it the scale is 1 and the output
		// keeps cropRect's pixel size.
		float scaleSize = fitRect.width() / (float) imageBounds.width();
		matrix.postScale(scaleSize, scaleSize);
		// Bitmap.createBitmap throws IllegalArgumentException if cropRect extends past the
		// view-sized bitmap.
		Bitmap rotateBitmap = Bitmap.createBitmap(screenBitmap, cropRect.left,
				cropRect.top, cropRect.width(), cropRect.height(), matrix, true);
		screenBitmap.recycle();
		return rotateBitmap;
	}

	/**
	 * 画面绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (imageDrawable == null) {
			return;
		}
		// A zero intrinsic size would make aspectRatio in layoutImage infinite or NaN, so nothing
		// is drawn.
		if (imageDrawable.getIntrinsicWidth() == 0
				|| imageDrawable.getIntrinsicHeight() == 0) {
			return;
		}
		// 设置图片显示区域
		layoutImage();
		// 画图片区域
		imageDrawable.draw(canvas);
		// 画非剪切区域(剪切框外面部分)
		canvas.save();
		// DIFFERENCE clips to everything outside cropRect, so the translucent black dims only the
		// area around the frame; save/restore drops the clip before the frame is drawn.
		canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
		canvas.drawColor(Color.parseColor("#a0000000"));
		canvas.restore();
		// 画紧贴剪切区域的边框
		cropFrame.draw(canvas);
	}

	/**
	 * 触摸事处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {// 多指触摸
			if (pointerState == 1) {// 第1次
				pointerState = 2;
			} else if (pointerState == 2) {// 第2次
				pointerState = 3;
			}
		} else {// 单指
			// When the touch drops back to one pointer, the anchor is reset here, so the next
			// move's delta starts from the remaining pointer and not from the earlier position.
			if (pointerState == 2 || pointerState == 3) {
				touchX = event.getX();
				touchY = event.getY();
			}
			pointerState = 1;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_UP:// 有手指离开屏幕
				touchMode = MODE_NONE_TOUCH;
				break;
			case MotionEvent.ACTION_DOWN:// 触点按下
				touchX = event.getX();
				touchY = event.getY();
				touchMode = getTouchMode((int) touchX, (int) touchY);
				cropMoveAllowed = cropRect.contains((int) event.getX(), (int)event.getY());
				break;
			case MotionEvent.ACTION_UP:// 触点抬起
				// Only the release pulls the frame back inside the image; during a move it may go
				// past the image edges.
				clampCropRect();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointerState == 3) {// 多指移动
				} else if (pointerState == 1) {// 单指移动
					// Truncated to int; a move of under one pixel gives zero and is skipped, but
					// touchX still advances.
					int deltaX = (int) (event.getX() - touchX);
					int deltaY = (int) (event.getY() - touchY);
					touchX = event.getX();
					touchY = event.getY();
					if (deltaX != 0 || deltaY != 0) {
						int newRight, newLeft, newTop, newBottom, newWidth, newHeight;
						switch (touchMode) {
							// Each corner case clamps the dragged edges to the image, trims the
							// longer side so the frame stays square, and keeps the opposite corner
							// fixed. Example: frame (100,100,400,400) with the top-left dragged by
							// (-20,-50) gives left 80, top 50, width 320, height 350, so the side
							// is 320 and the frame becomes (80,80,400,400).
							case MODE_TOP_LEFT_CORNER:// 左上角
								newLeft = cropRect.left + deltaX;
								newTop = cropRect.top + deltaY;
								newRight = cropRect.right;
								newBottom = cropRect.bottom;
								if (newLeft < getDrawableLeft()) {
									newLeft = getDrawableLeft();
								}
								if (newTop < getDrawableTop()) {
									newTop = getDrawableTop();
								}
								newWidth = newRight - newLeft;
								newHeight = newBottom - newTop;
								if (newWidth > newHeight)
									newWidth = newHeight;
								// A frame under 64 px a side is refused: the event is consumed and
								// cropRect stays unchanged.
								if (newWidth < 64)
									return true;
								cropRect.set(newRight - newWidth, newBottom
										- newWidth, newRight, newBottom);
								break;
							case MODE_TOP_RIGHT_CORNER:// 右上角
								newRight = cropRect.right + deltaX;
								newTop = cropRect.top + deltaY;
								newLeft = cropRect.left;
								newBottom = cropRect.bottom;
								if (newRight > getDrawableRight()) {
									newRight = getDrawableRight();
								}
								if (newTop < getDrawableTop()) {
									newTop = getDrawableTop();
								}
								newWidth = newRight - newLeft;
								newHeight = newBottom - newTop;
								if (newWidth > newHeight)
									newWidth = newHeight;
								if (newWidth < 64)
									return true;
								cropRect.set(newLeft, newBottom - newWidth, newLeft
										+ newWidth, newBottom);
								break;
							case MODE_BOTTOM_LEFT_CORNER:// 左下角
								newLeft = cropRect.left + deltaX;
								newBottom = cropRect.bottom + deltaY;
								newRight = cropRect.right;
								newTop = cropRect.top;
								if (newLeft < getDrawableLeft()) {
									newLeft = getDrawableLeft();
								}
								if (newBottom > getDrawableBottom()) {
									newBottom = getDrawableBottom();
								}
								newWidth = newRight - newLeft;
								newHeight = newBottom - newTop;
								if (newWidth > newHeight)
									newWidth = newHeight;
								if (newWidth < 64)
									return true;
								// Anchored at the top and right, so the bottom follows from the
								// side length rather than from the dragged bottom.
								cropRect.set(newRight - newWidth, cropRect.top,
										newRight, cropRect.top + newWidth);
								break;
							// Value 4, the bottom-right zone from getTouchMode; the top-left
							// corner stays fixed.
							case MODE_RIGHT_EDGE:// 右下角
								newRight = cropRect.right + deltaX;
								newBottom = cropRect.bottom + deltaY;
								newLeft = cropRect.left;
								newTop = cropRect.top;
								if (newRight > getDrawableRight()) {
									newRight = getDrawableRight();
								}
								if (newBottom > getDrawableBottom()) {
									newBottom = getDrawableBottom();
								}
								newWidth = newRight - newLeft;
								newHeight = newBottom - newTop;
								if (newWidth > newHeight)
									newWidth = newHeight;
								if (newWidth < 64)
									return true;
								cropRect.set(newLeft, newTop, newLeft + newWidth,
										newTop + newWidth);
								break;
							// Offset without clamping; clampCropRect on ACTION_UP pulls the frame
							// back.
							case 5: // 移动剪切框
								if (cropMoveAllowed) {
									cropRect.offset(deltaX, deltaY);
								}
								break;
						}
						// sort swaps edges if left > right or top > bottom, keeping the rect
						// well-formed before it is drawn.
						cropRect.sort();
						invalidate();
					}
				}
				break;
		}
		return true;
	}
}
