/*
 * Pulls a rewarded ad's creative ID, and whether it carries video, out of the server data string
 * behind the ad. fetchCreative gets that string from the IRONSOURCE bridge's AdData or through
 * AdTagLoader. It parses the string into serverResponse and swaps the URL-encoded "adMarkup"
 * string for the parsed JSON object. The first bid then sets creativeId, and parseVideoSource sets
 * hasVideo, which getMediaType reads. serverResponse also acts as a done flag: once it is set,
 * later fetches return at once until reset clears it.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardedCreativeLoader extends AdBaseAdapter<Object> {
	public final AdSdk adSdk;
	public final AdFormat adFormat;
	public final String placementKey;

	public JSONObject serverResponse;
	public IronSourceRewardedConfig rewardedAd;
	public String creativeId = null;
	public boolean hasVideo = false;

	public RewardedCreativeLoader(IronSourceRewardedConfig rewardedAd, AdSdk adSdk, AdFormat adFormat, String placementKey) {
		this.rewardedAd = rewardedAd;
		this.adSdk = adSdk;
		this.adFormat = adFormat;
		this.placementKey = placementKey;
	}

	@Override
	public void load() {
		loadAdInstance();
	}

	@Override
	public void setAdReference(@NonNull WeakReference<Object> adRef) {
		// A fetch runs only once per ad, so reset must null serverResponse before the loader can
		// parse again.
		if (serverResponse != null) return;
		String serverData = null;

		if (adSdk == AdSdk.IRONSOURCE) {
			AdData adData = (AdData) ReflectionHelper.findFieldByType(AdData.class, ListenerRegistry.getInstance().getSdkInstance(), 3);

			if (adData == null) return;

			serverData = adData.getServerData();
		} else {
			// The config key is a format pattern, and placementKey fills its placeholder.
			String key = String.format(rewardedAd.getAdConfig().getKey(), placementKey);
			FieldValue<String> result = FieldReader.read(adRef.get(), key, rewardedAd.getAdConfig().getActualMd(adSdk, adFormat));
			if (result != null) {
				serverData = result.getValue();
			}
		}

		// Null or empty data leaves serverResponse null, so a later call can try again.
		if (!TextUtils.isEmpty(serverData)) {
			try {
				serverResponse = new JSONObject(serverData);
				// adMarkup arrives URL-encoded, and decoding it yields JSON text that replaces the
				// string in place, so getData returns one nested object. A missing adMarkup gives
				// "", which makes the JSONObject constructor throw into the catch below.
				// serverResponse is already set by then, so later fetches still return early.
				String adMarkup = URLDecoder.decode(serverResponse.optString("adMarkup", ""), "utf-8");
				JSONObject jsonObject = new JSONObject(adMarkup);
				serverResponse.put("adMarkup", jsonObject);

				if (serverResponse.getJSONObject("adMarkup").has("seatbid") && serverResponse.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
					JSONArray bid = serverResponse.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");

					if (bid.length() > 0) {
						JSONObject bid0 = bid.getJSONObject(0);
						// Prefers "creativeId" and falls back to "crid"; if the bid has neither,
						// optString returns "".
						creativeId = bid0.optString(bid0.has("creativeId") ? "creativeId" : "crid");

						parseVideoSource(bid0);
					}
				}
			} catch (JSONException | UnsupportedEncodingException e) {
				Logger.log(e);
			}
		}
	}

	public final void parseVideoSource(JSONObject jsonObject) {
		try {
			JSONObject videoSource = jsonObject.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
			// Any non-string value, or any non-empty string, under videoSource marks the ad as
			// video. For example, {"url":""} leaves hasVideo false and {"url":"x"} sets it true. A
			// missing ext/videoData/videoSource path throws, is logged and leaves hasVideo
			// unchanged.
			for (Iterator<String> it = videoSource.keys(); it.hasNext(); ) {
				Object source = videoSource.get(it.next());
				if (source instanceof String) {
					if (!((String) source).isEmpty()) {
						hasVideo = true;
					}
				} else {
					hasVideo = true;
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@Override
	@NonNull
	public AdContentType getContentType() {
		return hasVideo ? AdContentType.VIDEO : AdContentType.UNKNOWN;
	}

	@NonNull
	public String getCreativeId() {
		return creativeId;
	}

	@Override
	public void release() {
		serverResponse = null;
		creativeId = null;
		hasVideo = false;
	}

	@Override
	@NonNull
	public String getAdapterName() {
		return "RewardedCreativeLoader";
	}

	@Override
	public Object getData() {
		return serverResponse;
	}

	public final void loadAdInstance() {
		// Replaces the config passed to the constructor with the one AdConfigRepository holds for
		// IRONSOURCE rewarded, each time prepare runs.
		rewardedAd = (IronSourceRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
	}
}
