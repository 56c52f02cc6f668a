// Stand-in for the Facebook SDK: sign-in and share are Facebook's service, not rebuilt here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Starts Facebook's share screen (the host's part) with the link's title, description and URL. */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The host's share screen takes links. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        activity.startActivity(new Intent(ACTION_SHARE, content.getContentUrl())
                .putExtra(Intent.EXTRA_TITLE, content.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getContentDescription()));
    }
}
