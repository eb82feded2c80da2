/*
 * Decides whether a plugin APK must be downloaded, downloads it in the background, records it and
 * preloads it. startDownload first reads the stored record from the "sp_download_plugin"
 * preferences. If that record fits the host version and is at least as new as the remote version,
 * it is only preloaded when not yet marked preloaded; otherwise a delayed download is scheduled on
 * a worker thread. A download listener filters callbacks by MD5, stores the finished file's
 * record, preloads it through PluginManager and then prunes the plugin base directory down to the
 * loaded and downloaded version folders.
 */
package com.tencent.ysdk.shell.framework.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.download.DownloadManager;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Used as a single shared instance; all state lives in preferences files and the plugin directory,
 * not in fields.
 */
class PluginDownloadManager {

    public static final String RESOLVE_SUCCESS = "ResolveSuccess";
    private static final String TAG = "YSDK_PLUGIN";
    /**
     * Event names passed to PluginStatHelper.reportDownloadEvent when a download starts, succeeds
     * or fails.
     */
    private static final String START_DOWNLOAD = "StartDownload";
    private static final String DOWNLOAD_SUCCESS = "DownloadSuccess";
    private static final String DOWNLOAD_FAILED = "DownloadFailed";
    /**
     * Map key for the milliseconds between the worker task starting and the matching download
     * callback.
     */
    private static final String DOWNLOAD_COST_TIME = "costTime";
    private static PluginDownloadManager mInstance;

    private PluginDownloadManager() {
    }

