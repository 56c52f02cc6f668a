// Stand-in for the Facebook SDK: sign-in and share are Facebook's service, not rebuilt here.
package com.facebook;

/** The signed-in user's token; null while nobody is signed in. Held in memory only. */
public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Every AccessTokenTracker hears the change. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.notifyChanged(old, token);
    }
}
