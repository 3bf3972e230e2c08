package analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import core.AppInstance;
import core.DataCollectionChange;
import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
  private static volatile AnalyticsConnector instance;
  @VisibleForTesting
  final AppMeasurementSdk appMeasurement;
  @VisibleForTesting
  final Map listeners;

  AnalyticsConnectorImpl(AppMeasurementSdk appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap();
  }

  @NonNull
  @KeepForSdk
  public static AnalyticsConnector getInstance(
      @NonNull AppInstance firebaseApp, @NonNull Context context, @NonNull EventSubscriber subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.tracksDataCollection()) {
            subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
               DataCollectionChange firebaseDataCollectionDefaultChange = (DataCollectionChange) event.getPayload();
               boolean enabled = firebaseDataCollectionDefaultChange.enabled;
              synchronized (AnalyticsConnectorImpl.class) {
                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance))
                    .appMeasurement.zza(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsConnectorImpl(zzee
              .zzg(context, null, null, null, bundle).zzd());
        }
      }
    }
    return instance;
  }

  private final boolean isListenerRegistered(@NonNull String origin) {
    return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @KeepForSdk
  public void logEvent(@NonNull String origin, @NonNull String name, @NonNull Bundle params) {
    if (params == null) {
      params = new Bundle();
    }

    if (b_2.f(origin)) {
      if (b_2.d(name, params)) {
        if (b_2.c(origin, name, params)) {
          b_2.b(origin, name, params);
          appMeasurement.logEvent(origin, name, params);
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @KeepForSdk
  public void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value) {
    if (b_2.f(origin)) {
      if (b_2.g(origin, name)) {
        appMeasurement.setUserProperty(origin, name, value);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NonNull
  @KeepForSdk
  public AnalyticsConnectorHandle registerListener(
      @NonNull String origin, @NonNull AnalyticsConnectorListener listener) {
    Preconditions.checkNotNull(listener);
    if (!b_2.f(origin)) {
      return null;
    }
    if (isListenerRegistered(origin)) {
      return null;
    }
    AppMeasurementSdk appMeasurement = this.appMeasurement;
    // Only "fiam", "crash" and "clx" origins get a listener; one per origin.
    Object analyticsListener;
    if ("fiam".equals(origin)) {
      analyticsListener = new d_2(appMeasurement, listener);
    } else if ("crash".equals(origin) || "clx".equals(origin)) {
      analyticsListener = new f_2(appMeasurement, listener);
    } else {
      analyticsListener = null;
    }
    if (analyticsListener != null) {
      this.listeners.put(origin, analyticsListener);
      return new AnalyticsConnectorHandle() {
      };
    } else {
      return null;
    }
  }
}
