package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

/**
 * Overlay that darkens the area above and below a vertically centered frame
 * whose height follows the image's aspect ratio.
 */
public final class PicShotView extends View {

	private Bitmap bitmap;
	private Paint paint = new Paint();
	private Rect frameRect;

	private final int maskColor;
	private final int resultColor;

	private int previewWidth;
	private int previewHeight;
	private int imageWidth;
	private int imageHeight;

	// This constructor is used when the class is built from an XML resource.
	public PicShotView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
	}

	public void setPreviewSize(int preWidth, int preHeight, int wPre, int hPre) {
		previewWidth = preWidth;
		previewHeight = preHeight;
		imageWidth = wPre;
		imageHeight = hPre;

	}


	/**
	 * Null until the first onDraw, then replaced on every draw.
	 */
	public Rect getFrameShow() {
		return frameRect;
	}

	@Override
	public void onDraw(Canvas canvas) {

		int frameWidth = previewWidth;
		// Keeps the image's aspect ratio at full preview width, e.g. a 400x300 image in a
		// 1080-wide preview gives 810. Before setPreviewSize all sizes are zero and the height
		// comes out 0.
		int frameHeight = (int) ((float) (imageHeight * previewWidth) / imageWidth);

		// Centred vertically, each half rounded down: preview height 1920 with frame 810 gives top
		// 555, bottom 1365.
		frameRect = new Rect(0,
				(previewHeight / 2) - (frameHeight / 2),
				frameWidth,
				(previewHeight / 2) + (frameHeight / 2));

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(bitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, frameWidth, frameRect.top, paint);
		// The lower band runs to the full screen height, not the preview height.
		canvas.drawRect(0, frameRect.bottom, frameWidth, AppState.screenHeight, paint);

		if (bitmap != null) {
			// If we have the bitmap, draw it inside the frame
			paint.setAlpha(255);
			canvas.drawBitmap(bitmap, frameRect.left, frameRect.top, paint);

		} else {
			paint.setColor(getResources().getColor(R.color.orange));
			// Orange bars 2*screenScale thick sit just outside the top and bottom edges.
			canvas.drawRect(frameRect.left, frameRect.top - (int)(AppState.screenScale*2),
					frameRect.right, frameRect.top, paint);
			canvas.drawRect(frameRect.left, frameRect.bottom,
					frameRect.right, frameRect.bottom + (int)(AppState.screenScale*2), paint);


		}

	}

}
