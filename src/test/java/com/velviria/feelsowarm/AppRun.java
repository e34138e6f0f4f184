package com.velviria.feelsowarm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.fragment.VerificationCodeLoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Store;

/**
 * A test run the way a user runs the app: the API stand-in on loopback with every host of
 * the app pointed at it, the manifest's Application, a login through the app's own code login
 * (the code the stand-in sent), screens opened by the app's routes and taps. close() in @After
 * stops the screens it opened and the stand-in, and clears what the run left in the process.
 */
public final class AppRun implements AutoCloseable {

    public final ApiServer server;
    public final Store store;
    public final Application app;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private AppRun() throws Exception {
        server = ApiServer.start().pointAppHere();
        store = server.store();
        app = RuntimeEnvironment.getApplication();
        hostAsADevice(app);
    }

    /** The host as a phone the user set up: each permission the app asks for allowed, bound services and the external storage's folders as on a device. */
    public static void hostAsADevice(Application app) throws PackageManager.NameNotFoundException {
        // The user allows each permission the app asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Bound services as on a device: the connection is told the service's name (the host tells null) and an
        // unbind tells no disconnect (the push library, binding from its own threads at any time, prints the name
        // and unbinds again on a disconnect).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.taobao.accs.ChannelService"), null);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The device's standard folders on its external storage, as every phone has them.
        for (String dir : new String[]{Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES,
                Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOCUMENTS}) {
            new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
        }
    }

    public static AppRun start() throws Exception {
        return new AppRun();
    }

    /** A user of the stand-in (made when the phone is new) logged in through the app's code login. */
    public Store.User signIn(String phone, String name) {
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            user = store.createUser(phone, name, 1);
        }
        String code = store.issueVerifyCode(phone);
        UserService users = ServiceRouter.getService(UserService.class);
        UserApi.login(app, "AppRun", phone, code, null,
                info -> users.doLoginSuccess(info, phone, VerificationCodeLoginFragment.class));
        waitFor(() -> users.isLogin(app));
        settle();
        return user;
    }

    /** Opens a route (NL://host/path?query) as the app's own taps do, and shows the screen it starts. */
    public <T extends Activity> T open(String uri) {
        assertTrue("no route " + uri, UIRouter.getInstance().openUri(app, uri, null));
        T screen = next(null);
        assertNotNull("nothing opened for " + uri, screen);
        return screen;
    }

    /** Shows an activity as Android would start it for the intent. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T show(Intent intent) {
        ComponentName target = intent.resolveActivity(app.getPackageManager());
        assertNotNull("not an activity of this app: " + intent, target);
        try {
            Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            settle();
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view of that id on the screen, lets the app run, and returns the screen it started (or null). */
    public <T extends Activity> T tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id) + " on " + screen.getClass().getSimpleName(), view);
        return tap(screen, view);
    }

    public <T extends Activity> T tap(Activity screen, View view) {
        assertTrue("not clickable: " + view, view.performClick());
        return next(screen);
    }

    /** The activity the last step started (from the screen or the application), shown; null if none. */
    public <T extends Activity> T next(Activity screen) {
        settle();
        Intent started = screen == null ? null : shadowOf(screen).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started == null ? null : show(started);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        return toast == null ? null : toast.toString();
    }

    /** Runs the main looper until done holds (answers come in on other threads). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 10; i++) {
            okhttp3.Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
            quiet = d.runningCallsCount() == 0 && d.queuedCallsCount() == 0 ? quiet + 1 : 0;
            idle(10);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Draws a view tree (a screen's decor view, or a dialog's) at the phone's size into
     * target/screens/NAME.png (-Dscreens.dir); text shows only in a class run with
     * GraphicsMode NATIVE. Returns the file.
     */
    public static File shot(View root, boolean wholeScreen, String name) throws IOException {
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, wholeScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Override
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself
            }
        }
        server.stop();
        try {
            Leftovers.clear(app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
