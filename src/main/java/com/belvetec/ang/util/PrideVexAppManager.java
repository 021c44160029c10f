/*
 * Activity screen where the user picks which installed apps are selected for per-app tunnelling,
 * and sets two per-app options through a pair of switches. onCreate wires the toolbar, both
 * switches and their status texts to the shared config and the default preferences. onResume
 * refreshes those texts and starts a worker thread. That thread sends message 1 to uiHandler,
 * builds the app list and adapter once, then sends message 2; the handler spins a bottom sheet for
 * the first message, and for the second attaches the list and hides the sheet. Every checkbox or
 * name tap changes one AppEntry and calls saveSelection, which rebuilds the whole selection from
 * appList.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppEntry;
import unnamed.DeviceUtils;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.StringDecoder;

/**
 * Implements both listener interfaces so that this one instance handles the checkbox change and
 * the name tap of every row.
 */
public class PrideVexAppManager extends OpenVPNClientBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Built once by initAdapter on the worker thread, and set on the list only when message 2
     * reaches uiHandler.
     */
    public ListAdapter appAdapter;
    /**
     * Raw list of AppEntry shared by the adapter, the scroll listener and saveSelection; it stays
     * null until initAdapter runs, which is why saveSelection checks it.
     */
    public ArrayList appList;
    /**
     * Set once the adapter exists, so later resumes reuse the loaded list instead of loading it
     * again; nothing shown resets it.
     */
    public boolean adapterReady = false;
    public ListView appListView;
    /**
     * One set reused across saves: it is cleared and refilled each time, and this same instance is
     * passed to the config and to the preferences.
     */
    public Set selectedPackages = new HashSet<>();
    public ImageView loadingIcon;
    public TextView sectionView;
    public BottomSheetBehavior sheetBehavior;
    /**
     * Points at this activity and is assigned near the end of onCreate, which runs before any row
     * exists; rows register it as their listener.
     */
    public PrideVexAppManager managerRef;
    public TextView statusView;
    public TextView secondaryStatusView;
    public Button toggleButton;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity;
     * messages sent from the worker thread are therefore handled on that thread.
     */
    public final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 1: show the loading sheet, 2: attach the loaded list and hide the sheet
            switch (msg.what) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    appListView.setAdapter(appAdapter);
                    appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        // Remains false until the first scroll state change, so onScroll calls
                        // made while the adapter is being attached do not show the section letter.
                        private boolean scrollActive;

                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if (scrollActive) {
                                String appName;

                                // firstVisibleItem can index appList directly because the adapter
                                // wraps that same list.
                                appName = ((AppEntry) appList.get(firstVisibleItem)).getName();
                                // Only names of two or more characters show their first letter,
                                // e.g. "Maps" shows "M"; null, empty and one-character names take
                                // the else branch.
                                if (appName != null && appName.length() > 1) {
                                    sectionView.setText(((AppEntry) appList.get(firstVisibleItem)).getName().substring(0, 1));
                                } else {
                                    sectionView.setText(StringDecoder.a("", ""));
                                }
                                sectionView.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                            scrollActive = true;
                            // The letter stays visible through touch scrolling and flings and is
                            // hidden once the list comes to rest.
                            if (scrollState == SCROLL_STATE_IDLE) {
                                sectionView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    hideSheet();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void hideSheet() {
        // hideSheet can also run from back navigation and the toolbar, so the icon is checked
        // before its animation is cleared.
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showLoading() {
        ((TextView) findViewById(R.id.I3)).setText(StringDecoder.a("", ""));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Pivots at 0.37 of the parent in both axes and turns once every 2000 ms; the animation
        // repeats until hideSheet clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * Maps a uid to its packages and returns that package's icon, or the bundled drawable whenever
     * the lookup cannot give exactly one package.
     */
    public Drawable getAppIcon(int uid) {
        Drawable applicationIcon;
        PackageManager packageManager = getPackageManager();
        String[] packagesForUid = packageManager.getPackagesForUid(uid);
        Drawable drawable = getResources().getDrawable(R.drawable.u);

        // A uid shared by two packages gives a length of 2 and gets the default; an unknown uid
        // gives null and also gets the default.
        if (packagesForUid == null || packagesForUid.length != 1) {
            return drawable;
        }
        try {
            applicationIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(packagesForUid[0], 0));
        } catch (Exception e) {
            applicationIcon = drawable;
        }
        return applicationIcon;
    }

    /**
     * The toggle button is shown only while the first option is off.
     */
    public final void updateTunnelStatus(boolean isRunning) {
        if (isRunning) {
            statusView.setText(StringDecoder.a("", ""));
            toggleButton.setVisibility(View.GONE);
        } else {
            statusView.setText(StringDecoder.a("", ""));
            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    public final void updateSecondaryStatus(boolean isEnabled) {
        if (isEnabled) {
            secondaryStatusView.setText(StringDecoder.a("", ""));
        } else {
            secondaryStatusView.setText(StringDecoder.a("", ""));
        }
    }

    /**
     * Listener for the first switch; it keeps the status text, the config and the stored flag in
     * step. It is attached before onCreate restores the switch, so restoring a true value runs
     * this once and writes back the same value.
     */
    public final void onFirstToggled(SharedPreferences preferences, CompoundButton compoundButton, boolean isChecked) {
        updateTunnelStatus(isChecked);
        getConfig().setPerAppEnabled(isChecked);
        preferences.edit().putBoolean(StringDecoder.a("", ""), isChecked).apply();
    }

    public final void onSecondToggled(SharedPreferences preferences, CompoundButton compoundButton, boolean isChecked) {
        updateSecondaryStatus(isChecked);
        getConfig().setPerAppBypass(isChecked);
        preferences.edit().putBoolean(StringDecoder.a("", ""), isChecked).apply();
    }

    /**
     * Tapping the status text flips the switch. setChecked also fires onFirstToggled, so the
     * config and the preference are each written twice with the same value.
     */
    public final void onFirstRowClicked(SwitchCompat switchCompat, SharedPreferences preferences, View view) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
            getConfig().setPerAppEnabled(false);
            updateTunnelStatus(false);
            preferences.edit().putBoolean(StringDecoder.a("", ""), false).apply();
        } else {
            switchCompat.setChecked(true);
            getConfig().setPerAppEnabled(true);
            updateTunnelStatus(true);
            preferences.edit().putBoolean(StringDecoder.a("", ""), true).apply();
        }
    }

    public final void onSecondRowClicked(SwitchCompat switchCompat, SharedPreferences preferences, View view) {
        if (switchCompat.isChecked()) {
            switchCompat.setChecked(false);
            getConfig().setPerAppBypass(false);
            updateSecondaryStatus(false);
            preferences.edit().putBoolean(StringDecoder.a("", ""), false).apply();
        } else {
            switchCompat.setChecked(true);
            getConfig().setPerAppBypass(true);
            updateSecondaryStatus(true);
            preferences.edit().putBoolean(StringDecoder.a("", ""), true).apply();
        }
    }

    /**
     * Runs on the worker thread started by onResume; the entries come from AppEntry.loadApps with
     * the default preferences.
     */
    public final void initAdapter() {
        appList = AppEntry.loadApps(this, PrideVexApplication.getDefaultPreferences());
        final LayoutInflater inflater = LayoutInflater.from(this);
        appAdapter = new ArrayAdapter(this, R.layout.q, R.id.C2, appList) {
            public View getView(int position, View convertView, ViewGroup parent) {
                AppRowHolder holder;

                // Only newly inflated rows get a holder and listeners; recycled rows take their
                // holder back from the view tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.q, parent, false);
                    holder = new AppRowHolder();
                    holder.rowLayout = convertView.findViewById(R.id.X2);
                    holder.iconView = convertView.findViewById(R.id.B2);
                    holder.checkBox = convertView.findViewById(R.id.A2);
                    holder.nameView = convertView.findViewById(R.id.C2);
                    holder.nameView.setTextColor(getConfig().getDefaultIcon());
                    holder.nameView.setOnClickListener(managerRef);
                    convertView.setTag(holder);
                    holder.checkBox.setOnCheckedChangeListener(managerRef);
                } else {
                    holder = (AppRowHolder) convertView.getTag();
                }
                AppEntry entry = (AppEntry) appList.get(position);
                // The checkbox is tagged with its entry and the name is tagged with its checkbox,
                // so both listeners can get from the view they receive back to the AppEntry.
                holder.iconView.setTag(entry.getUid());
                holder.iconView.setImageDrawable(getAppIcon(entry.getUid()));
                holder.nameView.setText(entry.getName());
                holder.checkBox.setTag(entry);
                // The checkbox tag is set first, so if this call changes a recycled checkbox,
                // onCheckedChanged writes the row's own state into this row's entry and saves. In
                // the opposite order, the previous entry shown in the row would take this one's
                // state.
                holder.checkBox.setChecked(entry.isSelected());
                holder.nameView.setTag(holder.checkBox);
                // Rows whose name is empty are collapsed with GONE.
                holder.rowLayout.setVisibility((entry.getName().length() == 0 || entry.getName().isEmpty()) ? View.GONE : View.VISIBLE);
                return convertView;
            }
        };
        adapterReady = true;
    }

    /**
     * Rebuilds the selection from scratch rather than applying a delta: with three entries of
     * which two are selected, the set ends with those two uid names and the string holds both,
     * each followed by the separator. Any exception is logged, not thrown.
     */
    public final void saveSelection() {
        try {
            if (appList != null) {
                if (selectedPackages != null) {
                    selectedPackages.clear();
                }
                SharedPreferences.Editor writeEditor = PrideVexApplication.getDefaultPreferences().edit();
                StringBuilder selectedAppsBuilder = new StringBuilder();
                Iterator<AppEntry> entryIterator = appList.iterator();
                while (entryIterator.hasNext()) {
                    AppEntry entry = entryIterator.next();
                    if (entry.isSelected()) {
                        selectedAppsBuilder.append(entry.getUidName()).append(StringDecoder.a("", ""));
                        selectedPackages.add(entry.getUidName());
                    }
                }
                // The config receives the same set instance that is then stored under the
                // string-set key.
                getConfig().setAllowedApps(selectedPackages);
                writeEditor.putString(StringDecoder.a("", ""), selectedAppsBuilder.toString()).apply();
                writeEditor.putStringSet(StringDecoder.a("", ""), selectedPackages).apply();
            }
        } catch (Exception e) {
            addLogInfo(e.toString());
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        hideSheet();
        finish();
    }

    /**
     * A checkbox without an entry tag still triggers a save of the current list.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppEntry entry = (AppEntry) compoundButton.getTag();

        if (entry != null) {
            entry.setSelected(isChecked);
        }
        saveSelection();
    }

    /**
     * Name views carry their row's checkbox as the tag. Flipping the entry and then calling
     * setChecked also runs onCheckedChanged, which stores the same value and saves once before the
     * save below.
     */
    public void onClick(View view) {
        AppEntry entry;

        CheckBox checkBox = (CheckBox) view.getTag();
        entry = (AppEntry) checkBox.getTag();
        if (entry != null) {
            entry.setSelected(!entry.isSelected());
            checkBox.setChecked(entry.isSelected());
        }
        saveSelection();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DeviceUtils(this);
        setContentView(R.layout.p);
        final SharedPreferences preferences = PrideVexApplication.getDefaultPreferences();
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        Toolbar toolbar = findViewById(R.id.q5);
        toolbar.setTitle(getResources().getString(R.string.b));
        toolbar.setSubtitle(StringDecoder.a("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setNavigationIcon(getConfig().isAdvanced() ? R.drawable.b : R.drawable.c);
        setSupportActionBar(toolbar);
        toggleButton = findViewById(R.id.W1);
        statusView = findViewById(R.id.Z1);
        secondaryStatusView = findViewById(R.id.a2);
        final SwitchCompat firstSwitch = findViewById(R.id.X1);
        final SwitchCompat secondSwitch = findViewById(R.id.Y1);
        sectionView = findViewById(R.id.G2);
        View sheet = findViewById(R.id.K3);
        loadingIcon = findViewById(R.id.H3);
        sheetBehavior = BottomSheetBehavior.from(sheet);
        // The sheet starts hidden; only message 1 expands it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(R.id.J3).setBackgroundColor(getConfig().getErrorColor());
        loadingIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        sectionView.setBackgroundColor(getConfig().getPrimaryColor());
        statusView.setTextColor(getConfig().getDefaultIcon());
        secondaryStatusView.setTextColor(getConfig().getDefaultIcon());
        toolbar.setNavigationOnClickListener(view -> {
            hideSheet();
            finish();
        });
        // Listeners are attached before the switches are restored from the config, so the restore
        // goes through the same handlers as a user toggle.
        firstSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onFirstToggled(preferences, compoundButton, isChecked));
        secondSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onSecondToggled(preferences, compoundButton, isChecked));
        firstSwitch.setChecked(getConfig().isPerAppEnabled());
        secondSwitch.setChecked(getConfig().isPerAppBypass());
        // Must be set before onResume builds rows, because getView registers this reference as
        // their listener.
        managerRef = this;
        statusView.setOnClickListener(view -> onFirstRowClicked(firstSwitch, preferences, view));
        secondaryStatusView.setOnClickListener(view -> onSecondRowClicked(secondSwitch, preferences, view));
    }

    public void onResume() {
        super.onResume();
        // The status texts are refreshed on every resume, since the config may have changed while
        // the screen was away.
        updateTunnelStatus(getConfig().isPerAppEnabled());
        updateSecondaryStatus(getConfig().isPerAppBypass());
        // Load the app list off the UI thread, then hand it to the handler
        new Thread() {
            public void run() {
                // Messages 1 and 2 come from one thread and the same handler, so the sheet is
                // always shown before the list is attached and hidden.
                uiHandler.sendEmptyMessage(1);
                appListView = findViewById(R.id.E);
                // The first resume loads the apps; later resumes only attach the existing adapter
                // again.
                if (!adapterReady) {
                    initAdapter();
                }
                uiHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    // View holder for one row of the app list
    public static class AppRowHolder {
        public CheckBox checkBox;
        public ImageView iconView;
        public TextView nameView;
        /**
         * Container for the whole row, hidden when the entry's name is empty.
         */
        public TableLayout rowLayout;

        public AppRowHolder() {
        }
    }
}
