/*
 * Reads EXIF metadata from an InputStream through ExifInterface, passing any IOException to the
 * caller.
 */
package app.text;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifUtils {
    public static ExifInterface readExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }
}
