/*
 * Keeps the bitmap last passed to onLoadingComplete so a caller can read it afterwards; the value
 * is null until then.
 */
package imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * ImageLoadingListener implementation which contains loaded Bitmap.
 */
public class BitmapCaptureListener extends ImageLoadingAdapter {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
		this.bitmap = loadedImage;
	}
}
