/*
 * Stand-in for the MIT android-imagecache library, under the minified name the app calls it by
 * (MyApplication.getImageCache() returns a c; TaoRingTabFragment holds the same object as an
 * ImageCache). Each member here is one of ImageCache's under the name the callers use.
 */
package edu.mit.mobile.android.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;

public class c extends ImageCache {

    /** Turns a loaded bitmap into the drawable handed out for a load id. */
    public interface a {
        Drawable a(Bitmap bitmap, int id, int width, int height, Resources res);
    }

    /** The load listener under its minified name. */
    public interface e extends OnImageLoadListener {
    }

    private static c sInstance;

    private c(Context context) {
        super(context);
    }

    public static synchronized c a(Context context) {
        if (sInstance == null) {
            sInstance = new c(context);
        }
        return sInstance;
    }

    /** loadImage */
    public Drawable a(int id, Uri uri, int width, int height) throws IOException {
        return loadImage(id, uri, width, height);
    }

    /** registerOnImageLoadListener */
    public void a(OnImageLoadListener listener) {
        registerOnImageLoadListener(listener);
    }

    /** unregisterOnImageLoadListener */
    public void b(OnImageLoadListener listener) {
        unregisterOnImageLoadListener(listener);
    }

    /** A new load id. */
    public int c() {
        return newId();
    }

    /** cancel */
    public void d(int id) {
        cancel(id);
    }

    /** Size of the memory cache, in bytes. */
    public void b(int bytes) {
        setMemCacheSize(bytes);
    }

    /** Largest decoded image, in bytes, that the memory cache keeps. */
    public void c(int bytes) {
        setMaxMemEntryBytes(bytes);
    }

    /** Quality of the disk copies (0-100). */
    public void a(int quality) {
        mQuality = quality;
    }

    /** Format of the disk copies. */
    public void a(Bitmap.CompressFormat format) {
        mFormat = format;
    }

    /** Pixel format of decoded images. */
    public void a(Bitmap.Config config) {
        mConfig = config;
    }

    /** The factory that makes the handed-out drawables. */
    public void a(a factory) {
        mDrawableFactory = factory;
    }
}
