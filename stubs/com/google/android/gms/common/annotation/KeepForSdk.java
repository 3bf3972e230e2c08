// Replacement for Play services' marker annotation: keep this member for SDK callers.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
