/*
 * Drives the main screen, where one button turns the VPN on or off and a live traffic panel shows
 * while it runs. Connecting first gets the system's VPN consent, then saves the connected flag and
 * starts PrideVexService; disconnecting clears the flag and stops the service. Both paths set the
 * shared `running` LiveData, and its observer showRunning updates the button and panel. While
 * running, showRunning keeps one once-a-second trafficTick chain on the main handler. onCreate
 * must find the views before observing `running`, because showRunning uses them as soon as a value
 * arrives.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.hinetxpro.service.PrideVexService;
import app.pridevex.vpncore.hinetxpro.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.hinetxpro.view.LinearInView;

import com.belvetec.ang.util.PrideVexAppManager;

import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.pridevex.vpncore.hinetxpro.R;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.StateBundle;
import unnamed.StringDecoder;
import unnamed.StringResolver;
import unnamed.TrafficMonitor;

public class OpenVPNClient extends OpenVPNClientBase {

    // read by VpnPreferences.getActivityPendingIntent: the extra the notification opens this screen with
    public static final String EXTRA_NAME = "openedFrom";
    public static final int EXTRA_VALUE = 1;

    /**
     * Request code of the consent dialog; connect also passes it itself when consent already
     * exists, so onActivityResult is the single place that starts the service.
     */
    private static final int VPN_REQUEST = 70;
    // the category extra of the list screen: 0 the configs, 1 the networks
    private static final String CONFIGS = "0";
    private static final String NETWORKS = "1";

    /**
     * Built lazily from this activity's ViewModel store, factory and extras, so every getValue
     * call returns the same StateBundle and it outlives configuration changes; its `running`
     * LiveData is what the UI follows.
     */
    public final ViewModelLazy<StateBundle> state = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(StateBundle.class),
            new ActivityStoreGetter(this), new ActivityFactoryGetter(this), new ActivityExtrasProvider(null, this));
    /**
     * trafficTick reposts itself here, so at most one chain should be queued; showRunning and
     * onDestroy remove it before anything else.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Button connectButton;
    public View trafficPanel;
    public TextView trafficText;
    public LinearInView trafficGraph;
    public LogAdapter logAdapter;

    /**
     * Each run samples the bytes moved since the previous sample, records them, plots their sum
     * and rewrites the uptime and total text.
     */
    public final Runnable trafficTick = new Runnable() {
        @Override
        public void run() {
            TrafficMonitor.TrafficSnapshot stats = TrafficMonitor.getInstance().getStats();
            // A negative difference is counted as zero, so the graph and the recorded totals never
            // go down.
            long tx = Math.max(0, stats.getTxSinceLast());
            long rx = Math.max(0, stats.getRxSinceLast());
            stats.recordTx(tx);
            stats.recordRx(rx);
            // Kilobytes moved in the last interval, e.g. 1024 sent plus 3072 received gives 4096 /
            // 1024 = 4.0.
            float kb = (tx + rx) / 1024f;
            // The scale only grows: a sample of 150 against a maximum of 100 sets the maximum to
            // 300, leaving headroom above the new peak.
            if (kb > trafficGraph.maxValue) {
                trafficGraph.setMaxValue(kb * 2);
            }
            trafficGraph.addValue(kb);
            trafficText.setText(stats.formatDuration(stats.getUptime()) + "  \u2193 "
                    + Formatter.formatShortFileSize(OpenVPNClient.this, stats.getRxTotal()) + "  \u2191 "
                    + Formatter.formatShortFileSize(OpenVPNClient.this, stats.getTxTotal()));
            // Reschedules itself; the chain stops only when showRunning or onDestroy removes the
            // callback.
            handler.postDelayed(this, 1000);
        }
    };

    // named getDeviceId() in the callers; Context.getDeviceId() (API 34) takes that name
    public static String deviceId() {
        // Read through the application's content resolver, so it works from static code with no
        // activity at hand.
        return Settings.Secure.getString(PrideVexApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String configUrl(Context context) {
        return context.getString(R.string.configUrl);
    }

    /**
     * Resolved through the application, so unlike configUrl it needs no Context argument.
     */
    public static String addressUrl() {
        return PrideVexApplication.getResourceString(R.string.addressUrl);
    }

    // a step of the stored values' hiding: passes the value through
    public static String reformatDate(String value) {
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        connectButton = findViewById(R.id.connectButton);
        trafficPanel = findViewById(R.id.trafficPanel);
        trafficText = findViewById(R.id.trafficText);
        trafficGraph = findViewById(R.id.trafficGraph);

        RecyclerView logList = findViewById(R.id.logList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logAdapter = new LogAdapter(layoutManager, this);
        logList.setLayoutManager(layoutManager);
        logList.setAdapter(logAdapter);

        // Both choosers open the same list screen and differ only in the category extra.
        findViewById(R.id.configChooser).setOnClickListener(v -> openList(CONFIGS));
        findViewById(R.id.networkChooser).setOnClickListener(v -> openList(NETWORKS));
        connectButton.setOnClickListener(v -> {
            // The stored connected flag decides, not the LiveData, so the button stays right even
            // before the observer first runs.
            if (getConfig().getConnectedFlag()) {
                disconnect();
            } else {
                connect();
            }
        });

        // Observed first, then seeded from the stored flag, so a reopened screen shows an already
        // running VPN as running.
        state.getValue().running.observe(this, this::showRunning);
        state.getValue().running.setValue(getConfig().getConnectedFlag());
        // The config is loaded on the IO dispatcher, off the main thread, in the lifecycle scope,
        // so the work is cancelled with the activity.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> ConfigLoadCoroutineKt.configLoadCoroutine(this, getConfig(), continuation));
    }

    @Override
    public void onDestroy() {
        // Without this the main looper would keep running the tick, and the tick holds this
        // activity and its views after destroy.
        handler.removeCallbacks(trafficTick);
        Logger.removeListener(logAdapter);
        super.onDestroy();
    }

    public final void openList(String category) {
        // ConfigSpinnerAdapter is started as an activity; the category chooses which list it
        // shows.
        startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), category));
    }

    public final void connect() {
        // Returns null when consent was already given; otherwise its intent shows the system
        // dialog, and the answer comes back to onActivityResult.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, VPN_REQUEST);
        } else {
            onActivityResult(VPN_REQUEST, RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined dialog or any other request leaves the flag and the service untouched.
        if (requestCode == VPN_REQUEST && resultCode == RESULT_OK) {
            // The flag is saved before the service starts, and `running` is set last, which
            // triggers showRunning.
            getConfig().setConnectedFlag(true);
            startService(new Intent(this, PrideVexService.class));
            state.getValue().running.setValue(true);
        }
    }

    public final void disconnect() {
        // Mirrors onActivityResult: flag, then service, then `running`.
        getConfig().setConnectedFlag(false);
        stopService(new Intent(this, PrideVexService.class));
        state.getValue().running.setValue(false);
    }

    public final void showRunning(boolean running) {
        connectButton.setText(running ? R.string.disconnect : R.string.connect);
        trafficPanel.setVisibility(running ? View.VISIBLE : View.GONE);
        // Removes any queued tick first, so a repeated `true` never starts a second chain.
        handler.removeCallbacks(trafficTick);
        TrafficMonitor.TrafficSnapshot stats = TrafficMonitor.getInstance().getStats();
        if (running) {
            // The counters start only if they are not already running, so reopening the screen
            // keeps the existing uptime and totals.
            if (!stats.isConnected()) {
                stats.start();
            }
            handler.post(trafficTick);
        } else {
            // Stopping clears both the counters and the plotted history.
            stats.reset();
            trafficGraph.reset();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are added in code rather than inflated; their ids are the ones
        // onOptionsItemSelected matches.
        menu.add(0, R.id.menuSettings, 0, R.string.advanceSettings);
        menu.add(0, R.id.menuDns, 0, R.string.nsLookup);
        menu.add(0, R.id.menuTethering, 0, R.string.wifiTetheringTitle);
        menu.add(0, R.id.menuApps, 0, R.string.b);
        menu.add(0, R.id.menuWeb, 0, R.string.webTitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuSettings) {
            startActivity(new Intent(this, advanceSettings.class));
        } else if (id == R.id.menuDns) {
            startActivity(new Intent(this, dnsActivity.class));
        } else if (id == R.id.menuTethering) {
            startActivity(new Intent(this, wifiTethering.class));
        } else if (id == R.id.menuApps) {
            startActivity(new Intent(this, PrideVexAppManager.class));
        } else if (id == R.id.menuWeb) {
            startActivity(new Intent(this, webActivity.class).putExtra(StringResolver.helper("", ""), ""));
        } else {
            // Ids not added here go to the default handling, whose result is returned; the handled
            // ones return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
