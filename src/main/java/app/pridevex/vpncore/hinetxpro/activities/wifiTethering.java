package app.pridevex.vpncore.hinetxpro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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

public class wifiTethering extends OpenVPNClientBase {
   public ImageView settingsIcon1;
   public EditText portInput;
   public Button startButton;
   public Button stopButton;
   public TextView resultText;
   public Button helpButton;
   public TextView statusText;
   public SharedPreferences preferences;
   public Button refreshButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setRequestedOrientation(-1);
      this.preferences = this.getSharedPreferences(StringDecoder.decode("", ""), 0);
      this.setContentView(R.layout.wifi_tethering);
      Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
      toolbar.setTitle(this.resString(R.string.wifiTetheringTitle));
      toolbar.setSubtitle(StringDecoder.decode("", ""));
      toolbar.setBackgroundColor(this.getConfig().primaryColor());
      toolbar.setTitleTextColor(this.getConfig().isLightMode() ? -16777216 : -1);
      toolbar.setSubtitleTextColor(this.getConfig().isLightMode() ? -16777216 : -1);
      toolbar.setNavigationIcon(this.getConfig().isLightMode() ? R.drawable.navigation_icon_dark : R.drawable.navigation_icon_light);
      this.setSupportActionBar(toolbar);
      toolbar.setNavigationOnClickListener((v) -> {
         this.stopTethering();
         this.finish();
      });
      this.initViews();
      this.bindListeners();
   }

   public final void bindListeners() {
      this.settingsIcon1.setOnClickListener((v) -> {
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
      this.portInput = (EditText)this.findViewById(R.id.portInput);
      this.startButton = (Button)this.findViewById(R.id.startButton);
      this.stopButton = (Button)this.findViewById(R.id.stopButton);
      this.settingsIcon1 = (ImageView)this.findViewById(R.id.settingsIcon);
      this.resultText = (TextView)this.findViewById(R.id.resultText);
      this.statusText = (TextView)this.findViewById(R.id.statusText);
      this.helpButton = (Button)this.findViewById(R.id.helpButton);
      this.refreshButton = (Button)this.findViewById(R.id.refreshButton);
      this.settingsIcon1.setColorFilter(this.getConfig().isLightMode() ? -1 : -16777216, PorterDuff.Mode.SRC_IN);
      if (ProxyService.isRunning) {
         this.startButton.setVisibility(8);
         this.stopButton.setVisibility(0);
         this.portInput.setEnabled(false);
      } else {
         this.startButton.setVisibility(0);
         this.stopButton.setVisibility(8);
      }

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
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      RelativeLayout loadingLayout = (RelativeLayout)dialogView.findViewById(R.id.dialogButtonLayout);
      TextView titleTextView = (TextView)dialogView.findViewById(R.id.dialogTitle);
      TextView messageTextView = (TextView)dialogView.findViewById(R.id.dialogMessage);
      TextView closeButton = (TextView)dialogView.findViewById(R.id.dialogButtonText);
      messageTextView.setTextColor(this.getConfig().textColor());
      dialogView.findViewById(R.id.dialogHeader).setBackgroundColor(this.getConfig().primaryColor());
      loadingLayout.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().primaryColor()));
      titleTextView.setText(title);
      closeButton.setText(StringDecoder.decode("", ""));
      dialogView.findViewById(R.id.dialogSecondaryView).setVisibility(8);
      loadingLayout.setOnClickListener((v) -> {
         dialog.dismiss();
      });
      messageTextView.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));
      dialog.setView(dialogView);
      dialog.setCancelable(false);
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
      dialog.show();
   }

   private void startTethering() {
      if (!this.portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
         this.resultText.setText(StringDecoder.decode("", ""));
         this.statusText.setText("");
      } else {
         int port = Integer.parseInt(this.portInput.getText().toString());
         String ipAddress = this.getLocalIpAddress(true);
         if (!ipAddress.trim().startsWith(StringDecoder.decode("", ""))) {
            this.launchSettingsActivity();
         } else {
            boolean portFree;
            try {
               portFree = (Boolean)(new PortCheckTask()).execute(new Integer[]{port}).get();
            } catch (ExecutionException | InterruptedException e) {
               e.printStackTrace();
               this.resultText.setText(StringDecoder.decode("", ""));
               this.statusText.setText("");
               return;
            }

            if (!portFree) {
               this.refreshButton.setVisibility(8);
               this.resultText.setText(StringDecoder.decode("", ""));
               this.statusText.setText("");
               return;
            }

            Intent proxyServiceIntent = new Intent(this, ProxyService.class);
            proxyServiceIntent.putExtra(StringDecoder.decode("", ""), port);
            this.preferences.edit().putString(StringDecoder.decode("", ""), this.portInput.getText().toString()).apply();
            this.startService(proxyServiceIntent);
            this.resultText.setText(StringDecoder.decode("", ""));
            this.statusText.setText(String.format(StringDecoder.decode("", ""), this.getLocalIpAddress(true), port));
            this.startButton.setVisibility(8);
            this.stopButton.setVisibility(0);
            this.portInput.setEnabled(false);
         }
      }
   }

   private void stopTethering() {
      this.stopService(new Intent(this, ProxyService.class));
      this.resultText.setText(StringDecoder.decode("", ""));
      this.statusText.setText("");
      if (ProxyService.isRunning) {
         this.startButton.setVisibility(0);
         this.stopButton.setVisibility(8);
         this.portInput.setEnabled(false);
      } else {
         this.startButton.setVisibility(0);
         this.stopButton.setVisibility(8);
      }

      this.portInput.setEnabled(true);
   }

   public String getLocalIpAddress(boolean useIPv4) {
      try {
         Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

         while(interfaces.hasNext()) {
            NetworkInterface networkInterface = (NetworkInterface)interfaces.next();
            Iterator addresses = Collections.list(networkInterface.getInetAddresses()).iterator();

            while(addresses.hasNext()) {
               InetAddress inetAddress = (InetAddress)addresses.next();
               if (!inetAddress.isLoopbackAddress()) {
                  String sAddr = inetAddress.getHostAddress();
                  // IPv6 addresses contain ':'
                  boolean isIPv4 = sAddr.indexOf(58) < 0;
                  if (useIPv4) {
                     if (isIPv4) {
                        return sAddr;
                     }
                  } else if (!isIPv4) {
                     // strip the '%' zone suffix
                     int delim = sAddr.indexOf(37);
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
      intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      this.startActivity(intent);
   }

   public void reload() {
      this.recreate();
   }

   // Reports whether the given port can be bound locally.
   public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
      @Override
      public Boolean doInBackground(Integer... params) {
         int port = params[0];

         try {
            ServerSocket ignored = new ServerSocket(port);
            ignored.close();
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }
}
