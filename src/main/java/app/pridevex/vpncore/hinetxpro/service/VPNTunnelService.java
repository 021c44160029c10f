/*
 * Runs an Android VPN whose tun interface is handed to a Tun2Socks forwarder pointed at a local
 * SOCKS endpoint, optionally alongside a local Pdnsd DNS proxy. A bind action posts a foreground
 * notification, then a new thread runs resolveServerAddress, establishVpn and startTun2Socks to
 * fill the shared NetworkSpace, establish the interface and start the helpers. A stop action
 * removes the notification and tears everything down on another thread. The tun descriptor, start
 * guard and running flag are atomics shared between the tunnel thread and the stop paths, and
 * startTun2Socks and stopTunnelThreads are synchronized on the service. Failures while
 * establishing go through resetAndStartService, which stops the tunnel and may ask PrideVexService
 * to restart.
 */
package app.pridevex.vpncore.hinetxpro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;
import app.pridevex.vpncore.hinetxpro.core.CIDRIP;
import app.pridevex.vpncore.hinetxpro.core.NetworkSpace;
import app.pridevex.vpncore.hinetxpro.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.hinetxpro.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.hinetxpro.core.vpnutils.VpnUtils;

import com.trilead.ssh2.transport.TransportManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringResolver;
import unnamed.Logger;
import unnamed.StringTable;
import unnamed.VpnPreferences;
import app.pridevex.vpncore.hinetxpro.R;

public class VPNTunnelService extends VpnService implements StringTable {
    /**
     * ACTION_BIND both selects the local binder in onBind and starts the tunnel in onStartCommand;
     * ACTION_STOP only takes effect in onStartCommand.
     */
    public static final String ACTION_BIND = StringResolver.helper("", "");
    public static final String ACTION_STOP = StringResolver.helper("", "");
    public static final String TUN2SOCKS_LOG_LEVEL = StringResolver.helper("", "");
    public static final String NOTIFICATION_CHANNEL_ID = StringResolver.helper("", "");

    public NotificationManager notificationManager;
    /**
     * Holds the thread that runs establishTunnel; startTunnelAsync checks it to tear down an
     * earlier tunnel first, and stopTunnelThreads interrupts and clears it.
     */
    public Thread tunnelThread;

    public VpnPreferences settings;
    /**
     * Set only after builder.establish returns a descriptor; startTun2Socks reads it, and
     * stopTunnelThreads swaps it to null before closing, so a given descriptor is closed by at
     * most one stop.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;
    /**
     * Cleared after each successful establish; startTun2Socks flips it with compareAndSet, so only
     * one forwarder starts per descriptor and a second call goes to resetAndStartService instead.
     */
    public AtomicBoolean startGuard;

    public Tun2Socks tun2Socks;
    public Pdnsd dnsProxy;
    /**
     * Chosen anew in each establishVpn; supplies the interface address and prefix, the excluded
     * subnet, the router address given to Tun2Socks and the address Pdnsd binds to.
     */
    public VpnUtils.PrivateAddress privateAddress;
    /**
     * Collects included and excluded ranges while a tunnel is built; it is cleared only after the
     * forwarder starts, so entries from a failed attempt are still present when the next attempt
     * adds its own.
     */
    public NetworkSpace networkSpace;

    /**
     * The same value goes to Builder.setMtu and to Tun2Socks so the interface and the forwarder
     * agree on packet size.
     */
    public int mtu = 1500;
    /**
     * Becomes true only once the forwarder has started; resetAndStartService and stopTunnelThreads
     * read it to decide whether to log.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final IBinder binder = new LocalBinder();

    /**
     * Has no members; it is returned only for ACTION_BIND binds so that callers can tell this
     * service's binder from VpnService's default.
     */
    public class LocalBinder extends Binder {}

    @Override
    public IBinder onBind(Intent intent) {
        // The action is read without a null check on the intent; any action other than ACTION_BIND
        // falls back to VpnService.onBind.
        String action = intent.getAction();

        if (action != null && action.equals(ACTION_BIND))
            return binder;

        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns off StrictMode thread checks on the main thread, so disk or network work done
        // there, such as the lookups behind getDnsServers, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // All shared objects are created here, before any start command; the start, stop and reset
        // paths assume settings, tunDescriptor and startGuard are non-null.
        settings = VpnPreferences.getInstance(this);
        tunDescriptor = new AtomicReference<>();
        startGuard = new AtomicBoolean(false);
        networkSpace = new NetworkSpace();
        notificationManager = (NotificationManager) getSystemService(StringResolver.helper("", ""));
    }

