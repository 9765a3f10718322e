/*
 * Fetches images by URL into a per-app cache directory and decodes them, keeping decoded bitmaps
 * in a static soft-reference map. loadBitmap answers from that map when it holds a live bitmap.
 * Otherwise it queues a pool task that reads the disk file, downloading it through saveWebFile
 * first if absent, then stores the bitmap and posts it to the main thread for the ImageCallback.
 * Files are named from the URL's last path segment by getFilePath, so loadImageFromLocal and
 * getGifFile find the same file again. recyled and recyledBitmap both empty the shared map, and
 * recyledBitmap also recycles its bitmaps.
 */
package com.weldelio.web.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class AsyncImageLoader {

    private static final String TAG = "AsyncImageLoader";
    private ThreadPoolExecutor executor;
    private Context context;
    /**
     * Shared by every loader instance and written from the pool threads, hence concurrent; entries
     * whose bitmap was collected stay as keys until recyledBitmap runs.
     */
    public static final Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * Relative folder under external storage; getimgFilePath appends the package name and /cache
     * to it.
     */
    private static String PATH = "/Android/data/";
    /**
     * Each load and each getGifFile call overwrites this with getimgFilePath's current answer, so
     * it follows the storage state at the latest call.
     */
    private File cacheFile = null;

    public AsyncImageLoader(Context context) {
        this.context = context;
        cacheFile = AsyncImageLoader.getimgFilePath(context);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // With an unbounded queue the pool never starts threads beyond its single core thread, so
        // downloads run one at a time in submission order.
        executor = new ThreadPoolExecutor(1, 50, 180L,
                TimeUnit.SECONDS, queue);
    }

    /**
     * Uses <external storage>/Android/data/<package>/cache, creating it if missing, when external
     * storage is mounted, and otherwise the app's internal cache directory. Callers ask again on
     * every load, so the choice can change between calls.
     */
    public static File getimgFilePath(Context context) {
        File cacheFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            cacheFile = new File(Environment.getExternalStorageDirectory().getPath() + PATH
                    + context.getPackageName() + "/cache");
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

        } else {
            cacheFile = context.getCacheDir();
        }

        return cacheFile;

    }

    /**
     * Returns a live cached bitmap at once. On a miss it queues a disk-or-network load, and the
     * bitmap arrives later through imageCallback, so callers must cope with an immediate miss and
     * draw from the callback.
     */
    public Bitmap loadBitmap(final String imageUrl, final JSONObject jsonObject,
                             final ImageCallback imageCallback) {
        Bitmap result = null;
        // 如果缓存过就会进行一个强制引用转换
        // One lookup, so an entry that recyledBitmap removes meanwhile is a miss; a null url is a
        // miss too, as the concurrent map takes no null key.
        SoftReference<Bitmap> softRef = imageUrl == null ? null : imageCache.get(imageUrl);
        if (softRef != null) {
            result = softRef.get();
            if (result != null && !result.isRecycled()) {
                return result;
            }
        }

        // Bound to the main looper, so imageLoaded runs on the UI thread even though the bitmap is
        // decoded on a pool thread.
        final Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, jsonObject);
            }
        };

        // 缓存中没有图像，则从网络获取
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadImageFromUrl(context, imageUrl);
                // A failed download or an undecodable file ends here silently: nothing is cached
                // and the callback is never invoked.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                // A null url never reaches this put, because loadImageFromUrl returns null for it
                // and the task stops above.
                imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                if (imageCallback != null) {
                    Message message = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(message);
                }
            }
        });
        return result;
    }

    /**
     * Blocks the calling thread for the download, and neither decodes the file nor touches the
     * memory cache.
     */
    public void loadBitmap(String imageUrl) {
        loadImageFromUrl2local(context, imageUrl);
    }

    /**
     * Synchronous. A file already on disk is decoded without network access; otherwise it is
     * downloaded first. Returns null for a null or empty url, or when decoding fails.
     */
    public Bitmap loadImageFromUrl(Context context, String imageUrl) {
        Bitmap bicon = null;
        File f = null;
        try {
            if (null != imageUrl && !"".equals(imageUrl)) {
                String fileName = getFilePath(imageUrl);
                cacheFile = getimgFilePath(context);
                f = new File(cacheFile, fileName);
                // An existing file counts as cached whatever its contents, so only a missing file
                // triggers a download.
                if (!f.exists() && !f.isDirectory()) {
                    loadimg(imageUrl, f);
                }
                bicon = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "img download error1");
            e.printStackTrace();
            /**
             * 添加1次重试
             */
            try {
                loadimg(imageUrl, f);
                bicon = BitmapFactory.decodeFile(f.getAbsolutePath());
            } catch (Exception e1) {
                Log.e(TAG, "img download error2");
            }
        }
        return bicon;
    }

    /**
     * 加载图片到本地
     *
     * @param context
     * @param imageUrl
     */
    public void loadImageFromUrl2local(final Context context, final String imageUrl) {
        try {
			/*
			 设置img文件
			 */
            if (null != imageUrl && !"".equals(imageUrl)) {
                String fileName = getFilePath(imageUrl);
                cacheFile = getimgFilePath(context);
                File f = new File(cacheFile, fileName);
                // Same disk-cache test as loadImageFromUrl; any failure is printed and dropped,
                // and the caller gets no result either way.
                if (!f.exists() && !f.isDirectory()) {
                    loadimg(imageUrl, f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 本地文件获取图片
     *
     * @param context
     * @param imageUrl
     * @return
     */
    public static Bitmap loadImageFromLocal(Context context, String imageUrl) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(imageUrl)) {
            return bitmap;
        }
        String fileName = getFilePath(imageUrl);
        File cacheFile = getimgFilePath(context);
        File f = new File(cacheFile, fileName);
        // Never touches the network. A missing or zero-length file yields null, so an empty
        // download reads as absent.
        if (f.exists() || f.isDirectory()) {
            try {
                if (f.length() < 1) {
                    return bitmap;
                }
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Removes f after a failed save so the next load sees no file and downloads again instead of
     * decoding a broken one.
     */
    private void loadimg(String str, File f) {
        try {
            saveWebFile(context, str, f);
        } catch (Exception ex) {
            if (f.exists()) {
                f.delete();
            }
            Log.i(TAG, ex.toString() + "img download error");
        }
    }


    /**
     * Writes the body of a 200 reply to f's path plus .tmp and renames it onto f only afterwards,
     * so f appears only once the copy has finished. Other statuses leave no temp file, so the
     * rename does nothing and f stays absent. Connect and read timeouts are 20 s each and
     * redirects are followed. Any exception deletes the temp file and is rethrown.
     */
    public static void saveWebFile(Context context, String strurl, File f)
            throws Exception {
        File temp = new File(f.getAbsolutePath() + ".tmp");
        HttpClient httpclient;
        HttpResponse httpResponse;
        HttpGet request = null;
        try {
            request = new HttpGet(strurl);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            HttpClientParams.setRedirecting(httpParameters, true);
            HttpProtocolParams.setUserAgent(httpParameters, null);
            httpclient = new DefaultHttpClient(httpParameters);
            httpResponse = httpclient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new BufferedInputStream(entity.getContent(), 8192);
                    out = new BufferedOutputStream(new FileOutputStream(temp),
                            8192);
                    byte b[] = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0)
                        out.write(b, 0, n);
                } finally {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                }
            }
            String newfile = temp.getAbsolutePath().replace(".tmp", "");
            temp.renameTo(new File(newfile));
        } catch (Exception e) {
            if (temp.exists()) {
                temp.delete();
            }
            throw e;
        } finally {
            if (null != request) {
                // Aborting releases the connection whether the body was read, skipped for a
                // non-200 reply, or cut short by an exception.
                request.abort();
            }
        }
    }

    public void recyled() {
        // Empties the cache that every loader shares and drops this loader's queued downloads; both
        // stay usable for later loadBitmap calls.
        imageCache.clear();
        // A download already running is not in the queue, so it still finishes, refills the cache
        // and calls back.
        executor.getQueue().clear();
    }

    /**
     * Reports what available() gives on a freshly opened stream as the size, or 0 when the file
     * cannot be opened.
     */
    private static int getFileSize(File file) {
        int size = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            size = fis.available();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Keeps the text after the last '/', turns each of . : / , % ? & = into '#', then replaces
     * each non-overlapping '##' with one '#'. For example, 'pic.png?w=1' gives 'pic#png#w#1', and
     * 'a?&=b' gives 'a###b' and then 'a##b'. URLs sharing a final segment map to the same file.
     */
    private static String getFilePath(String str) {
        if (str == null)
            throw new RuntimeException("Null url passed in");
        int index = str.lastIndexOf("/");
        String fileName = str.substring(index + 1);
        fileName = fileName.replaceAll("[.:/,%?&=]", "#").replaceAll("[#]#",
                "#");
        return fileName;
    }

    /**
     * Recycles every live bitmap in the shared map and removes its entry, so a view still showing
     * one of them loses it; loadBitmap treats recycled bitmaps as misses and reloads them. Entries
     * that pool threads add during the walk may be missed by the iterator, and the final clear
     * drops them without recycling.
     */
    public static void recyledBitmap() {
        try {
            if (!imageCache.isEmpty()) {
                Set<Map.Entry<String, SoftReference<Bitmap>>> entrys = imageCache
                        .entrySet();
                Iterator<Map.Entry<String, SoftReference<Bitmap>>> i = entrys
                        .iterator();
                while (i.hasNext()) {
                    Map.Entry<String, SoftReference<Bitmap>> entry = i.next();
                    String url = entry.getKey();
                    SoftReference<Bitmap> ref = entry.getValue();
                    Bitmap bitmap = ref.get();
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    i.remove();
                }
                imageCache.clear();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked on the main thread with the decoded bitmap, the requested url and the jsonObject
     * passed to loadBitmap, unchanged; it is never invoked when loading fails.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl, JSONObject jsonObject);
    }

    /**
     * Opens the cached file for the url without downloading. Returns null when the file is not on
     * disk or the url is null, and the caller must close the returned stream.
     */
    public InputStream getGifFile(Context context, String imageUrl) {
        FileInputStream fileInputStream = null;
        File gifFile = null;
        try {
            cacheFile = getimgFilePath(context);
            String fileName = getFilePath(imageUrl);
            gifFile = new File(cacheFile, fileName);
            fileInputStream = new FileInputStream(gifFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileInputStream;
    }
}
