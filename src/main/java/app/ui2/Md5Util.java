/*
 * Computes lowercase hexadecimal MD5 digests of strings, byte arrays and files. Each call borrows
 * a MessageDigest from a small synchronized pool, feeds it, digests, and hands it back, so
 * concurrent callers never share an instance.
 */
package app.ui2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class Md5Util {
    /**
     * 字节转十六进制表示
     */
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Holds idle digests; it is created lazily by the first acquire, which every release follows.
     */
    static ArrayList digestPool = null;

    private static void appendHex(byte b, StringBuffer sb) {
        // Masks before shifting so negative bytes map correctly: 0x3c yields "3c" and -1 yields
        // "ff".
        sb.append(hexDigits[(b & 0xf0) >> 4]).append(hexDigits[b & 0xf]);
    }

    /**
     * 将byte数组转化为16进制表示的字符串
     */
    private static String toHex(byte[] bs) {
        return toHexRange(bs, 0, bs.length);
    }

    /**
     * 将byte数组转化为16进制表示的字符串
     *
     * @param offset
     *            数组开始位置
     * @param limit
     *            数组长度
     */
    private static String toHexRange(byte[] bs, int offset, int limit) {
        StringBuffer sb = new StringBuffer(limit * 2);
        // Converts limit bytes starting at offset, two characters per byte.
        for (int i = offset, end = limit + offset; i < end; i++) {
            appendHex(bs[i], sb);
        }
        return sb.toString();
    }

    public static String md5File(String file) throws IOException {
        File f = new File(file);
        FileInputStream fis = new FileInputStream(f);
        byte[] buffer = new byte[1024];
        int len;

        MessageDigest messageDigest = acquireDigest();

        // Reads in 1 KB chunks; only the bytes actually read are fed to the digest.
        while ((len = fis.read(buffer)) > 0) {
            messageDigest.update(buffer, 0, len);
        }

        fis.close();
        // digest() also resets the instance, so it goes back into the pool clean.
        String s = toHex(messageDigest.digest());

        releaseDigest(messageDigest);

        return s;
    }

    /**
     * 将字符串进行md5加密
     *
     * @param msg
     *            原字符串
     * @return 加密后的MD5字符串
     */
    public static String md5(String msg) {
        // Uses the platform default charset, so the hash of non-ASCII text depends on that
        // charset.
        return md5Bytes(msg.getBytes());
    }

    public static String md5Bytes(byte[] bytes) {
        MessageDigest messageDigest = acquireDigest();
        messageDigest.update(bytes);
        String s = toHex(messageDigest.digest());
        releaseDigest(messageDigest);
        return s;
    }

    private static synchronized MessageDigest acquireDigest() {
        if (digestPool == null) {
            digestPool = new ArrayList();
        }
        // Reuses the oldest pooled instance before creating a new one.
        if (digestPool.size() > 0) {
            return (MessageDigest) digestPool.remove(0);
        } else {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                System.err.println(Md5Util.class.getName()
                        + "初始化失败，MessageDigest不支持MD5Util。");
                e.printStackTrace();
            }
            return messageDigest;

        }
    }

    private static synchronized void releaseDigest(MessageDigest md) {
        // Adds only while the pool has at most two entries, so it never holds more than three.
        if (digestPool.size() <= 2) digestPool.add(md);
    }

}
