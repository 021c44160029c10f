/*
 * Checks that once five seconds of main-looper time have passed, the splash screen starts
 * LoginActivity and finishes itself. The idle is what lets its delayed progress run; without it,
 * no started activity would be queued yet.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void splashOpensLoginAfterItsProgress() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
