package app.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Whole-file helpers: saves a file from a local path or an http(s) address to a target path
 * (off the main thread: HttpConnections gives no connection there), reads and writes a file's bytes.
 */
public abstract class FileCopyUtil {
    /** True when target holds the whole source afterwards; a failed copy leaves no target file. */
    public static boolean copyFile(String source, String target) {
        if (source == null || source.isEmpty() || target == null || target.isEmpty()) return false;
        File out = new File(target);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            InputStream in;
            if (source.startsWith("http")) {
                connection = HttpConnections.openConnection(source, "GET");
                if (connection == null || connection.getResponseCode() / 100 != 2) return false;
                in = connection.getInputStream();
            } else {
                if (!new File(source).isFile()) return false;
                in = new FileInputStream(source);
            }
            try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = input.read(buf)) > 0) output.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The whole content of the file at path. */
    public static byte[] readAllBytes(String path) throws java.io.IOException {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }

    /** Writes data to path, replacing the file; true when all of it was written. */
    public static boolean writeBytes(String path, byte[] data) {
        try (OutputStream output = new FileOutputStream(path)) {
            output.write(data);
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
