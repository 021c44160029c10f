/*
 * Checks that the advanced settings screen writes each change straight into its config. Typing in
 * the first text field sets the region, clicking setting row 1 flips both checkbox 1 and option 1,
 * and the credentials button opens a dialog.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pridevex.vpncore.hinetxpro.R;

@RunWith(RobolectricTestRunner.class)
public class advanceSettingsTest {
    @Test
    public void editsAndOptionRowsAreStored() {
        advanceSettings activity = Robolectric.buildActivity(advanceSettings.class).setup().get();
        activity.editTexts[0].setText("eu-west");
        assertEquals("eu-west", activity.getConfig().getRegion());

        // The assertions compare against the prior state, so they hold whatever the stored default
        // of option 1 is.
        boolean before = activity.checkBoxes[1].isChecked();
        activity.findViewById(R.id.settingRow1).performClick();
        assertEquals(!before, activity.checkBoxes[1].isChecked());
        assertEquals(!before, activity.getConfig().isOption1Enabled());

        activity.findViewById(R.id.credentialsButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
