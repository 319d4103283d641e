/*
 * Defines four calls: info takes only a message, debug and warning take a tag plus a message, and
 * error takes a tag plus a Throwable.
 */
package app.connection;

// 日志接口。把底层日志输出交给外部实现，SDK 自身只负责记录过程。
public interface Logger {

	void logInfo(String message);
	
	void logDebug(String tag, String message);
	
	void logWarning(String tag, String message);
	
	void logError(String tag, Throwable throwable);

}
