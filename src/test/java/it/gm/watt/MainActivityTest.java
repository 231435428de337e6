/*
 * Robolectric tests that start the app from its launcher intent, tap its buttons on a controlled
 * clock, and check the resulting text, chart pixels, scroll position, mail intent and exported
 * file. Each test calls launch first. Then tap advances the main looper clock before every click,
 * so flash times are spaced by known seconds. The picture helper draws a laid-out view so pending
 * scroll and chart drawing take effect, and export drives the email dialog.
 */
package it.gm.watt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Pattern that rebuilds the timestamp text expected both in the on-screen list rows and in the
     * exported file.
     */
    static final SimpleDateFormat ROW = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.ITALIAN);

    /** Starts the activity that the manifest's launcher entry names. */
    static MainActivity launch() throws Exception {
        // Resolving the launcher intent first makes the test fail unless the manifest's launcher
        // entry points at MainActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("it.gm.watt");
        return (MainActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent)
                .setup().get();
    }

    /** Taps the button with the word after each gap, in seconds of the app's clock. */
    static void tap(MainActivity activity, String word, int... gaps) {
        for (int gap : gaps) {
            // Advancing the looper clock before each click spaces the recorded flash times by the
            // given seconds, while a gap of 0 clicks at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(gap));
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the view as the screen would, which also runs its pending scroll. */
    static Bitmap picture(View view) {
        // The view must already be laid out with a nonzero size, or createBitmap throws.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void startsFromLauncherAndShowsMainScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.barGraph.isShown());
        assertEquals("Media W/h\n0.00", activity.txt_media.getText());
    }

    @Test
    public void flashButtonAddsTimeAverageAndScrollsToNewest() throws Exception {
        MainActivity activity = launch();
        tap(activity, "Flash", 0, 10, 10, 10, 10);
        long first = activity.listTime.get(0), last = activity.listTime.get(4);
        // Four intervals over the span in hours: with 10-second gaps the span is 40000 ms, so 4 /
        // (40000 / 3600000) gives 360.
        double watts = 4 / ((last - first) / 3600000.0);
        assertEquals(String.format("Media W/h\n%.2f", watts), activity.txt_media.getText());
        // Daily energy is the average watts times 24 hours over 1000, so 360 × 0.024 = 8.64.
        assertEquals(String.format("%.2f Kwh\nal giorno", watts * 0.024), activity.txt_consumo_day.getText());
        // The fifth row holds the newest time on two lines, so its newline becomes the pattern's
        // space.
        assertEquals(ROW.format(last), ((TextView) activity.ll_data.getChildAt(4)).getText().toString().replace('\n', ' '));
        picture(activity.getWindow().getDecorView());
        // A fully right scroll puts the chart's right edge at the viewport's right edge.
        assertEquals(activity.barGraph.getRight() - activity.scroll.getWidth(), activity.scroll.getScrollX());
    }

    @Test
    public void barColourFollowsPowerBand() throws Exception {
        MainActivity activity = launch();
        // Gaps of 30, 10 and 5 seconds give 120, 360 and 720 by 3600000 / ms, each expected in a
        // different band.
        tap(activity, "Flash", 0, 30, 10, 5);
        Bitmap chart = picture(activity.barGraph);
        // Four bars share the width, and slot × 3/2, 5/2 and 7/2 are the centres of bars two to
        // four, whose bottom pixel row any positive bar covers.
        int slot = chart.getWidth() / 4, bottom = chart.getHeight() - 1;
        assertEquals(0xFF6DD900, chart.getPixel(slot * 3 / 2, bottom));
        assertEquals(0xFFFFBF00, chart.getPixel(slot * 5 / 2, bottom));
        assertEquals(0xFFFF4D4D, chart.getPixel(slot * 7 / 2, bottom));
    }

    @Test
    public void singleFlashShowsZeroAverage() throws Exception {
        MainActivity activity = launch();
        // With one flash there is no interval yet, so the average stays at zero.
        tap(activity, "Flash", 0);
        assertEquals("Media W/h\n0.00", activity.txt_media.getText());
    }

    /** Sends the address from the export dialog. */
    static AlertDialog export(MainActivity activity, String email) {
        // Returning the dialog lets callers check whether pressing the positive button closed it.
        tap(activity, "Esporta", 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void exportButtonWritesRowsAndStartsMailChooser() throws Exception {
        MainActivity activity = launch();
        tap(activity, "Flash", 0, 20);
        long first = activity.listTime.get(0), last = activity.listTime.get(1);
        // The padded address must be accepted, and the mailto check below expects the spaces
        // trimmed.
        assertFalse(export(activity, " mario.rossi@esempio.it ").isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:mario.rossi@esempio.it", Uri.decode(mail.getData().toString()));
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String[] rows = new String(Files.readAllBytes(Paths.get(file.getPath()))).split("\n");
        assertEquals(2, rows.length);
        // With a 20-second gap the power is 3600000 / 20000 = 180, truncated to an int.
        assertEquals(ROW.format(last) + "," + (int) (3600000.0 / (last - first)), rows[1]);
    }

    @Test
    public void rejectedAddressKeepsDialogOpen() throws Exception {
        MainActivity activity = launch();
        // An empty address and one with nothing after the @ are each rejected with a toast.
        for (String email : new String[] {"", "mario.rossi@"}) {
            assertTrue(export(activity, email).isShowing());
            assertEquals("Inserisci un indirizzo email valido!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
