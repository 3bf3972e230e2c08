// Replacement for Firebase's event that the app's data-collection default changed.
package core;

public class DataCollectionChange {
    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}
