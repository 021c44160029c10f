/*
 * Splash screen that colours the status and navigation bars and animates a circular progress bar
 * to 100 over 5000 ms. It then opens LoginActivity without a transition and finishes. onDestroy
 * clears every pending callback on its handler, so leaving early does not launch the login screen.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.hinetxpro.R;
import app.pridevex.vpncore.hinetxpro.view.CircleProgressBar;

@SuppressLint({"NewApi", "CustomSplashScreen"})
public class SplashActivity extends OpenVPNClientBase {
    public CircleProgressBar progressBar;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final void startProgress() {
        // setColor is called before and after animateProgress; the accent colour set last is the
        // one in place when this method returns.
        progressBar.setColor(ContextCompat.getColor(this, R.color.splashBackground));
        progressBar.animateProgress(100, 5000);
        progressBar.setColor(getConfig().getAccentColor());
        // The 5000 ms delay matches the animation length, so the login screen opens as the bar
        // reaches 100.
        handler.postDelayed(this::openLogin, 5000);
    }

    public void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(loginIntent);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.splashBackground));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.splashBackground));
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        runOnUiThread(this::startProgress);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, including the scheduled
        // openLogin.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
