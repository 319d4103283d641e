package app.text;

/**
 * Normalises a file path or address before names are taken from it.
 */
public abstract class PathUtils {
    /** "" for null; otherwise the path without its query ("?…") or fragment ("#…"), trimmed. */
    public static String cleanPath(String path) {
        if (path == null) return "";
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        return path.substring(0, end).trim();
    }
}
