package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Config of one AdMob or GAM ad format: creative-id data ("cid"), JSON details ("json") and tag pattern ("tag"). */
public class GamConfigHolder extends RawCorePrebidConfig {

    /** Labels the reflective read of the creative-id data. */
    public final ReflectionId reflectionId;

    public RefStringConfigAdNetworksDetails cidDetails = new RefStringConfigAdNetworksDetails();
    public RefJsonConfigAdNetworksDetails refJsonDetails = new RefJsonConfigAdNetworksDetails();
    public RefJsonConfigAdNetworksDetails tagDetails = new RefJsonConfigAdNetworksDetails();

    /**
     * Takes the section under key, as the parent does. Subclasses may replace json and then call
     * parseConfig themselves; the details keep their defaults until then.
     */
    public GamConfigHolder(@NonNull ReflectionId reflectionId, @Nullable JSONObject config, @Nullable String key) {
        super(config, key);
        this.reflectionId = reflectionId;
    }

    public void parseConfig() {
        parseCidDetails();
        parseRefJsonDetails();
    }

    public final void parseCidDetails() {
        cidDetails = parseDetails("cid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    public final void parseRefJsonDetails() {
        refJsonDetails = parseDetails("json", RefJsonConfigAdNetworksDetails.class, new RefJsonConfigAdNetworksDetails());
    }

    /** Reads "tag"; subclasses that use the tag pattern call it from parseConfig. */
    public void parseTagDetails() {
        tagDetails = parseDetails("tag", RefJsonConfigAdNetworksDetails.class, new RefJsonConfigAdNetworksDetails());
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidDetails() {
        return cidDetails;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRefJsonDetails() {
        return refJsonDetails;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagDetails() {
        return tagDetails;
    }

    /**
     * The text of the field named by the "cid" key, searched from ad through fields up to the depth
     * the config gives for the mediator and format; null when no such non-null field is reached.
     */
    @Nullable
    public String getRawMatch(@Nullable Object ad, @Nullable AdSdk mediator, @Nullable AdFormat adFormat) {
        String key = cidDetails.getKey();
        if (ad == null || key.isEmpty()) {
            return null;
        }
        try {
            Object value = findField(ad, key, cidDetails.getActualMd(mediator, adFormat), new IdentityHashMap<>());
            return value == null ? null : value.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    // Depth-first over instance fields, skipping platform classes and objects already visited.
    @Nullable
    private static Object findField(Object target, String name, int depth, Map<Object, Boolean> visited) throws IllegalAccessException {
        if (depth < 0 || visited.put(target, Boolean.TRUE) != null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != null && !isPlatformClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(target);
                if (value == null) {
                    continue;
                }
                if (field.getName().equals(name)) {
                    return value;
                }
                if (!isPlatformClass(value.getClass())) {
                    Object found = findField(value, name, depth - 1, visited);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isPlatformClass(Class<?> type) {
        String name = type.getName();
        return type.isArray() || name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") || name.startsWith("kotlin.");
    }
}
