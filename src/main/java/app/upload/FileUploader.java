/*
 * Uploads a file to a file server in two stages: an ask request that sends the file's metadata and
 * MD5 (and, for a single-segment data upload, the whole body), and data requests that each send
 * one byte range. Both stages encrypt their parameter map with picKey, XOR the body with the same
 * key, stamp the request with a timestamp and are retried up to three times. When the server
 * answers code 102 with a tt value, syncServerTime records that time against elapsedRealtime, and
 * the two static fields then supply later timestamps through getSyncedTime.
 */
package app.upload;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.ui2.Md5Util;

import app.text.ApiRequester;
import app.text.FileCopyUtil;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;

/**
 * 文件上传工具类
 * 负责文件的分片上传
 */
public abstract class FileUploader {
    // 同步时的服务器时间（毫秒）
    private static long serverTimeOffset = 0;
    // 同步点的 elapsedRealtime 值
    private static long syncElapsedBase = 0;

    /**
     * 上传单个文件分片（带重试机制，最多3次）
     * @return 服务器返回的 code，0 为成功，失败默认为 1
     */
    public static int uploadWithRetry(String serverAddr, String picKey, String fileId,
            int offset, int length, int segNo, String filePath) throws IOException {
        // Each pass makes one postSegment call; the loop ends at the first code 0 or after three
        // calls, so returns of 1, 102, 0 give three calls and 0, while three failures return the
        // last failing code.
        int result = 1; // 默认失败
        int retryCount = 0;
        while (result != 0 && retryCount < 3) {
            result = postSegment(serverAddr, picKey, fileId, offset, length, segNo, filePath);
            retryCount++;
        }
        return result;
    }

    /**
     * 发送询问请求（带重试机制）
     * 最多请求3次，返回 code 为 0、106 或 103 时不再重试
     */
    public static JSONObject askWithRetry(String serverAddr, String picKey, String vType,
            String fileCode, String typeStr, String sizeStr, String fileId, String segsStr,
            boolean isData, String filePath) throws IOException {
        JSONObject result = null;
        // code starts at -1 so the loop runs at least once; 106 and 103 end retries just as 0
        // does, and the last response is returned either way for the caller to inspect.
        int code = -1;
        int retryCount = 0;

        // 重试逻辑：最多3次，code 为 0、106 或 103 时停止
        while ((result == null || code != 0) // 不成功
                && (code != 106)
                && code != 103
                && retryCount < 3) {        // 未达到最大重试次数

            // A 102 from the previous attempt syncs the clock before the next ask, so that retry
            // carries the server's time; a 102 on the third attempt only ends the loop and is
            // returned without syncing.
            if (JsonBeanUtil.getInt(result, "code") == 102) { // 需要同步服务器时间
                String tt = JsonBeanUtil.getString(result, "tt");
                syncServerTime(tt); // 完成时间同步
            }
            result = postAsk(serverAddr, picKey, vType, fileCode, typeStr, sizeStr, fileId,
                segsStr, isData, filePath);
            code = JsonBeanUtil.getIntOrDefault(result, "code", -1);
            retryCount++;
        }
        return result;
    }

    /**
     * 发送询问请求
     */
    private static JSONObject postAsk(String serverAddr, String picKey, String vType,
            String fileCode, String typeStr, String sizeStr, String fileId, String segsStr,
            boolean isData, String filePath) throws IOException {

        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        JSONObject result = null;

        // 使用同步后的服务器时间
        long syncedTime = getSyncedTime();

        // 计算文件MD5
        String fileMd5 = Md5Util.md5File(filePath);

        // 构建参数Map
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "ask_new");
        params.put("type", typeStr);
        params.put("size", sizeStr);
        params.put("id", fileId);
        params.put("segs", segsStr);
        params.put("isdata", String.valueOf(isData));
        // The same syncedTime value goes into both the encrypted params and the URL.
        params.put("ts", String.valueOf(syncedTime));
        params.put("file_md5", fileMd5);

        params.put("v_type", vType);
        params.put("fileCode", fileCode);

        // 获取图片或视频的长宽
        ArrayList<String> mediaInfo = null;
        // Only vType 252 and 253 add width and height, read from the image bounds or the video
        // metadata respectively; other types send no dimensions.
        if (vType.equals("252")) {
            mediaInfo = getImageSize(filePath);
        } else if (vType.equals("253")) {
            mediaInfo = getVideoSize(filePath);
        }
        if (mediaInfo != null && mediaInfo.size() > 0) {
            params.put("width", mediaInfo.get(0));
            params.put("height", mediaInfo.get(1));
        }

        // 加密参数
        String jsonString = JsonBeanUtil.encryptMapToString(params, picKey);

