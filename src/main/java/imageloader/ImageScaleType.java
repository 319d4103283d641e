package imageloader;

/**
 * 
 * Scale type of image decoding.
 *
 */
public enum ImageScaleType {
	/** No scale is applied */
	NONE,
	/** Scales down by a power of 2 */
	IN_SAMPLE_POWER_OF_2,
	/** Scales down by an integer factor */
	IN_SAMPLE_INT,
	/**
	 * Constant order fixes the ordinal() values, so add new constants after these ones.
	 */
	EXACTLY,
	EXACTLY_STRETCHED
}
