/*
 * Drives the options menu, the score label, the first-start language prompt and the recognizer's
 * error answers, reading the results from the latest dialog and toast. dialog asserts the latest
 * dialog is still showing. ok presses its positive button and drains the looper, so a test can
 * chain menu items.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {
    AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    String title(AlertDialog dialog) {
        // The support AlertDialog holds its title under the appcompat alertTitle id.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void scoreLabelShowsTheSavedScoreAndOpensTheScoreDialog() {
        // The score is saved before start, so the label shows the stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.prefName, Context.MODE_PRIVATE)
                .edit().putInt("score", 42).commit();
        start();
        TextView score = activity.findViewById(R.id.lblScore);
        assertEquals("42", score.getText().toString());
        score.performClick();
        assertEquals(activity.getString(R.string.str_scoreContent), message(dialog()));
    }

    @Test
    public void menuOpensHelpAboutLanguageAndShare() {
        start();
        shadowOf(activity).clickMenuItem(R.id.btnHelp);
        assertEquals(activity.getString(R.string.str_helpMain), message(dialog()));

        shadowOf(activity).clickMenuItem(R.id.btnAbout);
        assertEquals("Practice Speaking English 1.0", title(dialog()));

        // The device's language screen, under its public action; starting an activity the device
        // lacks fails as on a phone.
        installActivity(new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS), "device.settings", "Languages");
        // With checking on, starting an activity that nothing resolves throws, as on a device, so
        // the language screen is installed first. Checking is off again before Share, so its
        // intent is recorded though no activity is installed for it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.btnChangeLanguage);
        // The language item first shows a dialog; only its OK starts the settings screen.
        ok();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(android.provider.Settings.ACTION_LOCALE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.btnShare);
        ok();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share goes out as a com.facebook.SHARE intent carrying the title, the description and
        // the app's store page.
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals(activity.getString(R.string.str_title), share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.str_description), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrorex.practicespeakingenglish",
                share.getDataString());
    }

    @Test
    public void firstStartOnANonEnglishDeviceOffersTheLanguageSettingsOnce() {
        Locale english = Locale.getDefault();
        // A Vietnamese default locale makes the device non-English; the finally block restores the
        // old default so the remaining tests run in English.
        Locale.setDefault(new Locale("vi", "VN"));
        try {
            start();
            assertEquals(activity.getString(R.string.str_helpChangeLanguage), message(dialog()));
            int shown = ShadowDialog.getShownDialogs().size();
            endProcess();
            start();
            // An unchanged dialog count after the restart shows the prompt is remembered across
            // processes.
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void recognizerErrorsShowTheirMessageAndACancelShowsNone() {
        start();
        String[] messages = {"No Match", "Client Error", "Server Error", "Network Error", "Audio Error"};
        int[] codes = {RecognizerIntent.RESULT_NO_MATCH, RecognizerIntent.RESULT_CLIENT_ERROR,
                RecognizerIntent.RESULT_SERVER_ERROR, RecognizerIntent.RESULT_NETWORK_ERROR, RecognizerIntent.RESULT_AUDIO_ERROR};
        for (int i = 0; i < codes.length; i++) {
            activity.findViewById(R.id.btnListenSearch).performClick();
            // Each error code arrives with no data, since answerRecognizer sends data only for
            // RESULT_OK. Each code maps to its own toast text, in the order of the two arrays.
            answerRecognizer(codes[i]);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnListenSearch).performClick();
        answerRecognizer(Activity.RESULT_CANCELED);
        // The toast count is compared, not the latest text, since the last error toast would still
        // be the latest.
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
