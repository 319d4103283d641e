package app.text;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 of UTF-8 text, and the AES the requests and replies use: AES/CBC/PKCS5Padding with a
 * 16-character key and a 16-character IV (callers take the first and last 16 characters of the
 * sign key or message key), the cipher text in Base64 without line breaks.
 */
public abstract class Base64Codec {

	public static String encode(String text) {
		return TextHelper.encodeBase64Bytes(FormatUtils.nullToEmpty(text).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static String encodeBase64String(String text) {
		return encode(text);
	}

	/** The decoded text, or the input unchanged when it is not Base64 of a text. */
	public static String decode(String encoded) {
		return TextHelper.decodeBase64WithCharset(encoded, "UTF-8");
	}

	/** Returns the Base64 cipher text, or "" when the text can't be encrypted with this key. */
	public static String encrypt(String text, String key, String iv) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(FormatUtils.nullToEmpty(text).getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String aesEncrypt(String text, String key, String iv) {
		return encrypt(text, key, iv);
	}

	/** Returns the plain text, or null when the input is not cipher text of this key. */
	public static String decrypt(String encrypted, String key, String iv) {
		try {
			byte[] in = Base64.decode(FormatUtils.nullToEmpty(encrypted), Base64.DEFAULT);
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptAes(String encrypted, String key, String iv) {
		return decrypt(encrypted, key, iv);
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
