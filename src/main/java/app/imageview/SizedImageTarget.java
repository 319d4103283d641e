/*
 * Image target with no view behind it. Width and height are read from the given ImageSize on each
 * call, and the scale type is fixed at construction.
 */
package app.imageview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import imageloader.ImageSize;
import imageloader.ViewScaleType;

public class SizedImageTarget implements ImageTarget {
	protected final ImageSize sizeProvider;
	protected final ViewScaleType model;
	
	public SizedImageTarget(ImageSize sizeProvider, ViewScaleType model) {
		this.sizeProvider = sizeProvider;
		this.model = model;
	}
	
	@Override
	public ViewScaleType getModel() {
		return model;
	}
	
	@Override
	public int getWidth() {
		return sizeProvider.getWidth();
	}
	
	@Override
	public int getHeight() {
		return sizeProvider.getHeight();
	}
	
	/**
	 * Uses Object's identity hash, so two instances with equal sizes still get different ids.
	 */
	@Override
	public int getId() {
		return super.hashCode();
	}

	@Override
	public View getView() {
		return null;
	}

	/**
	 * Always reports not ready, while both setters discard what they receive and return true.
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean setDrawable(Drawable draw) {
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		return true;
	}
}