    /**
     * Creates an instance only when none is stored, then returns the stored one.
     */
    public static PluginDownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (PluginDownloadManager.class) {
                mInstance = new PluginDownloadManager();
            }
        }
        return mInstance;
    }

    /**
     * Reads the record fresh on every call, so it reflects the latest writeToSp on the same
     * preferences file; callers here treat a null result as "nothing downloaded yet".
     */
    public static PluginFileInfo getLocalDownloadPluginInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_download_plugin",
                Context.MODE_PRIVATE);
        PluginFileInfo downloadPluginInfo = new PluginFileInfo();
        return downloadPluginInfo.readFromSp(sharedPreferences);
    }

    public void startDownload(final Context context, @NonNull final PluginDownloadInfo downloadInfo) {
        // SP里保存的插件信息
        PluginFileInfo localDownloadInfo = getLocalDownloadPluginInfo(context);
        // A null record means no earlier download, so the code goes straight to scheduling one.
        if (localDownloadInfo != null) {
            Logger.d(TAG, "localDownloadInfo not null");
            // Pruning runs before the reuse check, so stale version folders are removed even when
            // no new download follows.
            clearPlugins(context);
            // With a host-compatible stored version 5, a remote version 4 or 5 reuses the stored
            // plugin and returns; a remote version 6 falls through to a new download.
            if (checkLocalDownloadInfo(context, downloadInfo, localDownloadInfo)) {
                // 本地已下载的插件可用
                Logger.d(TAG, "plugin had downloaded " + localDownloadInfo.isHasPreload());
                // The preload flag is written back by pluginOdex, so a stored plugin is preloaded
                // once and later calls only return.
                if (!localDownloadInfo.isHasPreload()) {
                    pluginOdex(context, localDownloadInfo);
                }
                return;
            }
        }

        String downloadUrl = downloadInfo.getDownloadUrl();
        final String md5 = downloadInfo.getPluginMd5();

        Logger.d(TAG, "startDownload: downloadUrl" + downloadUrl);
        Logger.d(TAG, "startDownload: md5" + md5);
        // The target path comes from the remote version, e.g. version 6 gives makePluginDir(6,
        // "apk") followed by "/base.apk".
        final String filePath = getPluginApkPath(downloadInfo.getPluginVersion());
        // 获取延时时间
        int randomTime = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, downloadInfo.getRandomTime());
        Logger.d(TAG, "startDownload: randomTime=" + randomTime);

        // When checkParam fails, nothing is scheduled and no download event is reported.
        if (downloadInfo.checkParam()) {
            // 开线程做下载
            YSDKThreadManager.getInstance().start(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.d(TAG, "run: start download");
                        // Timing starts inside the task, so the reported cost time excludes the
                        // random start delay.
                        final long startTime = System.currentTimeMillis();
                        Map<String, String> map = new HashMap<>();
                        map.put("plugin_ver", String.valueOf(downloadInfo.getPluginVersion()));
                        PluginStatHelper.reportDownloadEvent(true, START_DOWNLOAD, map);
                        final DownloadManager downloadManager = DownloadManager.getInstance();
                        // The listener is registered on the shared DownloadManager before the item
                        // is queued, so even a fast callback finds it.
                        downloadManager.addListener(new DownloadManager.DownloadListener() {
                            @Override
                            public void onErr(DownloadManager.DownloadItem file) {
                                // The listener can receive callbacks for other downloads, so only
                                // items whose hash equals this plugin's MD5 are handled.
                                if (file.mHashValue.equals(md5)) {
                                    Logger.d(TAG, "onErr: " + file.mHashValue);
                                    Map<String, String> map = new HashMap<>();
                                    map.put(DOWNLOAD_COST_TIME, String.valueOf(System.currentTimeMillis() - startTime));
                                    map.put("plugin_ver", String.valueOf(downloadInfo.getPluginVersion()));
                                    PluginStatHelper.reportDownloadEvent(false, DOWNLOAD_FAILED, map);
                                    // The listener removes itself after its first matching
                                    // callback, so it never handles a later item with the same
                                    // MD5.
                                    downloadManager.removeListener(this);
                                }
                            }

                            @Override
                            public void onSuccess(DownloadManager.DownloadItem file) {
                                if (file.mHashValue.equals(md5)) {
                                    Logger.d(TAG, "onSuccess: " + file.mHashValue);
                                    Map<String, String> map = new HashMap<>();
                                    map.put(DOWNLOAD_COST_TIME, String.valueOf(System.currentTimeMillis() - startTime));
                                    map.put("plugin_ver", String.valueOf(downloadInfo.getPluginVersion()));
                                    PluginStatHelper.reportDownloadEvent(true, DOWNLOAD_SUCCESS, map);
                                    // 本地化此次下载记录
                                    PluginFileInfo localDownloadPluginInfo =
                                            recordDownloadInfo(context, downloadInfo, file.mLocalFilePath);
                                    // Preloading uses the path reported by the download item,
                                    // which the new record also stores.
                                    pluginOdex(context, localDownloadPluginInfo);
                                    // Pruning comes after recordDownloadInfo, so it reads the new
                                    // record and keeps the new version's folder.
                                    downloadManager.removeListener(this);
                                    // 下载后手动清理一遍APK
                                    clearPlugins(context);
                                }
                            }
                        });
                        // A malformed URL throws here before queuing; the catch below only prints
                        // it, and the listener stays registered.
                        downloadManager.addToDownloadQueue(new URL(downloadUrl), filePath, md5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, randomTime);
        }

    }

    /**
     * Accepts a stored plugin only when its host-version range fits and its version is not lower
     * than the remote one.
     */
    private boolean checkLocalDownloadInfo(Context context, PluginDownloadInfo downloadInfo,
            final PluginFileInfo pluginFileInfo) {
        return pluginFileInfo != null && fitHostVersion(pluginFileInfo) && pluginFileInfo.getVersionCode()
                >= downloadInfo.getPluginVersion();
    }

    /**
     * Skips when the same version is already loaded; otherwise loads it through PluginManager and,
     * only on success, marks it preloaded, saves it and reports the load time. On failure nothing
     * is written, so the next startDownload tries again.
     */
    public void pluginOdex(final Context context, final PluginFileInfo fileInfo) {
        Logger.d(TAG, "load odex false");
        LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        // Only the version codes are compared; a loaded plugin with a different version, older or
        // newer, does not stop the preload.
        if (loadedPluginInfo != null && fileInfo.getVersionCode()
                == loadedPluginInfo.getPluginFileInfo().getVersionCode()) {
            Logger.d(TAG, "版本相同,不做预加载");
            return;
        }
        // 预加载
        long start = System.currentTimeMillis();
        if (PluginManager.getInstance().loadPlugin(context, fileInfo, true)) {
            Logger.d(TAG, "preLoadPlugin: success:" + fileInfo.getVersionCode());
            fileInfo.setPreload(true);
            // The same record goes to both files; writing it to "sp_download_plugin" is what makes
            // isHasPreload true on the next startDownload.
            fileInfo.writeToSp(context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE));
            fileInfo.writeToSp(context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE));

            long end = System.currentTimeMillis();
            reportLoadSuccess(end - start);
        }
    }

    /**
     * Versions default to 0 when no plugin is loaded or stored. With loaded 3 and stored 5,
     * folders "3" and "5" stay and every other entry, such as "4" or a non-numeric name, is
     * deleted.
     */
    private void clearPlugins(Context context) {
        PluginFileInfo downloadInfo = getLocalDownloadPluginInfo(context);
        LoadedPluginInfo loadedPluginInfo = PluginManager.getInstance().getLoadedPluginInfo();
        int loadVersion = loadedPluginInfo != null ? loadedPluginInfo.getPluginFileInfo().getVersionCode() : 0;
        int downVersion = downloadInfo != null ? downloadInfo.getVersionCode() : 0;
        clearPlugins(loadVersion, downVersion);
    }

    /**
     * 清理正在使用的插件外的其他数据
     */
    private void clearPlugins(int loadVersion, int downloadVersion) {
        Logger.d(TAG, "clearPlugins start");
        String path = PluginManager.getPluginBaseDir(YSDKSystem.getInstance().getApplicationContext());
        Logger.d(TAG, "clearPlugins: path=" + path);
        File pluginRootPath = new File(path);
        if (pluginRootPath.exists()) {
            File[] fileList = pluginRootPath.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; then
            // nothing is deleted.
            if (fileList != null) {
                for (File file : fileList) {
                    String fileName = file.getName();
                    Logger.d(TAG, "clearPlugins: dirName=" + fileName);
                    // Names are compared as exact strings, so a folder named "05" does not match
                    // version 5 and is deleted.
                    if (fileName.equals(String.valueOf(loadVersion)) || fileName.equals(String.valueOf(
                            downloadVersion))) {
                        continue;
                    }
                    Logger.d(TAG, "delete plugins: " + fileName);
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete only removes empty directories.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File files[] = file.listFiles();
                // An unreadable directory is left in place, since its contents cannot be listed.
                if (files == null) {
                    return;
                }
                for (File file1 : files) {
                    deleteFile(file1);
                }
            }
            // For a directory this removes it after its children; for a file it was already
            // deleted above.
            file.delete();
        }
    }

    /**
     * 把apk中的so文件解压到指定目录
     */
    private void extractSoToFilePath(String sourceFilePath, String targetSaveSoDir) {
        // Each ".so" entry inside a folder of the archive is written under its bare file name
        // directly into the target directory, so same-named libraries from different folders
        // overwrite each other and the last in entry order remains.
        JarFile jarFile = null;
        try {
            Logger.d("YSDKPlugin", "sourceFilePath: " + sourceFilePath);
            Logger.d("YSDKPlugin", "targetSaveSoDir: " + targetSaveSoDir);
            jarFile = new JarFile(sourceFilePath);
            Enumeration<JarEntry> entries = jarFile.entries();
            // One buffer is reused for all entries, since each copy loop finishes before the next
            // entry.
            byte[] buffer = new byte[1024];
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Entries without a '/' sit at the archive root and are skipped along with empty
                // names.
                if (TextUtils.isEmpty(entryName) || entryName.lastIndexOf('/') < 0) {
                    continue;
                }
                String soName = entryName.substring(entryName.lastIndexOf('/') + 1);
                if (!soName.endsWith(".so")) {
                    continue;
                }
                Logger.d("YSDKPlugin", "extractSoToFilePath: " + soName);
                InputStream input = null;
                FileOutputStream outputStream = null;
                try {
                    input = jarFile.getInputStream(entry);
                    // The target directory must already exist; a failed open is caught per entry,
                    // so later entries are still tried.
                    outputStream = new FileOutputStream(targetSaveSoDir + File.separator + soName);
                    Logger.d(TAG, "extract so:" + soName + " to path:" + targetSaveSoDir);
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // This outer catch also covers failures opening the archive itself, so the method
            // never throws.
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All APKs share the name "base.apk"; only the version folder from makePluginDir tells them
     * apart.
     */
    private String getPluginApkPath(int version) {
        return PluginManager.makePluginDir(version, "apk") + File.separator + "base.apk";
    }

    /**
     * @param context      上下文
     * @param downloadInfo 下载文件时远程拿到的下载文件信息
     * @param savePath     下载到的本地apk路径
     *
     * @return PluginFileInfo
     */
    private PluginFileInfo recordDownloadInfo(Context context, PluginDownloadInfo downloadInfo, String savePath) {

        // Remote metadata is combined with the actual saved path; writing it replaces the previous
        // record in "sp_download_plugin".
        PluginFileInfo localDownLoadInfo = new PluginFileInfoBuilder()
                .setMaxHostVersion(downloadInfo.getMaxHostVersion())
                .setMinHostVersion(downloadInfo.getMinHostVersion())
                .setPluginMd5(downloadInfo.getPluginMd5())
                .setFilePath(savePath)
                .setPluginVersion(downloadInfo.getPluginVersion())
                .setDownloadUrl(downloadInfo.getDownloadUrl())
                .build();

        localDownLoadInfo.writeToSp(context.getSharedPreferences("sp_download_plugin",
                Context.MODE_PRIVATE));

        return localDownLoadInfo;
    }

    private PluginFileInfo getLocalPluginInfos(Context context) {
        Logger.d(TAG, "getLocalPluginInfos enter..");
        // Builds a fixed record without consulting preferences: version 1, host range 1 to 10, the
        // version-1 APK path, and no MD5 or URL.
        PluginFileInfo localPluginFileInfo = (new PluginFileInfoBuilder())
                .setMaxHostVersion(10)
                .setMinHostVersion(1)
                .setFilePath(getPluginApkPath(1))
                .setPluginVersion(1)
                .build();

        Logger.d(TAG, "getLocalPluginInfos from SharedPreferences is empty. construct default plugin info.");
        return localPluginFileInfo;
    }

    /**
     * Returns the default record whether or not the copy worked; the outcome shows only in the
     * log.
     */
    private PluginFileInfo copyPluginInAssets(Context context) {
        Logger.d(TAG, "start copyFromAsset");
        PluginFileInfo localPluginInfo = getLocalPluginInfos(context);
        boolean isOk = copyFromAsset(context, localPluginInfo);
        Logger.d(TAG, "copyFromAsset result " + isOk);

        return localPluginInfo;
    }

    /**
     * @return 插件是否适配当前宿主版本
     */
    private boolean fitHostVersion(@NonNull PluginFileInfo pluginFileInfo) {
        // Arguments go in the order max then min, matching isFitHostVersion's parameters.
        return PluginConfigInfoResolver.isFitHostVersion(pluginFileInfo.getMaxHostVersion(),
                pluginFileInfo.getMinHostVersion());
    }

    /**
     * Copies a bundled APK from assets to the record's file path. Any IOException, such as a
     * missing asset or missing parent folder, returns false.
     */
    private boolean copyFromAsset(Context context, PluginFileInfo pluginFileInfo) {
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            input = context.getAssets().open("ysdkcore-debug" + ".apk");
            outputStream = new FileOutputStream(pluginFileInfo.getFilePath());
            byte[] buffer = new byte[1024];
            int len = 0;
            while (((len = input.read(buffer)) > 0)) {
                outputStream.write(buffer, 0, len);
            }
            // Flushes before the streams are closed in the finally block.
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 上报插件预加载成功及加载耗时
     *
     * @param loadTime 加载时间
     */
    private void reportLoadSuccess(long loadTime) {
        // Values 0 for loadResult and errorCode mark success, and isPreload is true because the
        // only caller here is the preload path in pluginOdex.
        Map<String, String> map = new HashMap<>();
        // 加载成功
        map.put("loadResult", String.valueOf(0));
        map.put("loadTime", String.valueOf(loadTime));
        map.put("isPreload", String.valueOf(true));
        map.put("errorCode", String.valueOf(0));
        DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", 0, "loadSuccess", map);
    }
}
