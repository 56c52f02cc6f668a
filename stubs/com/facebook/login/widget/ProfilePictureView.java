// Stand-in for the Facebook SDK: sign-in and share are Facebook's service, not rebuilt here.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A placeholder picture: grey with no profile id, blue with one (the id is its description). */
public class ProfilePictureView extends View {
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProfileId(null);
    }

    public void setProfileId(String profileId) {
        boolean none = profileId == null || profileId.isEmpty();
        setBackgroundColor(none ? Color.LTGRAY : Color.rgb(59, 89, 152));
        setContentDescription(none ? null : profileId);
    }
}
