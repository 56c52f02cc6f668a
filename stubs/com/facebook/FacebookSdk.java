// Stand-in for the Facebook SDK: sign-in and share are Facebook's service, not rebuilt here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The stand-in needs no set-up: sign-in and share go through the host's screens. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
