package analytics;

import android.os.Bundle;

/** The connector through which other Firebase pieces (their origin names them) log to Analytics. */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);

    AnalyticsConnectorHandle registerListener(String origin, AnalyticsConnectorListener listener);
}
