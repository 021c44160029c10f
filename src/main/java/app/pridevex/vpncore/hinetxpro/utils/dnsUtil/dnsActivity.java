package app.pridevex.vpncore.hinetxpro.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DeviceUtils;
import unnamed.DnsCallback;
import unnamed.DnsLookupTask;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.StringResolver;

public class dnsActivity extends OpenVPNClientBase implements DnsCallback {

    public TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.nsLookup));
        toolbar.setSubtitle(StringResolver.resolve("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_left_arrow_black_24dp : R.drawable.ic_left_arrow_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        statusView = findViewById(R.id.getDnsData);
        setupViews();
    }

    public final void setupViews() {
        final EditText inputView = findViewById(R.id.dnsDomain);
        final Spinner dnsSpinner = findViewById(R.id.dnsServers);
        final Button lookupButton = findViewById(R.id.dnsLookup);
         ((TextInputLayout) findViewById(R.id.etDns)).setBoxStrokeColor(getConfig().getPrimaryColor());
        findViewById(R.id.inputDomain).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        inputView.setTextColor(getConfig().getTextColor());

        lookupButton.setOnClickListener(v -> submitDnsQuery(inputView, dnsSpinner, v));
    }


    public final void submitDnsQuery(EditText inputView, Spinner dnsSpinner, View v) {
        String domain = inputView.getText().toString();


        if (domain.isEmpty() || dnsSpinner.getSelectedItemPosition() == 0) {
            DeviceUtils.showMessage(resString(R.string.nsLookup), StringResolver.resolve("", ""));
            return;
        }

        Object dnsServer = dnsSpinner.getSelectedItem();
        if (dnsServer != null) {
            DeviceUtils.showMessage(resString(R.string.nsLookup), StringResolver.resolve("", ""));
            new DnsLookupTask(this).execute(domain, dnsServer.toString());
        }
    }

    @Override
    public void onLookupResult(String output) {
        statusView.setText(output);
    }

}
