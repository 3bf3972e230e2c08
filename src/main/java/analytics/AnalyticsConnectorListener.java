package analytics;

import android.os.Bundle;

/** Hears the Analytics events logged for the origin it was registered for. */
public interface AnalyticsConnectorListener {
    void onMessageTriggered(int id, Bundle extras);
}
