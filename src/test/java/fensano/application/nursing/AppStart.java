package fensano.application.nursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingStandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part of a start: Robolectric brings up MyApplication, this launches the launcher
 * activity, lets the main looper run so the app opens its own screens, and follows each activity
 * the app starts. It prints each activity's name and saves a picture of each screen under
 * target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The billing service's bind intent answers with the stand-in, as a store app would. */
    public static void registerBilling(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                new BillingStandInService().onBind(bind));
    }

    /** Runs the main looper for the given time, as the device would while nobody touches it. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates and shows the activity the app asked for last, or returns null when it asked for none. */
    public static Activity next(Application app) {
        Intent intent = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            intent = started;
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app and follows it until it waits for the user; returns the screen it shows. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        Activity current = Robolectric.buildActivity(ApplicationInititalizeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(5000);
        for (Activity next; (next = next(app)) != null; ) {
            current = next;
        }
        return current;
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void picture(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        registerBilling(app);
        Activity current = Robolectric.buildActivity(ApplicationInititalizeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        int step = 0;
        while (current != null) {
            System.out.println("Screen " + step + ": " + current.getClass().getName());
            picture(current, step + "-" + current.getClass().getSimpleName());
            idle(5000);
            current = next(app);
            step++;
        }
    }
}
