/*
 * Static helpers that decode bitmaps from assets or raw resources and rescale them. Decoders ask
 * for a chosen pixel format with purgeable, shareable input, and if decoding runs out of memory
 * they reopen the stream and retry once at twice the sample size. Failures return null rather than
 * throwing, and EBitmap picks the pixel format for both decoding and scaling.
 */
package com.iflytek.control;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class BitmapMgr {
    public static Bitmap getBitmapFromAssets(Context context, String assetsFile, EBitmap bitmap) {
        // Full-size decode: sample size 1, retried at 2 on out-of-memory.
        return getBitmapFromAssets(context, assetsFile, bitmap, 1);
    }

    public static Bitmap getBitmapFromAssets(Context context, String assetsFile, EBitmap bitmap,
            int inSampleSize) {
        Bitmap rtnBitmap = null;

        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        InputStream is = null;
        try {
            Options opt = new Options();
            switch (bitmap) {
                case RGB_565:
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    break;
                case ALPHA_8:
                    opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    break;
                case ARGB_4444:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    break;
                case ARGB_8888:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    break;
            }

            // Purgeable, input-shared pixels let the system reclaim decoded memory; inSampleSize
            // shrinks each side, e.g. 2 turns 800x600 into 400x300.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = inSampleSize;

            is = am.open(assetsFile);

            try {
                rtnBitmap = BitmapFactory.decodeStream(is, null, opt);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                // Retry at double the sample size, e.g. 1 becomes 2 and 4 becomes 8; the stream is
                // reopened because the failed decode has already read from it.
                opt.inSampleSize = 2 * inSampleSize;
                try {
                    is.close();
                    is = am.open(assetsFile);
                    rtnBitmap = BitmapFactory.decodeStream(is, null, opt);
                } catch (OutOfMemoryError error2) {
                    // A second failure gives up and returns null.
                    rtnBitmap = null;
                    error2.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Missing or unreadable assets also end in null.
            e.printStackTrace();
        } finally {
            // Closes whichever stream was opened last.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rtnBitmap;
    }

    public static Bitmap scaleFilmBitmap(Bitmap bitmap, int nWidth, int nHeight, EBitmap bitmapType) {
        Bitmap rtnBitmap = null;

        Matrix matrix = new Matrix();
        // Scales each side to the exact target, ignoring aspect ratio; e.g. 200x100 to 100x100
        // gives factors 0.5 and 1.0.
        matrix.postScale((float) nWidth / bitmap.getWidth(), (float) nHeight / bitmap.getHeight());

        // A recycled source is left untouched and null is returned.
        if (!bitmap.isRecycled()) {
            Bitmap tmpBitmap = null;
            try {
                tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);

                // The filtered result is copied into the requested format as an immutable bitmap.
                switch (bitmapType) {
                    case RGB_565:
                        rtnBitmap = tmpBitmap.copy(Bitmap.Config.RGB_565, false);
                        break;
                    case ALPHA_8:
                        rtnBitmap = tmpBitmap.copy(Bitmap.Config.ALPHA_8, false);
                        break;
                    case ARGB_4444:
                        rtnBitmap = tmpBitmap.copy(Bitmap.Config.ARGB_4444, false);
                        break;
                    case ARGB_8888:
                        rtnBitmap = tmpBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        break;
                    default:
                        rtnBitmap = null;
                        break;
                }
            } catch (OutOfMemoryError e) {
            }
            // An out-of-memory error leaves the result null. The intermediate is recycled unless
            // createBitmap handed back the source itself, which the caller still owns.
            if (tmpBitmap != null && tmpBitmap != bitmap) {
                tmpBitmap.recycle();
            }
        }
        return rtnBitmap;
    }

    /**
     * Decodes a raw resource as RGB_565 at full size, retrying once at sample size 2 on
     * out-of-memory; returns null if both attempts fail.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 1;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError error) {
            try {
                opt.inSampleSize = 2;
                // The first stream is closed before reopening; the finally block closes the
                // second.
                closeQuietly(is);
                is = context.getResources().openRawResource(resId);
                bm = BitmapFactory.decodeStream(is, null, opt);
            } catch (OutOfMemoryError error2) {
            }
        } finally {
            closeQuietly(is);
        }
        return bm;

    }

    /**
     * Closes the stream, printing rather than throwing any IOException.
     */
    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pixel formats accepted by the helpers, each mapped one-to-one to a Bitmap.Config.
     */
    public static enum EBitmap {
        RGB_565, ALPHA_8, ARGB_4444, ARGB_8888
    }
}
