/*
 * Stages hot-fix files for one fix version. Files sit in a "hot_fix" folder, on external app
 * storage when it is mounted and internal storage otherwise, and applyHotFixFiles copies them into
 * the private "odex" app directory. Both directory getters schedule files whose names lack the
 * version prefix from HotFixNames for deletion when the VM exits, so those files are removed only
 * at exit, not at once. copyFile and deleteFile are standalone helpers, and applyHotFixFiles
 * chains the two getters with copyFile.
 */
package app.hotfix;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class HotFixFiles {

    /**
     * Walks the tree depth-first and calls delete on each regular file. A missing path, an empty
     * directory or a directory whose listing is null returns without doing anything.
     */
    private static void deleteRecursive(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        File[] list = file.listFiles();
        if (list == null || list.length == 0) {
            return;
        }
        for (File child : list) {
            deleteRecursive(child);
        }
    }

    public static File getHotFixDir(Context context, int fix_disp) {
        final String SDCARD = Environment.getExternalStorageState();
        String path;

        // External storage is chosen only when the state is exactly MEDIA_MOUNTED; any other state
        // falls back to the internal files directory.
        if (SDCARD != null && SDCARD.equals(Environment.MEDIA_MOUNTED)) {
            path = context.getExternalFilesDir(null).getPath();
        } else {
            path = context.getFilesDir().getPath();
        }

        File dir = new File(path + File.separator + "hot_fix");
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            File[] files = dir.listFiles();
            // Keep rule: with fix_disp 3 the prefix is "fix3_", so "fix2_a.dex" is scheduled for
            // exit-time deletion while "fix3_a.dex" stays.
            String namePre = HotFixNames.getFixPrefix(fix_disp);
            for (File f : files) {
                if (f.isFile()) {
                    if (!f.getName().startsWith(namePre)) {
                        f.deleteOnExit();
                    }
                }
            }
        }
        return dir;
    }

    public static File getOdexDir(Context context, int fix_disp, boolean delete_old) {
        // Files of other versions are scheduled for deletion here only when delete_old is true.
        File dir = context.getDir("odex", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        } else if(delete_old) {
            File[] files = dir.listFiles();
            String namePre = HotFixNames.getFixPrefix(fix_disp);
            for (File f : files) {
                if (f.isFile()) {
                    if (!f.getName().startsWith(namePre)) {
                        f.deleteOnExit();
                    }
                }
            }
        }
        return dir;
    }

    public static void copyFile(File sFile, File tFile) throws IOException {
        FileInputStream fis = new FileInputStream(sFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        FileOutputStream fos = new FileOutputStream(tFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // Copies in 5 KB chunks until read returns -1. The buffered output is flushed before the
        // streams are closed.
        byte[] buffer = new byte[5 * 1024];

        int bytesRead = 0;
        while (true) {
            bytesRead = bis.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            bos.write(buffer, 0, bytesRead);
        }
        bos.flush();
        bis.close();
        bos.close();
        fos.close();
        fis.close();
    }

    public static void deleteFile(String fileName, boolean exit) {
        File f = new File(fileName);
        if (f.exists()) {
            // When exit is true, the root path is also registered for deletion at VM exit, after
            // its files have already been deleted.
            deleteRecursive(f);
            if(exit){
                f.deleteOnExit();
            }
        }
    }

    public static void applyHotFixFiles(Context context, int fix_disp) {
        File dir = getHotFixDir(context, fix_disp);
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        //odex目录路径
        String optPath = getOdexDir(context, fix_disp, true).getPath();
        // Each regular file is copied under its own name, and an existing target is deleted first.
        // An IOException on one file is printed and the loop goes on to the next file.
        for (File f : files) {
            if (f.isFile()) {
                File nf = new File(optPath + File.separator + f.getName());
                if (nf.exists()) {
                    nf.delete();
                }
                try {
                    copyFile(f, nf);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
