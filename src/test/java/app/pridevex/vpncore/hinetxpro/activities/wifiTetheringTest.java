/*
 * Checks the tethering screen's start guard, its help dialog, and its background port check run
 * directly on the test thread.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class wifiTetheringTest {
    @Test
    public void startIsRefusedForAPortOutsideThePortPatternAndHelpOpensTheInfoDialog() {
        wifiTethering activity = Robolectric.buildActivity(wifiTethering.class).setup().get();
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals(View.GONE, activity.stopButton.getVisibility());

        // the port pattern is a hidden string (empty at run time), so a typed port does not match it
        activity.portInput.setText("8080");
        activity.startButton.performClick();
        // Nothing was started as a service through the application's context.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        // The start button stays visible, so the screen has not switched to its running state.
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());

        activity.helpButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void portCheckTellsABoundPortFromAFreeOne() throws Exception {
        int port;
        // The socket binds the wildcard address on a free port chosen by the system, with a
        // backlog of one.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("0.0.0.0"))) {
            port = taken.getLocalPort();
            // doInBackground is called directly instead of through an executor, and it must report
            // false while the port is held.
            assertFalse(new wifiTethering.PortCheckTask().doInBackground(port));
        }
        // Once try-with-resources has closed the socket, the same port must report true.
        assertTrue(new wifiTethering.PortCheckTask().doInBackground(port));
    }
}
