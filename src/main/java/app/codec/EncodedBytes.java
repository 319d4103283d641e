/*
 * Base holder for a byte array whose text form comes from CommentPopup.encode.
 */
package app.codec;

public abstract class EncodedBytes {
	public final byte[] data;

	public EncodedBytes(byte[] data) {
		this.data = data;
	}

	public final String toEncodedString() {
		return CommentPopup.encode(data);
	}
}
