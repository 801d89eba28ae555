package com.iflytek.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** After the application's init, image views get a Fresco controller per URL; the caches can be cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    @Test
    public void initThenUrlsAndResourcesGoToTheView() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has no native library folder; only tests switch SoLoader to test mode.
        SoLoader.setInTestMode();
        ImageLoader.init(app, app);

        SimpleDraweeView cover = new SimpleDraweeView(app);
        ImageLoader.load(cover, "http://img.example/cover.png");
        assertTrue(requestOf(cover).contains("uri=http://img.example/cover.png"));
        ImageLoader.setImage(cover, android.R.drawable.ic_menu_search);
        assertTrue(requestOf(cover).contains("uri=res:/" + android.R.drawable.ic_menu_search));

        ImageLoader.prefetchImage("http://img.example/ad.png", null);
        ImageLoader.clearCache();
        assertEquals(0, ImageLoader.getCacheSize());
    }

    /** The controller's text names the image request it will submit. */
    private static String requestOf(SimpleDraweeView view) {
        DraweeController controller = view.getController();
        assertNotNull(controller);
        return controller.toString();
    }
}
