/*
 * Worker that copies one byte range of a URL into a file at the same offset, recording how far it
 * got so that another thread can poll it. The Range header end is inclusive, hence endPosition -
 * 1. Writing starts at startPosition, so a resumed download continues in place.
 */
package cn.talvizo.silkroad.translation.tool;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {

    private static final int BUFFER_SIZE = 1024;
    private URL url;
    private File file;
    private int startPosition;
    private int endPosition;
    private int curPosition;
    private boolean mStop = false;

    // 已下载完成的大小
    private int downloadSize = 0;

    public DownloadThread(URL url, File file, int startPosition, int endPosition) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
        // Counts bytes in the file, not bytes fetched in this run, so a resumed download reports
        // its total.
        this.downloadSize = startPosition;
    }

    public void run() {
        BufferedInputStream bis;
        byte[] buf = new byte[BUFFER_SIZE];
        URLConnection con;
        try {
            // 打开URL连接
            con = url.openConnection();
            con.setAllowUserInteraction(true);
            // 设置开始请求位置
            con.setRequestProperty("Range", "bytes=" + startPosition + "-"
                    + (endPosition - 1));
            RandomAccessFile fos = new RandomAccessFile(file, "rw");
            // 将RandomAccessFile对象里的数据写到什么位置开始
            fos.seek(startPosition);
            // 读取API
            bis = new BufferedInputStream(con.getInputStream());

            int len;
            // The loop ends on reaching endPosition, on stop, or at end of stream. An I/O error is
            // only logged, which leaves downloadSize at the last chunk written.
            while (curPosition < endPosition) {
                if (mStop) {
                    break;
                }
                len = bis.read(buf, 0, BUFFER_SIZE);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                curPosition = curPosition + len;
                downloadSize = curPosition;
            }

            bis.close();
            fos.close();
        } catch (IOException e) {
            Log.d(getName() + " Error:", e.getMessage());
        }

    }

    public void stopDownload(){
        mStop = true;
    }
    public int getDownloadSize() {
        return downloadSize;
    }
}
