/*
 * Stand-in for the MIT android-imagecache library (edu.mit.mobile.android.imagecache), which no
 * registry serves. Written from the app's calls only: images are fetched from http(s), file or
 * content URIs on a background thread, scaled to the requested size, kept in a memory cache and
 * a disk cache, and handed to the registered listeners on the main thread with their load id.
 * The app reaches the same object under the library's minified name c as well (see c.java).
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageCache {

    /** Told when an image that loadImage could not return at once has been loaded. */
    public interface OnImageLoadListener {
        void onImageLoaded(int id, Uri uri, Drawable drawable);
    }

    protected final Context mContext;
    private final File mDiskDir;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final List<OnImageLoadListener> mListeners = new ArrayList<OnImageLoadListener>();
    private final Map<Integer, Future<?>> mTasks = new HashMap<Integer, Future<?>>();
    private LruCache<String, Bitmap> mMemCache;
    private int mMaxMemEntryBytes = Integer.MAX_VALUE;
    private int mNextId = 1;
    protected Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
    protected int mQuality = 90;
    protected Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;
    protected c.a mDrawableFactory;

    protected ImageCache(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDiskDir = new File(mContext.getCacheDir(), "imagecache");
        setMemCacheSize(2 * 1024 * 1024);
    }

    protected void setMemCacheSize(int bytes) {
        mMemCache = new LruCache<String, Bitmap>(Math.max(bytes, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    protected void setMaxMemEntryBytes(int bytes) {
        mMaxMemEntryBytes = bytes;
    }

    protected synchronized int newId() {
        return mNextId++;
    }

    public synchronized void registerOnImageLoadListener(OnImageLoadListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterOnImageLoadListener(OnImageLoadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the image at once when it is in the memory cache; otherwise starts loading it and
     * returns null, and the listeners get it later with this id.
     */
    public Drawable loadImage(final int id, final Uri uri, final int width, final int height) throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        final String key = key(uri, width, height);
        Bitmap cached = mMemCache.get(key);
        if (cached != null) {
            return toDrawable(cached, id, width, height);
        }
        if (!mDiskDir.isDirectory() && !mDiskDir.mkdirs()) {
            throw new IOException("cannot create " + mDiskDir);
        }
        Future<?> task = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = fetch(uri, key, width, height);
                } catch (IOException e) {
                    bitmap = null;
                }
                synchronized (ImageCache.this) {
                    mTasks.remove(id);
                }
                if (bitmap == null || Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (bitmap.getByteCount() <= mMaxMemEntryBytes) {
                    mMemCache.put(key, bitmap);
                }
                final Drawable drawable = toDrawable(bitmap, id, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<OnImageLoadListener> listeners;
                        synchronized (ImageCache.this) {
                            listeners = new ArrayList<OnImageLoadListener>(mListeners);
                        }
                        for (OnImageLoadListener l : listeners) {
                            l.onImageLoaded(id, uri, drawable);
                        }
                    }
                });
            }
        });
        synchronized (this) {
            mTasks.put(id, task);
        }
        return null;
    }

    /** Stops the load started with this id, if it is still running. */
    public synchronized void cancel(int id) {
        Future<?> task = mTasks.remove(id);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** Drops every cached copy of the image at this url, in memory and on disk. */
    public void c(String url) {
        if (url == null) {
            return;
        }
        String prefix = Uri.parse(url).toString() + "@";
        for (String key : new ArrayList<String>(mMemCache.snapshot().keySet())) {
            if (key.startsWith(prefix)) {
                mMemCache.remove(key);
            }
        }
        File[] files = mDiskDir.listFiles();
        String name = fileName(prefix);
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(name)) {
                    f.delete();
                }
            }
        }
    }

    private Drawable toDrawable(Bitmap bitmap, int id, int width, int height) {
        Drawable d = null;
        if (mDrawableFactory != null) {
            d = mDrawableFactory.a(bitmap, id, width, height, mContext.getResources());
        }
        return d != null ? d : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    private static String key(Uri uri, int width, int height) {
        return uri.toString() + "@" + width + "x" + height;
    }

    /** The disk file of a key: the url's hash, so that every size of one url shares a prefix. */
    private static String fileName(String key) {
        int at = key.lastIndexOf('@');
        String url = at >= 0 ? key.substring(0, at) : key;
        return Integer.toHexString(url.hashCode()) + "_" + (at >= 0 ? key.substring(at + 1) : "");
    }

    private Bitmap fetch(Uri uri, String key, int width, int height) throws IOException {
        File file = new File(mDiskDir, fileName(key));
        if (file.isFile()) {
            Bitmap b = decode(readAll(new FileInputStream(file)), width, height);
            if (b != null) {
                return b;
            }
        }
        byte[] data;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                data = readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        } else {
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            data = readAll(in);
        }
        Bitmap bitmap = decode(data, width, height);
        if (bitmap != null) {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(mFormat, mQuality, out);
            } finally {
                out.close();
            }
        }
        return bitmap;
    }

    private Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
                && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = mConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
