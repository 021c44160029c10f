/*
 * Exercises PrideVexService's start and stop under Robolectric. A first start command launches the
 * core process on coreThread. When the core is ready, a second start intent for the same service
 * shows up, and delivering it makes the service start VPNTunnelService with ACTION_BIND.
 * Destroying the service ends the core process, clears coreThread and stops the tunnel service. A
 * core path that cannot run makes the service stop itself. setUp must run before any service is
 * built so that the native library dir and the connected flag are already in place.
 */
package app.pridevex.vpncore.hinetxpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.VpnPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrideVexServiceTest {
    /**
     * The Robolectric application; its started and stopped service queues are what the tests
     * inspect.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the core's hidden file name is empty at run time: the core is the native library dir's path itself
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/native/core").getAbsolutePath();
        // The connected flag is set to true in the preferences before each test builds its
        // service.
        VpnPreferences.getInstance(app).setConnectedFlag(true);
        // the app's own start may already have asked for the service (ServiceLauncher)
        shadowOf(app).clearStartedServices();
    }

    // The core stand-in prints its line; BinaryRunnerThread asks the service to go on.
    Intent coreReady() throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, so the core gets about ten seconds to signal; after
        // that null is returned and the caller's assertNotNull fails.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null)
                return next;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void connectStartsTheCoreThenTheTunnel() throws Exception {
        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class).create().startCommand(0, 1);
        Intent ready = coreReady();
        assertNotNull(ready);
        assertEquals(PrideVexService.class.getName(), ready.getComponent().getClassName());

        // Delivering the ready intent back to the same service as a second start command moves it
        // on to the tunnel.
        controller.withIntent(ready).startCommand(0, 2);
        // The started-service queue is read in order, and coreReady already took the ready intent,
        // so the next entry is the tunnel request.
        Intent tunnel = shadowOf(app).getNextStartedService();
        assertEquals(VPNTunnelService.class.getName(), tunnel.getComponent().getClassName());
        assertEquals(VPNTunnelService.ACTION_BIND, tunnel.getAction());
        controller.destroy();
    }

    @Test
    public void disconnectStopsTheCoreAndTheTunnel() throws Exception {
        ServiceController<PrideVexService> controller = Robolectric.buildService(PrideVexService.class).create().startCommand(0, 1);
        PrideVexService service = controller.get();
        assertNotNull(coreReady());
        // The Process is taken before destroy because destroy clears coreThread, as the later
        // assertNull checks.
        Process core = service.coreThread.process;

        controller.destroy();
        // waitFor with a timeout returns true only if the core process actually exited within five
        // seconds.
        assertTrue(core.waitFor(5, TimeUnit.SECONDS));
        assertNull(service.coreThread);
        assertEquals(VPNTunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aCoreThatCannotBeRunStopsTheService() throws Exception {
        // Overrides setUp's path with one that does not exist, so the core cannot be started.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/native/missing").getAbsolutePath();
        PrideVexService service = Robolectric.buildService(PrideVexService.class).create().startCommand(0, 1).get();
        // Waits up to 5000 ms for the core thread to finish its failed attempt before the service
        // state is checked.
        service.coreThread.join(5000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No start intent at all: neither the ready signal nor the tunnel request was sent.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
