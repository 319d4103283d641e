package imageloader;

import android.widget.ImageView;

public enum ViewScaleType {

	/**
	 * Image is scaled proportionally to fit inside the view bounds.
	 */
	FIT_INSIDE,

	/**
	 * Image is scaled proportionally to fill the view; parts beyond the
	 * bounds are cropped.
	 */
	CROP;

	/**
	 * FIT_* and CENTER_INSIDE map to FIT_INSIDE. CENTER_CROP and every other scale type map to
	 * CROP.
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		case CENTER_CROP:
		default:
			return CROP;
		}
	}
}
