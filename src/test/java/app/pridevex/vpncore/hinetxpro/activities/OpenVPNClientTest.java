/*
 * Exercises the main screen: connecting through the VPN consent flow and disconnecting, a Logger
 * line appearing in the log list, a menu entry opening its screen, and the network chooser opening
 * the list screen.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.hinetxpro.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.hinetxpro.service.PrideVexService;
import app.pridevex.vpncore.hinetxpro.utils.dnsUtil.dnsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Logger;
import app.pridevex.vpncore.hinetxpro.R;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    private OpenVPNClient start() {
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    @Test
    public void connectStartsTheServiceAndShowsTrafficThenDisconnectStopsIt() {
        OpenVPNClient activity = start();
        assertEquals(View.GONE, activity.trafficPanel.getVisibility());

        // the VPN consent screen comes first; the service starts once the user agrees
        activity.connectButton.performClick();
        // The consent screen is started for a result, and the service must not start before that
        // result comes back.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(activity).getNextStartedService());
        // Feeding RESULT_OK back as the consent answer is what makes the screen start the service.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), started.getComponent().getClassName());
        // Logger.isEnabled reads the connected flag in the preferences, so connecting must have
        // set it.
        assertTrue(Logger.isEnabled());
        assertEquals(View.VISIBLE, activity.trafficPanel.getVisibility());

        // A second click on the same button disconnects, stops the service and clears the flag.
        activity.connectButton.performClick();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(PrideVexService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(Logger.isEnabled());
        assertEquals(View.GONE, activity.trafficPanel.getVisibility());
    }

    @Test
    public void theLogListShowsALoggedLine() {
        OpenVPNClient activity = start();
        Logger.info("tunnel line 42");
        // Runs any work the log listener posted to the main thread before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.logList);
        // The list is measured and laid out by hand at 480 by 800 so the RecyclerView binds rows
        // into child views that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The last child holds the newest row, the line just logged.
        TextView message = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.logMessage);
        assertEquals("tunnel line 42", message.getText().toString());
    }

    @Test
    public void aMenuEntryOpensItsScreen() {
        OpenVPNClient activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuDns));
        assertEquals(dnsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNetworkChooserOpensTheListOfNetworks() {
        OpenVPNClient activity = start();
        activity.findViewById(R.id.networkChooser).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigSpinnerAdapter.class.getName(), intent.getComponent().getClassName());
        // The list screen gets the extra value "1"; opened with no extras at all it finishes at
        // once, as ConfigSpinnerAdapterTest checks.
        assertEquals("1", intent.getExtras().getString(""));
    }
}
