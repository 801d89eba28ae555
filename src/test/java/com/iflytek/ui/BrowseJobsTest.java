/*
 * Runs browse scenarios on an app started to its home screen through AppHost.home(). Each scenario
 * sits in try-with-resources, so the host is always closed. Variant rewrites AppConfig's tab-2 id,
 * find-tab style and partner flag for the duration of a test. Because it is listed before the
 * host, it is applied before home starts and restored after the host closes, since resources close
 * in reverse order. The list, ring and rows helpers read ring lists through their header-wrapping
 * adapters. popup searches the extra windows an activity added. A runUntil whose condition is
 * always false simply lets its time budget pass.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.click;
import static com.iflytek.ui.AppHost.drag;
import static com.iflytek.ui.AppHost.find;
import static com.iflytek.ui.AppHost.home;
import static com.iflytek.ui.AppHost.row;
import static com.iflytek.ui.AppHost.shows;
import static com.iflytek.ui.AppHost.tap;
import static com.iflytek.ui.AppHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.voiceshow.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/**
 * The browse jobs, each run from the app's start with the stand-in server: the home
 * columns, ranks, categories, the H5 tab, promoted apps, promo dialogs and ring previews.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** A second column by its tab, the next page by pulling up, the first page again by pulling down. */
    @Test
    public void homeColumnsPageAndRefresh() throws Exception {
        try (AppHost host = home()) {
            // The hot column is identified by its first ring's title; the reference stays valid
            // after the tab switches below.
            PullToRefreshListView hot = list(host.top(), "Morning Love");
            // The first page holds 10 rings.
            assertTrue(host.runUntil(200, () -> rows(hot) == 10));
            tap(host.top(), "New");
            assertTrue(host.runUntil(400, () -> list(host.top(), "Summer Love") != null));
            tap(host.top(), "Hot");
            // The condition never holds, so this only lets the tab switch settle; the result is
            // ignored.
            host.runUntil(40, () -> false);
            ListView rows = hot.getRefreshableView();
            // Row 9 is the last of the 10, so the list sits at its bottom edge and the upward drag
            // below counts as pulling up.
            rows.setSelection(9);
            host.runUntil(10, () -> false);
            drag(hot, hot.getHeight() - 5, 5);
            // Two more rings arrive: 10 + 2 = 12 rows.
            assertTrue("next page added", host.runUntil(400, () -> rows(hot) == 12));
            // Index 11 is the twelfth ring, the last of the added page.
            assertEquals("Wake Up", ring(hot, 11).getTitle());
            // Scrolling to the top makes the downward drag a pull-down refresh.
            rows.setSelection(0);
            host.runUntil(10, () -> false);
            drag(hot, 5, hot.getHeight() - 5);
            // A refresh replaces the list with the first page again, 10 rows, and the refreshing
            // state must have ended.
            assertTrue("first page again", host.runUntil(400, () -> rows(hot) == 10 && !hot.isRefreshing()));
        }
    }

    /** In the partner build the special column `q_cols` shows its picture over home; a tap closes it. */
    @Test
    public void partnerBuildShowsSpecialColumn() throws Exception {
        // Tab 2 becomes "faxian" with style 0, and the partner flag is on; all three are restored
        // when the Variant closes.
        try (Variant v = new Variant("faxian", 0, true); AppHost host = home()) {
            // The picture sits in a window added over home, not in the activity's own view tree,
            // so popup is used.
            assertTrue(host.runUntil(600, () -> popup(host.top(), R.id.img_close_know) != null));
            click(popup(host.top(), R.id.img_close_know));
            assertTrue(host.runUntil(10, () -> popup(host.top(), R.id.img_close_know) == null));
        }
    }

    /** The rank tab lists the ranks; a rank opens its rings. */
    @Test
    public void rankOpensItsRings() throws Exception {
        try (Variant v = new Variant("ranktop", 0, false); AppHost host = home()) {
            tap(host.top(), "发现");
            assertTrue(host.runUntil(400, () -> shows(host.top(), "Love Letter")));
            tap(host.top(), "Love Letter");
            assertTrue(host.runUntil(400, () -> host.top() instanceof BaseFragmentActivity
                    && shows(host.top(), "Dance With Me")));
        }
    }

    /** The category tab lists the categories' columns; a column opens its rings. */
    @Test
    public void categoryOpensItsRings() throws Exception {
        try (Variant v = new Variant("fenlei", 0, false); AppHost host = home()) {
            tap(host.top(), "发现");
            assertTrue(host.runUntil(400, () -> shows(host.top(), "Rock")));
            tap(host.top(), "Rock");
            assertTrue(host.runUntil(400, () -> host.top() instanceof CategoryDetailActivityNew
                    && shows(host.top(), "Old Love Song")));
        }
    }

    /** The recommended tab opens the H5 page in its WebView. */
    @Test
    public void recommendTabLoadsPage() throws Exception {
        // Find-tab style 3 makes the tab an H5 page.
        try (Variant v = new Variant("faxian", 3, false); AppHost host = home()) {
            tap(host.top(), "发现");
            host.runUntil(20, () -> false);
            WebView web = (WebView) find(host.top().getWindow().getDecorView(), x -> x instanceof WebView);
            assertNotNull(web);
            // The WebView must have loaded exactly the URL from the recommend_h5_url string
            // resource.
            assertEquals(host.top().getString(R.string.recommend_h5_url), shadowOf(web).getLastLoadedUrl());
        }
    }

    /** The find tab shows the promoted apps; an app's picture starts its download. */
    @Test
    public void promotedAppDownloads() throws Exception {
        try (AppHost host = home()) {
            tap(host.top(), "发现");
            assertTrue(host.runUntil(400, () -> shows(host.top(), "Sky Weather")));
            tap(host.top(), "Sky Weather");
            // Tapping the app opens a dialog; clicking its picture queues the download.
            ShadowDialog.getLatestDialog().findViewById(R.id.pic_iv).performClick();
            ShadowDownloadManager dm = shadowOf((DownloadManager) host.top().getSystemService(Context.DOWNLOAD_SERVICE));
            assertTrue(host.runUntil(100, () -> dm.getRequestCount() == 1));
            // The single queued request may sit at index 0 or 1, so whichever slot is non-null is
            // used.
            DownloadManager.Request r = dm.getRequest(0) != null ? dm.getRequest(0) : dm.getRequest(1);
            assertTrue(shadowOf(r).getUri().toString().endsWith("/app/a2.apk"));
        }
    }

    /** The find tab in its image style opens the promo dialog of the cached q_import. */
    @Test
    public void conductTabShowsCachedPromo() throws Exception {
        try (Variant v = new Variant("faxian", 2, false); AppHost host = home()) {
            // The promo dialog reads the cached import configs, so the tab is opened only after
            // they are stored.
            assertTrue(host.runUntil(400, () -> CacheForEverHelper.loadImportConfigs() != null));
            tap(host.top(), "发现");
            host.runUntil(20, () -> false);
            // The first picture found in the tab is clicked, which opens the dialog.
            find(host.top().getWindow().getDecorView(), x -> x instanceof SimpleDraweeView).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof ConductDialog && d.isShowing());
            assertNotNull(text(d.getWindow().getDecorView(), "See who calls", true));
        }
    }

    /** A row's play button plays the ring through PlayerService; a tap stops it, its end too. */
    @Test
    public void playAndStopFromList() throws Exception {
        try (AppHost host = home()) {
            // Every source reports a 3000 ms length and no preparation delay, so a started ring
            // plays at once and ends within the test's time budget.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            PullToRefreshListView hot = list(host.top(), "Morning Love");
            View play = row(text(hot, "Morning Love", false)).findViewById(R.id.ringitem_play_btn);
            play.performClick();
            PlayerService player = PlayerHelper.getPlayerService();
            // While the ring plays, the row shows its progress bar in place of the icon.
            assertTrue(host.runUntil(400, () -> player.getPlayState() == PlayState.PLAYING
                    && play.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE));
            // A second click stops playback, and the icon returns.
            play.performClick();
            assertTrue(host.runUntil(100, () -> player.getPlayState() != PlayState.PLAYING
                    && play.findViewById(R.id.icon).getVisibility() == View.VISIBLE));
            // A third click plays the ring again; this time it is left to run to its 3000 ms end.
            play.performClick();
            assertTrue(host.runUntil(100, () -> play.findViewById(R.id.roundbar).getVisibility() == View.VISIBLE));
            assertTrue("back to idle when the ring ends", host.runUntil(200, () -> player.getPlayState() == PlayState.UNINIT
                    && play.findViewById(R.id.icon).getVisibility() == View.VISIBLE));
        }
    }

    // ---- helpers ----

    /** A build variant's settings while a test runs: tab 2's id, the find tab's style, partner build. */
    private static final class Variant implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so the original values are captured
         * before set overwrites them.
         */
        private final AppConfig cfg = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        private final String id = cfg.tabConfig.tabs.get(2).tabId;
        private final int style = cfg.functionConfig.findTabStyle;
        private final boolean gn = cfg.functionConfig.gn;

        Variant(String tab, int findStyle, boolean partner) {
            set(tab, findStyle, partner);
        }

        /**
         * Writes straight into the shared AppConfig instance, so the values reach the app code
         * that reads this config.
         */
        private void set(String tab, int findStyle, boolean partner) {
            cfg.tabConfig.tabs.get(2).tabId = tab;
            cfg.functionConfig.findTabStyle = findStyle;
            cfg.functionConfig.gn = partner;
        }

        /**
         * Puts back the values captured at construction, so later tests see the original settings.
         */
        @Override
        public void close() {
            set(id, style, gn);
        }
    }

    /** The ring list on screen whose first row is the ring titled first. */
    private static PullToRefreshListView list(Activity a, String first) {
        // Accepts only a PullToRefreshListView that has at least one ring and whose first ring has
        // the given title.
        return (PullToRefreshListView) find(a.getWindow().getDecorView(), v -> v instanceof PullToRefreshListView
                && rows((PullToRefreshListView) v) > 0 && first.equals(ring((PullToRefreshListView) v, 0).getTitle()));
    }

    private static RingResItem ring(PullToRefreshListView v, int i) {
        ListView lv = v.getRefreshableView();
        // The adapter's positions include header rows, so ring i is at header count + i; for
        // example, with one header, ring 0 is at position 1.
        return (RingResItem) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
    }

    private static int rows(PullToRefreshListView v) {
        ListAdapter a = v.getRefreshableView().getAdapter();
        // Counts only the wrapped adapter's items, excluding headers and footers; returns 0 until
        // the list's adapter is a HeaderViewListAdapter.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
    }

    /** The view id shown in a window the activity added (a popup). */
    private static View popup(Activity a, int id) {
        // Checks every root view held by the window manager's shadow; the first shown view with
        // the id wins, and null means the popup is gone or hidden.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