    @Override
    public void onDestroy() {
        stopTunnelThreads();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and a null or unknown action is also only
        // logged, so a restart by the system does not by itself rebuild the tunnel.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_BIND)) {
                    // The notification is posted before the tunnel thread starts, so the service
                    // is already in the foreground while the interface is built.
                    startForegroundNotification();
                    verifyOutput(StringResolver.helper("", ""));
                    startTunnelAsync();
                } else if (action.equals(ACTION_STOP)) {
                    stopForegroundNotification();
                    stopTunnelAsync();
                } else {
                    verifyOutput(StringResolver.helper("", "") + action);
                }
            } else {
                verifyOutput(StringResolver.helper("", ""));
            }
        } else {
            verifyOutput(StringResolver.helper("", ""));
        }
        return START_STICKY;
    }

    public final void startTunnelAsync() {
        if (tunnelThread != null) {
            // a tunnel of an earlier bind is stopped whole: its descriptor, forwarder and DNS proxy
            stopTunnelThreads();
        }

        // Settings are read on the calling thread and captured as finals; resolveServerAddress is
        // evaluated inside the lambda, so its host lookup runs on tunnelThread rather than on the
        // caller.
        final boolean excludeExtraNetworks = settings.isSoundEnabled();
        final boolean excludeSelf = settings.getVersionName().equals(StringResolver.helper("", ""));
        final boolean appRestrictionEnabled = settings.isPerAppEnabled();
        final boolean excludeAppRestrictions = settings.isPerAppBypass();
        final boolean autoStart = settings.isAutoStart();
        final String[] serverParts = getDnsServers();
        final Set<String> allowedApps = settings.getAllowedApps();

        tunnelThread = new Thread(() ->
                establishTunnel(autoStart, serverParts, resolveServerAddress(), appRestrictionEnabled, excludeAppRestrictions, allowedApps, excludeExtraNetworks, excludeSelf));
        tunnelThread.start();
    }

    public final void stopTunnelAsync() {
        // The teardown runs on a fresh thread so the caller returns at once; it still waits for
        // the service monitor, so it cannot overlap a startTun2Socks in progress.
        new Thread(this::stopTunnelThreads).start();
    }

    /**
     * One version name returns the configured host unresolved, and another returns null so no
     * server route is excluded. Otherwise the primary host is used, or the alternate one in
     * connection mode 3, switched back to the primary for one version and provider combination.
     * The result is then resolved to a numeric address, and an UnknownHostException leaves null.
     */
    public final String resolveServerAddress() {
        String resolvedServerAddress = null;
        try {

            if (settings.getVersionName().equals(StringResolver.helper("", "")))
                return settings.resolveSetting(StringTable.SERVER_HOST_KEY);
            else if (settings.getVersionName().equals(StringResolver.helper("", "")))
                return null;

            String configuredServerAddress = settings.resolveSetting(StringTable.SERVER_HOST_KEY);
            if (settings.getConnectionMode() == 3) {
                configuredServerAddress = settings.resolveSetting(StringTable.ALT_SERVER_HOST_KEY);
            }

            if (settings.getVersionName().equals(StringResolver.helper("", "")) && !settings.getProvider().equals(StringResolver.helper("", "")))
                configuredServerAddress = settings.resolveSetting(StringTable.SERVER_HOST_KEY);

            resolvedServerAddress = TransportManager.createInetAddress(configuredServerAddress).getHostAddress();

        } catch (UnknownHostException ignored) {
        }
        return resolvedServerAddress;
    }

    /**
     * Any exception from establishVpn, including the wrapped runtime ones, ends in
     * resetAndStartService, so nothing escapes the tunnel thread.
     */
    public final void establishTunnel(final boolean autoStart, final String[] dnsServers, final String serverAddress, final boolean appRestrictionEnabled, final boolean excludeApps, final Set<String> allowedApps, final boolean excludeExtraNetworks, final boolean excludeSelf) {
        try {
            establishVpn(autoStart, dnsServers, serverAddress, appRestrictionEnabled, excludeApps, allowedApps, excludeExtraNetworks, excludeSelf);
        } catch (Exception e) {
            resetAndStartService();
        }
    }

    public final String[] getDnsServers() {
        // With autoStart the configured server list is used; otherwise only the first DNS server
        // of the current network is used. The same flag later decides whether Pdnsd is started.
        return settings.isAutoStart() ? settings.getServerParts() : new String[]{VpnUtils.getNetworkDnsServer(this).get(0)};
    }

    public final void establishVpn(boolean autoStart, String[] dnsServers, String serverAddress, boolean appRestrictionEnabled, boolean excludeApps, Set<String> allowedApps, boolean excludeExtraNetworks, boolean excludeSelf) throws Exception {
        String socksServer = StringResolver.helper("", "") + settings.getLanguage();
        String proxyPort = settings.hasProxyPort() ? settings.getProxyPort() : null;

        // True when exactly one of autoStart and a proxy port is set: autoStart with no port gives
        // true, both set gives false, and neither set gives false.
        boolean transparentDns = (autoStart && proxyPort == null) || (!autoStart && proxyPort != null);

        StringBuilder includedRoutesLog = new StringBuilder(StringResolver.helper("", ""));
        StringBuilder excludedRoutesLog = new StringBuilder(StringResolver.helper("", ""));

        privateAddress = VpnUtils.selectPrivateAddress();

        // Each part of the server address that parses as IPv4 is added as an excluded /32; parts
        // that are not IPv4 or fail to parse are only logged and skipped.
        if (serverAddress != null) {
            String[] dnsSplit = serverAddress.split(StringResolver.helper("", ""));
            for (String oneServer : dnsSplit) {
                String trimmedIp = oneServer.trim();
                try {
                    InetAddress ia = InetAddress.getByName(trimmedIp);
                    if (ia instanceof Inet4Address)
                        networkSpace.addIP(new CIDRIP(trimmedIp, 32), false);
                    else
                        verifyOutput(StringResolver.helper("", "") + trimmedIp);
                } catch (Exception ex) {
                    verifyOutput(StringResolver.helper("", "") + trimmedIp + StringResolver.helper("", ""));
                }
            }
        }

        // The default locale is swapped for the whole build, so the String.format calls below use
        // the temporary one; the finally block restores it on success, on early return and on
        // exception.
        Locale locale = Locale.getDefault();
        StringResolver.helper("", "");

        try {
            Locale.setDefault(new Locale(StringResolver.helper("", "")));
            Builder builder = new Builder();
            builder = builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);
            // Only the prefix-0 entry is added as included here; loopback-style /8, the
            // interface's own subnet and the optional ranges below are added as excluded.
            networkSpace.addIP(new CIDRIP(StringResolver.helper("", ""), 0), true);
            networkSpace.addIP(new CIDRIP(StringResolver.helper("", ""), 8), false);
            networkSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);

            if (excludeExtraNetworks) {
                // Extra excluded ranges, one /23 and two /24, added only when this option is on.
                networkSpace.addIP(new CIDRIP(StringResolver.helper("", ""), 23), false);
                networkSpace.addIP(new CIDRIP(StringResolver.helper("", ""), 24), false);
                networkSpace.addIP(new CIDRIP(StringResolver.helper("", ""), 24), false);
            }

            for (String dns : dnsServers) {
                try {
                    // An address the builder rejects throws before addIP, so it gets neither a DNS
                    // entry nor a route; with autoStart a DNS /32 is included, otherwise excluded.
                    builder.addDnsServer(dns);
                    networkSpace.addIP(new CIDRIP(dns, 32), autoStart);
                } catch (IllegalArgumentException ex) {
                    verifyOutput(String.format(StringResolver.helper("", ""), dns, ex.getLocalizedMessage()));
                }
            }

            builder = builder.setMtu(mtu);

            for (NetworkSpace.ipAddress ip : networkSpace.getNetworks(true)) {
                includedRoutesLog.append(String.format(StringResolver.helper("", ""), ip.getIPv4Address(), ip.networkMask));
                includedRoutesLog.append(StringResolver.helper("", ""));
            }
            // The loop appends a separator after each entry, and this deletes one character at the
            // last separator's index to drop the trailing one.
            includedRoutesLog.deleteCharAt(includedRoutesLog.lastIndexOf(StringResolver.helper("", "")));

            for (NetworkSpace.ipAddress ip : networkSpace.getNetworks(false)) {
                excludedRoutesLog.append(String.format(StringResolver.helper("", ""), ip.getIPv4Address(), ip.networkMask));
                excludedRoutesLog.append(StringResolver.helper("", ""));
            }
            excludedRoutesLog.deleteCharAt(excludedRoutesLog.lastIndexOf(StringResolver.helper("", "")));

            verifyOutput(includedRoutesLog.toString());
            if (serverAddress != null)
                verifyOutput(excludedRoutesLog.toString().replace(serverAddress, StringResolver.helper("", "")));
            else
                verifyOutput(excludedRoutesLog.toString());

            // Routes inside this range are logged instead of being added
            NetworkSpace.ipAddress excludedRange = new NetworkSpace.ipAddress(new CIDRIP(StringResolver.helper("", ""), 3), true);
            // A route the builder rejects is logged and skipped, so one bad entry does not abort
            // the rest of the route list.
            for (NetworkSpace.ipAddress nextIp : networkSpace.getPositiveIPList()) {
                try {
                    if (excludedRange.containsNet(nextIp)) {
                        verifyOutput(StringResolver.helper("", "") + nextIp);
                    } else {
                        builder = builder.addRoute(nextIp.getIPv4Address(), nextIp.networkMask);
                    }
                } catch (IllegalArgumentException ex) {
                    verifyOutput(StringResolver.helper("", "") + nextIp + " " + ex.getLocalizedMessage());
                }
            }
            if (excludeSelf) {
                builder.addDisallowedApplication(getPackageName());
            }
            // With bypass on, each listed app is disallowed; otherwise each is allowed. A package
            // that is not installed is logged and skipped.
            if (appRestrictionEnabled) {
                for (String bypassApp : allowedApps)
                    if (excludeApps) {
                        try {
                            builder.addDisallowedApplication(bypassApp);
                            verifyOutput(String.format(StringResolver.helper("", ""), bypassApp));
                        } catch (PackageManager.NameNotFoundException ex) {
                            verifyOutput(StringResolver.helper("", "") + bypassApp + StringResolver.helper("", ""));
                        }
                    } else {
                        try {
                            builder.addAllowedApplication(bypassApp);
                            verifyOutput(String.format(StringResolver.helper("", ""), bypassApp));
                        } catch (PackageManager.NameNotFoundException ex) {
                            verifyOutput(StringResolver.helper("", "") + bypassApp + StringResolver.helper("", ""));
                        }
                    }
            }

            builder.setSession(String.format(StringResolver.helper("", ""), getString(R.string.sessionLabel), settings.getAuthType()))
                    .setConfigureIntent(VpnPreferences.getPendingIntent(this));

            // Builder.establish returns null when the app is not prepared as a VPN, for example
            // after the user revokes permission; that case resets instead of continuing.
            ParcelFileDescriptor tun = builder.establish();

            if (tun == null) {
                resetAndStartService();
                return;
            }

            // The descriptor must be stored and the guard cleared before startTun2Socks, which
            // fails and resets if either step is missing.
            tunDescriptor.set(tun);
            startGuard.set(false);

            boolean started = startTun2Socks(socksServer, dnsServers, autoStart, proxyPort, transparentDns);

            if (started) {
                // Clearing only after success keeps the route set intact for logging if the
                // forwarder did not start.
                networkSpace.clear();
                running.set(true);
                verifyOutput(StringResolver.helper("", ""));
            }

        } catch (IllegalArgumentException | SecurityException | IllegalStateException ex) {
            // Runtime failures from the builder are wrapped in a checked Exception so
            // establishTunnel's catch handles them like any other failure.
            throw new Exception(StringResolver.helper("", ""), ex);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * udpgwPort is the proxy port from establishVpn and may be null. With autoStart, a port is
     * chosen by findAvailablePort with 8091 and 10, Pdnsd is started with the DNS servers, 53, the
     * interface address and that port, and the same address and port are formatted into dnsgw;
     * otherwise dnsgw stays null.
     */
    public final synchronized boolean startTun2Socks(String socksServer, String[] dnsServers, boolean autoStart, String udpgwPort, boolean transparentDns) {
        if (!startGuard.compareAndSet(false, true)) {
            resetAndStartService();
            return false;
        }

        ParcelFileDescriptor tun = tunDescriptor.get();
        if (tun == null) {
            resetAndStartService();
            return false;
        }

        String dnsgw = null;

        if (autoStart) {
            final int dnsProxyPort = VpnUtils.findAvailablePort(8091, 10);
            dnsgw = String.format(StringResolver.helper("", ""), privateAddress.mIpAddress, dnsProxyPort);
            dnsProxy = new Pdnsd(this, dnsServers, 53, privateAddress.mIpAddress, dnsProxyPort);
            dnsProxy.start();
        }

        tun2Socks = new Tun2Socks(this, tun, mtu, privateAddress.mRouter, TUN2SOCKS_LOG_LEVEL, socksServer, udpgwPort, dnsgw, transparentDns);
        tun2Socks.start();

        return true;
    }

    public final void resetAndStartService() {
        // running is read before stopTunnelAsync clears it, so the log reflects whether a tunnel
        // was up when the reset began.
        if (running.get()) {
            verifyOutput(StringResolver.helper("", ""));
        }

        stopTunnelAsync();

        if (Logger.isEnabled()) {
            // The restart request is sent only when Logger reports enabled; otherwise the tunnel
            // is just stopped.
            startService(new Intent(this, PrideVexService.class)
                    .setAction(StringResolver.helper("", ""))
                    .putExtra(StringResolver.helper("", ""), getResources().getString(R.string.resetExtraText)));
        }
    }

    public final void startForegroundNotification() {
        Notification notification = buildNotification();
        // The same id 12121 is cancelled in stopForegroundNotification.
        startForeground(12121, notification);
    }

    public final void stopForegroundNotification() {
        // STOP_FOREGROUND_REMOVE exists from API 24; older versions use the boolean form. The
        // explicit cancel then removes any notification still posted under id 12121.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        if(notificationManager != null) {
            notificationManager.cancel(12121);
        }
    }

    public final Notification buildNotification() {
        // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31 or later; tapping
        // the notification opens OpenVPNClient.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, OpenVPNClient.class),
                PendingIntent.FLAG_IMMUTABLE);

        String notificationTitle = StringResolver.helper("", "");

        String notificationTxt = notificationText();

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationTxt)
                .setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        // The channel is created before startForeground posts the notification, so the channel id
        // already exists on API 26 and later.
        ensureNotificationChannel();

        return notifBuilder.build();
    }

    public final void ensureNotificationChannel() {
        // Notification channels exist only from API 26, and the manager can be null if
        // getSystemService failed in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager == null) {
            return;
        }


        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                StringResolver.helper("", ""),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(StringResolver.helper("", ""));
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Picks one of four notification texts by the version name; the last one covers every version
     * not matched above.
     */
    private String notificationText() {
        if (settings.getVersionName().equals(StringResolver.helper("", "")))
            return StringResolver.helper("", "");
        else if (settings.getVersionName().equals(StringResolver.helper("", "")))
            return StringResolver.helper("", "");
        else if (settings.getVersionName().equals(StringResolver.helper("", "")))
            return StringResolver.helper("", "");
        else
            return StringResolver.helper("", "");
    }

    // Messages that contain all three configured values are not logged
    private void verifyOutput(String text) {
        // The three values are read from settings on every call, so a change takes effect for the
        // next message.
        String serverHost = settings.resolveSetting(StringTable.SERVER_HOST_KEY);
        String altServerHost = settings.resolveSetting(StringTable.ALT_SERVER_HOST_KEY);
        String filterValue = settings.resolveSetting(StringTable.LOG_FILTER_KEY);
        if (!text.contains(serverHost) || !text.contains(altServerHost) || !text.contains(filterValue))
            Logger.log(text);
    }

    public final synchronized void stopTunnelThreads() {
        // Read before teardown so the decision to log does not depend on state changed below.
        final boolean suppressStopLog = settings.getVersionName().equals(StringResolver.helper("", ""));

        try {
            // Each step has its own try so a failure in one still lets the DNS proxy, descriptor
            // and thread be released; the forwarder stops before its descriptor is closed.
            if (tun2Socks != null) {
                tun2Socks.interrupt();
                tun2Socks = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }

        try {
            final ParcelFileDescriptor descriptor = tunDescriptor.getAndSet(null);
            if (descriptor != null)
                descriptor.close();
        } catch (Exception ignored) {
        }

        try {
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                tunnelThread = null;
            }
        } catch (Exception ignored) {
        }

        if (running.get() && !suppressStopLog)
            verifyOutput(StringResolver.helper("", ""));

        // Cleared last, after the optional log, whether or not any step above threw.
        running.set(false);
    }
}