        // 构建URL
        String urlStr = ApiUrls.getFileUrl(
            DateTimeUtils.getCurrentContext().getString(R.string.java_upload_ask_encode_http,
                serverAddr, ApiUrls.loadUrlConfig().db_num, String.valueOf(syncedTime), jsonString));

        try {
            // 打开连接
            connection = HttpConnections.openConnection(urlStr, "POST");
            if (connection != null) {
                // 设置请求参数
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                String referer = ApiUrls.syncRefererUrl();
                if (referer != null && referer.length() > 0) {
                    connection.setRequestProperty("referer", referer);
                }
                connection.setRequestProperty("Content-Type", "application/octet-stream;");
                connection.connect();

                // 上传文件内容（如果需要）
                if (FormatUtils.parseInt(segsStr) == 1 && isData && filePath != null) {
                    // 发送整个文件内容
                    byte[] fileBytes1 = TextHelper.xorBytes(FileCopyUtil.readAllBytes(filePath), picKey);
                    // Only when segs parses to 1, isData is set and a path is given does the whole
                    // file, XORed with picKey, go in this body; otherwise the ask sends no body.
                    os = connection.getOutputStream();
                    os.write(fileBytes1);
                    os.flush();
                    os.close();
                }
                // 获取响应内容
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    is = connection.getErrorStream();
                } else {
                    is = connection.getInputStream();
                }
                // A non-200 status reads the error stream instead, so the server's error JSON is
                // still parsed and returned; lines are joined without separators.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sBuffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line);
                }
                result = JsonBeanUtil.parseJsonObject(sBuffer.toString());

                // 解密moreInfo
                JSONObject moreInfoJson = JsonBeanUtil.decryptToJsonObject(result, "moreInfo", picKey, false);
                // moreInfo arrives encrypted with picKey and is replaced in place by its decrypted
                // object before the result is returned.
                result.put("moreInfo", moreInfoJson);

