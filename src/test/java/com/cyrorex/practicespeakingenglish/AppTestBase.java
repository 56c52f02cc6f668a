/*
 * Gives each test a fresh app process. newProcess clears the static singletons before every test.
 * start registers a speech recognizer, launches MainActivity and waits for the Words list.
 * endProcess stops the activity and clears the same statics, so a later start acts like a relaunch
 * that keeps preferences. Tests answer recognizer requests with answerRecognizer and read rows
 * through row and mark, which drain the main looper first.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as Android does and plays the device's part (the recognizer). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Static fields outlive a test in the same JVM, so without this reset a test would reuse the
     * previous test's fragments and pending sync flag.
     */
    @Before
    public void newProcess() {
        // MainActivity.onDestroy ends the process; a new test starts with the singletons unset.
        FragmentWords.mInstance = null;
        FragmentTalking.mInstance = null;
        Settings.mustSyncData = false;
    }

    MainActivity start() {
        // The device's speech recognizer, which MainActivity.CheckVoiceRecognition looks for.
        installActivity(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), "device.speech.recognizer", "Recognizer");
        // setup() drives create, start, resume and visible, but the Words adapter is not ready
        // right after it, hence the wait below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> FragmentWords.GetInstance().adapter != null);
        return activity;
    }

    /** Puts an activity of another app on the device, answering the given intent. */
    static void installActivity(Intent intent, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + "." + className;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Leaves the app, whose process then ends; preferences stay for the next start. */
    void endProcess() {
        // The activity is stopped, not destroyed, and the cleared statics make the next start()
        // build new fragments.
        controller.pause().stop();
        newProcess();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 10 seconds, draining the looper before each check and sleeping 5 ms
        // between checks. The timeout's AssertionError is an Error, so it passes the catch
        // unchanged; exceptions from the condition or the sleep get wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the recognizer that the app started, as Android does. */
    Intent answerRecognizer(int resultCode, String... results) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results)));
        // Only a RESULT_OK answer carries the results extra; any other code delivers null data,
        // and the returned intent lets tests check its extras.
        shadowOf(activity).receiveResult(started, resultCode, resultCode == Activity.RESULT_OK ? data : null);
        idle();
        return started;
    }

    int mark(ListView list, int position, int markId) {
        ImageView mark = row(list, position).findViewById(markId);
        return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    View row(ListView list, int position) {
        idle();
        // Children are only the visible rows, so the adapter position is shifted by the first
        // visible one: position 3 with row 1 at the top is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
