// Stand-in for Stetho (com.facebook.stetho): the real one opens a bridge from the app to a desktop
// browser's developer tools. Nothing like it runs here; the call only logs that no bridge is made.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        Log.i("Stetho", "developer tools bridge not available; nothing started for "
                + context.getPackageName());
    }
}
