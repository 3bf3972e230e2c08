// Replacement for the Firebase app instance that the analytics connector is handed: whether the app tracks
// its data-collection setting, and that setting's default.
package core;

public class AppInstance {
    private final boolean tracksDataCollection;
    private final boolean dataCollectionDefaultEnabled;

    public AppInstance(boolean tracksDataCollection, boolean dataCollectionDefaultEnabled) {
        this.tracksDataCollection = tracksDataCollection;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean tracksDataCollection() {
        return tracksDataCollection;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
