package chatcore;

/**
 * Events from the chat input (ChatEditView, VoiceRecorder) to the chat screen. onEvent type 0
 * sends the text, 10 adjusts the list scroll by the given height, 11 stops voice playback.
 */
public interface ChatCallback {
    void onEvent(int type, String text);

    void onVoiceSend(String sendStr, int duration);

    boolean isEnabled();
}
