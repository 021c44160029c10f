package app.pridevex.vpncore.hinetxpro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.pridevex.vpncore.hinetxpro.view.CircleProgressBar;

import unnamed.ColorRes;
import unnamed.LayoutRes;
import unnamed.ColorCompat;
import unnamed.ViewIds;

@SuppressLint({"NewApi", "CustomSplashScreen"})
public class SplashActivity extends OpenVPNClientBase {
    public CircleProgressBar progressBar;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final void startProgress() {
        progressBar.setColor(ColorCompat.getColor(this, ColorRes.splashBackground));
        progressBar.animateProgress(100, 5000);
        progressBar.setColor(getConfig().getAccentColor());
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
        getWindow().setStatusBarColor(ColorCompat.getColor(this,ColorRes.splashBackground));
        getWindow().setNavigationBarColor(ColorCompat.getColor(this,ColorRes.splashBackground));
        setContentView(LayoutRes.activitySplash);
        progressBar = findViewById(ViewIds.progressBar);
        runOnUiThread(this::startProgress);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
