package com.iflytek.ui;

import android.app.Activity;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start command (README): starts the stand-in server, then, under Robolectric, the
 * Application of the manifest and its launcher activity (or, with -Dstart.uri=..., the activity
 * that handles that URI, as a VIEW intent), runs until no new screen comes, prints the activities
 * reached and saves a PNG of each to target/screens/. Surefire runs it only when named:
 * mvn -q test -Dtest=StartApp [-Dstart.uri=kuyin://opensearch?keyword=x] [-Dstart.log=true: the app's log]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        File screens = new File("target/screens");
        File[] old = screens.listFiles((dir, name) -> name.endsWith(".png"));
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        try (AppHost host = AppHost.online()) {
            host.recordScreens(screens);
            host.launch(uri.isEmpty() ? null : Uri.parse(uri));
            host.runUntilSettled(200, 3000);
            for (String name : host.reached()) {
                System.out.println("[start] reached " + name);
            }
            Activity top = host.top();
            System.out.println("[start] showing " + (top == null ? "nothing" : top.getClass().getName()));
            for (File f : host.saveScreens()) {
                System.out.println("[start] saved " + f.getPath());
            }
        }
    }
}
