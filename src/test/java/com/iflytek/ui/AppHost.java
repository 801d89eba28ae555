package com.iflytek.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.PrefsStore;
import com.iflytek.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The host's part of a run under Robolectric (tests and the start harness StartApp): it plays
 * Android for the app named in the manifest. It launches the manifest's launcher activity (or the
 * activity that handles a VIEW URI), starts the activities and services the app asks for (a
 * service of another of the app's processes runs here too: Robolectric has one process), connects
 * each bindService with the service's binder once the service runs (Binds), hands an activity's
 * result back to the activity that started it for one, answers the runtime permission dialog as a
 * user would, finishes what the app finishes, and runs the main looper while the app's own threads
 * and the stand-in server do their work. It creates no class of the app by hand: every component
 * comes from an intent the app (or the launcher) sent. The static helpers at the end are what a
 * user sees and touches, for the tests.
 */
public final class AppHost implements AutoCloseable {

    /** One step: the main looper's clock moves this far, real time passes STEP_SLEEP. */
    private static final Duration STEP = Duration.ofMillis(50);
    private static final long STEP_SLEEP = 40;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final StandInServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The binder each running service gave (null: none). */
    private final Map<String, IBinder> binders = new HashMap<>();
    private final List<String> reached = new ArrayList<>();
    /** Where each activity started for a result hands it back. */
    private final Map<Activity, ResultTo> resultTo = new HashMap<>();
    /** The activities in the background (paused and stopped). */
    private final Set<Activity> stopped = new HashSet<>();
    /** The permission requests already answered. */
    private final Set<Object> answered = new HashSet<>();
    private boolean grantPermissions = true;
    /** Where each activity is drawn when the next one comes (null: not drawn). */
    private File screens;
    private final List<File> saved = new ArrayList<>();
    private int startId;

    private AppHost(StandInServer server) {
        this.server = server;
        newProcess();
        // The device: its external storage is mounted and has room, and its media player knows
        // how long a sound lasts (Robolectric has none of these by default). A test may set other
        // durations once the host is up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * A new process: the preferences that the first commit's PrefsStore keeps in a static belong
     * to an earlier test's Application.
     */
    public static void newProcess() {
        PrefsStore.sharedPrefsCache.clear();
    }

    /**
     * Call before the Application exists (@BeforeClass): Fresco's native loader can't load under
     * Robolectric and is put in test mode, the host's own setting.
     */
    public static void beforeApplication() {
        SoLoader.setInTestMode();
    }

    /**
     * Waits until the Application's start has installed the saved config in the background (it
     * saves it right after), so a test's change to the session config is not replaced.
     */
    public static void awaitStartConfig() throws InterruptedException {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.xml");
        for (int i = 0; i < 750 && !saved.isFile(); i++) {
            Thread.sleep(20);
        }
    }

    /** A host whose network reaches the stand-in server (started here, closed by close()). */
    public static AppHost online() throws IOException {
        AppHost host = new AppHost(StandInServer.start(0).installRouting());
        // The mobile network names its access point, as a device's does (a direct one: no proxy).
        shadowOf(host.connectivity().getActiveNetworkInfo()).setExtraInfo("cmnet");
        return host;
    }

    /**
     * For tests that build a screen by hand rather than from the app's start: the host's setting
     * before the Application (beforeApplication) and a stand-in server that the app's hosts reach.
     */
    public static StandInServer startServer() throws IOException {
        beforeApplication();
        return StandInServer.start(0).installRouting();
    }

    /** The app started from the launcher with the stand-in server, on home with the first column's rings. */
    public static AppHost home() throws IOException {
        AppHost host = online();
        host.launch(null);
        if (!host.runUntil(2000, () -> shows(host.top(), "Morning Love"))) {
            host.close();
            throw new AssertionError("home shows the first column");
        }
        return host;
    }

    /** A host without network: no server, and the device reports no connection. */
    public static AppHost offline() {
        AppHost host = new AppHost(null);
        shadowOf(host.connectivity()).setActiveNetworkInfo(null);
        return host;
    }

    private android.net.ConnectivityManager connectivity() {
        return (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    public StandInServer server() {
        return server;
    }

    /** The user's answer to the app's runtime permission requests (allow by default). */
    public AppHost answerPermissions(boolean allow) {
        grantPermissions = allow;
        return this;
    }

    /**
     * Launches the app as the launcher does, or, with a URI, as Android delivers a VIEW intent to
     * the activity of the manifest that handles it.
     */
    public void launch(Uri uri) {
        PackageManager pm = app.getPackageManager();
        Intent intent;
        if (uri == null) {
            intent = pm.getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        if (intent == null) {
            throw new IllegalStateException("the manifest has no activity for " + uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, null, -1);
    }

    /** Runs for at most maxSteps steps, until the condition holds; tells whether it held. */
    public boolean runUntil(int maxSteps, Condition condition) {
        for (int i = 0; i < maxSteps; i++) {
            step();
            if (condition.holds()) {
                return true;
            }
        }
        return false;
    }

    /** Runs until no activity has started for quietSteps steps (at most maxSteps in all). */
    public void runUntilSettled(int quietSteps, int maxSteps) {
        int quiet = 0;
        for (int i = 0; i < maxSteps && quiet < quietSteps; i++) {
            int before = reached.size();
            step();
            quiet = reached.size() == before ? quiet + 1 : 0;
        }
    }

    /** One step of the device: components the app asked for, then its main looper. */
    public void step() {
        List<Intent> started = drain(shadowApp::getNextStartedService, false);
        for (Intent intent : started) {
            startService(intent);
        }
        for (Intent intent : drain(shadowApp::getNextStoppedService, false)) {
            // Stopped and started again within one step (the app restarting its player service):
            // it runs on.
            if (!startsComponent(started, intent.getComponent())) {
                stopService(intent);
            }
        }
        connectBinds();
        Map<Intent, Integer> requestCodes = requestCodes();
        Activity caller = top();
        for (Intent intent : drain(shadowApp::getNextStartedActivity, true)) {
            Integer code = requestCodes.get(intent);
            startActivity(intent, caller, code == null ? -1 : code);
        }
        answerPermissionRequest();
        finishActivities();
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        try {
            Thread.sleep(STEP_SLEEP);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The intents in the order they were sent: Robolectric hands started activities newest first
     * (newestFirst), services oldest first.
     */
    private static List<Intent> drain(java.util.function.Supplier<Intent> next, boolean newestFirst) {
        List<Intent> list = new ArrayList<>();
        Intent intent;
        while ((intent = next.get()) != null) {
            list.add(newestFirst ? 0 : list.size(), intent);
        }
        return list;
    }

    /**
     * The request code each activity start came with (startActivityForResult), by intent; -1 is
     * a plain start.
     */
    private Map<Intent, Integer> requestCodes() {
        Map<Intent, Integer> codes = new IdentityHashMap<>();
        if (!activities.isEmpty()) {
            ShadowActivity any = shadowOf(activities.get(0).get());
            for (ShadowActivity.IntentForResult r; (r = any.getNextStartedActivityForResult()) != null; ) {
                codes.put(r.intent, r.requestCode);
            }
        }
        return codes;
    }

    private static boolean startsComponent(List<Intent> intents, ComponentName component) {
        for (Intent intent : intents) {
            if (component != null && component.equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** The user presses the back key on the activity on top. */
    public void pressBack() {
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The activities reached, by class name, in the order they started. */
    public List<String> reached() {
        return new ArrayList<>(reached);
    }

    /** The activity on top that is not finishing, or null. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> c : activities) {
            if (cls.isInstance(c.get())) {
                return (T) c.get();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /**
     * Draws each activity reached into dir as NN-Name.png: when the next one starts, and the last
     * one at saveScreens().
     */
    public AppHost recordScreens(File dir) {
        screens = dir;
        dir.mkdirs();
        return this;
    }

    /** Draws the activity on top; returns every file drawn. */
    public List<File> saveScreens() throws IOException {
        Activity top = top();
        if (screens != null && top != null) {
            draw(top);
        }
        return new ArrayList<>(saved);
    }

    private void draw(Activity activity) throws IOException {
        File f = new File(screens, String.format("%02d-%s.png", activities.indexOf(controllerOf(activity)) + 1,
                activity.getClass().getSimpleName()));
        savePng(activity, f);
        saved.add(f);
    }

    @Override
    public void close() {
        // The process ends: its services stop, so no player of this test plays on into the next.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        Binds.waiting.clear();
        // CacheForEverHelper's store, kept in a static over this Application's cache folder, ends
        // with the process: the next test's Application makes its own (its init ignores later calls).
        try {
            java.lang.reflect.Field store = CacheForEverHelper.class.getDeclaredField("instance");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (server != null) {
            server.close();
        }
    }

    /** Starts the activity; with a request code (0 or more), its result goes back to the caller. */
    private void startActivity(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        if (deliverToExisting(component, intent)) {
            return;
        }
        Activity previous = top();
        Activity shown = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
        if (shown != null && !shown.isDestroyed() && screens != null) {
            try {
                draw(shown);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                loadClass(component.getClassName(), Activity.class), intent);
        activities.add(controller);
        reached.add(component.getClassName());
        if (caller != null && requestCode >= 0) {
            resultTo.put(controller.get(), new ResultTo(caller, requestCode));
        }
        if (previous != null) {
            controllerOf(previous).pause();
        }
        controller.setup();
        if (previous != null) {
            controllerOf(previous).stop();
            stopped.add(previous);
        }
    }

    /**
     * A singleTask (or singleInstance) activity that is alive, or a singleTop one on top, gets
     * the intent through onNewIntent; the activities above it finish.
     */
    private boolean deliverToExisting(ComponentName component, Intent intent) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            Activity a = c.get();
            if (a.isFinishing() || !a.getClass().getName().equals(component.getClassName())) {
                continue;
            }
            boolean single = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            if (!single && !(mode == ActivityInfo.LAUNCH_SINGLE_TOP && a == top())) {
                return false;
            }
            for (int j = i + 1; j < activities.size(); j++) {
                activities.get(j).get().finish();
            }
            finishActivities();
            c.newIntent(intent);
            return true;
        }
        return false;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException(activity + " is not hosted");
    }

    /**
     * Destroys the activities the app finished; the one then on top comes back. An activity
     * started for a result hands its result (setResult, else RESULT_CANCELED) to its caller with
     * the caller's request code, before the caller resumes.
     */
    private void finishActivities() {
        boolean topGone = false;
        List<Runnable> results = new ArrayList<>();
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (!stopped.remove(a)) {
                    c.pause().stop();
                    topGone = true;
                }
                c.destroy();
                ResultTo to = resultTo.remove(a);
                if (to != null && !to.caller.isDestroyed()) {
                    int code = shadowOf(a).getResultCode();
                    Intent data = shadowOf(a).getResultIntent();
                    results.add(() -> shadowOf(to.caller).internalCallDispatchActivityResult(null, to.requestCode, code, data));
                }
            }
        }
        Activity below = top();
        if (topGone && below != null && stopped.remove(below)) {
            ActivityController<? extends Activity> c = controllerOf(below).restart();
            results.forEach(Runnable::run);
            c.resume();
        } else {
            results.forEach(Runnable::run);
        }
    }

    /** The permission dialog: the user's answer goes back to the activity that asked. */
    private void answerPermissionRequest() {
        for (ActivityController<? extends Activity> c : activities) {
            ShadowActivity shadow = shadowOf(c.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || c.get().isDestroyed() || !answered.add(request)) {
                continue;
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (grantPermissions) {
                    shadowApp.grantPermissions(request.requestedPermissions[i]);
                    results[i] = PackageManager.PERMISSION_GRANTED;
                } else {
                    shadowApp.denyPermissions(request.requestedPermissions[i]);
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /**
     * Runs the service the intent names, in whichever of the app's processes the manifest puts it:
     * Robolectric has one process, so a service of another process (":kybg_service") runs here too.
     */
    private ServiceController<? extends Service> runService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            return null;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(loadClass(name, Service.class), intent).create();
            services.put(name, controller);
            binders.put(name, controller.get().onBind(intent));
        }
        return controller;
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = runService(intent);
        if (controller != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * The binds the app made, the early ones too (the Application binds while it starts, before
     * the host runs): as Android does, the service runs (BIND_AUTO_CREATE) and the connection gets
     * its binder.
     */
    private void connectBinds() {
        List<Binds.Bind> binds = new ArrayList<>(Binds.waiting);
        Binds.waiting.removeAll(binds);
        for (Binds.Bind bind : binds) {
            ServiceController<? extends Service> controller = runService(bind.intent);
            IBinder binder = controller == null ? null : binders.get(controller.get().getClass().getName());
            if (binder != null) {
                bind.connection.onServiceConnected(new ComponentName(app, controller.get().getClass()), binder);
            }
        }
    }

    private void stopService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.remove(component.getClassName());
        binders.remove(component.getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    private static <T> Class<? extends T> loadClass(String name, Class<T> base) {
        try {
            return Class.forName(name).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user taps the view showing text on the top screen; the app runs a moment. */
    public void tap(String text) {
        tap(top(), text);
        runUntil(10, () -> false);
    }

    // ---- what a user sees and touches on a screen (the tests' one copy) ----

    /** Whether a visible TextView of the activity's window shows text (within a longer text, too). */
    public static boolean shows(Activity activity, String text) {
        return activity != null && shows(activity.getWindow().getDecorView(), text);
    }

    public static boolean shows(View root, String text) {
        return text(root, text, false) != null;
    }

    /** The visible TextView under root showing text: exactly, else within a longer text; or null. */
    public static View find(View root, String text) {
        View v = text(root, text, true);
        return v != null ? v : text(root, text, false);
    }

    public static View text(View root, String text, boolean exact) {
        return find(root, v -> v instanceof TextView && (exact ? ((TextView) v).getText().toString().equals(text)
                : ((TextView) v).getText().toString().contains(text)));
    }

    /** The visible view under root with the id, or null. */
    public static View visible(View root, int id) {
        return find(root, v -> v.getId() == id);
    }

    /** The first visible view under v (v included) that matches, or null. */
    public static View find(View v, Predicate<View> match) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user taps the text shown in the activity's window. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        click(v);
    }

    /** A finger's tap on v: the nearest view (v or a parent) that listens for clicks takes it. */
    public static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing takes the tap on " + v);
        }
    }

    /** The row of a list that holds v. */
    public static View row(View v) {
        while (v != null && !(v.getParent() instanceof AbsListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("not in a list row");
        }
        return v;
    }

    /** A finger drag over v from y0 to y1. */
    public static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * A content provider of the device that Robolectric lacks (the address book, the media store),
     * put up by a test under its authority: rows by id, each with its column values. A query
     * answers every row in the asked columns (a column ending in "_id" holds the row's id); an
     * update sets values in the row that the URI's last segment names.
     */
    public static class DeviceProvider extends ContentProvider {
        public final Map<String, ContentValues> rows = new LinkedHashMap<>();

        public static DeviceProvider install(String authority) {
            return Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }

        public void add(String id, ContentValues values) {
            rows.put(id, values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Map.Entry<String, ContentValues> row : rows.entrySet()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = projection[i].endsWith("_id") ? row.getKey() : row.getValue().get(projection[i]);
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues row = rows.get(uri.getLastPathSegment());
            if (row == null) {
                return 0;
            }
            row.putAll(values);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private static final class ResultTo {
        final Activity caller;
        final int requestCode;

        ResultTo(Activity caller, int requestCode) {
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * bindService as Android does it (robolectric.properties names this shadow): a bind to a
     * service of the app waits for the host, which runs the service and connects it with its
     * binder. Robolectric alone connects a bind made before the service runs with no binder.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binds extends ShadowContextImpl {
        static final List<Bind> waiting = new ArrayList<>();

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                return super.bindService(intent, connection, flags);
            }
            waiting.add(new Bind(intent, connection));
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            waiting.removeIf(b -> b.connection == connection);
            super.unbindService(connection);
        }

        static final class Bind {
            final Intent intent;
            final ServiceConnection connection;

            Bind(Intent intent, ServiceConnection connection) {
                this.intent = intent;
                this.connection = connection;
            }
        }
    }

    /** A condition the host waits for. */
    public interface Condition {
        boolean holds();
    }
}
