package fensano.application.nursing.files;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import fensano.application.nursing.AppStart;

/**
 * What a user does beyond the host's clicks: wait out a progress screen, open the app from
 * another app.
 */
final class Touch {
    private Touch() {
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
}
