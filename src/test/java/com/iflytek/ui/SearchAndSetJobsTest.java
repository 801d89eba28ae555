package com.iflytek.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * J14, J19 to J22: search, and downloading and setting rings, each run from the app's start
 * (AppHost) with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSetJobsTest {

    @BeforeClass
    public static void host() {
        AppHost.beforeApplication();
    }

    /** J14: hot words, an empty keyword refused, suggestions, results and their second page. */
    @Test
    public void searchByKeyword() throws Exception {
        try (AppHost host = home()) {
            Activity homeAct = host.top();
            View entry = homeAct.findViewById(R.id.search1_layout);
            (entry != null ? entry : homeAct.findViewById(R.id.search1)).performClick();
            assertTrue("hot words", host.runUntil(400,
                    () -> host.top() instanceof TextSearchActivity && shows(host.top(), "summer")));
            Activity search = host.top();
            search.findViewById(R.id.search_btn).performClick();
            host.runUntil(20, () -> false);
            assertSame("empty keyword refused", search, host.top());
            TextView edit = search.findViewById(R.id.search_edit);
            edit.setText("Summ");
            assertTrue("suggestions", host.runUntil(200,
                    () -> shows(search.findViewById(R.id.history_text_listview), "Summer Rain")));
            edit.setText("e");
            search.findViewById(R.id.search_btn).performClick();
            assertTrue("first page", host.runUntil(400,
                    () -> host.top() instanceof SearchResultActivity && rows(host.top()) == 10));
            PullToRefreshListView list = host.top().findViewById(R.id.search_list_view);
            for (int i = 0; i < 3 && rows(host.top()) == 10; i++) {
                dragUp(list);
                host.runUntil(40, () -> rows(host.top()) == 12);
            }
            assertTrue("second page", rows(host.top()) == 12);
        }
    }

    /** J19: the row's download button saves the ring into the ring folder (.temp renamed). */
    @Test
    public void downloadRing() throws Exception {
        try (AppHost host = home()) {
            openRow(host, "Morning Love");
            tapVisible(host, R.id.work_download_ring);
            File dir = new File(StoragePaths.getInstance().getRingDir());
            assertTrue("downloaded", host.runUntil(600, () -> names(dir).contains("Morning Love")
                    && !names(dir).contains(".temp")));
        }
    }

    /** J20: set as ringtone: the phone's ringtone is the file; the success dialog shows. */
    @Test
    public void setRingAsRingtone() throws Exception {
        try (AppHost host = home()) {
            openRow(host, "Summer Rain");
            tapVisible(host, R.id.work_set_localring);
            assertTrue("set dialog", host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_layout).performClick();
            assertTrue("success dialog", host.runUntil(50, () -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_setting_true_name) != null));
            assertTrue("the phone's ringtone is the ring", ringtoneTitle(host).contains("Summer Rain"));
        }
    }

    /** J21: set a ring for a chosen contact: the contact's own ringtone becomes the ring. */
    @Test
    public void setRingForChosenContact() throws Exception {
        AddressBook book = addressBook();
        try (AppHost host = home()) {
            openRow(host, "Summer Rain");
            tapVisible(host, R.id.work_set_localring);
            assertTrue("set dialog", host.runUntil(600, () -> ShadowDialog.getLatestDialog() != null
                    && visible(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.set_contact_layout) != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.set_contact_layout).performClick();
            assertTrue("contacts to choose", host.runUntil(400,
                    () -> host.top() instanceof SetSpecialRingActivity && shows(host.top(), "Bob Hill")));
            View bob = row(byText(host.top().getWindow().getDecorView(), "Bob Hill"));
            ListView list = (ListView) bob.getParent();
            list.performItemClick(bob, list.getPositionForView(bob), 0);
            assertTrue("his ringtone", titleOf(host, Uri.parse(book.rings.get("2"))).contains("Summer Rain"));
            assertTrue("back on home", host.runUntil(50, () -> host.top() instanceof HomeTabFragmentActivity));
        }
    }

    /** J22: Mine, contacts' ringtones: the list shows a contact's own ring; reset removes it. */
    @Test
    public void manageContactsRingtones() throws Exception {
        AddressBook book = addressBook();
        try (AppHost host = home()) {
            openMine(host);
            tapVisible(host, R.id.contact_ring_layout);
            assertTrue("contacts", host.runUntil(400,
                    () -> host.top() instanceof SetRingForContactsActivity && shows(host.top(), "Bob Hill")));
            View ann = row(byText(host.top().getWindow().getDecorView(), "Ann Bell"));
            assertTrue("her ring", shows(ann, "Bells.mp3"));
            ann.findViewById(R.id.contact_ring_reset).performClick();
            assertTrue("reset", book.rings.containsKey("1") && book.rings.get("1") == null);
        }
    }

    /** The phone's contacts: Ann with a ring of her own, Bob with none. */
    private static AddressBook addressBook() {
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        book.add("1", "Ann Bell", "file:///sdcard/Ringtones/Bells.mp3");
        book.add("2", "Bob Hill", null);
        return book;
    }

    private static void openMine(AppHost host) {
        View tab = byText(host.top().getWindow().getDecorView(), "我的");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    private static String ringtoneTitle(AppHost host) {
        return titleOf(host, RingtoneManager.getActualDefaultRingtoneUri(host.top(), RingtoneManager.TYPE_RINGTONE));
    }

    /** The title of a sound in MediaStore, or "". */
    private static String titleOf(AppHost host, Uri uri) {
        if (uri == null) {
            return "";
        }
        try (Cursor c = host.top().getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.TITLE}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : "";
        }
    }

    private static View row(View v) {
        while (!(v.getParent() instanceof android.widget.AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void openRow(AppHost host, String title) {
        row(byText(host.top().getWindow().getDecorView(), title)).findViewById(R.id.ringitem_title_layout).performClick();
    }

    private static void tapVisible(AppHost host, int id) {
        View[] v = new View[1];
        assertTrue(host.runUntil(200, () -> (v[0] = visible(host.top().getWindow().getDecorView(), id)) != null));
        v[0].performClick();
    }

    private static String names(File dir) {
        String[] n = dir.list();
        return n == null ? "" : Arrays.toString(n);
    }

    /** The first visible view under v (v included) that matches. */
    private static View find(View v, Predicate<View> match) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), match);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static View visible(View v, int id) {
        return find(v, x -> x.getId() == id);
    }

    private static View byText(View v, String text) {
        return find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text));
    }

    private static boolean shows(View v, String text) {
        return byText(v, text) != null;
    }

    private static AppHost home() throws Exception {
        // The device's storage has free room (Robolectric reports none by default).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        AppHost host = AppHost.online();
        host.launch(null);
        assertTrue("home", host.runUntil(2000, () -> shows(host.top(), "Morning Love")));
        return host;
    }

    /** The user drags the view up from near its bottom and lets go. */
    private static void dragUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    private static int rows(Activity a) {
        PullToRefreshListView ptr = a.findViewById(R.id.search_list_view);
        ListView list = ptr == null || ptr.getVisibility() != View.VISIBLE ? null : ptr.getRefreshableView();
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static boolean shows(Activity activity, String text) {
        return activity != null && shows(activity.getWindow().getDecorView(), text);
    }

    /** The phone's address book, which Robolectric lacks: contacts, one number each, and their rings. */
    public static class AddressBook extends android.content.ContentProvider {
        final java.util.Map<String, String> names = new java.util.LinkedHashMap<>();
        final java.util.Map<String, String> rings = new java.util.HashMap<>();

        void add(String id, String name, String ring) {
            names.put(id, name);
            rings.put(id, ring);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            for (String id : names.keySet()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String col = projection[i];
                    row[i] = col.endsWith("_id") ? id : col.equals("display_name") ? names.get(id)
                            : col.equals("custom_ringtone") ? rings.get(id) : "1380000000" + id;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            rings.put(uri.getLastPathSegment(), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
    /** J18: Mine shows the phone's ringtone; its play button previews it. */
    @Test
    public void previewCurrentRingtone() throws Exception {
        File ring = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Old Phone.mp3");
        java.nio.file.Files.write(ring.toPath(), new byte[] {1, 2, 3});
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE, Uri.fromFile(ring));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try (AppHost host = home()) {
            openMine(host);
            assertTrue("ringtone named", host.runUntil(200, () -> shows(host.top(), "Old Phone")));
            int before = players.size();
            tapVisible(host, R.id.play_default_ring);
            assertTrue("preview plays", host.runUntil(200, () -> players.size() > before
                    && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        }
    }

    /** J23: Mine, set the ringtone: the ring picked from the recommended list becomes it. */
    @Test
    public void pickDefaultRingtone() throws Exception {
        try (AppHost host = home()) {
            openMine(host);
            tapVisible(host, R.id.set_default_ring);
            assertTrue("recommended rings", host.runUntil(400,
                    () -> host.top() instanceof SelectRingActivity && shows(host.top(), "Lovely Day")));
            row(byText(host.top().getWindow().getDecorView(), "Lovely Day")).findViewById(R.id.select).performClick();
            assertTrue("the phone's ringtone is the ring", host.runUntil(600,
                    () -> ringtoneTitle(host).contains("Lovely Day")));
        }
    }

}
