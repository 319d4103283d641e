package imageloader;

/**
 * 
 * Indicates source image loaded from.
 *
 */
public enum LoadedFrom {

	/** Image is loaded from network */
	NETWORK,

	/** Image is loaded from disc cache */
	DISC_CACHE,

	/** Image is loaded from memory cache */
	MEMORY_CACHE
}
