/*
 * Provides a screen for starting and stopping ProxyService on a user-chosen port and showing the
 * address and port it can be reached on. Pressing start validates the port text, checks that the
 * device's first non-loopback IPv4 address has the expected prefix, and confirms the port can be
 * bound through PortCheckTask before starting the service with the port as an extra. The static
 * ProxyService.isRunning flag decides which of the start and stop buttons is shown whenever the
 * views are set up. The last port that started successfully is kept in private preferences and
 * restored on each setup.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.hinetxpro.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import app.pridevex.vpncore.hinetxpro.R;
import unnamed.StringDecoder;

/**
 * Colors, the light or dark mode choice and string lookups come from getConfig and resString,
 * which the base class provides.
 */
public class wifiTethering extends OpenVPNClientBase {
   public ImageView settingsIcon;
   public EditText portInput;
   public Button startButton;
   public Button stopButton;
   public TextView resultText;
   public Button helpButton;
   public TextView statusText;
   /**
    * Holds the last started port as a string; initViews reads it and startTethering writes it.
    */
   public SharedPreferences preferences;
   public Button refreshButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      this.preferences = this.getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);
      this.setContentView(R.layout.wifi_tethering);
      Toolbar toolbar = this.findViewById(R.id.toolbar);
      toolbar.setTitle(this.resString(R.string.wifiTetheringTitle));
      toolbar.setSubtitle(StringDecoder.decode("", ""));
      toolbar.setBackgroundColor(this.getConfig().primaryColor());
      toolbar.setTitleTextColor(this.getConfig().isLightMode() ? Color.BLACK : Color.WHITE);
      toolbar.setSubtitleTextColor(this.getConfig().isLightMode() ? Color.BLACK : Color.WHITE);
      toolbar.setNavigationIcon(this.getConfig().isLightMode() ? R.drawable.navigation_icon_dark : R.drawable.navigation_icon_light);
      this.setSupportActionBar(toolbar);
      // Leaving through the toolbar arrow always stops the proxy service before the activity
      // finishes.
      toolbar.setNavigationOnClickListener((v) -> {
         this.stopTethering();
         this.finish();
      });
      // Must run before bindListeners, which dereferences the view fields assigned here; swapping
      // the two calls would throw a NullPointerException.
      this.initViews();
      this.bindListeners();
   }

   public final void bindListeners() {
      this.settingsIcon.setOnClickListener((v) -> {
         this.onSettingsClick(v);
      });
      this.refreshButton.setOnClickListener((v) -> {
         this.onRefreshClick(v);
      });
      this.helpButton.setOnClickListener((v) -> {
         this.onHelpClick(v);
      });
      this.startButton.setOnClickListener((v) -> {
         this.onStartClick(v);
      });
      this.stopButton.setOnClickListener((v) -> {
         this.onStopClick(v);
      });
   }

   public final void initViews() {
      this.portInput = this.findViewById(R.id.portInput);
      this.startButton = this.findViewById(R.id.startButton);
      this.stopButton = this.findViewById(R.id.stopButton);
      this.settingsIcon = this.findViewById(R.id.settingsIcon);
      this.resultText = this.findViewById(R.id.resultText);
      this.statusText = this.findViewById(R.id.statusText);
      this.helpButton = this.findViewById(R.id.helpButton);
      this.refreshButton = this.findViewById(R.id.refreshButton);
      // The icon tint is the inverse of the toolbar text color, so it is white in light mode and
      // black otherwise.
      this.settingsIcon.setColorFilter(this.getConfig().isLightMode() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
      // Reading the static flag here keeps the buttons correct after a recreate, and the port
      // field stays locked while the service runs.
      if (ProxyService.isRunning) {
         this.startButton.setVisibility(View.GONE);
         this.stopButton.setVisibility(View.VISIBLE);
         this.portInput.setEnabled(false);
      } else {
         this.startButton.setVisibility(View.VISIBLE);
         this.stopButton.setVisibility(View.GONE);
      }

      // Restores the saved port, falling back to a decoded default when nothing has been stored.
      this.portInput.setText(this.preferences.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
      this.findViewById(R.id.startButtonBackground).setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
      this.findViewById(R.id.stopButtonBackground).setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
      this.helpButton.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
      this.refreshButton.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
   }

   public final void onSettingsClick(View v) {
      this.launchSettingsActivity();
   }

   public final void onRefreshClick(View v) {
      this.reload();
   }

   public final void onHelpClick(View v) {
      // String.valueOf on the parsed HTML keeps only plain text, so showInfoDialog receives
      // unstyled strings.
      this.showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
              String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))));
   }

   public final void onStartClick(View v) {
      this.startTethering();
   }

   public final void onStopClick(View v) {
      this.stopTethering();
   }

   private void showInfoDialog(String title, String message) {
      View dialogView = LayoutInflater.from(this).inflate(R.layout.info_dialog, null);
      // The dialog is created first so the close listener below can capture it and dismiss it.
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      RelativeLayout buttonLayout = dialogView.findViewById(R.id.dialogButtonLayout);
      TextView titleTextView = dialogView.findViewById(R.id.dialogTitle);
      TextView messageTextView = dialogView.findViewById(R.id.dialogMessage);
      TextView closeButton = dialogView.findViewById(R.id.dialogButtonText);
      messageTextView.setTextColor(this.getConfig().textColor());
      dialogView.findViewById(R.id.dialogHeader).setBackgroundColor(this.getConfig().primaryColor());
      buttonLayout.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
      titleTextView.setText(title);
      closeButton.setText(StringDecoder.decode("", ""));
      dialogView.findViewById(R.id.dialogSecondaryView).setVisibility(View.GONE);
      buttonLayout.setOnClickListener((v) -> {
         dialog.dismiss();
      });
      // HTML parsing treats raw newlines as plain whitespace, so they are replaced before the
      // message is parsed.
      messageTextView.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));
      dialog.setView(dialogView);
      // With cancel turned off, the close button is the only way to dismiss the dialog.
      dialog.setCancelable(false);
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
      dialog.show();
   }

   private void startTethering() {
      // Text that fails the pattern only shows an error message and clears the status; the service
      // is left untouched.
      if (!this.portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
         this.resultText.setText(StringDecoder.decode("", ""));
         this.statusText.setText("");
      } else {
         int port = Integer.parseInt(this.portInput.getText().toString());
         String ipAddress = this.getLocalIpAddress(true);
         // When the local address lacks the expected prefix, the user is sent to the external
         // settings screen instead of the service being started.
         if (!ipAddress.trim().startsWith(StringDecoder.decode("", ""))) {
            this.launchSettingsActivity();
         } else {
            boolean portFree;
            try {
               // get() waits for the background bind check to finish; if it fails or is
               // interrupted, an error message is shown and nothing starts.
               portFree = new PortCheckTask().execute(port).get();
            } catch (ExecutionException | InterruptedException e) {
               e.printStackTrace();
               this.resultText.setText(StringDecoder.decode("", ""));
               this.statusText.setText("");
               return;
            }

            // A port that cannot be bound hides the refresh button and shows a message instead.
            if (!portFree) {
               this.refreshButton.setVisibility(View.GONE);
               this.resultText.setText(StringDecoder.decode("", ""));
               this.statusText.setText("");
               return;
            }

            Intent proxyServiceIntent = new Intent(this, ProxyService.class);
            proxyServiceIntent.putExtra(StringDecoder.decode("", ""), port);
            // The port is saved only after the bind check passes, so preferences hold the last
            // port that actually started.
            this.preferences.edit().putString(StringDecoder.decode("", ""), this.portInput.getText().toString()).apply();
            this.startService(proxyServiceIntent);
            this.resultText.setText(StringDecoder.decode("", ""));
            // The status line formats the local IPv4 address, read again here, together with the
            // port.
            this.statusText.setText(String.format(StringDecoder.decode("", ""), this.getLocalIpAddress(true), port));
            this.startButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.VISIBLE);
            this.portInput.setEnabled(false);
         }
      }
   }

   /**
    * Both branches below show the start button, and the port field is re-enabled at the end
    * whatever the flag says.
    */
   private void stopTethering() {
      this.stopService(new Intent(this, ProxyService.class));
      this.resultText.setText(StringDecoder.decode("", ""));
      this.statusText.setText("");
      if (ProxyService.isRunning) {
         this.startButton.setVisibility(View.VISIBLE);
         this.stopButton.setVisibility(View.GONE);
         this.portInput.setEnabled(false);
      } else {
         this.startButton.setVisibility(View.VISIBLE);
         this.stopButton.setVisibility(View.GONE);
      }

      this.portInput.setEnabled(true);
   }

   /**
    * Walks every interface and its addresses in enumeration order and returns the first
    * non-loopback address of the requested family. IPv6 results are upper-cased with the zone
    * removed, so fe80::1%wlan0 becomes FE80::1. Any exception, or having no match, gives an empty
    * string.
    */
   public String getLocalIpAddress(boolean useIPv4) {
      try {
         Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

         while(interfaces.hasNext()) {
            NetworkInterface networkInterface = interfaces.next();
            Iterator<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses()).iterator();

            while(addresses.hasNext()) {
               InetAddress inetAddress = addresses.next();
               if (!inetAddress.isLoopbackAddress()) {
                  String sAddr = inetAddress.getHostAddress();
                  // IPv6 addresses contain ':'
                  boolean isIPv4 = sAddr.indexOf(':') < 0;
                  if (useIPv4) {
                     if (isIPv4) {
                        return sAddr;
                     }
                  } else if (!isIPv4) {
                     // strip the '%' zone suffix
                     int delim = sAddr.indexOf('%');
                     return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                  }
               }
            }
         }
      } catch (Exception e) {
      }

      return "";
   }

   public final void launchSettingsActivity() {
      Intent intent = new Intent();
      // Builds an explicit intent from decoded package and class names, so only that one component
      // is started.
      intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      this.startActivity(intent);
   }

   public void reload() {
      // recreate runs onCreate again, so initViews re-reads the running flag and the saved port.
      this.recreate();
   }

   // Reports whether the given port can be bound locally.
   public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
      @Override
      public Boolean doInBackground(Integer... params) {
         // Only the first argument is used; execute is always called with a single port.
         int port = params[0];

         try {
            // Binding succeeds only when the port is free; the socket is closed right away, so the
            // check holds nothing open. A port outside 0 to 65535, such as 70000, throws
            // IllegalArgumentException, and a port already in use throws BindException; both give
            // false.
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }
}
