/*
 * Holds one process-wide int, code, in a static field.
 */
package app.connection;

public abstract class Status {
    public static int code;
}
