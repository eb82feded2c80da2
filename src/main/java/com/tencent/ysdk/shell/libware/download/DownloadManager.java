/*
 * Fetches files over HTTP into local paths and tells registered listeners the outcome.
 * addToDownloadQueue wraps each request in a DownloadItem and hands it to one single-thread
 * executor, so items run in the order queued and never overlap. download writes the body to a
 * ".tmp" sibling and hashes it with MD5.getInputStreamMd5. Only on a match does it move the file
 * over the target path, after which every listener in the list at that moment is told the result
 * on the executor's thread.
 */
package com.tencent.ysdk.shell.libware.download;

import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on its own thread. A file is kept only when its MD5 equals
 * the one given; every listener hears of each item's end.
 */
public class DownloadManager {

    private static final String TAG = "YSDK_DOWNLOAD";
    /**
     * Applied separately to connecting and to each blocking read, so a slow but steady transfer is
     * not cut off by it.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Copy-on-write lets listeners be added or removed from any thread while the executor
     * iterates; a loop already running keeps the list it started with.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public interface DownloadListener {
        void onErr(DownloadItem file);

        void onSuccess(DownloadItem file);
    }

    public static class DownloadItem {
        public final URL mUrl;
        public final String mLocalFilePath;
        /** The expected MD5 of the file. */
        public final String mHashValue;

        DownloadItem(URL url, String localFilePath, String hashValue) {
            mUrl = url;
            mLocalFilePath = localFilePath;
            mHashValue = hashValue;
        }
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    public void addToDownloadQueue(URL url, String localFilePath, String md5) {
        final DownloadItem item = new DownloadItem(url, localFilePath, md5);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Listeners are called on the download thread, not the caller's, so a slow
                // listener delays every item queued behind it.
                boolean ok = download(item);
                for (DownloadListener listener : mListeners) {
                    if (ok) {
                        listener.onSuccess(item);
                    } else {
                        listener.onErr(item);
                    }
                }
            }
        });
    }

    private boolean download(DownloadItem item) {
        File target = new File(item.mLocalFilePath);
        // Writing to a temporary file keeps any older file at the target path intact until a
        // verified copy is ready.
        File temp = new File(item.mLocalFilePath + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) item.mUrl.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            // Any status other than 200, such as 206 or 404, fails the item before anything is
            // written.
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "download " + item.mUrl + " http " + status);
                conn.disconnect();
                return false;
            }
            File dir = temp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            conn.disconnect();
            String md5;
            try (InputStream in = new FileInputStream(temp)) {
                md5 = MD5.getInputStreamMd5(in);
            }
            // The comparison ignores case because the expected hash may be upper-case hex while
            // MD5 gives lower-case; a null expected hash never matches.
            if (!md5.equalsIgnoreCase(item.mHashValue)) {
                Logger.e(TAG, "download " + item.mUrl + " md5 " + md5 + " != " + item.mHashValue);
                temp.delete();
                return false;
            }
            // The old target is deleted first so the rename does not meet an existing file. If the
            // rename still fails, the temp file is removed and no file is left at the target.
            target.delete();
            if (!temp.renameTo(target)) {
                Logger.e(TAG, "download: cannot move to " + target);
                temp.delete();
                return false;
            }
            Logger.d(TAG, "downloaded " + item.mUrl + " to " + target);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "download " + item.mUrl + " failed: " + e);
            temp.delete();
            return false;
        }
    }
}
