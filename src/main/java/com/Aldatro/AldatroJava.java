package com.Aldatro;

import android.content.pm.InstallSourceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AldatroJava {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private static String _token;
    private static String _game_id;
    private static String _session_id;
    private static int _event_seq;
    private static OkHttpClient _httpClient;
    private static long _time;
    private static long _sendDelay = 1;
    private static JSONArray _eventBuffer;

    public static void Init(String token, String gameId) {
        _time = System.currentTimeMillis();
        _token = token;
        _game_id = gameId;
        _session_id = randomIdString();
        _event_seq = 0;
        _httpClient = new OkHttpClient();
        _eventBuffer = new JSONArray();
    }

    public static void SendEvent(String name, String paramsJson, String fps) {
        if (fps == null || fps.isEmpty()) {
            fps = "[]";
        }

        determineAdvertisingInfo();
        _event_seq = _event_seq + 1;

        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
        String ts_client = dateFormatUTC.format(new Date());
        String ts_client_local = dateFormat.format(new Date());
        try {
            JSONObject payload = new JSONObject(paramsJson);

            payload.put("event", name);
            payload.put("fps", new JSONArray(fps));

            payload.put("ts_client", ts_client);
            payload.put("ts_client_local", ts_client_local);
            payload.put("event_seq", _event_seq);
            payload.put("event_id", randomIdString());
            payload.put("sid", _session_id);
            payload.put("test", false);

            if (_eventBuffer == null) {
                _eventBuffer = new JSONArray();
            }
            _eventBuffer.put(payload);

            if ((System.currentTimeMillis() - _time) / 1000 < _sendDelay && !name.equals("app_start")
                    && payload.getBoolean("batch_mode")) {
                // continue buffering
                return;
            }

            // reset
            _time = System.currentTimeMillis();
            JSONArray currentBuffer = _eventBuffer;
            _eventBuffer = new JSONArray();

            String bundleId = payload.getString("bundle_id");
            Request request = new Request.Builder()
                    .url("https://api.example/events/" + _game_id + "?bundle_id=" + bundleId)
                    .header("Authorization", "Bearer " + _token)
                    .post(RequestBody.create(JSON, currentBuffer.toString()))
                    .build();

            if (_httpClient == null) {
                _httpClient = new OkHttpClient();
            }

            _httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }
            });
        } catch (Exception ex) {
        }
    }

    public static void ShowGoogleCMPPopup() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        consentInformation.requestConsentInfoUpdate(
                UnityPlayer.currentActivity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        UnityPlayer.currentActivity,
                        loadAndShowError -> {
                            if(loadAndShowError != null) {
                                // Consent gathering failed.

                                    UnityPlayer.UnitySendMessage("[Aldatro]", "GooleCMPCallback", "Done");
                                    return;
                            }
                            UnityPlayer.UnitySendMessage("[Aldatro]", "GooleCMPCallback", "Done");
                        }
                ),
                requestConsentError -> {
                    // Consent gathering failed.
                    UnityPlayer.UnitySendMessage("[Aldatro]", "GooleCMPCallback", "Done");
                });
    }

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String IDFA;
    public static boolean CheckIdfa = false;

    private static void determineAdvertisingInfo() {
        CheckIdfa = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo;

                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());

                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        IDFA = adInfo.getId();
                        CheckIdfa = false;
                    }
                    else{
                        CheckIdfa = false;
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getInstallStore() {
        String result = "";

        try {
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo installSourceInfo = UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getInstallSourceInfo(UnityPlayer.currentActivity.getApplicationContext().getPackageName());

                if (installSourceInfo.getInstallingPackageName() != null) {
                    result = installSourceInfo.getInstallingPackageName();
                }
            } else {
                result = UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getInstallerPackageName(UnityPlayer.currentActivity.getApplicationContext().getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void showRatePopup() {
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished. No matter the result, we continue our app flow.
                    Log.i("Log", "Did show review popup.");
                });
            } else {
                // There was some problem, continue regardless of the result.
            }
        });
    }

    public static String getSessionId()
    {
        return _session_id;
    }

    private static String randomIdString(){
        Random r = new Random();
        StringBuilder sb = new StringBuilder(16);
        for(int i = 0; i < 16; i++)
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(r.nextInt(62)));
        return sb.toString();
    }

    public static void initializeFB() {
        AppEventsLogger logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
        logger.logEvent("ping");
        logger.flush();
    }
}
