// Replacement for the analytics connector's rules: which origins, event names, parameters and user properties
// pass, and what an event logged through the connector carries. The measurement's own origins ("app", "am")
// are refused; names are Analytics names (a letter, then letters, digits or '_'; 40 characters for events, 24
// for user properties) outside the reserved prefixes; "_o" is the origin parameter that addOrigin adds, not one a
// caller may set; the campaign event "_cmp" and the user property "_ln" belong to the messaging origins.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Set;
import java.util.regex.Pattern;

public final class ConnectorRules {
    private static final Set<String> OWN_ORIGINS = Set.of("app", "am");
    private static final Set<String> MESSAGING_ORIGINS = Set.of("fcm", "fiam", "fdl");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final Pattern NAME = Pattern.compile("_?[A-Za-z][A-Za-z0-9_]*");

    /** An origin that may log through the connector. */
    public static boolean isOriginAllowed(String origin) {
        return origin != null && !origin.isEmpty() && !OWN_ORIGINS.contains(origin);
    }

    /** An event name and parameters that Analytics takes. */
    public static boolean isEventValid(String name, Bundle params) {
        if (!isName(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key, 40) || "_o".equals(key)) {
                return false;
            }
        }
        return true;
    }

    /** An event that this origin may log. */
    public static boolean isEventAllowed(String origin, String name, Bundle params) {
        return !"_cmp".equals(name) || MESSAGING_ORIGINS.contains(origin);
    }

    /** Fills in the origin parameter. */
    public static void addOrigin(String origin, String name, Bundle params) {
        params.putString("_o", origin);
    }

    /** A user property that this origin may set. */
    public static boolean isUserPropertyAllowed(String origin, String name) {
        return isName(name, 24) && (!"_ln".equals(name) || MESSAGING_ORIGINS.contains(origin));
    }

    private static boolean isName(String name, int maxLength) {
        if (name == null || name.length() > maxLength || !NAME.matcher(name).matches()) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
