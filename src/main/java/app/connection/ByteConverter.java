/*
 * Converts between little-endian byte arrays and int or long values, turns zero-terminated GBK
 * bytes into strings and strings into GBK bytes, and parses decimal strings to long with 0 as the
 * fallback. No method shares state with another.
 */
package app.connection;

import java.io.UnsupportedEncodingException;

// 字节与数值转换工具类。
public class ByteConverter {

    /**
     * Any failure, including a null or non-numeric string, yields 0; for example "12x" returns 0.
     */
    public static long parseLongSafe(String value) {
        try {
            return Long.parseLong(value);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Needs at least four bytes. value[0] is the lowest byte and the masks cancel sign extension,
     * so {1, 2, 0, 0} gives 0x0201 = 513 and {-1, 0, 0, 0} gives 255.
     */
    public int bytesToInt(byte[] value) {
        return (value[0] & 0xFF) | ((value[1] << 8) & 0xFF00) | ((value[2] << 16) & 0xFF0000) | ((value[3] << 24) & 0xFF000000);
    }

    public long bytesToLong(byte[] value) {
        // Needs at least eight bytes, lowest first. Only value[7] is left unmasked because it
        // supplies the top byte, so its sign becomes the sign of the result.
        return ((long) value[7] << 56) + ((long) (value[6] & 0xFF) << 48) + ((long) (value[5] & 0xFF) << 40) + ((long) (value[4] & 0xFF) << 32) + ((long) (value[3] & 0xFF) << 24) + ((value[2] & 0xFF) << 16) + ((value[1] & 0xFF) << 8) + (value[0] & 0xFF);
    }

    public String bytesToGbkString(byte[] source, int maxLength) {
        int i = 0;
        // Decoding stops at the first zero byte, at maxLength, or at the array end, whichever
        // comes first; {0x41, 0, 0x42} decodes only the first byte.
        while (i < source.length && i < maxLength && source[i] != 0) {
            i++;
        }
        byte[] data = new byte[i];
        System.arraycopy(source, 0, data, 0, i);
        try {
            return new String(data, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Inverse of bytesToInt with the lowest byte first, so 513 gives {1, 2, 0, 0}.
     */
    public byte[] intToBytes(int newInt) {
        return new byte[]{(byte) (newInt & 0xFF), (byte) ((newInt >> 8) & 0xFF), (byte) ((newInt >> 16) & 0xFF), (byte) ((newInt >> 24) & 0xFF)};
    }

    /**
     * Inverse of bytesToLong: eight bytes, lowest byte first.
     */
    public byte[] longToBytes(long newLong) {
        return new byte[]{(byte) (newLong & 0xFF), (byte) ((newLong >> 8) & 0xFF), (byte) ((newLong >> 16) & 0xFF), (byte) ((newLong >> 24) & 0xFF), (byte) ((newLong >> 32) & 0xFF), (byte) ((newLong >> 40) & 0xFF), (byte) ((newLong >> 48) & 0xFF), (byte) ((newLong >> 56) & 0xFF)};
    }

    /**
     * A null or non-numeric string returns 0.
     */
    public long parseLongOrZero(String value) {
        if (value != null) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    public byte[] toGbkBytes(String value) throws UnsupportedEncodingException {
        // The first encoding only sizes a placeholder array that the second call replaces. An
        // unsupported charset throws here to the caller, before the try block is reached.
        byte[] byteText = new byte[value.getBytes("GBK").length];
        try {
            byteText = value.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteText;
    }
}
