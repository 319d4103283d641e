/*
 * Static text helpers: copying plain text to the clipboard and then showing the copy_ok_notify
 * string through DateTimeUtils.showToastResourceShort, parsing HTML through HtmlUtils, XOR-ing a
 * byte array with a repeating key, and formatting a string resource whose arguments are themselves
 * string resources.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;

import cn.pelranor.zsyl.qmdd.activity.R;

abstract public class TextHelper extends app.text.TextHelper {
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is created without a label.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clip);
        DateTimeUtils.showToastResourceShort(context, R.string.copy_ok_notify);
    }

    public static Spanned fromHtml(String source) {
        return HtmlUtils.fromHtmlWithMode(source, false);
    }

    private static String[] getStrings(int ... resIds) {
        String[] strings = new String[resIds.length];
        int index = 0;
        for (int resId : resIds) {
            // Each id is resolved through the context that DateTimeUtils.getCurrentContext()
            // returns.
            strings[index++] = DateTimeUtils.getCurrentContext().getString(resId);
        }
        return strings;
    }

    public static byte[] xorBytes(byte[] bytes, String key) {
        int pos = 0;
        byte[] key_bytes = key.getBytes();
        int bytes_length = bytes.length;
        int key_length = key_bytes.length;
        // Works in place and returns the same array. Byte i is XOR-ed with key byte i % keyLength,
        // so 5 data bytes and a 2-byte key use key bytes 0, 1, 0, 1, 0, and a second run with the
        // same key restores the input. The key must encode to at least one byte in the platform
        // default charset.
        while (pos < bytes_length) {
            bytes[pos] ^= key_bytes[(pos++)%key_length];
        }
        return bytes;
    }

    // formatArgs 为字符串资源 id，先取出对应的字符串，再作为格式化参数
    public static String getString2(int resId, int ... formatArgs) {
        // Calling this with no ids passes an empty array, not null, so the call takes the
        // formatting path.
        if (formatArgs == null) {
            return DateTimeUtils.getCurrentContext().getString(resId);
        }
        return DateTimeUtils.getCurrentContext().getString(resId, getStrings(formatArgs));
    }
}
