/*
 * Checks that starting the list screen with no intent extras makes it finish during setup.
 */
package app.pridevex.vpncore.hinetxpro.adapter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigSpinnerAdapterTest {

    @Test
    public void opened_without_a_category_the_list_closes() {
        assertTrue(Robolectric.buildActivity(ConfigSpinnerAdapter.class).setup().get().isFinishing());
    }
}
