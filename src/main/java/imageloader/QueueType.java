package imageloader;

/**
 * 
 * Order in which queued tasks are processed
 *
 */
public enum QueueType {

	/** First in, first out; last in, first out **/
	FIFO, LIFO
}
