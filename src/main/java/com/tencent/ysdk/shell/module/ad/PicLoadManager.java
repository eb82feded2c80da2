/*
 * Loads network images as Bitmaps through three layers: a soft-reference memory map, a file in the
 * app cache directory named by the URL's MD5, and a download. asyncCacheImage and asyncLoadImage
 * both run loadFromMemoryCache on an AsyncTask and report through PicLoadListener. The first only
 * fills the caches, while the second also sets the Bitmap on an ImageView. The memory map is
 * static and shared by every caller.
 */
package com.tencent.ysdk.shell.module.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载图片帮助类
 */
public class PicLoadManager {
    /**
     * Keyed by the full URL; a value may be cleared by the garbage collector under memory
     * pressure, and the next load then falls back to the file cache.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    public static void asyncCacheImage(final String url, final PicLoadListener listener) {
        // An empty URL fails at once on the caller's thread, without starting a task.
        if(TextUtils.isEmpty(url)){
            Logger.d("Image url is empty");
            if(listener!=null){
                listener.onError();
            }
            return;
        }

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.d("Image cache: "+url);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    // Any exception from the cache chain is printed and becomes a null result,
                    // which onPostExecute reports as onError.
                    bitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the UI thread, so listeners are called there.
                if (o != null && o instanceof Bitmap) {
                    Logger.d("Image cached: " + url);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    Logger.e("Image can`t be load");
                    Logger.e("Url:" + url);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }.execute();
    }

    /**
     * 异步的加载网络图片，依次从内存缓存、磁盘缓存及网络中加载，若都失败，则回调onError
     *
     * @param url url图片地址
     * @param view 需要设置图片的View控件
     */
    public static void asyncLoadImage(final String url, final ImageView view, final PicLoadListener listener) {
        if(TextUtils.isEmpty(url)){
            Logger.d("Image url is empty");
            if(listener!=null){
                listener.onError();
            }
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                try {
                    // The view is updated on the UI thread here; an exception from the view or a
                    // listener is caught, so a throwing onSuccess does not also trigger onError.
                    if (o != null && o instanceof Bitmap) {
                        view.setImageBitmap((Bitmap) o);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                        Logger.e("Image can`t be load");
                        Logger.e("Url:" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 1000x800 image and a 200x200 request the halves are 500 and 400, so 2 is chosen, and
     * the loop stops because 400/2 is not above 200.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a scaled copy and recycles the source only when a new Bitmap was produced, so src
     * must not be used afterwards if it differs from the result.
     */
    private static Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight, int inSampleSize) {
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) { // 如果没有缩放，那么不回收
            src.recycle(); // 释放Bitmap的native像素数组
        }
        return dst;
    }

    private static Bitmap decodeSampledBitmapFromFile(File file) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full size; no sampling is applied.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static Bitmap file2Bitmap(File file) {
        if (file == null) {
            return null;
        } else {
            return decodeSampledBitmapFromFile(file);
        }

    }

    /**
     * @param url
     * @return 图片保存路径
     */
    private static File loadFromFileCache(String url) {
        // Returns the cached file, downloading it first if needed, or null when the file cannot be
        // created or the download fails.
        File file = null;
        String md5 = MD5.toMD5(url);

        //获取内存缓存目录：data/data/<packagename>/cache/?
        File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();
        // The same URL always maps to the same file name, so later calls find and reuse it.
        file = new File(cacheDir.toString(), md5);
        // An existing file is returned without checking its contents; loadFromMemoryCache deletes
        // it if it does not decode, so a bad file is fetched again next time.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return file;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL netpath = new URL(url);
            is = netpath.openConnection().getInputStream();
            // Copies the response body 1024 bytes at a time until read returns -1.
            byte[] buffer = new byte[1024];
            int len = 0;
            fos = new FileOutputStream(file);
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            // Streams are closed here only on failure; on success they were already closed inside
            // the try block.
            e.printStackTrace();
            Closer.closeStream(fos);
            Closer.closeStream(is);
            // 下载失败时删除未完成的缓存文件，以便下次重新下载
            file.delete();
            file = null;
        }
        return file;
    }

    /**
     * @param url 图片地址
     * @return 返回图片bitmap,由于采用SoftReference机制，所以，在非空的情况下，不要缓存Bitmap
     */
    private static Bitmap loadFromMemoryCache(String url) {
        Bitmap bitmap = null;
        // A missing entry and a cleared reference both fall through to the file cache.
        SoftReference<Bitmap> br_bitmap = cache.get(url);
        if (br_bitmap != null) {
            bitmap = br_bitmap.get();
        }
        if (bitmap == null) {
            File file = loadFromFileCache(url);
            bitmap = file2Bitmap(file);
            if (bitmap != null) {
                cache.put(url, new SoftReference<Bitmap>(bitmap)); // 放入内存缓存中
            } else if (file != null) {
                file.delete();
            }
        }
        return bitmap;
    }

    /**
     * Called on the UI thread from onPostExecute, or on the caller's thread when the URL is empty.
     */
    public interface PicLoadListener {
        void onSuccess();

        void onError();
    }
}
