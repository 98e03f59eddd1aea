/*
 * Downloads a URL into a local file, resuming from the file's current length, by handing the byte
 * transfer to a DownloadThread and polling that thread from this one. run reports the content
 * length once. Then, every two seconds, it reads the worker's count and passes it to the listener,
 * until the file is complete, the worker has ended, or stopDownload was called.
 */
package cn.talvizo.silkroad.translation.tool;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread {

    private String urlStr;
    private String fileName;
    private int downloadedSize = 0;
    private int fileSize = 0;
    private boolean mStop = false;

    private DownloadListener mListener;

    public DownloadTask(String urlStr, String fileName) {
        this.urlStr = urlStr;
        this.fileName = fileName;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public void stopDownload() {
        mStop = true;
    }

    /**
     * Opens a separate connection just to read the length. It returns 0 when opening fails, and -1
     * when the server sends no length.
     */
    public int getFileSize() {
        int size = 0;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            size = conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    public void run() {
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            fileSize = conn.getContentLength();

            if (mListener != null){
                mListener.onDownloadFileSize(fileSize);
            }

            // 根据响应获取文件大小
            Log.d("", "fileSize -> " + fileSize);

            // 本地文件，已存在时从其末尾续传
            File file = new File(fileName);

            if (file.exists()) {
                // Example: a 3000-byte partial file and a 10000-byte length make the worker
                // request bytes 3000 to 9999 and write them from offset 3000.
                downloadedSize = (int) file.length();
            }

            DownloadThread fdt = new DownloadThread(url, file, downloadedSize, fileSize);
            fdt.setName("zipThread");
            fdt.start();

            boolean finished = false;
            // Finished means downloadedSize is at least fileSize, or the worker thread has ended
            // short of it (it failed); the size it reached is reported last.
            while (!finished) {
                if (mStop) {
                    fdt.stopDownload();
                    return;
                }
                // This is sampled before the size so that, once the worker is seen to have ended,
                // the size read next is its final one. In the reverse order, a worker that
                // finished could be reported short.
                boolean workerEnded = !fdt.isAlive();
                downloadedSize = fdt.getDownloadSize();
                finished = true;
                if (downloadedSize < fileSize) {
                    finished = workerEnded;
                }


                // 通过回调接口进行界面进度的展示
                Log.d("", "onDownloadProgress -> " + downloadedSize);
                if (mListener != null) {
                    mListener.onDownloadProgress(downloadedSize, fileSize);
                }
                sleep(2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts bytes to megabytes and cuts to one decimal without rounding: 2500000 gives
     * 2.384..., which returns "2.3".
     */
    public static String parseLength(int length) {
        float temp = (float) length / (1024 * 1024);
        String str = String.valueOf(temp);
        return str.substring(0, str.indexOf(".") + 2);
    }

    public interface DownloadListener {

        // 进度的展示方法
        void onDownloadProgress(int downloadSize, int fileSize);

        // 得到该下载文件的大小
        void onDownloadFileSize(int fileSize);

    }
}
