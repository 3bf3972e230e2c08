package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Interface for an ad adapter.
 *
 * @param <T> The type of reference for the ad adapter.
 */
public interface AdAdapter<T> {

  /**
   * Gets the data associated with the ad.
   *
   * @return The data associated with the ad.
   */
  @Nullable
  Object getData();

  /**
   * Sets the reference for the ad adapter.
   *
   * @param ref The reference for the ad adapter.
   */
  void setAdReference(@NonNull WeakReference<T> ref);

  /**
   * Releases the ad adapter.
   */
  void release();
}
