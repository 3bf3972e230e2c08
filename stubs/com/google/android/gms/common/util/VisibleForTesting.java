// Replacement for Play services' marker annotation: wider visible than it needs to be, for tests.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
