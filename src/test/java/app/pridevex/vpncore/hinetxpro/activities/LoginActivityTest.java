/*
 * Drives LoginActivity under Robolectric against a local LoginServer whose users file lets alice
 * in with password secret. The server's URL is committed to the app preferences before each test,
 * and the server is stopped after it. Network tests click the login button and then call
 * awaitStarted, because the answer arrives on OkHttp's thread and reaches the screen only when the
 * main looper runs. The cases cover a successful login, a blank name, a wrong password, cleanup of
 * the polling handler on destroy, and a remembered login that skips the form.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import loginstub.LoginServer;
import unnamed.PrefKeys;
import app.pridevex.vpncore.hinetxpro.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    LoginServer server;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        File users = File.createTempFile("users", ".txt");
        Files.write(users.toPath(), "alice:secret:active:Welcome alice\n".getBytes());
        // Port 0 gives a free port each run, so tests never clash over a fixed one.
        server = new LoginServer(0, users, null);
        prefs = PrideVexApplication.getPreferences();
        // commit writes synchronously, so the URL is in place before the activity built in the
        // test reads it.
        prefs.edit().putString(PrefKeys.SERVER_URL, server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Runs the main looper until the activity starts another one, or gives null after 10 s
    static Intent awaitStarted(LoginActivity activity) throws InterruptedException {
        // Each round checks before sleeping, so an intent already queued returns without delay;
        // otherwise it sleeps 50 ms of real time and then advances looper time by 100 ms.
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    @Test
    public void loginAgainstServerOpensMainScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.usernameField.setText("alice");
        activity.passwordField.setText("secret");
        activity.findViewById(R.id.loginButton).performClick();

        Intent started = awaitStarted(activity);
        assertNotNull(started);
        assertEquals(OpenVPNClient.class.getName(), started.getComponent().getClassName());
        // A successful answer must also record the login flag, which
        // rememberedLoginOpensMainScreen relies on at the next start.
        assertTrue(prefs.getBoolean(PrefKeys.LOGGED_IN, false));
    }

    @Test
    public void emptyUsernameIsMarked() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.passwordField.setText("secret");
        activity.findViewById(R.id.loginButton).performClick();

        assertNotNull(activity.usernameField.getError());
        assertNull(activity.loginTask); // no request with a blank name
        // Failed validation also stores no password.
        assertFalse(prefs.contains(PrefKeys.PASSWORD));
    }

    @Test
    public void pollingEndsWithTheScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        controller.pause().stop().destroy();
        // After destroy, no pending run of pollRunnable may remain queued on the screen's handler.
        assertFalse(activity.handler.hasCallbacks(activity.pollRunnable));
    }

    @Test
    public void wrongPasswordStaysOnLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.usernameField.setText("alice");
        activity.passwordField.setText("wrong");
        activity.findViewById(R.id.loginButton).performClick();

        // No activity starts here, so this wait uses its full 10 s.
        assertEquals(null, awaitStarted(activity));
        assertEquals(null, activity.loginTask.listener); // the server's answer came and was handled
        assertTrue(!prefs.getBoolean(PrefKeys.LOGGED_IN, false));
    }

    @Test
    public void rememberedLoginOpensMainScreen() {
        // The flag is committed before the activity is built, so its setup already sees a
        // remembered login.
        prefs.edit().putBoolean(PrefKeys.LOGGED_IN, true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // No waiting is needed, because the redirect and finish happen inside setup itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
