/*
 * Starts the app again after changing settings and checks which day page opens. It then opens a
 * chart through the intent extras a widget sends. Each relaunch follows device.back, which leaves
 * the day page, so launch goes through the start path again.
 */
package fensano.application.nursing.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.data.DatabaseRegistry;
import app.datahandler.DataManager;
import app.settings.SettingsManager;
import constants.ViewType;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.dayactivity.DayPageAll;
import fensano.application.nursing.dayactivity.DayPagePumping;
import fensano.application.nursing.measurement.MeasurementGraphWeightActivity;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaterStartTest {
    private final AppStart device = new AppStart();

    @Test
    public void laterStartsOpenWhatTheSettingsAndTheWidgetAskFor() {
        device.firstStart();
        SettingsManager settings = SettingsManager.getInstance();

        // Nursing hidden: the start falls back to the first session still shown.
        settings.setBoolean("ShowNursing", false, false);
        device.back();
        device.launch();
        device.top(DayPagePumping.class);

        // Turning AllView on makes the start open the combined page.
        settings.setBoolean("AllView", true, false);
        device.back();
        device.launch();
        device.top(DayPageAll.class);

        // A widget opens the weight chart of the second child.
        settings.setBoolean("AllView", false, false);
        // updateProfile called with id -1 returns the id used below as the intent's ProfileId.
        long second = DatabaseRegistry.getInstance().getDatabase().updateProfile(-1L, "Ben", 0, 1, 1, true, true);
        device.back();
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than an activity; the enum ordinals carry the session and view type.
        device.app.startActivity(new Intent(device.app, ApplicationInititalizeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("SessionType", SessionType.Measurement.ordinal())
                .putExtra("ViewType", ViewType.Measurement_Graph_Weight.ordinal())
                .putExtra("ProfileId", second));
        device.idle(1000);
        device.top(MeasurementGraphWeightActivity.class);
        // The data manager switched to the profile that the intent named.
        assertEquals(second, DataManager.getInstance().getProfileId());
    }
}
