/*
 * Gson exclusion strategy that never skips classes, always skips fields named "jumpResult" and
 * lets only one "creativeId" field through.
 */
package p.haeg.adnetwork;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class JsonFieldExclusion implements ExclusionStrategy {

    public int creativeIdCount = 0;

    public JsonFieldExclusion() {
    }

    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }

    // only the first "creativeId" field met is serialized
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        // The count lasts as long as the instance and is never reset, so a reused strategy skips
        // creativeId in every later serialization.
        if (fieldAttributes.getName().equals("creativeId")) {
            creativeIdCount++;
            return creativeIdCount > 1;
        } else if (fieldAttributes.getName().equals("jumpResult")) {
            return true;
        }
        return false;
    }

}
