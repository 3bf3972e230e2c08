package analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.ClxListenerLink;
import com.google.firebase.analytics.connector.internal.ConnectorRules;
import com.google.firebase.analytics.connector.internal.FiamListenerLink;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
  private static volatile AnalyticsConnector instance;
  @VisibleForTesting
  final AppMeasurementSdk appMeasurement;
  @VisibleForTesting
  final Map<String, Object> listeners;

  AnalyticsConnectorImpl(AppMeasurementSdk appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap<>();
  }

  @NonNull
  @KeepForSdk
  public static AnalyticsConnector getInstance(
      @NonNull FirebaseApp firebaseApp, @NonNull Context context, @NonNull Subscriber subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.isDefaultApp()) {
            subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
              boolean enabled = event.getPayload().enabled;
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

    if (ConnectorRules.isOriginAllowed(origin)) {
      if (ConnectorRules.isEventValid(name, params)) {
        if (ConnectorRules.isEventAllowed(origin, name, params)) {
          ConnectorRules.addOrigin(origin, name, params);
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
    if (ConnectorRules.isOriginAllowed(origin)) {
      if (ConnectorRules.isUserPropertyAllowed(origin, name)) {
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
    if (!ConnectorRules.isOriginAllowed(origin)) {
      return null;
    }
    if (isListenerRegistered(origin)) {
      return null;
    }
    // Only "fiam", "crash" and "clx" origins get a listener; one per origin.
    Object analyticsListener;
    if ("fiam".equals(origin)) {
      analyticsListener = new FiamListenerLink(appMeasurement, listener);
    } else if ("crash".equals(origin) || "clx".equals(origin)) {
      analyticsListener = new ClxListenerLink(appMeasurement, listener);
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
