/*
 * Callback contract through which an implementation receives one packet as separate header fields,
 * raw id and payload bytes, and sender, topic and token strings.
 */
package app.connection;

public interface PacketHandler {
    void onPacket(int topicType, int queueId, byte[] messageId, int fromClientType, int toClientType,
                  int version, int ackType, int messageType, byte[] payload, String senderUid, String topic,
                  int returnType, String userToken, int dataType, int appId, int someFlag,
                  String timeStamp, int errorCode);
}
