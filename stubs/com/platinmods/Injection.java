// Stand-in for the mod-menu injector that the activity starts first (an outside native library, not rebuilt):
// it only records the activity it was started with.
package com.platinmods;

import android.content.Context;

public final class Injection {
    public static Context startedWith;

    public static void Start(Context context) {
        startedWith = context;
    }
}
