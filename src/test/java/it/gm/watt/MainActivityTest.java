package it.gm.watt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher entry names. */
    static MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("it.gm.watt");
        return (MainActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent)
                .setup().get();
    }

    @Test
    public void startsFromLauncherAndShowsMainScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.barGraph.isShown());
        assertEquals("Media W/h\n0.00", activity.txt_media.getText().toString());
    }
}
