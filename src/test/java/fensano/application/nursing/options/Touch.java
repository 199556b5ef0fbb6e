package fensano.application.nursing.options;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import fensano.application.nursing.AppStart;

/** Touches what the top screen shows by its text, as a user picks a menu row or a list entry. */
public final class Touch {
    private Touch() {
    }

    /** Clicks the row that shows the given text (a menu row or an entry of a list), then lets the app react. */
    public static Activity text(AppStart device, String text) {
        View found = find(device.top().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + device.top().getClass().getSimpleName());
        }
        for (View view = found; ; view = (View) view.getParent()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.hasOnClickListeners() || !(parent instanceof View)) {
                view.performClick();
                break;
            }
        }
        return device.idle(500);
    }

    public static Activity text(AppStart device, int stringId) {
        return text(device, device.app.getString(stringId));
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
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
