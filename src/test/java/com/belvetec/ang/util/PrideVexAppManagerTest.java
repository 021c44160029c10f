/*
 * Checks that PrideVexAppManager stores the apps a user ticks in VpnPreferences' allowed-apps set.
 * The test installs one package in Robolectric's package manager and removes a stored preference
 * entry before the activity reads it. It then opens the activity and waits until the list has an
 * adapter. A click on the row's checkbox adds the package to the set, and a click on the row's
 * name removes it again.
 */
package com.belvetec.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;

import unnamed.StringResolver;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.VpnPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrideVexAppManagerTest {

    @Test
    public void ticked_app_is_saved_where_the_tunnel_reads_it() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10123;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.nonLocalizedLabel = "Browser";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        // Maps uid 10123 back to the package name for code that looks packages up by uid.
        packages.setNameForUid(10123, "org.example.browser");

        // undecoded, the hidden key loadApps reads is "", where the app's start keeps an int
        PrideVexApplication.getDefaultPreferences().edit().remove(StringResolver.resolve("", "")).commit();
        PrideVexAppManager manager = Robolectric.buildActivity(PrideVexAppManager.class).setup().get();
        // onResume loads the list on a thread and hands it to the UI handler
        for (int i = 0; i < 250 && (manager.appListView == null || manager.appListView.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passing a null convertView makes the adapter build a fresh row for position 0, outside
        // the ListView's own layout.
        View row = manager.appAdapter.getView(0, null, manager.appListView);
        CheckBox box = row.findViewById(R.id.A2);

        box.performClick();
        // After one click the set holds exactly this package name.
        assertEquals(Collections.singleton("org.example.browser"), VpnPreferences.getInstance(app).getAllowedApps());

        // a tap on the name toggles the same row off again
        row.findViewById(R.id.C2).performClick();
        assertTrue(VpnPreferences.getInstance(app).getAllowedApps().isEmpty());
    }
}
