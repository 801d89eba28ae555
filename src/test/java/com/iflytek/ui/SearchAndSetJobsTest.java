/*
 * Drives search and ring-setting flows from the app's home screen and checks the result on the
 * device, not only on screen: the ring folder's files, the default ringtone's MediaStore title and
 * a contact's custom ringtone. Every test opens a host with home() inside try-with-resources, so
 * the host is closed even when an assertion fails. Tests that need contacts install the
 * address-book provider before home() and keep a reference to it so they can read its rows
 * afterwards. The private helpers find a row by its visible title, wait for a view to become
 * visible before clicking it, count list rows, and look up a sound's title.
 */
package com.iflytek.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.iflytek.ui.AppHost.drag;
import static com.iflytek.ui.AppHost.find;
import static com.iflytek.ui.AppHost.home;
import static com.iflytek.ui.AppHost.row;
import static com.iflytek.ui.AppHost.shows;
import static com.iflytek.ui.AppHost.visible;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.search.SearchResultActivity;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.voiceshow.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search, and downloading and setting rings, each run from the app's start
 * (AppHost) with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSetJobsTest {

    @BeforeClass
    public static void host() {
        // Runs once before any test in the class, ahead of the Application that each home() call
        // starts.
        AppHost.beforeApplication();
    }

    /** Hot words, an empty keyword refused, suggestions, results and their second page. */
    @Test
    public void searchByKeyword() throws Exception {
        // home() returns a host whose top activity is the home screen.
        try (AppHost host = home()) {
            Activity homeAct = host.top();
            // The search entry exists under one of two ids, so the click falls back to search1
            // when search1_layout is absent.
            View entry = homeAct.findViewById(R.id.search1_layout);
            (entry != null ? entry : homeAct.findViewById(R.id.search1)).performClick();
            // Waits for the text-search screen with at least one hot word showing.
            assertTrue("hot words", host.runUntil(400,
                    () -> host.top() instanceof TextSearchActivity && shows(host.top(), "summer")));
            Activity search = host.top();
            search.findViewById(R.id.search_btn).performClick();
            // The condition never holds, so this call only lets the app run for a short time
            // before the activity check.
            host.runUntil(20, () -> false);
            // A refused empty keyword leaves the same search activity on top; a new result screen
            // would replace it.
            assertSame("empty keyword refused", search, host.top());
            TextView edit = search.findViewById(R.id.search_edit);
            // A prefix of a known title, which is enough to produce the "Summer Rain" suggestion.
            edit.setText("Summ");
            assertTrue("suggestions", host.runUntil(200,
                    () -> shows(search.findViewById(R.id.history_text_listview), "Summer Rain")));
            // setText replaces the text rather than appending to it, so the search keyword is "e".
            edit.setText("e");
            search.findViewById(R.id.search_btn).performClick();
            // rows() counts data rows only, so 10 means exactly the first page.
            assertTrue("first page", host.runUntil(400,
                    () -> host.top() instanceof SearchResultActivity && rows(host.top()) == 10));
            PullToRefreshListView list = host.top().findViewById(R.id.search_list_view);
            // Pulls up at most three times and stops as soon as the count has left 10, so a load
            // that needs a second drag still passes.
            for (int i = 0; i < 3 && rows(host.top()) == 10; i++) {
                // Drags 300 px upward from 20 px above the list's bottom edge, the pull-up gesture
                // that asks for the next page.
                drag(list, list.getHeight() - 20, list.getHeight() - 320);
                host.runUntil(40, () -> rows(host.top()) == 12);
            }
            // The second page holds two rows, so the list grows from 10 to 12.
            assertTrue("second page", rows(host.top()) == 12);
        }
    }

    /** The row's download button saves the ring into the ring folder (.temp renamed). */
    @Test
    public void downloadRing() throws Exception {
        // Opens the row titled "Morning Love", then clicks its download button once that button is
        // visible.
        try (AppHost host = home()) {
            openRow(host, "Morning Love");
            tapVisible(host, R.id.work_download_ring);
            File dir = new File(StoragePaths.getInstance().getRingDir());
            // The download is complete only when a file with the title exists and no ".temp" name
            // remains, which means the temporary file has been renamed.
            assertTrue("downloaded", host.runUntil(600, () -> names(dir).contains("Morning Love")
                    && !names(dir).contains(".temp")));
        }
    }

    /** Set as ringtone: the phone's ringtone is the file; the success dialog shows. */
    @Test
    public void setRingAsRingtone() throws Exception {
        try (AppHost host = home()) {
            openRow(host, "Summer Rain");
            // Opens the set dialog for "Summer Rain"; the next step waits until that dialog shows
            // the set-ringtone option.
            tapVisible(host, R.id.work_set_localring);
            assertTrue("set dialog", host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout).performClick();
            // The success dialog is identified by its ringtone_setting_true_name view.
            assertTrue("success dialog", host.runUntil(50, () -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_setting_true_name) != null));
            // Reads the system default ringtone URI and checks its MediaStore title.
            assertTrue("the phone's ringtone is the ring", ringtoneTitle(host).contains("Summer Rain"));
        }
    }

    /** Set a ring for a chosen contact: the contact's own ringtone becomes the ring. */
    @Test
    public void setRingForChosenContact() throws Exception {
        // Installed before home() so the app already sees these contacts when it starts.
        AppHost.DeviceProvider book = addressBook();
        try (AppHost host = home()) {
            openRow(host, "Summer Rain");
            tapVisible(host, R.id.work_set_localring);
            assertTrue("set dialog", host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && visible(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.set_contact_layout) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.set_contact_layout).performClick();
            assertTrue("contacts to choose", host.runUntil(400,
                    () -> host.top() instanceof SetSpecialRingActivity && shows(host.top(), "Bob Hill")));
            // find locates the text "Bob Hill" and row() climbs to its list row, whose parent is
            // the ListView.
            View bob = row(find(host.top().getWindow().getDecorView(), "Bob Hill"));
            ListView list = (ListView) bob.getParent();
            // A plain click would not reach the list's OnItemClickListener; performItemClick does,
            // with the row's real position.
            list.performItemClick(bob, list.getPositionForView(bob), 0);
            // Contact "2" is Bob; his stored custom ringtone URI must resolve to a sound titled
            // with the ring.
            assertTrue("his ringtone", titleOf(host, Uri.parse(ring(book, "2"))).contains("Summer Rain"));
            assertTrue("back on home with the success dialog", host.runUntil(50,
                    () -> host.top() instanceof HomeTabFragmentActivity
                            && ShadowDialog.getLatestDialog().isShowing()
                            && ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_setting_true_name) != null));
        }
    }

    /** Mine, contacts' ringtones: the list shows a contact's own ring; reset removes it. */
    @Test
    public void manageContactsRingtones() throws Exception {
        // Ann (id "1") starts with a custom ringtone and Bob with none.
        AppHost.DeviceProvider book = addressBook();
        try (AppHost host = home()) {
            // Switches the home screen to the tab with this label.
            host.tap("我的");
            tapVisible(host, R.id.contact_ring_layout);
            assertTrue("contacts", host.runUntil(400,
                    () -> host.top() instanceof SetRingForContactsActivity && shows(host.top(), "Bob Hill")));
            View ann = row(find(host.top().getWindow().getDecorView(), "Ann Bell"));
            // Ann's row displays the file name taken from her ringtone URI.
            assertTrue("her ring", shows(ann, "Bells.mp3"));
            ann.findViewById(R.id.contact_ring_reset).performClick();
            // Resetting clears the CUSTOM_RINGTONE column of Ann's stored row.
            assertTrue("reset", ring(book, "1") == null);
        }
    }

    /** The phone's contacts (Robolectric has no address book): Ann with a ring of her own, Bob with none. */
    private static AppHost.DeviceProvider addressBook() {
        // Registers an in-memory provider under the contacts authority; add() stores each contact
        // as a row under its id.
        AppHost.DeviceProvider book = AppHost.DeviceProvider.install(ContactsContract.AUTHORITY);
        book.add("1", contact("Ann Bell", "13800000001", "file:///sdcard/Ringtones/Bells.mp3"));
        book.add("2", contact("Bob Hill", "13800000002", null));
        return book;
    }

    /**
     * One ContentValues holding a contact's name, phone number and custom ringtone; ring may be
     * null for a contact with no ringtone.
     */
    private static ContentValues contact(String name, String number, String ring) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        v.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ring);
        return v;
    }

    private static String ring(AppHost.DeviceProvider book, String id) {
        // Reads the current value from the provider's stored row, so it reflects whatever the app
        // last wrote.
        return book.rows.get(id).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
    }

    private static String ringtoneTitle(AppHost host) {
        // Reads the default ringtone through the top activity, then resolves its title.
        return titleOf(host, RingtoneManager.getActualDefaultRingtoneUri(host.top(), RingtoneManager.TYPE_RINGTONE));
    }

    /** The title of a sound in MediaStore, or "". */
    private static String titleOf(AppHost host, Uri uri) {
        // Returns "" for a missing URI, so callers can use contains() without a null check.
        if (uri == null) {
            return "";
        }
        try (Cursor c = host.top().getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.TITLE}, null, null, null)) {
            // Also "" when the query returns no cursor or no rows.
            return c != null && c.moveToFirst() ? c.getString(0) : "";
        }
    }

    private static void openRow(AppHost host, String title) {
        // Clicks the row's title area, which opens that ring's action buttons.
        row(find(host.top().getWindow().getDecorView(), title)).findViewById(R.id.ringitem_title_layout).performClick();
    }

    private static void tapVisible(AppHost host, int id) {
        // The lambda may only capture effectively final locals, so a one-element array carries the
        // found view out of the wait.
        View[] v = new View[1];
        // Keeps the last view returned by visible() and fails the test if none was visible within
        // the wait.
        assertTrue(host.runUntil(200, () -> (v[0] = visible(host.top().getWindow().getDecorView(), id)) != null));
        v[0].performClick();
    }

    private static String names(File dir) {
        String[] n = dir.list();
        // File.list() returns null when the folder doesn't exist; "" then makes every contains()
        // check false.
        return n == null ? "" : Arrays.toString(n);
    }

    private static int rows(Activity a) {
        PullToRefreshListView ptr = a.findViewById(R.id.search_list_view);
        // A missing or hidden result list counts as no list.
        ListView list = ptr == null || ptr.getVisibility() != View.VISIBLE ? null : ptr.getRefreshableView();
        // Header and footer views are subtracted so only data rows count: an adapter of 12 with
        // one header and one footer gives 10; -1 means there is no list or no adapter.
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Mine shows the phone's ringtone; its play button previews it. */
    @Test
    public void previewCurrentRingtone() throws Exception {
        // A three-byte file is enough, since only its name and the fact that it plays are checked.
        File ring = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Old Phone.mp3");
        java.nio.file.Files.write(ring.toPath(), new byte[] {1, 2, 3});
        // Set before home() so the Mine page reads this ringtone when it loads.
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, Uri.fromFile(ring));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer the app creates from now on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try (AppHost host = home()) {
            host.tap("我的");
            assertTrue("ringtone named", host.runUntil(200, () -> shows(host.top(), "Old Phone")));
            // Only players created after the tap count as the preview.
            int before = players.size();
            tapVisible(host, R.id.play_default_ring);
            // The newest player must reach STARTED, which means playback began rather than only
            // being created.
            assertTrue("preview plays", host.runUntil(200, () -> players.size() > before
                    && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        }
    }

    /** Mine, set the ringtone: the ring picked from the recommended list becomes it. */
    @Test
    public void pickDefaultRingtone() throws Exception {
        try (AppHost host = home()) {
            host.tap("我的");
            tapVisible(host, R.id.set_default_ring);
            assertTrue("recommended rings", host.runUntil(400,
                    () -> host.top() instanceof SelectRingActivity && shows(host.top(), "Lovely Day")));
            // Clicks the select button in the row titled "Lovely Day".
            row(find(host.top().getWindow().getDecorView(), "Lovely Day")).findViewById(R.id.select).performClick();
            // Waits until the system default ringtone's title matches the picked ring.
            assertTrue("the phone's ringtone is the ring", host.runUntil(600,
                    () -> ringtoneTitle(host).contains("Lovely Day")));
        }
    }

}
