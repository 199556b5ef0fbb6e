package fensano.application.nursing.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.AppStart;

/** Taps what shows a text inside one part of the top screen, as a user taps a tab or a menu row. */
final class Tap {
    private Tap() {
    }

    static Activity text(AppStart device, int partId, int stringId) {
        find(device, partId, stringId).performClick();
        return device.idle(500);
    }

    /** The view that reacts to a tap on the text. */
    static View find(AppStart device, int partId, int stringId) {
        View part = device.top().findViewById(partId);
        View found = find(part, device.app.getString(stringId));
        if (found == null) {
            throw new AssertionError("no \"" + device.app.getString(stringId) + "\" on " + device.top().getClass().getSimpleName());
        }
        while (!found.hasOnClickListeners() && found != part) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
