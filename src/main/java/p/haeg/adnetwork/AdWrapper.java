/*
 * Contract a wrapped ad implements so callers can forward its lifecycle events and read back its
 * result, ad object and unit id.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;

public interface AdWrapper {

    void onShow();

    void onLoad(@Nullable Object o);

    void onClose();

    AdResult getAdResult();

    void onError();

    @NonNull
    AdResult getResult();

    @Nullable
    Object getAdObject();

    void onDestroy();

    String getAdUnitId();

}
