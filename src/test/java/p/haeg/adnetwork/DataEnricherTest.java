/*
 * Checks that a DataEnricherAdapter attached to a MediaTracker turns a Base64 ad tag into the HTML
 * it encodes once markup arrives, so the decoded markup is what ends up in creativeTexts. The
 * tracker is attached to a stub AdDataHolder whose content is the tag, a markup callback is then
 * fired by hand, and a latch waits for collection to finish.
 */
package p.haeg.adnetwork;

import android.util.Base64;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A handler's enricher rewrites the creative before it is checked against the block list. */
@RunWith(RobolectricTestRunner.class)
public class DataEnricherTest {
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";

    @Test
    public void aBase64TagIsCheckedAsTheMarkupItEncodes() throws Exception {
        // NO_WRAP keeps the whole encoding on one line, so the tag holds no line breaks.
        String tag = Base64.encodeToString(BAD.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        AdDataHolder holder = new AdDataHolder() {
            @Override
            public AdSdk getSdk() {
                return AdSdk.GAM;
            }

            @Override
            public String getAdUnitId() {
                return "unit";
            }

            @Override
            public String getAdContent() {
                return tag;
            }
        };
        MediaTracker tracker = new MediaTracker(AdFormat.BANNER, null, null, false, true, true);
        CountDownLatch collected = new CountDownLatch(1);
        // The callback only counts the latch down; it returns Unit.INSTANCE because it implements
        // a Kotlin function type from Java.
        tracker.setOnCollected(t -> {
            collected.countDown();
            return Unit.INSTANCE;
        });
        tracker.attach("unit", holder, null, new DataEnricherAdapter());
        // Before any markup arrives nothing collected names the blocked host, so attach alone does
        // not put the decoded tag into creativeTexts.
        assertFalse(tracker.creativeTexts().stream().anyMatch(text -> text.contains("malware-casino.example")));

        // Fires the JS wrapper's markup callback directly, with an empty WeakReference and a
        // harmless page; the decoded BAD markup expected below can only come from the enricher
        // reading the tag.
        tracker.getJsWrapperFlow().getOnMarkup().invoke(new WeakReference<>(null), "<html><body>banner</body></html>");
        // Waits at most 5 seconds; await returns false on timeout, so the test fails instead of
        // hanging.
        assertTrue(collected.await(5, TimeUnit.SECONDS));
        assertTrue(tracker.creativeTexts().toString(), tracker.creativeTexts().contains(BAD));
    }
}
