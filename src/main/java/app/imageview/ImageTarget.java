/*
 * Describes a destination for loaded images: its size, scale type, readiness and id, plus setters
 * that take a Drawable or a Bitmap and return a boolean.
 */
package app.imageview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import imageloader.ViewScaleType;

public interface ImageTarget {
	ViewScaleType getModel();
	boolean isReady();
	boolean setDrawable(Drawable draw);
	boolean setImageBitmap(Bitmap bitmap);
	View getView();
	int getWidth();
	int getHeight();
	int getId();
}
