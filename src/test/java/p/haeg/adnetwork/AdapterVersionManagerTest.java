/*
 * Checks AdapterVersionManager on two jobs: classifying each ad SDK against a support JSON of
 * ad_ver entries, and reading each SDK's version. The classes are COMPATIBLE, VERSION_MISMATCH and
 * NOT_SUPPORTED, and mismatches are passed to a listener.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdapterVersionManagerTest {
    @Test
    public void findsTheAdSdksPresentAndReportsVersionMismatches() throws Exception {
        // bid_machine expects 3.2.0 and ends COMPATIBLE. chartboost expects 9.7.0, but the version
        // found is 9.8.1, so it ends VERSION_MISMATCH.
        JSONObject support = new JSONObject("{\"chartboost\":[{\"ad_ver\":\"9.7.0\"}],\"bid_machine\":[{\"ad_ver\":\"3.2.0\"}]}");
        AdapterVersionManager.INSTANCE.configure(support, null, true);
        Map<AdSdk, AdapterMismatchInfo> mismatches = new HashMap<>();
        // The listener is set after configure, yet the map ends with one entry, so mismatches
        // found by configure still reach it.
        AdapterVersionManager.INSTANCE.setMismatchListener(mismatches::putAll);

        assertEquals(AdapterStatus.COMPATIBLE, AdapterVersionManager.INSTANCE.getAdapterStatus(AdSdk.BID_MACHINE));
        assertEquals(AdapterStatus.VERSION_MISMATCH, AdapterVersionManager.INSTANCE.getAdapterStatus(AdSdk.CHARTBOOST));
        // FACEBOOK has no entry in the support JSON and comes out NOT_SUPPORTED.
        assertEquals(AdapterStatus.NOT_SUPPORTED, AdapterVersionManager.INSTANCE.getAdapterStatus(AdSdk.FACEBOOK));
        assertFalse(AdapterVersionManager.INSTANCE.getAdapterStates().containsKey(AdSdk.MESON));
        assertEquals(1, mismatches.size());
        assertEquals("9.8.1", mismatches.get(AdSdk.CHARTBOOST).getSdkVersion());
        // After configure is called with true as its third argument, the AdQuality log holds the
        // networks debugger output.
        assertTrue(ShadowLog.getLogsForTag("AdQuality").stream().anyMatch(log -> log.msg.contains("AD NETWORKS DEBUGGER")));
    }

    @Test
    public void versionsAreReadAsEachSdkWritesThem() {
        AdapterVersionManager.INSTANCE.configure(null, null, false);
        assertEquals("9.10.2", AdapterVersionManager.INSTANCE.getVersion(AdSdk.AMAZON));
        assertEquals("16.8.61", AdapterVersionManager.INSTANCE.getVersion(AdSdk.MINTEGRAL));
        // MESON reads as "0.0.0" and is also absent from getAdapterStates.
        assertEquals("0.0.0", AdapterVersionManager.INSTANCE.getVersion(AdSdk.MESON));
    }
}
