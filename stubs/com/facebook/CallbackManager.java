// Stand-in for the Facebook SDK: sign-in and share are Facebook's service, not rebuilt here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Takes the answer of the sign-in screen that LoginButton started: RESULT_OK with the user's id
 * in EXTRA_USER_ID signs that user in, RESULT_CANCELED cancels, anything else is an error whose
 * reason is EXTRA_ERROR when the screen gives one.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB1;
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_ERROR = "com.facebook.ERROR";

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns false for results of other requests. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null) {
            Profile.setCurrentProfile(new Profile(userId));
            AccessToken.setCurrentAccessToken(new AccessToken(userId));
            loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            loginCallback.onError(new FacebookException(error != null ? error : "sign-in answered " + resultCode));
        }
        return true;
    }
}
