package com.nortatra.uwanjani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.UwanjaniServer;

/**
 * Drives the app as Android and a user would under Robolectric: the server replacement on loopback,
 * the app's own activities started from the intents the app sends, the main looper run while the
 * app's background work and requests finish.
 */
public final class AppDriver {
    private static String server;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Starts the server replacement once and points the app at it through its setting. */
    public static void useServer() throws IOException {
        if (server == null) {
            server = UwanjaniServer.start();
            System.setProperty("uwanjani.server", server);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps the app's static state from test to test in one JVM, as one long-lived
     * process: a test starts after the app's own log-out of the last user, then the app's forced
     * set-up reads the stored session again. Android creates the manifest's content providers at
     * process start and the user has granted the permissions the app asks for; Robolectric leaves
     * both to the test.
     */
    public static void freshProcess() throws Exception {
        useServer();
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.nortatra.uwanjani.com.squareup.picasso");
        device();
        if (com.nortatra.uwanjani.helpers.NortatraHelper.isUserLoggedIn()) {
            com.nortatra.uwanjani.helpers.NortatraHelper.logOutUser(app());
        }
        com.nortatra.uwanjani.helpers.NortatraHelper.init(app(), true);
    }

    /**
     * What Android gives the app and Robolectric leaves out: the location switch on (the app asks
     * Settings.Secure, which Android 15 answers from the location service), and the app's bound
     * services created and handed to their callers.
     */
    private static void device() throws Exception {
        android.location.LocationManager lm = app().getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Class<?> type = Class.forName("android.location.ILocationManager");
        Object location = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getName().equals("isProviderEnabledForUser")) return lm.isProviderEnabled((String) args[0]);
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
                });
        @SuppressWarnings("unchecked")
        Class<? extends android.os.IInterface> iface = (Class<? extends android.os.IInterface>) type;
        org.robolectric.shadows.ShadowServiceManager.addBinderService(
                android.content.Context.LOCATION_SERVICE, iface, (android.os.IInterface) location);
        for (Class<? extends android.app.Service> s : List.of(
                com.nortatra.uwanjaniE.modules.sales.features.printer.services.SalesReceiptPrinterService.class,
                com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.services.SaleTaxGeneratorService.class)) {
            Intent intent = new Intent(app(), s);
            android.app.Service service = Robolectric.buildService(s, intent).create().get();
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new android.content.ComponentName(app(), s), service.onBind(intent));
        }
    }

    /** Clicks the nearest clickable view that holds the shown text. */
    public static void click(Activity a, String text) {
        for (TextView t : views(a.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(t.getText())) {
                View v = t;
                while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                if (v != null) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no clickable " + text + "\n" + describe(a));
    }

    /** Whether the screen shows the text. */
    public static boolean shows(Activity a, String text) {
        for (TextView t : views(a.getWindow().getDecorView(), TextView.class))
            if (text.contentEquals(t.getText())) return true;
        return false;
    }

    /** Logs in through LoginActivity as a user does and returns the screen the app opens next. */
    public Activity loggedIn(String user, String password) {
        Activity login = start(new Intent(app(), LoginActivity.class));
        logIn(login, user, password);
        Activity home = follow(15000);
        if (home == null) throw new AssertionError("no screen after log in: " + lastToast());
        return home;
    }

    /** The app's start: the manifest's LAUNCHER activity. */
    public Activity launch() {
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(main);
    }

    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the app starts another activity, and starts it. */
    public Activity follow(long timeoutMs) {
        Intent[] next = new Intent[1];
        waitUntil(timeoutMs, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        if (next[0] == null) return null;
        return start(next[0]);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or time runs out. */
    public static boolean waitUntil(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Logs in through the form that SabianLoginManager shows on LoginActivity. */
    public static void logIn(Activity login, String user, String password) {
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        for (Button b : views(login.getWindow().getDecorView(), Button.class)) {
            if ("Log In".contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no Log In button");
    }

    /** The text of the app's last toast (SabianToast shows its text in a view of its own). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() != null) {
            StringBuilder text = new StringBuilder();
            for (TextView view : views(toast.getView(), TextView.class)) text.append(view.getText());
            return text.toString();
        }
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    /** What a screen holds: its activity, then each shown text, button and list. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), out, 1);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() && text.length() > 3) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, depth + 1);
        }
    }
}
