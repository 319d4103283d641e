/*
 * Declares what ChatActivity's static entry points and its ChatAdapter may call on the open chat
 * screen. Most calls name a conversation by the pair of group and gfid.
 */
package chatcore;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The open chat screen as seen by ChatActivity's static entry points and its ChatAdapter.
 */
public interface ChatEventListener {
    AudioManager getAudioManager();

    boolean isActivityResumed();

    boolean canAccessChat(int group, int gfid);

    void sendUiMessage(int what);

    void onGroupClosed(int group, int gfid);

    void onMemberRemoved(int group, int gfid);

    boolean onMsgStateChanged(int group, int gfid, String row_id, String msg_id, int zt, String msg_url, String msg, String img_url, int msgtype, String name);

    /**
     * Unlike onMsgStateChanged, which takes the message id as a String, this call gets it as an
     * int, together with s_gfid.
     */
    void onMessageRecalled(int group, int gfid, int msg_id, int s_gfid);

    String addChatMessage(String from, String rowid, String send_msg, int send_time, int group, int send_type, boolean bf, boolean add, int zt, String files_id, String files_url, int gfid, boolean b_chartLog, String img_url);

    /**
     * position and id identify the message the menu was opened for, the same pair that onFinish
     * takes.
     */
    void showMessageMenu(View menuAnchor, int position, int msg_type, String id, String msg, int msg_time, String msg_url, ProgressBar progress, ImageView pro_img);

    void onFinish(int position, String id);
}
