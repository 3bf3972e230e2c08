/*
 * Starts the activity through Robolectric and checks that creation starts the injection entry
 * point with it, shows one toast, puts a UnityPlayer as the content view's first child and records
 * the start time.
 */
package com.Aldatro;

import android.view.ViewGroup;

import com.platinmods.Injection;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AldatroActivityTest {
    @Test
    public void startsInjectorToastUnityPlayerAndRecordsStartTime() {
        // Both bounds are whole seconds, like the int timestamp, so truncation is allowed for; a
        // start in the same second as before or after still passes.
        long before = System.currentTimeMillis() / 1000;
        AldatroActivity activity = Robolectric.buildActivity(AldatroActivity.class).setup().get();
        long after = System.currentTimeMillis() / 1000;

        assertSame(activity, Injection.startedWith);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        int started = AldatroActivity.getApplicationStartTimestamp();
        assertTrue(started >= before && started <= after);
    }
}
