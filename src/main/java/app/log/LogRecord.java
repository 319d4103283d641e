package app.log;

/**
 * One log line waiting to be written: its tag, message and time stamp.
 */
public class LogRecord {
    private final String tag;
    private final String message;
    private final String time;

    public LogRecord(String tag, String message, String time) {
        this.tag = tag;
        this.message = message;
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
