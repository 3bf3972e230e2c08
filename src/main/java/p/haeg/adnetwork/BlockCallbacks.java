package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

/** How the result tracker tells its handler of the verdict on the creative. */
public interface BlockCallbacks {
    void onAdBlocked(@NonNull WeakReference<WebView> content, @NonNull Set<AdBlockReason> reasons);

    void onAdBlockReported(@NonNull WeakReference<WebView> content, @NonNull Set<AdBlockReason> responseReasons, @NonNull Set<AdBlockReason> enrichReasons);

    void onAdTypeExtracted();

    void onFinish();

    boolean wasBlocked();

    boolean wasBlockReported();
}
