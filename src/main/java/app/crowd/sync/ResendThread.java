/*
 * Resends the messages that ChatDb keeps queued for resending, on one worker thread started
 * through startWorker. run() first calls ChatDb.resendPendingMessages, then sends each queued chat
 * through ChatSender while the IM login state is 1 and reports each sent chat to
 * MessageDispatcher. It makes a second pass over a freshly loaded list before ending.
 */
package app.crowd.sync;

import android.os.Looper;

import app.message.ChatSender;
import app.message.MessageDispatcher;
import cn.pelranor.zsyl.qmdd.bean.Resend_Chat;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ResendThread extends Thread {

    /**
     * Set while a worker is running; startWorker creates a new worker only when this is null.
     */
    private static ResendThread instance = null;
    private long startTime = System.currentTimeMillis();

    private ResendThread() {
    }

    public static void startWorker() {
        if (instance == null) {
            instance = new ResendThread();
            instance.start();
        }
    }

    @Override
    public void run() {
        // Gives this thread a Looper for any Handler the send path creates here. loop() at the end
        // runs what they posted and returns, so the thread exits.
        Looper.prepare();
        ChatDb.resendPendingMessages();

        // The queue is loaded for AppState.userId as it stands at this point, after
        // resendPendingMessages has run.
        ArrayList<Resend_Chat> list = ChatDb.loadResendChats(AppState.userId);
        int index = 0;
        while (index < list.size()) {
            // The login state is checked for each item, so items reached while it is not 1 are
            // skipped in this pass. Only the second pass below can pick them up again.
            if (AppState.imLoginState == 1) {
                Resend_Chat r = list.get(index);
                // types 4 and 17 go through the file sender
                if (r.getType() == 4 || r.getType() == 17) {
                    // The file path also passes r.getFileType(), which the text path does not
                    // take.
                    ChatSender.sendFile(r.getType(), r.getCgfid(), r.getCaccount(), r.getContent(), r.getNum(),
                            r.getCid(), r.getSound_secs(), r.getS_g(), r.getFileType());
                } else {
                    ChatSender.sendText(r.getType(), r.getCgfid(), r.getCaccount(), r.getContent(), r.getNum(),
                            r.getCid(), r.getSound_secs(), r.getS_g());
                }
                // Every item sent is reported with state 3.
                MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, r.getCgfid(), r.getCid(),
                        r.getNum(), 3, "", "", "0", r.getS_g(), null);
            }
            index++;
        }

        // The second pass reloads the queue from ChatDb and repeats the same sending for every
        // entry it now returns, again only while the login state is 1.
        if (AppState.imLoginState == 1) {
            list = ChatDb.loadResendChats(AppState.userId);
            if (list.size() > 0) {
                index = 0;
                while (index < list.size()) {
                    if (AppState.imLoginState == 1) {
                        Resend_Chat r = list.get(index);
                        if (r.getType() == 4 || r.getType() == 17) {
                            ChatSender.sendFile(r.getType(), r.getCgfid(), r.getCaccount(), r.getContent(), r.getNum(),
                                    r.getCid(), r.getSound_secs(), r.getS_g(), r.getFileType());
                        } else {
                            ChatSender.sendText(r.getType(), r.getCgfid(), r.getCaccount(), r.getContent(), r.getNum(),
                                    r.getCid(), r.getSound_secs(), r.getS_g());
                        }
                        MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, r.getCgfid(), r.getCid(),
                                r.getNum(), 3, "", "", "0", r.getS_g(), null);
                    }
                    index++;
                }
            }
        }

        // Cleared before loop(), so startWorker can start a new worker once this one is done.
        instance = null;
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
