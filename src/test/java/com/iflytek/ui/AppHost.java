package com.iflytek.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.iflytek.config.PrefsStore;
import com.iflytek.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The host's part of a run under Robolectric (tests and the start harness StartApp): it plays
 * Android for the app named in the manifest. It launches the manifest's launcher activity (or the
 * activity that handles a VIEW URI), starts the activities and the main-process services the app
 * asks for, hands a started service's binder to bindService, answers the runtime permission
 * dialog as a user would, finishes what the app finishes, and runs the main looper while the
 * app's own threads and the stand-in server do their work. It creates no class of the app by hand:
 * every component comes from an intent the app (or the launcher) sent.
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
    private final List<String> reached = new ArrayList<>();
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
        startActivity(intent);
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
            // Stopped and started again in one go (the app rebinding its player service): it runs
            // on, so the binder the app has just been handed stays the live one.
            if (!startsComponent(started, intent.getComponent())) {
                stopService(intent);
            }
        }
        for (Intent intent : drain(shadowApp::getNextStartedActivity, true)) {
            startActivity(intent);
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
        if (server != null) {
            server.close();
        }
    }

    private void startActivity(Intent intent) {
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

    /** Destroys the activities the app finished; the one then on top comes back. */
    private void finishActivities() {
        boolean topGone = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (!stopped.remove(a)) {
                    c.pause().stop();
                    topGone = true;
                }
                c.destroy();
            }
        }
        Activity below = top();
        if (topGone && below != null && stopped.remove(below)) {
            controllerOf(below).restart().resume();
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

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        // Only the manifest's services of the main process run here; others live in processes of
        // their own on a device.
        if (info == null || info.serviceInfo == null
                || !app.getPackageName().equals(info.serviceInfo.processName)) {
            return;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(loadClass(name, Service.class), intent).create();
            services.put(name, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                Intent key = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(key, key.getComponent(), binder);
            }
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.remove(component.getClassName());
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

    /** A condition the host waits for. */
    public interface Condition {
        boolean holds();
    }
}
