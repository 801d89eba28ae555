package com.iflytek.utility;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * The app's image loading, on Fresco: init once from the Application, then URLs (or drawable
 * resources) are shown in SimpleDraweeViews, prefetched into the disk cache, and the caches can
 * be measured and cleared. display, displayImage, load and loadImage are one and the same call.
 */
public class ImageLoader {

    /**
     * @param context    the application, which Fresco keeps
     * @param appContext the context whose cache folder holds the image disk cache
     */
    public static void init(Context context, Context appContext) {
        // Java-heap memory chunks: the pipeline then needs no native memory library.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(appContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(context, config);
    }

    /**
     * A null or empty URL clears the view back to its placeholder.
     */
    public static void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(TextUtils.isEmpty(url) ? null : url);
    }

    /**
     * Same as loadImage, and the listener hears when the image is set or has failed.
     */
    public static void loadImage(SimpleDraweeView view, String url,
            ControllerListener<? super ImageInfo> listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(TextUtils.isEmpty(url) ? null : url)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public static void display(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void displayImage(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void load(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    /**
     * Shows a drawable resource; 0 clears the view.
     */
    public static void setImage(SimpleDraweeView view, int drawableId) {
        view.setImageURI(drawableId == 0 ? null : UriUtil.getUriForResourceId(drawableId));
    }

    /**
     * Fetches the image into the disk cache without showing it.
     */
    public static void prefetchImage(String url, Object callerContext) {
        if (TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
            return;
        }
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), callerContext);
    }

    /**
     * Empties the memory and disk caches.
     */
    public static void clearCache() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
    }

    /**
     * Bytes held in the disk caches, 0 before Fresco knows their size.
     */
    public static long getCacheSize() {
        if (!Fresco.hasBeenInitialized()) {
            return 0;
        }
        long main = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        long small = Fresco.getImagePipelineFactory().getSmallImageFileCache().getSize();
        return Math.max(0, main) + Math.max(0, small);
    }
}
