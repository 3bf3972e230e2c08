/*
 * Base for ad adapters: subclasses must implement load and getAdapterName, while the placement,
 * data-type and content-type getters default to null or UNKNOWN until a subclass overrides them.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AdBaseAdapter<T> implements AdAdapter<T> {
    public abstract void load();

    @Nullable
    public String getPlacementId() {
        return null;
    }

    @Nullable
    public String getPlacement() {
        return null;
    }

    @Nullable
    public AdDataSource getDataType() {
        return null;
    }

    @NotNull
    public AdContentType getContentType() {
        // Non-null default, so callers that use the content type need no null check.
        return AdContentType.UNKNOWN;
    }

    @NotNull
    public abstract String getAdapterName();

    /** load, setAdReference, getContentType, getDataType and release, under the names some adapters give them. */
    public void prepare() {
    }

    public void loadAd(@NotNull java.lang.ref.WeakReference<T> adView) {
    }

    @NotNull
    public AdContentType getAdType() {
        return getContentType();
    }

    @Nullable
    public AdDataSource getUiAdType() {
        return getDataType();
    }

    @Nullable
    public String getHtml() {
        return null;
    }

    public void clear() {
    }

    /** The names some holders call the reader's members by: read, the data source, reload. */
    public void extract(@NotNull java.lang.ref.WeakReference<T> ref) {
        setAdReference(ref);
    }

    public void refreshConfig() {
        load();
    }
}
