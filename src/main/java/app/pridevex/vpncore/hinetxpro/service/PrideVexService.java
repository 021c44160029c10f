/*
 * Started service (never bound) that brings the connection up in two steps: the proxy core first,
 * then the VPN tunnel. Hysteria2 profiles go to Hysteria2Launcher, and the tunnel starts straight
 * away if a process exists. Any other profile runs on a BinaryRunnerThread, and a later start with
 * ACTION_CORE_READY starts the tunnel. A start with the reset extra logs the message and stops the
 * service. onDestroy stops whichever core runs and then the tunnel service; the static
 * Hysteria2Launcher.coreProcess is state shared with the launcher.
 */
package app.pridevex.vpncore.hinetxpro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import java.io.FileNotFoundException;

import unnamed.BinaryRunnerThread;
import unnamed.Hysteria2Launcher;
import unnamed.JsonConverter;
import unnamed.Logger;
import unnamed.StringResolver;
import unnamed.StringTable;
import unnamed.VpnPreferences;

// The connection: starts the core, then the VPN tunnel once the core is up; stopping the service stops both.
public class PrideVexService extends Service implements StringTable {
    // sent by BinaryRunnerThread when the core reports it is up
    public static final String ACTION_CORE_READY = StringResolver.helper("", "");
    // the message VPNTunnelService sends with its reset
    public static final String EXTRA_RESET_MESSAGE = StringResolver.helper("", "");

    /**
     * Loaded once in onCreate.
     */
    public VpnPreferences settings;
    /**
     * Non-null while a core thread exists; with coreProcess it keeps a repeated start from
     * launching a second core.
     */
    public BinaryRunnerThread coreThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = VpnPreferences.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, and each branch below handles that.
        String action = intent != null ? intent.getAction() : null;
        if (intent != null && intent.hasExtra(EXTRA_RESET_MESSAGE)) {
            // the tunnel gave up: the connection ends with its message
            Logger.log(intent.getStringExtra(EXTRA_RESET_MESSAGE));
            stopSelf();
        } else if (coreThread == null && Hysteria2Launcher.coreProcess == null) {
            startCore();
        } else if (ACTION_CORE_READY.equals(action)) {
            startTunnel();
        }
        // Not recreated by the system if it is killed.
        return START_NOT_STICKY;
    }

    public final void startCore() {
        // A stored profile that fails to parse, or that has any other type, takes the
        // BinaryRunnerThread path.
        ProfileItem profile = JsonConverter.instance.fromJson(settings.getStoredProfile(), ProfileItem.class);
        if (profile != null && EConfigType.HYSTERIA2.equals(profile.getConfigType())) {
            try {
                Hysteria2Launcher.INSTANCE.launch(this, profile, settings.getProxyPort());
            } catch (FileNotFoundException e) {
                Logger.error(e.toString());
            }
            // CoreProcess reports nothing once running: the tunnel follows as soon as its process runs
            if (Hysteria2Launcher.coreProcess != null && Hysteria2Launcher.coreProcess.process != null)
                startTunnel();
            else
                stopSelf();
        } else {
            // stopSelf is handed over as the thread's callback.
            coreThread = new BinaryRunnerThread(this, this::stopSelf);
            coreThread.start();
        }
    }

    public final void startTunnel() {
        // The tunnel service is started with ACTION_BIND.
        startService(new Intent(this, VPNTunnelService.class).setAction(VPNTunnelService.ACTION_BIND));
    }

    @Override
    public void onDestroy() {
        // The core is stopped first, and coreProcess is cleared so the next start can launch
        // again; the tunnel service is stopped last.
        if (coreThread != null) {
            coreThread.interrupt();
            coreThread = null;
        }
        if (Hysteria2Launcher.coreProcess != null) {
            if (Hysteria2Launcher.coreProcess.process != null)
                Hysteria2Launcher.coreProcess.process.destroy();
            Hysteria2Launcher.coreProcess = null;
        }
        stopService(new Intent(this, VPNTunnelService.class));
        super.onDestroy();
    }
}
