/*
 * Parses one SDK's section of a JSON config into three parts with one Gson: raw and core as
 * RefJsonConfigAdNetworksDetails, and prebid as PrebidConfig. The constructor picks the sdkPath
 * object out of the data and calls parseAll, which runs parseRaw, parseCore and parsePrebid in
 * turn. parseDetails reads any other key of the same section into a given type. Player configs are
 * delegated to the base's getPlayerConfigForOwner.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class RawCorePrebidConfig extends PlayerConfigHolder implements PlayerAdapter {

    public final Gson gson = new GsonBuilder().create();

    public RefJsonConfigAdNetworksDetails coreConfig;
    public RefJsonConfigAdNetworksDetails rawConfig;
    public PrebidConfig prebidConfig = new PrebidConfig();

    public JSONObject json = new JSONObject();

    /**
     * Field initializers, json's included, run only after super returns. So anything the base
     * constructor calls sees json as null, and parseDetails returns its fallback in that case.
     */
    public RawCorePrebidConfig(@Nullable JSONObject aferoData, String sdkPath) {
        super(aferoData, sdkPath);
        // Without the sdkPath section, json stays empty: raw, core and prebid keep default objects.
        if (aferoData != null && aferoData.optJSONObject(sdkPath) != null) {
            this.json = aferoData.optJSONObject(sdkPath);
        }
        parseAll();
    }

    @NonNull
    @Override
    public RefPlayerConfigBase getPlayerConfig(@NotNull DataType dataType, @NotNull PlayerConfigOwner owner) {
        return getPlayerConfigForOwner(dataType, owner);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    @NonNull
    @Override
    public PrebidConfig getRepository() {
        return prebidConfig;
    }

    public final void parseRaw() {
        final JSONObject rawJson = json.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // After parseRaw, rawConfig is non-null either way, because an absent or non-object
            // "raw" yields a default instance; the @NonNull getter relies on this once parsing has
            // run.
            rawConfig = gson.fromJson(rawJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseCore() {
        final JSONObject coreJson = json.optJSONObject("core");
        if (coreJson == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            coreConfig = gson.fromJson(coreJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parsePrebid() {
        final JSONObject prebidJson = json.optJSONObject("prebid");
        // Unlike raw and core, an absent "prebid" builds no new default; prebidConfig keeps its
        // previous value, an empty config at first.
        if (prebidJson != null) {
            prebidConfig = gson.fromJson(prebidJson.toString(), PrebidConfig.class);
        }
    }

    /** The entry under key parsed as type, or fallback when the section has no such object. */
    public final <T> T parseDetails(@NonNull String key, @NonNull Class<T> type, @Nullable T fallback) {
        final JSONObject entry = json == null ? null : json.optJSONObject(key);
        // For example, with json {"x":{...}}, parseDetails("x", T, f) parses that object into T,
        // while a missing "x" or a string value under "x" returns f.
        return entry == null ? fallback : gson.fromJson(entry.toString(), type);
    }

    public void parseAll() {
        parseRaw();
        parseCore();
        parsePrebid();
    }
}