                if (os != null) {
                    os.close();
                }
                reader.close();
                is.close();
                is = null;
                connection.disconnect();
                connection = null;
            }
        } catch (OutOfMemoryError oom) {
            // Caught errors are logged and swallowed; result stays null unless the response was
            // already parsed, so callers see null rather than an exception.
            AppLog.printError("file_ask", oom);
            oom.printStackTrace();
        } catch (InterruptedIOException e) {
            AppLog.printError("file_ask", e);
        } catch (JSONException e2) {
            AppLog.printError("file_ask", e2);
            e2.printStackTrace();
        } catch (Exception e3) {
            AppLog.printError("file_ask", e3);
            e3.printStackTrace();
        } finally {
            // Closing in finally covers early exits; an IOException thrown while closing here
            // reaches the caller despite the catches above.
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 获取图片尺寸（考虑旋转）
     */
    private static ArrayList<String> getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        ArrayList<String> sizeList = new ArrayList<>();
        // 旋转 90 或 270 度时宽高需要交换
        int rotation = MediaFileUtils.getJpegRotation(filePath, options.outMimeType);
        // A rotation of 90 or 270 degrees swaps the stored sides, so a 4000 by 3000 file rotated
        // 90 degrees reports width 3000 and height 4000.
        if (rotation == 90 || rotation == 270) {
            sizeList.add(String.valueOf(options.outHeight));
            sizeList.add(String.valueOf(options.outWidth));
        } else {
            sizeList.add(String.valueOf(options.outWidth));
            sizeList.add(String.valueOf(options.outHeight));
        }
        return sizeList;
    }

    /**
     * 获取以毫秒为单位的服务器时间
     * 通过 syncServerTime() 维护同步点，此处基于同步点 + 经过的时间计算
     */
    public static long getServerTime() {
        // A zero serverTimeOffset means no sync has happened yet, so device wall time is used.
        if (serverTimeOffset == 0) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime is monotonic and ignores wall-clock changes, so the time since the sync
        // is added to the server's value; 2500 ms after syncing to S ms this returns S + 2500.
        long elapsed = SystemClock.elapsedRealtime() - syncElapsedBase;
        return serverTimeOffset + elapsed;
    }

    /**
     * 获取上传用的时间戳
     * 同步过服务器时间时返回同步后的时间，否则由 ApiRequester 提供
     */
    public static long getSyncedTime() {
        // Only a positive synced value is used; otherwise the timestamp comes from ApiRequester.
        if (serverTimeOffset > 0) {
            return getServerTime();
        } else {
            return ApiRequester.getServerTime();
        }
    }

    /**
     * 获取视频尺寸
     */
    public static ArrayList<String> getVideoSize(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String width;
        String height;
        try {
            // setDataSource can throw; the finally block still releases the retriever, and the
            // exception then reaches the caller.
            retriever.setDataSource(filePath);
            width = retriever.extractMetadata(18);
            height = retriever.extractMetadata(19);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                AppLog.printError("file_ask", e);
            }
        }
        ArrayList<String> sizeList = new ArrayList<>();
        // Either entry can be null when the file lacks that metadata, since extractMetadata
        // returns null for absent keys.
        sizeList.add(width);
        sizeList.add(height);
        return sizeList;
    }

    /**
     * 读取文件指定范围的数据
     */
    private static byte[] readFileBytes(File file, int offset, int length) throws IOException {
        // A missing file gives null, which postSegment turns into code 1 without sending any
        // request.
        if (!file.exists()) {
            return null;
        }
        byte[] buf = new byte[length];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        raf.seek(offset);
        raf.read(buf, 0, length);
        raf.close();
        return buf;
    }

    /**
     * 上传文件的一个分片
     */
    private static int postSegment(String serverAddr, String picKey, String fileId,
            int offset, int length, int segNo, String filePath) throws IOException {

        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        int returnCode = 1; // 默认失败

        // 编码文件ID
        String encodedFileId = URLEncoder.encode(fileId);

        // 读取文件数据
        byte[] segmentData = readFileBytes(new File(filePath), offset, length);
        if (segmentData == null) {
            return 1;
        }
        // 加密数据
        segmentData = TextHelper.xorBytes(segmentData, picKey);

        // 使用同步后的服务器时间
        long syncedTime = getSyncedTime();

        // 计算文件段的MD5
        String segmentMd5 = Md5Util.md5Bytes(segmentData);

        // 构建参数Map
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "data");
        params.put("fileid", encodedFileId);
        params.put("start", String.valueOf(offset));
        params.put("length", String.valueOf(length));
        params.put("segno", String.valueOf(segNo));
        params.put("file_md5", segmentMd5);
        params.put("ts", String.valueOf(syncedTime));

        // 加密参数
        String jsonString = JsonBeanUtil.encryptMapToString(params, picKey);

        // 构建URL
        String urlStr = ApiUrls.getFileUrl(
            DateTimeUtils.getCurrentContext().getString(R.string.java_upload_data_encode_http,
                serverAddr, ApiUrls.loadUrlConfig().db_num, String.valueOf(syncedTime), jsonString));

        try {
            // 打开连接
            connection = HttpConnections.openConnection(urlStr, "POST");
            if (connection != null) {
                // 设置请求参数
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                String referer = ApiUrls.syncRefererUrl();
                if (referer != null && referer.length() > 0) {
                    connection.setRequestProperty("referer", referer);
                }
                connection.setRequestProperty("Content-Type", "application/octet-stream;");
                connection.connect();

                // 写入分片数据
                os = connection.getOutputStream();
                os.write(segmentData, 0, length);
                os.flush();
                os.close();

                // 读取响应
                is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sBuffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line);
                }
                JSONObject resultJson = JsonBeanUtil.parseJsonObject(sBuffer.toString());
                if (resultJson != null) {
                    // A response without code counts as failure (1); a 102 also resyncs the clock
                    // here, so the retry in uploadWithRetry sends the server's time.
                    returnCode = JsonBeanUtil.getIntOrDefault(resultJson, "code", 1);
                    if (returnCode == 102) {
                        // 同步服务器时间
                        String serverTimeStr = JsonBeanUtil.getString(resultJson, "tt");
                        syncServerTime(serverTimeStr);
                    }
                }
                os.close();
                reader.close();
                is.close();
                is = null;
                connection.disconnect();
                connection = null;
            }
        } catch (OutOfMemoryError oom) {
            AppLog.printError("file_update", oom);
            oom.printStackTrace();
        } catch (InterruptedIOException e) {
            AppLog.printError("file_update", e);
        } catch (Exception e2) {
            AppLog.printError("file_update", e2);
            e2.printStackTrace();
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return returnCode;
    }

    /**
     * 同步服务器时间，使用 elapsedRealtime 作为同步点
     * serverTimeStr 为10位时按秒处理，转换为毫秒
     */
    public static void syncServerTime(String serverTimeStr) {
        // serverTimeStr must be non-null, since its length is read; a 10-digit value is taken as
        // seconds, so S seconds become S * 1000 ms, and any other length is used as milliseconds.
        long serverMs = FormatUtils.parseLong(serverTimeStr);
        if (serverTimeStr.length() == 10) {
            serverMs *= 1000; // 秒转毫秒
        }
        serverTimeOffset = serverMs;
        // Storing elapsedRealtime together with the server time lets getServerTime advance from
        // this point.
        syncElapsedBase = SystemClock.elapsedRealtime();
    }
}
