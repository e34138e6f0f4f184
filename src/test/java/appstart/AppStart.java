package appstart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * Starts the app as Android would and writes a PNG of each screen it shows to target/screens
 * (-Dscreens.dir), printing each path. The API stand-in runs on loopback and every host of the app
 * points at it. The first screen is the manifest's MAIN/LAUNCHER activity; the app's own
 * navigation is followed from there: the pages of a pager are swiped through, then each button is
 * clicked and the activity that the click starts is shown too.
 * Not a test of the app: run it with  ./build.sh start  (mvn -B test -Dtest=AppStart).
 * Until core.FeelSoWarmApplication compiles the manifest names no Application, so the base
 * layer's BaseApplication stands in for it (the @Config below), and the run stops before a screen
 * whose module is not in the build yet, saying which.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)              // real Skia drawing; the default (LEGACY) draws no text
@Config(qualifiers = "w360dp-h640dp-xxhdpi", application = BaseApplication.class) // a phone of 1080 x 1920 px
public class AppStart {
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private int shots;
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start().pointAppHere();
        System.out.println("API stand-in: " + server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Activity screen = show(launch);
        for (int step = 0; screen != null && step < 10; step++) {
            screen = next(screen);
        }
    }

    /** Swipes through a pager's pages, then clicks the buttons until one starts an activity; that one is shown. */
    private Activity next(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (ViewPager pager : views(root, ViewPager.class)) {
            if (pager.isShown() && pager.getAdapter() != null) {
                for (int page = pager.getCurrentItem() + 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    settle();
                    System.out.println("page " + (page + 1) + " of " + pager.getAdapter().getCount() + "\nscreen: "
                            + screenshot(activity, ++shots + "-" + activity.getClass().getSimpleName() + "-page" + (page + 1)));
                }
            }
        }
        for (Button button : views(root, Button.class)) {
            if (!button.isShown() || !button.hasOnClickListeners()) {
                continue;
            }
            // Until the user module is in the build nothing answers for UserService, which every way
            // on from the welcome screen asks (login or the main screen).
            if (Router.getInstance().getService("UserService") == null) {
                System.out.println("stops here: \"" + button.getText() + "\" leads on through UserService (login or main screen),"
                        + " which is not in the build yet (user module, core.FeelSoWarmApplication)");
                return null;
            }
            System.out.println("click: " + button.getText());
            button.performClick();
            settle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                return show(started);
            }
        }
        return null;
    }

    private Activity show(Intent intent) throws Exception {
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (target == null) {
            System.out.println("not an activity of this app: " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        System.out.println("started: " + intent + "\nscreen: " + screenshot(activity, ++shots + "-" + type.getSimpleName()));
        return activity;
    }

    /** Lets the main thread run what the app posted, with time for answers of the API stand-in to come in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
