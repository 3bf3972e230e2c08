package analytics;

/** What registerListener hands back for a listener it took. */
public interface AnalyticsConnectorHandle {
}
