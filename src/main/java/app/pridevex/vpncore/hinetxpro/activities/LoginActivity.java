/*
 * Login screen that polls remote configuration and posts credentials to a server URL stored in
 * preferences. While the activity is alive, pollRunnable fetches configuration every 10 seconds.
 * Changed proxy, server URL and description values are written to preferences, and login reads
 * that URL back. The busy flag stops a tick from starting a fetch while one is in flight, and
 * stopPolling removes the repeating runnable before leaving or being destroyed. When a login
 * succeeds or a user is remembered as unlocked, the activity opens OpenVPNClient after a delay. If
 * LOGGED_IN is set, or the config reports a logged-in user, onCreate goes there at once.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.view.MaterialEditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

import unnamed.VpnPreferences;
import unnamed.DeviceUtils;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.LoginRequest;
import unnamed.PrefKeys;
import unnamed.RemoteConfigFetcher;
import unnamed.RemoteConfigLoader;
import unnamed.ResponseDecoder;
import unnamed.StringDecoder;

public class LoginActivity extends OpenVPNClientBase implements View.OnClickListener {

    /**
     * Single editor created in onCreate and shared by every preference write in this activity.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * True while a RemoteConfigFetcher request is running. Every listener callback and every early
     * exit in fetchConfig clears it.
     */
    public boolean busy = false;
    public BottomSheetBehavior bottomSheet;
    public ImageView loadingIcon;
    public SharedPreferences prefs;
    public EditText usernameField,passwordField;
    public LoginRequest loginTask;
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * Reposts itself whether or not a fetch ran, so polling continues until stopPolling removes
     * it. A tick while busy only skips the fetch.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Panggil fetchConfig hanya jika tidak sedang loading
            if (!busy) {
                fetchConfig();
            }
            // This delay is in milliseconds, so the interval is 10000 ms.
            handler.postDelayed(this, 10000); // jalankan lagi setelah 10 detik
        }
    };
    public VpnPreferences config;
    /**
     * Set when a retry is scheduled and cleared by retryLogin just before login runs again.
     */
    public boolean redirectPending = false;

    private void hideLoadingIndicator() {
        if (loadingIcon != null) {

            loadingIcon.clearAnimation();
        }

        // Unlike loadingIcon, bottomSheet has no null check; onCreate assigns it before any login
        // can start.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showLoadingIndicator() {
        TextView titleText = findViewById(R.id.loadingText);
        titleText.setText(StringDecoder.decode("", ""));

        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Pivots at 0.37 of the parent's width and height and turns once every 2000 ms. It repeats
        // until hideLoadingIndicator clears the animation.
        Animation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        loadingIcon.startAnimation(rotate);
    }
    /**
     * Checks network, then username, then password, and stops at the first failure. Credentials
     * are saved before the server URL is checked, so they persist even when no request is sent.
     */
    public final void login() {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            DeviceUtils.showMessage(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode(
                            "", ""
                    ));
            return;
        }
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String url = prefs.getString(PrefKeys.SERVER_URL, "");
        if (username.isEmpty()) {
            usernameField.setError(StringDecoder.decode("", ""));
            return;
        } else {
            if (password.isEmpty()) {
                passwordField.setError(StringDecoder.decode("", ""));
                return;
            }
        }
        prefsEditor.putString(PrefKeys.USERNAME, username);
        prefsEditor.putString(PrefKeys.PASSWORD, password);
        prefsEditor.apply();
        // An empty URL means no fetch has stored one yet, so no request is made. A message is
        // shown only when the config is not empty.
        if (url.isEmpty()) {
            if (!config.isConfigEmpty()) {
                DeviceUtils.showMessage(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
            return;
        }
        showLoadingIndicator();

        String model = Build.MODEL;

        String deviceId = OpenVPNClient.deviceId();

        // The request body interleaves decoded separators with username, password, device ID and
        // model, appended as-is without escaping.
        StringBuilder body = new StringBuilder();
        body.append(StringDecoder.decode("", ""));
        body.append(username);
        body.append(StringDecoder.decode("", ""));
        body.append(password);
        body.append(StringDecoder.decode("", ""));
        body.append(deviceId);
        body.append(StringDecoder.decode("", ""));
        body.append(model);
        // Each callback ends by hiding the loading indicator and releasing loginTask in a finally
        // block, so the UI resets even when handling throws.
        loginTask = new LoginRequest(url, body.toString(), StringDecoder.decode("", ""), false, new LoginRequest.Listener() {
            @Override
            public void onError(String debugMessage) {
                try {
                    // An error still sends a previously unlocked user to the main screen. The
                    // error message appears only for users who are not unlocked and only when the
                    // config is not empty.
                    redirectIfRemembered();
                    boolean isUnlock = prefs.getBoolean(PrefKeys.UNLOCKED, false);
                    if (!isUnlock) {
                        if (!config.isConfigEmpty()) {
                            DeviceUtils.showMessage(StringDecoder.decode(
                                    "", ""
                            ), StringDecoder.decode("", "") + debugMessage);
                        }
                    }

                } finally {

                    hideLoadingIndicator();
                    loginTask.release();
                }
            }

            @Override
            public void onResponse(String state, String message) {
                // Exceptions raised while handling the response are dropped, and the finally block
                // still runs.
                try {
                    if (Objects.equals(ResponseDecoder.decode(state), StringDecoder.decode("", ""))) {
                        config.setAdminKey(ResponseDecoder.decode(state));
                    }
                    // While no retry is pending, a matching state and message show a message and
                    // schedule retryLogin after 5000 ms. retryLogin clears redirectPending before
                    // calling login, so the same response on the retry can schedule another one.
                    if (Objects.equals(ResponseDecoder.decode(state), StringDecoder.decode("", "")) && message.equals(StringDecoder.decode("", "")) && !redirectPending) {
                        redirectPending = true;
                        DeviceUtils.showMessage(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode(
                                        "", ""
                                ));
                        // Retry the login once after a short pause
                        new Handler(Looper.getMainLooper()).postDelayed(() -> retryLogin(), 5000);
                    } else if (!Objects.equals(ResponseDecoder.decode(state), StringDecoder.decode("", "")) || message.equals(StringDecoder.decode("", ""))) {
                        // In this branch the message, admin key and ads flag are stored and
                        // LOGGED_IN is saved. Polling then stops, and OpenVPNClient opens after
                        // 3000 ms. A response that matches neither branch only hides the
                        // indicator.
                        DeviceUtils.showMessage(StringDecoder.decode(
                                "", ""
                        ), StringDecoder.decode("", ""));
                        config.setStateText(message);
                        config.setAdminKey(ResponseDecoder.decode(state));
                        config.setAdsEnabled(true);
                        prefsEditor.putBoolean(PrefKeys.LOGGED_IN, true);
                        prefsEditor.apply();
                        stopPolling();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent mainIntent = new Intent(LoginActivity.this.getApplicationContext(), OpenVPNClient.class);
                                LoginActivity.this.startActivity(mainIntent);
                                LoginActivity.this.finish();
                            }
                        }, 3000);
                    }
                } catch (Exception ignored) {
                } finally {
                    hideLoadingIndicator();
                    loginTask.release();
                }
            }

            @Override
            public void onTimeout() {
                try {
                    DeviceUtils.showMessage(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode(
                                    "", ""
                            ));
                } catch (Exception ignored) {
                } finally {
                    hideLoadingIndicator();
                    loginTask.release();
                }
            }

            @Override
            public void onFailure() {
                try {
                    DeviceUtils.showMessage(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode(
                                    "", ""
                            ));
                } catch (Exception ignored) {
                } finally {
                    hideLoadingIndicator();
                    loginTask.release();
                }
            }


            // Calls login again, which rereads the input fields, so credentials edited during the
            // pause are the ones sent.
            public final void retryLogin() {
                redirectPending = false;
                login();
            }
        });
        loginTask.start();
    }

    /**
     * Each call builds a new fetcher and sets busy before checking the network. Every return path,
     * success, error, exception or no network, sets busy back to false.
     */
    public final void fetchConfig() {
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(this, StringDecoder.decode("", ""), false, config);
        busy = true;
        fetcher.setListener(new RemoteConfigFetcher.Listener() {
            @Override
            public void onError(String error) {
                try {
                    busy = false;
                } finally {
                    fetcher.cancelFetch();
                }
            }

            @Override
            public void onConfig(boolean success, String status, String desc, String proxyAddress, String host, boolean enabled, String serverUrl) {
                try {
                    busy = false;
                    // The address and host are saved together only when the address is non-empty
                    // and differs from the stored one. A change to the host alone is not written.
                    if (!proxyAddress.isEmpty() && !proxyAddress.equals(prefs.getString(PrefKeys.PROXY_ADDRESS, ""))) {
                        prefsEditor.putString(PrefKeys.PROXY_ADDRESS, proxyAddress).apply();
                        prefsEditor.putString(PrefKeys.PROXY_HOST, host).apply();
                    }
                    // An empty server URL never overwrites a stored one, so a blank reply keeps
                    // login working with the previous URL.
                    if (!serverUrl.isEmpty() && !serverUrl.equals(prefs.getString(PrefKeys.SERVER_URL, ""))) {
                        prefsEditor.putString(PrefKeys.SERVER_URL, serverUrl).apply();
                    }
                    if (!desc.isEmpty() && !desc.equals(prefs.getString(PrefKeys.DESCRIPTION, ""))) {
                        prefsEditor.putString(PrefKeys.DESCRIPTION, desc).apply();
                    }
                } finally {
                    fetcher.cancelFetch();

                }
            }
        });

        // With no network, busy is cleared at once and a message is shown; the next poll tick
        // tries again.
        if (DeviceUtils.isNetworkAvailable(this)) {
            try {
                fetcher.startFetch();
            } catch (Exception e) {
                busy = false;
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            busy = false;
            DeviceUtils.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Needs usernameField, passwordField and loadingIcon assigned first, which is why onCreate
     * calls it after finding those views. The accent colour tints the input boxes, button,
     * accents, admin text and spinner.
     */
    public final void applyTheme() {
        TextView admin = findViewById(R.id.adminText);
        View usernameView = findViewById(R.id.usernameBox);
        View passwordView = findViewById(R.id.passwordBox);

        MaterialEditText passwordFieldMat = findViewById(R.id.passwordInput);

        usernameView.setBackgroundTintList(ColorStateList.valueOf(config.getAccentColor()));

        passwordView.setBackgroundTintList(ColorStateList.valueOf(config.getAccentColor()));

        passwordFieldMat.setTintColor(config.getAccentColor());

        findViewById(R.id.loginButton).setBackgroundColor(config.getAccentColor());
        findViewById(R.id.accentPrimary).setBackgroundTintList(ColorStateList.valueOf(config.getAccentColor()));
        findViewById(R.id.accentSecondary).setBackgroundTintList(ColorStateList.valueOf(config.getAccentColor()));

        admin.setTextColor(config.getAccentColor());

        usernameField.setTextColor(config.getDefaultIcon());
        passwordField.setTextColor(config.getDefaultIcon());
        findViewById(R.id.loadingPanel).setBackgroundColor(config.getErrorColor());
        loadingIcon.setColorFilter(config.getAccentColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Acts only when UNLOCKED is true. It stops polling and leaves for OpenVPNClient after 4000
     * ms.
     */
    public final void redirectIfRemembered() {
        if (prefs.getBoolean(PrefKeys.UNLOCKED, false)) {
            DeviceUtils.showMessage(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            stopPolling();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(LoginActivity.this.getApplicationContext(), OpenVPNClient.class);
                    LoginActivity.this.startActivity(mainIntent);
                    LoginActivity.this.finish();
                }
            }, 4000);
        }
    }

    public final void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * The fetch started here is asynchronous, so login uses the URL already stored. A URL fetched
     * now only applies on a later click.
     */
    @Override
    public void onClick(View v) {
        if (!busy) {
            fetchConfig();
        }
        login();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Comes from the Application's static field, which onCreate of PrideVexApplication fills
        // before any activity starts.
        prefs = PrideVexApplication.getPreferences();
        prefsEditor = prefs.edit();
        config = VpnPreferences.getInstance(this);
        usernameField = findViewById(R.id.usernameInput);
        passwordField = findViewById(R.id.passwordInput);
        Button loginButton = findViewById(R.id.loginButton);
        // Two calls start background config work here, in addition to this activity's own
        // fetchConfig and polling.
        RemoteConfigFetcher.start(this, config);

        RemoteConfigLoader.launchAddressSync(config);
        View sheet = findViewById(R.id.loadingSheet);
        loadingIcon = findViewById(R.id.loadingImage);
        bottomSheet = BottomSheetBehavior.from(sheet);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        applyTheme();

        usernameField.setText(prefs.getString(PrefKeys.USERNAME,""));
        passwordField.setText(prefs.getString(PrefKeys.PASSWORD,""));

        // busy is still false on a new instance, so this fetch always starts. The poll posted next
        // then skips its first fetch if this one is still running.
        if (!busy) {
            fetchConfig();
        }


        handler.post(pollRunnable);
        loginButton.setOnClickListener(this);
        // The already-logged-in check comes after all setup, so polling has begun and is stopped
        // again before redirecting.
        if (prefs.getBoolean(PrefKeys.LOGGED_IN, false) || config.isLoggedIn()) {
            stopPolling();
            Intent mainIntent = new Intent(getApplicationContext(), OpenVPNClient.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the poll so it stops calling fetchConfig on a destroyed activity.
        stopPolling();
        super.onDestroy();
    }

}
