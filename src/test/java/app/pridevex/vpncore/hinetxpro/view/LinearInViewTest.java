/*
 * Checks that LinearInView, in scale mode 1 and laid out at 200 by 100 pixels, leaves yScale at 0
 * after a single zero value is added, which is the flat-line-at-the-bottom case. The view is laid
 * out before addValue so that it already has a size when it scales.
 */
package app.pridevex.vpncore.hinetxpro.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinearInViewTest {
    @Test
    public void autoScaleWithEqualValuesDrawsAFlatLineAtTheBottom() {
        LinearInView graph = new LinearInView(RuntimeEnvironment.getApplication());
        graph.setScaleMode(1);
        graph.layout(0, 0, 200, 100);
        graph.addValue(0f); // every stored value is zero

        assertEquals(0f, graph.yScale, 0f);
    }
}
