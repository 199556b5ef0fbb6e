package fensano.application.nursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of a start, as a device would do it: Robolectric brings up MyApplication; this
 * launches the launcher activity, runs the main looper so the app opens its own screens, starts
 * each activity the app asks for, hands results back to the activity that asked, and brings back
 * the one below when the top one finishes. run() prints each screen it reaches and saves a
 * picture of it under target/screens. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The intents the app sent to other apps (share, view, mail), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    public AppStart() {
        // AsyncTask work runs when it is started, its results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The billing service's bind intent answers with the stand-in, as a store app would.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                new BillingStandInService().onBind(bind));
    }

    /** Opens the app from the launcher and returns the first screen that waits for the user. */
    public Activity launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return idle(5000);
    }

    /** A new user's first start: accepts the licence, skips the profile wizard, returns the day page. */
    public Activity firstStart() {
        launch();
        click(R.id.Button_Positive);
        return click(R.id.SkipButton);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The top screen, which must be of the given class. */
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + (top == null ? "none" : top.getClass().getSimpleName()));
        }
        return type.cast(top);
    }

    /** Clicks the view with the given id on the top screen, then lets the app react. */
    public Activity click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
        }
        view.performClick();
        return idle(500);
    }

    /** Clicks what shows the given text (a button, a menu row, an entry of a list), then lets the app react. */
    public Activity clickText(String text) {
        View view = touchable(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to touch on " + top().getClass().getSimpleName());
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return idle(500);
    }

    /** The touchable view (clickable, or a row of a list) around the first shown text that has one. */
    private static View touchable(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View touched = view; touched != null; touched = touched.getParent() instanceof View ? (View) touched.getParent() : null) {
                if (touched.hasOnClickListeners() || touched.getParent() instanceof AdapterView) {
                    return touched;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = touchable(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    public Activity clickText(int stringId) {
        return clickText(app.getString(stringId));
    }

    /** The first shown text view under the given view that shows the text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = findText(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Answers the top screen's permission request with Allow, as the system dialog does when the user taps it. */
    public Activity allow() {
        Activity activity = top();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission request on " + activity.getClass().getSimpleName());
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return idle(500);
    }

    /** Presses Back on the top screen, then lets the app react. */
    public Activity back() {
        top().onBackPressed();
        return idle(500);
    }

    /** Lets the given time pass on the main looper, starting and closing screens as the app asks. */
    public Activity idle(long millis) {
        long step = Math.max(1, millis / 10);
        for (long waited = 0; waited < millis; waited += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
        return top();
    }

    private void settle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
                open(started.intent, started.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            // An intent for another app (share, view, settings): nothing here answers it.
            outside.add(intent);
            return;
        }
        Activity below = top();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).pause().stop();
        }
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity closed = controller.get();
        boolean wasTop = index == stack.size();
        if (!closed.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
    }

    /** Draws the top screen's window into target/screens/<name>.png. */
    public void picture(String name) throws IOException {
        View view = top().getWindow().getDecorView();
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

    /** The start: opens the app and shows the screen it comes to. */
    @Test
    public void run() throws IOException {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        picture(screen.getClass().getSimpleName());
    }
}
