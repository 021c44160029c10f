/*
 * Runs a foreground service that listens for TCP connections on a port taken from the start intent
 * and hands each accepted socket to a ProxyHandler on its own thread. onStartCommand reads the
 * port, posts an ongoing notification, then starts the listener through startServer on a helper
 * thread. stopServer interrupts the ServerThread, whose interrupt override closes the listening
 * socket so the blocked accept fails and the loop ends. The static isRunning flag is set just
 * before the listener starts and cleared when the service is destroyed or the listener fails on
 * its own.
 */
package app.pridevex.vpncore.hinetxpro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.hinetxpro.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import app.pridevex.vpncore.hinetxpro.R;
import unnamed.ProxyHandler;
import unnamed.StringResolver;

public class ProxyService extends Service {
    public final String portExtraKey = StringResolver.resolve("", "");
    /**
     * Volatile because startServer writes it on a helper thread and stopServer may read it from
     * another.
     */
    public volatile ServerThread serverThread;
    /**
     * Set by onStartCommand before startServer reads it, so a restart picks up the port from the
     * newest intent.
     */
    public int port;

    /**
     * Static, so it can be read without a service instance; it describes the last started
     * listener, not a particular instance.
     */
    public static boolean isRunning = false;


    @Override
    public IBinder onBind(Intent intent) {
        StringResolver.resolve("", "");
        // Binding is not supported; the service only runs through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
    public class ServerThread extends Thread {
        public final int port;
        /**
         * Volatile because run assigns it on the server thread while interrupt reads it from the
         * caller's thread.
         */
        public volatile ServerSocket serverSocket;

        public ServerThread(int port) {
            this.port = port;
        }

        // accept() does not see the interrupt: closing the socket ends it
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                // Read the field once so a concurrent change cannot slip in between the null check
                // and close.
                ServerSocket socket = serverSocket;
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            // Assigning the field inside the resource header lets interrupt close the same socket
            // that try-with-resources closes on exit.
            try (ServerSocket listening = serverSocket = new ServerSocket(port)) {
                // Thread.interrupted() clears the flag as it checks it; in practice the loop ends
                // when the socket is closed and accept throws, not at this check.
                while (!interrupted()) {
                    Socket clientSocket = listening.accept();
                    System.out.println(StringResolver.resolve("", ""));
                    // Each client gets its own thread, so the loop returns to accept at once and
                    // one slow client does not block the others.
                    new ProxyHandler(clientSocket).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // the port could not be bound or the server failed; a stop interrupts this thread first
                if (!isInterrupted()) isRunning = false;
            }
        }
    }

    public final void startServer() {
        // Each call makes a fresh thread and overwrites the reference, so stopServer can only
        // reach the most recent listener.
        serverThread = new ServerThread(port);
        // A daemon thread does not keep the process alive on its own.
        serverThread.setDaemon(true);
        // Set before start so anything polling the flag sees the service as running before the
        // first accept.
        isRunning = true;
        serverThread.start();
    }

    public final void stopServer() {
        // Nothing to stop if startServer has not run yet.
        if (serverThread == null) return;
        serverThread.interrupt();
    }

    @Override
    public void onDestroy() {
        // Closing the socket is network I/O, so it is done off the main thread where onDestroy
        // runs.
        new Thread(()->stopServer()).start();
        isRunning = false;
        super.onDestroy();
        StringResolver.resolve("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers no intent; fall back to the default port then.
        port = intent != null ? intent.getIntExtra(StringResolver.resolve("", ""), 8080) : 8080;
        Intent notificationIntent = new Intent(this, wifiTethering.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, matching the id given to the builder below; the
            // two must match for the notification to use this channel.
            String channelId = this.getPackageName();
            String channelName = StringResolver.resolve("", "");
            int channelPriority = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelPriority);
            channel.setLightColor(Color.BLUE);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringResolver.resolve("", ""));
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, this.getPackageName())
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(StringResolver.resolve("", ""))
                .setContentText(StringResolver.resolve("", ""))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);
        // The listener is started from a separate thread so that creating the server thread never
        // delays the return of onStartCommand.
        new Thread(()-> {
            startServer();
        }).start();
        // The base Service returns START_STICKY, which is why the system can restart the service
        // with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

}
