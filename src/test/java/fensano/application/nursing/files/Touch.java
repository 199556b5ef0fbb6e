package fensano.application.nursing.files;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import fensano.application.nursing.AppStart;

import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * What a user does beyond the host's click by id: touch a row by its text, tap Allow on a
 * permission request, wait out a progress screen, open the app from another app.
 */
final class Touch {
    private Touch() {
    }

    /** Clicks the row (menu row or list entry) that shows the given text, then lets the app react. */
    static Activity text(AppStart device, int stringId) {
        return text(device, device.app.getString(stringId));
    }

    /** Clicks the row (menu row or list entry) that shows the given text, then lets the app react. */
    static Activity text(AppStart device, String text) {
        View view = find(device.top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" to touch on " + device.top().getClass().getSimpleName());
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        return device.idle(500);
    }

    /** Answers the top screen's pending permission request with Allow, as the system dialog would. */
    static Activity allow(AppStart device) {
        Activity activity = device.top();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission request on " + activity.getClass().getSimpleName());
        }
        shadowOf((Application) device.app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return device.idle(500);
    }

    /** Another app (a share sheet, a file manager) starts the activity of this app that the system resolves for the intent. */
    static Activity openFromOtherApp(AppStart device, Intent intent) {
        ResolveInfo target = device.app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new AssertionError("no activity of the app takes " + intent);
        }
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        device.app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return device.idle(500);
    }

    /** Lets the app work while the given screen (a progress screen) is on top, at most 30 s. */
    static Activity waitWhile(AppStart device, Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 300 && screen.isInstance(device.top()); i++) {
            Thread.sleep(100);
            device.idle(100);
        }
        return device.top();
    }

    /** The touchable view (clickable, or a row of a list) around the first visible text that has one. */
    private static View find(View view, String text) {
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
