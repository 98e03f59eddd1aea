/*
 * Resolves the app's cache folders for language packs and downloaded audio, and unpacks zips. Each
 * path getter goes through dir, so callers get an absolute path whose folder has been created if
 * it was missing.
 */
package cn.talvizo.silkroad.translation.tool;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 语言包与语音文件的存放位置, 解压
 */
public class FileUtils {

    /** 下载的语言包(zip)所在目录 */
    public static String getCachePath(Context context) {
        return dir(new File(context.getCacheDir(), "language"));
    }

    /** 语言包解压后的目录 */
    public static String getCacheUnzipPath(Context context, String base) {
        // The unzip target is a subfolder named base under the language cache.
        return dir(new File(getCachePath(context), base));
    }

    /** 在线翻译语音文件目录 */
    public static String getAudioDownloadPath(Context context) {
        return dir(new File(context.getCacheDir(), "audio"));
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 解压zip到目录dir
     */
    public static void upZipFile(File zip, String dir) throws ZipException, IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One 4 KB buffer is reused for every entry.
            byte[] buf = new byte[4096];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates any missing parents, because a zip may list files without separate
                // directory entries.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                int len;
                // read returns -1 at the end of the stream. Each pass copies up to 4096 bytes.
                while ((len = in.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
                os.close();
                in.close();
            }
        } finally {
            // The zip is closed even when an entry fails. Files written before the failure stay on
            // disk.
            zipFile.close();
        }
    }

    private static String dir(File file) {
        if (!file.exists()) {
            // If mkdirs fails, the path is still returned.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
