/*
 * Pairs a target object with a ReflectionId and an enabled flag, all fixed at construction, plus a
 * data slot that callers fill later through setData and that may stay null.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdObjectHolder {
	public final boolean enabled;
	@NonNull
	public final ReflectionId type;
	@NonNull
	public final Object target;
	@Nullable
	public Object data;

	public AdObjectHolder(boolean enabled, @NonNull ReflectionId type, @NonNull Object target) {
		this.enabled = enabled;
		this.type = type;
		this.target = target;
	}

	@NonNull
	public Object getTarget() {
		return target;
	}

	public void setData(@Nullable Object data) {
		this.data = data;
	}

	@Nullable
	public Object getData() {
		return data;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
