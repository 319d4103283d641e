package imageloader;

/**
 * Presents cause of image loading fail and {@link Throwable exception} (if any)
 *
 */
public class FailReason {

	/** {@link FailType Types} of image loading failures */
	public static enum FailType {
		/** Input/output error. Some issues with file or stream. */
		IO_ERROR,
		/** Some issue when image was being decoded */
		DECODING_ERROR,
		/** Network access was denied */
		NETWORK_DENIED,
		/** Insufficient memory allocated to process next image operation */
		OUT_OF_MEMORY,
		/** Reason could not be identified */
		UNKNOWN
	}

	/**
	 * Which kind of failure occurred; it is set once, at construction.
	 */
	private final FailType type;
	/**
	 * The exception behind the failure, or null when none was thrown.
	 */
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

}
