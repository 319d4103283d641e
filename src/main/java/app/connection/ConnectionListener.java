/*
 * Callback contract for connection lifecycle events: connected, disconnected, reconnecting, and a
 * boolean state change.
 */
package app.connection;

public interface ConnectionListener {
    void onConnected();
    void onDisconnected();
    void onReconnecting();
    void onStateChanged(boolean isConnected);
}
