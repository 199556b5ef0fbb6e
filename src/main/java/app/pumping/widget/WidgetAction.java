/*
 * Packs a widget action name, a profile id and an extra id into an Intent action string joined by
 * SEPARATOR, and parses such strings back. Strings built here always have all three parts. A plain
 * name parses with both ids at -1, and a null string yields an empty name.
 */
package app.pumping.widget;

import android.content.Intent;

public class WidgetAction {

    private String name = null;
    private long profileId = -1;
    private long extraId = -1;

    public static String SEPARATOR = "=";

    // Parses "name" or "name=profileId=extraId"
    public WidgetAction(final String s) {
        if (s == null) {
            name = "";
            profileId = -1;
            extraId = -1;
        } else if (s.contains(SEPARATOR)) {
            String got[] = s.split(SEPARATOR);
            name = got[0];
            // Both ids are parsed as longs, for example "OpenAppNursing=3=-1" gives name
            // OpenAppNursing, profileId 3 and extraId -1.
            profileId = Long.parseLong(got[1]);
            extraId = Long.parseLong(got[2]);
        } else {
            name = s;
        }
    }

    public static void applyAction(Intent intent, String actionName, long profileId, long extraId) {
        String action = buildAction(actionName, profileId, extraId);
        intent.setAction(action);
    }

    public static String buildAction(String actionName, long profileId, long extraId) {
        String s = actionName + SEPARATOR + profileId + SEPARATOR + extraId;
        return s;
    }

    public static void applyActionWithProfile(Intent intent, String actionName, long profileId) {
        // -1 as the extra id matches the default a parsed plain name gets.
        applyAction(intent, actionName, profileId, -1);
    }

    public long getExtraId() {
        return extraId;
    }

    public long getProfileId() {
        return profileId;
    }

    public boolean isAction(String actionName) {
        // Compares only the name, so the ids never affect matching.
        return this.name.equals(actionName);
    }

    @Override
    public String toString() {
        return name+", profileId = " + profileId + ", extraId = " + extraId;
    }

}
