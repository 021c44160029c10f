/*
 * Walks the splash, login and main screens in order under Robolectric and prints each one's
 * visible view tree. Idling the main looper for five seconds lets the splash's delayed work run,
 * and the intent it starts builds the login screen. A local LoginServer then answers the login,
 * and its URL is committed to the app preferences before the click so the request goes there. Each
 * wait round sleeps in real time so OkHttp's thread can finish, then idles the looper so the
 * posted answer can run.
 */
package app.pridevex.vpncore.hinetxpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pridevex.vpncore.hinetxpro.activities.LoginActivity;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;
import app.pridevex.vpncore.hinetxpro.activities.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import loginstub.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PrefKeys;

// The README's start of the app: runs it as Android does and prints what each screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        show(login);

        // log in against the stand-in login server on this machine
        File users = File.createTempFile("users", ".txt");
        Files.write(users.toPath(), "demo:demo:active:Welcome\n".getBytes());
        // Port 0 lets the system choose a free port, and getUrl reports the one actually bound.
        LoginServer server = new LoginServer(0, users, null);
        PrideVexApplication.getPreferences().edit().putString(PrefKeys.SERVER_URL, server.getUrl()).commit();
        login.usernameField.setText("demo");
        login.passwordField.setText("demo");
        login.findViewById(R.id.loginButton).performClick();
        Intent main = null;
        // The wait lasts at most 200 rounds of 50 ms, about 10 s of real time; if nothing starts,
        // main stays null.
        for (int i = 0; i < 200 && main == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            main = shadowOf(login).getNextStartedActivity();
        }
        // The server is stopped before the main screen is built, so that screen's setup cannot
        // reach it.
        server.stop();
        show(Robolectric.buildActivity(OpenVPNClient.class, main).setup().get());
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // The resource name is looked up only for views that have an id, because NO_ID has no
        // entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view that isn't VISIBLE is skipped together with all its children, so a GONE panel
        // hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Each level adds two spaces, so a child of the decor view prints with four leading
            // spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
