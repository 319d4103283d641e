package cn.pelranor.zsyl.qmdd.friend.db;

import app.text.Base64Codec;
import app.text.FormatUtils;

/**
 * Text as the chat tables store it. Message columns hold Base64Codec text (the format that
 * ChatDao.encryptTableColumn converts old rows to); escape/escapeQuotes double the single quotes
 * of a value put between quotes in SQL.
 */
public abstract class ChatCipher {

	/** key names the store (R.string.appName); the stored format is the same for every store. */
	public static String encrypt(String key, String text) {
		return Base64Codec.encode(text);
	}

	public static String decrypt(String key, String text) {
		return Base64Codec.decode(FormatUtils.nullToEmpty(text));
	}

	/** Reads a row that encryptTableColumn has not converted yet. */
	public static String decryptLegacy(String key, String text) {
		return decrypt(key, text);
	}

	public static String escape(String text) {
		return FormatUtils.nullToEmpty(text).replace("'", "''");
	}

	public static String escapeQuotes(String text) {
		return escape(text);
	}

	public static String encode(String text) {
		return escape(text);
	}

	public static String encodeText(String text) {
		return FormatUtils.nullToEmpty(text);
	}
}
