/*
 * Checks that AppConfig.loadChannelConfig reads the channel settings from a marker entry inside
 * the APK file named by the context's ApplicationInfo.sourceDir. Each test builds a throwaway zip
 * with only the given entry names. It points a wrapped context at that zip and asserts on the
 * static AppConfig fields. Those fields are shared by all tests, so restore() puts them back after
 * each one.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The channel settings come from the "c_" marker entry of the installed APK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Snapshot of the static fields, taken when the test instance is built and before any load.
     * JUnit builds a new instance for each test method, so each test compares against, and
     * restores, the values it started with.
     */
    private final String[] saved = {AppConfig.channelId, AppConfig.productId, AppConfig.sourceId,
            AppConfig.agentCode};
    private final boolean[] savedFlags = {AppConfig.isFeatureOne, AppConfig.isFeatureTwo};

    @After
    public void restore() {
        AppConfig.channelId = saved[0];
        AppConfig.productId = saved[1];
        AppConfig.sourceId = saved[2];
        AppConfig.agentCode = saved[3];
        AppConfig.isFeatureOne = savedFlags[0];
        AppConfig.isFeatureTwo = savedFlags[1];
    }

    /**
     * Writes a zip whose entries are empty and named by entries, in order. It returns a context
     * whose getApplicationInfo() reports a copy of the app's info with sourceDir pointed at that
     * file, which leaves the real application's info unchanged.
     */
    private Context apkWithEntries(String... entries) throws Exception {
        File apk = tmp.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (String entry : entries) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.closeEntry();
        }
        zip.close();
        final ApplicationInfo info = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
        info.sourceDir = apk.getPath();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }
        };
    }

    @Test
    public void sixPartEntrySetsAllChannelSettings() throws Exception {
        // The first c_ entry has six underscore-separated parts: CH42, PROD7, SRC9, 1, 0 and AG3.
        // They map in that order to channel, product, source, feature one (1 gives true), feature
        // two (0 gives false) and agent code. The assertions show that the later c_OTHER entry's
        // values do not win.
        AppConfig.loadChannelConfig(apkWithEntries("classes.dex", "META-INF/c_CH42_PROD7_SRC9_1_0_AG3",
                "c_OTHER_P_S_0_1_X"));
        assertEquals("CH42", AppConfig.channelId);
        assertEquals("PROD7", AppConfig.productId);
        assertEquals("SRC9", AppConfig.sourceId);
        assertTrue(AppConfig.isFeatureOne);
        assertFalse(AppConfig.isFeatureTwo);
        assertEquals("AG3", AppConfig.agentCode);
    }

    @Test
    public void malformedOrMissingEntryKeepsDefaults() throws Exception {
        // This entry has five parts instead of six, so the channel is expected to stay as it was.
        AppConfig.loadChannelConfig(apkWithEntries("c_CH42_PROD7_SRC9_1_AG3"));
        assertEquals(saved[0], AppConfig.channelId);
        // An APK with no marker entry at all also leaves the saved defaults in place.
        AppConfig.loadChannelConfig(apkWithEntries("classes.dex"));
        assertEquals(saved[1], AppConfig.productId);
        assertEquals(savedFlags[0], AppConfig.isFeatureOne);
    }
}
