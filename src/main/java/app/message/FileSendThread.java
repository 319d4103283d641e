/*
 * Uploads the local file of one chat message on its own thread and hands the resulting remote URL
 * back to ChatSender. run asks FileUploader for an upload slot, then uploads 1 MiB segments
 * through uploadSegments. Segment state is stored under the file's MD5 through ChatDao, so a later
 * attempt that finds a cached code-0 answer skips segments already done. Every outcome is posted
 * to a Handler bound to the main looper. Progress callbacks, state changes and the follow-up
 * sendFile call therefore run on the main thread. The static sendingThreads map, keyed by message
 * num, lets cancel and find reach a running upload.
 */
package app.message;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.Md5Util;
import app.upload.FileUploader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSendThread extends Thread {
    public int progress = 0;
    String sessionId;
    String sessionKey;
    private String filePath;
    String channelId;
    String typeId;
    private String separator = ",";
    int receiverGfid;
    int senderAccount;
    String clientId;
    String messageNum;
    int soundSecs;
    int sendMode;
    int messageType;
    String fileType;
    public ItemClickListener callback;
    /**
     * Holds a thread only from the start of a real upload until it ends. Link messages that are
     * already remote are never registered.
     */
    private static ConcurrentHashMap sendingThreads = new ConcurrentHashMap();

    /**
     * Keeps the first arg1 seen for each arg2 key of a what-0 message; later values for the same
     * key are ignored.
     */
    SparseArray resultCodes = new SparseArray();
    /**
     * Created with the main looper, so handleMessage runs on the UI thread whichever thread posts.
     * what 1 carries the final result (arg1 0 means success, obj holds the URL or link JSON). what
     * 2 is a progress update and what 3 a missing file.
     */
    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (resultCodes.get(msg.arg2) == null) {
                        resultCodes.put(msg.arg2, msg.arg1);
                    }
                    break;
                case 1:
                    // On success the upload type becomes its sent counterpart (2 to 16, 4 to 17,
                    // 19 to 20). ChatSender.sendFile then sees an http URL under the new type and
                    // queues the message instead of starting another upload. Other types, such as
                    // 26, keep their number.
                    if (msg.arg1 == 0 && msg.obj != null) {
                        switch (messageType) {
                            case 2:
                                messageType = 16;
                                break;
                            case 4:
                                messageType = 17;
                                break;
                            case 19:
                                messageType = 20;
                                break;
                        }

                        String local = "";
                        if (msg.getData() != null) {
                            local = FormatUtils.nullToEmpty(msg.getData().getString("local"));
                        }
                        String mainUrl = msg.obj.toString();
                        Log.d("SendGF", mainUrl + " path=" + filePath);
                        ChatSender.sendFile(messageType, receiverGfid, senderAccount, mainUrl, messageNum, clientId, soundSecs, sendMode, fileType);
                    } else {
                        MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, receiverGfid, clientId, messageNum, 2, "", "", "0", sendMode, null);
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onItemClick(progress, 0);
                    }
                    break;
                case 3:
                    // State 4 is reported when the local file does not exist.
                    MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, receiverGfid, clientId, messageNum, 4, "", "", "0", sendMode, null);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public FileSendThread(String sessionId, String sessionKey, String channelId, String typeId, int type, int tgfid, int tgfaccount, String filePath, String messageNum, String clientId, int soundSecs, int sendGroup, String fileType) {
        this.filePath = filePath;
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        this.messageType = type;
        this.receiverGfid = tgfid;
        this.senderAccount = tgfaccount;
        this.messageNum = messageNum;
        this.clientId = clientId;
        this.soundSecs = soundSecs;
        this.sendMode = sendGroup;
        this.fileType = fileType;
        this.channelId = channelId;
        this.typeId = typeId;
    }

    /**
     * Removes the thread from the map before interrupting it, so find stops returning it at once.
     */
    public static void cancel(String num) {
        FileSendThread thread = (FileSendThread) sendingThreads.remove(num);
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
    }

    public static FileSendThread find(String num) {
        FileSendThread thread = (FileSendThread) sendingThreads.get(num);
        if (thread != null && !thread.isInterrupted()) {
            return thread;
        } else {
            return null;
        }
    }

    /**
     * Uploads every segment not yet marked as done in "file_result" and stores the
     * segment state back into info.
     *
     * @return true if all segments were uploaded
     */
    private boolean uploadSegments(JSONObject info, int segs, long len, String fid) throws JSONException {
        boolean success = true;
        JSONObject result = JsonBeanUtil.getJsonObject(info, "file_result");
        int segLength;
        // Segment count and length from a cached run take precedence over the passed values, so
        // offsets match the slots already uploaded. Without a cache, segments are 1 MiB.
        int tempSegs = JsonBeanUtil.getInt(info, "segs");
        if (tempSegs > 0) {
            segs = tempSegs;
            segLength = JsonBeanUtil.getIntOrDefault(info, "seg_len", 1024 * 1024);
        } else {
            segLength = 1024 * 1024;
        }
        // Segments share 89 percentage points. With 3 segments each adds 29, so progress goes 10,
        // 39, 68, 97, and run then sets 99.
        int progressStep = 89 / segs;
        for (int i = 0; i < segs; i++) {
            if (JsonBeanUtil.getInt(result, String.valueOf(i)) == 1) {
                progress += progressStep;
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
                continue;
            }
            int start = segLength * i;
            // Every segment but the last is full and the last takes the rest. For example, len
            // 2,500,000 with segment length 1,048,576 gives a third segment at start 2,097,152
            // with length 402,848.
            int length = i < segs - 1 ? segLength : ((int) (len - start));
            // Starts as failure, so an exception from the upload counts as a failed segment.
            int uploadResCode = 1;
            try {
                // Segment numbers sent to the uploader are 1-based.
                uploadResCode = FileUploader.uploadWithRetry(sessionId, sessionKey, fid, start, length, i + 1, filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (uploadResCode == 0) {
                result.put(String.valueOf(i), 1);
                progress += progressStep;
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            } else {
                success = false;
                // Stops at the first failed segment; later segments are not attempted.
                break;
            }
        }
        // The state is written back even on failure, so the caller holds the current file_result.
        info.put("segs", segs);
        info.put("seg_len", segLength);
        info.put("file_result", result);
        return success;
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Looper.prepare();
        Looper.myLooper().quit();
        JSONObject linkObject = null;
        // For a link message filePath holds JSON, and its fileUrl replaces filePath. A URL already
        // starting with "http" is reported as success with the JSON unchanged.
        if (messageType == 26) {
            linkObject = JsonBeanUtil.parseJsonObject(filePath);
            if (linkObject == null) {
                handler.sendMessage(handler.obtainMessage(1, 1, 0));
                Looper.loop();
                return;
            } else {
                filePath = JsonBeanUtil.getString(linkObject, "fileUrl");
                // already a remote link, nothing to upload
                if (filePath.indexOf("http") == 0) {
                    Log.d("sendIM", messageType + " filePath=" + filePath);
                    handler.sendMessage(handler.obtainMessage(1, 0, 0, linkObject.toString()));
                    Looper.loop();
                    return;
                }

            }
        }
        sendingThreads.put(messageNum, this);
        File file = new File(filePath);
        if (!file.exists()) {
            handler.sendEmptyMessage(3);
            sendingThreads.remove(messageNum);
            Looper.loop();
            return;
        }

        // The path plus size is the cache key used if hashing the file throws.
        String md5 = filePath + "_" + MediaFileUtils.getPathSize(filePath);
        try {
            md5 = Md5Util.md5File(filePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Takes the extension after the last dot, so "clip.mp4" gives "mp4". It is empty when
        // there is no dot or the dot is the final character.
        int index = filePath.lastIndexOf(".");
        String fileTypeString = "";
        if (index != -1 && index != filePath.length() - 1) {
            fileTypeString = filePath.substring(index + 1, filePath.length());
        }
        long len = file.length();
        // Rounds up to whole 1 MiB segments: 2,500,000 bytes gives 3. Files of at most 1,048,576
        // bytes give 1 or 0 and are treated as unsegmented.
        int segs = (int) ((len + (1024 * 1024) - 1) / (1024 * 1024));
        boolean noSegFile = false;
        if (segs <= 1) {
            noSegFile = true;
        }
        String gfid = String.valueOf(AppState.userId);

        boolean success = true;

        String mainUrl = null;
        JSONObject json = null;
        int resultCode = 1;

        // cached upload state of this file from an earlier attempt
        String json_str = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, md5, "upload_file_chat_post");
        JSONObject uploadResult = null;
        // The cached record is Base64 of a JSON object. Its "result" is the earlier ask response,
        // and its other keys are the segment state written by uploadSegments.
        if (json_str.length() > 0) {
            String json_decode = TextHelper.decodeBase64(json_str);
            json = JsonBeanUtil.parseJsonObject(json_decode);
            uploadResult = JsonBeanUtil.getJsonObject(json, "result");
        }

        try {
            int vpicLength = 0;
            String segs_str = String.valueOf(segs);
            String size_str = String.valueOf(len);
            String file_path = "";
            // A video is announced together with the .jpg beside it. "mp4" becomes "mp4,jpg", the
            // size string gains ",<picture bytes>" and segs gains ",1". Segmented upload is
            // forced.
            if (messageType == 19) {
                // a video is sent together with its preview picture
                file_path = filePath.substring(0, filePath.lastIndexOf(".")) + ".jpg";
                fileTypeString += separator + "jpg";
                vpicLength = (int) MediaFileUtils.getPathSize(file_path);
                size_str += separator + String.valueOf(vpicLength);
                segs_str += separator + 1;
                noSegFile = false;
            }
            // A cached response with code 0 is reused as is; any other or missing code triggers a
            // new ask.
            int code = JsonBeanUtil.getIntOrDefault(uploadResult, "code", 1);
            if (code == 0) {
            } else {
                try {
                    uploadResult = FileUploader.askWithRetry(sessionId, sessionKey, channelId, typeId, fileTypeString, size_str, gfid, segs_str, noSegFile, filePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // a new request drops the cached upload state
                json = null;
            }
            String fileId = null;
            String vpicFileId = null;
            JSONObject moreInfo = null;
            if (uploadResult != null) {
                code = JsonBeanUtil.getIntOrDefault(uploadResult, "code", 1);

                moreInfo = JsonBeanUtil.getJsonObject(uploadResult, "moreInfo");
                fileId = JsonBeanUtil.getString(moreInfo, "fileId");
                // The server returns combined ids split by the app's separator resource. For a
                // video the second id belongs to the preview picture.
                String[] fids = fileId.split(DateTimeUtils.getCurrentContext().getString(R.string.split_separate));
                if (messageType==19&& fids.length>1){
                    vpicFileId=fids[1];
                    fileId = fids[0];
                }

                // Codes 106, 0 and 103 yield a URL. Any other code leaves mainUrl null, and the
                // chain below fails.
                if (code == 106 || code == 0 || code == 103) {
                    mainUrl = JsonBeanUtil.getString(moreInfo, "fileUrl") + JsonBeanUtil.getString(moreInfo, "filename");
                }
            }
            // The block runs once; break acts as an early exit from the decision chain.
            do {
                progress = 10;
                handler.sendEmptyMessage(2);
                int len_mainUrl = FormatUtils.nullToEmpty(mainUrl).length();
                if (len_mainUrl == 0) {
                    resultCode = 1;
                    break;
                } else if (code == 106 && fileId.trim().length() > 0) {
                    progress = 99;
                    handler.sendEmptyMessage(2);
                    resultCode = 0;
                    break;
                } else if (code == 0 || code == 103) {
                    if (fileId.trim().length() <= 0) {
                        resultCode = 1;
                        break;
                    }
                    // A reused json keeps its file_result, so uploadSegments skips finished
                    // segments; a fresh object starts with none done.
                    if (json == null) {
                        json = new JSONObject();
                    }
                    json.put("result", uploadResult);

                    // A single-segment non-video file with code 0 needs no segment upload. Code
                    // 103 always goes through uploadSegments.
                    if (segs <= 1 && noSegFile && code != 103) {
                        progress = 99;
                        handler.sendEmptyMessage(2);
                        resultCode = 0;
                        break;
                    }

                    success = uploadSegments(json, segs, len, fileId);
                    // upload the preview picture of a video once
                    if (messageType == 19 && success && JsonBeanUtil.getInt(json, "vpic_result") == 0) {
                        try {
                            if (FileUploader.uploadWithRetry(sessionId, sessionKey, vpicFileId, 0, vpicLength, 1, file_path) != 0) {
                                success = false;
                            } else {
                                json.put("vpic_result", 1);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (success) {
                        progress = 99;
                        handler.sendEmptyMessage(2);

                        resultCode = 0;
                    } else {
                        resultCode = 1;
                        break;
                    }
                } else {
                    resultCode = 1;
                    break;
                }
            } while (false);

        } catch (JSONException ex) {
            ex.printStackTrace();
            resultCode = 1;
        }
        // Only a success caches the local-to-remote mapping and updates the stored message. Link
        // messages are updated below with their JSON instead. The upload state is saved under the
        // same MD5 key and tag it was loaded from.
        if (resultCode == 0) {
            DownloadVideoDb.insertFileCache(mainUrl, filePath, MediaFileUtils.getPathSize(filePath), false);
            if (messageType != 26) {
                ChatDao.updateChatMessageData(clientId, mainUrl, filePath);
            }
            if (json != null) {
                String operate = "upload_file_chat_post";
                String encode = TextHelper.encodeBase64String(json.toString());
                ChatDao.saveJsonData(0, md5, operate, encode);
            }
        }
        Log.d("sendIM", fileTypeString + " filePath=" + filePath + " show_pic=" + mainUrl);
        Message message = handler.obtainMessage(1, resultCode, 0, mainUrl);
        // For a successful link message the remote URL replaces fileUrl and the whole JSON becomes
        // the payload. The local path is attached under "local".
        if (messageType == 26 && resultCode == 0 && linkObject != null) {
            try {
                linkObject.put("fileUrl", mainUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.obj = linkObject.toString();

            ChatDao.updateChatMessageData(clientId, linkObject.toString(), filePath);
            Bundle data=new Bundle();
            data.putString("local",filePath);
            message.setData(data);

        }
        handler.sendMessage(message);
        sendingThreads.remove(messageNum);

        Looper.loop();

    }
}
