/*
 * Writes string content into the app cache directory: article text to a caller-given relative path
 * under a "www" folder, and theme data to a fixed file. Failures are logged and not thrown.
 */
package rs.wm.appbuilder.library.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import rs.wm.appbuilder.library.MainApplication;

public class FileUtils {

    public static void saveAmlToCache(String fileUrl, String amlArticle) {
        try {
            File cacheDir = MainApplication.getApp().getCacheDir();
            // A null path writes nothing.
            if (fileUrl != null) {
                fileUrl = "www/" + fileUrl;
                File file = new File(cacheDir, fileUrl);
                // Rejects any path that resolves outside cache/www, such as one that climbs out
                // with "..".
                if (!isInsideDirectory(new File(cacheDir, "www"), file)) {
                    ALog.w(FileUtils.class, "saveAmlToCache() path outside cache folder: " + fileUrl);
                    return;
                }
                ALog.d(FileUtils.class, "saveAmlToCache() " + file.getAbsolutePath());
                // Parent folders are created first, because FileWriter fails if the directory is
                // missing.
                int index = fileUrl.lastIndexOf("/");
                if (index > 0) {
                    String dir = fileUrl.substring(0, index);
                    File directory = new File(cacheDir, dir);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                }
                FileWriter out = new FileWriter(file);
                try {
                    out.write(amlArticle);
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            ALog.e(FileUtils.class, "saveAmlToCache() ", e);
        }
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // The trailing separator keeps a sibling such as "www2" from passing as inside "www".
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static void saveThemeConfiguration(String data) {
        try {
            File cacheDir = MainApplication.getApp().getCacheDir();
            File file = new File(cacheDir, "theme.xml");
            // Only IOException is caught here, and the file is replaced on each call.
            IOUtils.writeByteArrayToFile(file, data.getBytes());
        } catch (IOException e) {
            ALog.e(FileUtils.class, "saveThemeConfigCache() ", e);
        }
    }
}
