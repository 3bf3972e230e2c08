/*
 * Checks how ErrorReporter samples reports by per-type rates taken from the block list
 * configuration, and that an AdRequest event with no type set still serializes with a meta field.
 */
package p.haeg.adnetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @Test
    public void reportsAreSampledByTheRateTheBlockListGivesTheirType() {
        // Worked example: SDK_EXCEPTION has its own rate of 1.0 and passes, while PIMP has no
        // entry, falls back to the default of 0.0 and is refused.
        SdkConfigHolder.INSTANCE.getBlockListConfig().applyConfig("{\"rates\":{\"default\":0.0,\"sdk_exception\":1.0}}");
        assertTrue(ErrorReporter.isRateAllowed(ErrorType.SDK_EXCEPTION));
        assertFalse(ErrorReporter.isRateAllowed(ErrorType.PIMP));
        // With no rates at all PIMP passes again; since the config lives on the SdkConfigHolder
        // singleton, this also leaves no rates for later tests.
        SdkConfigHolder.INSTANCE.getBlockListConfig().applyConfig("{}");
        assertTrue(ErrorReporter.isRateAllowed(ErrorType.PIMP));
    }

    @Test
    public void anEventWhoseTypeWasNeverSetStillBuildsItsBody() {
        assertTrue(new AdRequest(true).toMetaJson().has("meta"));
    }
}
