/*
 * Exercises the Talking tab: speaking typed text, the intro button, scoring spoken sentences and
 * the chosen number of recognizer answers. startTalking selects the second tab and keeps its root
 * view and text field. listen taps the listen button, answers the recognizer and returns the
 * answer count the app asked for, read from the started intent.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TalkingTest extends AppTestBase {
    View talking;
    EditText text;

    void startTalking() {
        start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Drains the looper so the tab switch takes effect before the fragment's views are read.
        idle();
        talking = FragmentTalking.GetInstance().rootView;
        text = talking.findViewById(R.id.txtText);
    }

    TextView score() {
        return activity.findViewById(R.id.lblScore);
    }

    int speakImage() {
        return shadowOf(((ImageButton) talking.findViewById(R.id.btnSpeak)).getDrawable()).getCreatedFromResId();
    }

    int listen(String... answers) {
        talking.findViewById(R.id.btnListen).performClick();
        return answerRecognizer(Activity.RESULT_OK, answers).getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0);
    }

    @Test
    public void typedSentenceIsSpokenClearedAndTheIntroSlidesAway() {
        startTalking();
        text.setText("Good morning");
        // The speak icon is white while the field has text and turns black once it is cleared.
        assertEquals(R.drawable.ic_volume_down_white_24dp, speakImage());
        talking.findViewById(R.id.btnSpeak).performClick();
        assertEquals("Good morning", shadowOf(activity.mTextToSpeech).getLastSpokenText());
        View clear = talking.findViewById(R.id.btnClear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(R.drawable.ic_volume_down_black_24dp, speakImage());

        View intro = talking.findViewById(R.id.btnIntroSpeak);
        intro.performClick();
        // Two seconds of looper time let the intro's slide run to its end at 1000 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1000f, intro.getTranslationX(), 0.1f);
    }

    @Test
    public void sentenceSpokenBeforeStartUpWorkFinishesIsSpoken() {
        List<Runnable> startUpWork = new ArrayList<>();
        // Start-up AsyncTasks are only collected here, never run, so the sentence is spoken while
        // start-up work is unfinished. The finally block restores the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(startUpWork::add);
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            talking = FragmentTalking.GetInstance().rootView;
            ((EditText) talking.findViewById(R.id.txtText)).setText("Hello");
            talking.findViewById(R.id.btnSpeak).performClick();
            assertEquals("Hello", shadowOf(activity.mTextToSpeech).getLastSpokenText());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void listenMarksTheMatchingAnswerAndScoresASentenceOnce() {
        startTalking();
        text.setText("Good morning");
        // Three answers are requested, the default count. The "Good Morning" row gets the match
        // mark and "could morning" none.
        assertEquals(3, listen("good morning", "Good Morning", "could morning"));
        ListView results = talking.findViewById(R.id.lvResult);
        assertEquals(3, results.getAdapter().getCount());
        assertEquals(R.drawable.ic_complete2, mark(results, 1, R.id.btnMatch));
        assertEquals(0, mark(results, 2, R.id.btnMatch));
        assertTrue(shadowOf(SoundMgr.GetInstance().mSoundPool).wasResourcePlayed(R.raw.sfx_correct));
        assertEquals("5", score().getText().toString());

        listen("Good morning");
        // A sentence scores once: repeating it leaves 5, while "Thank you" raises the score to 10.
        assertEquals("5", score().getText().toString());
        text.setText("Thank you");
        listen("thank you");
        assertEquals("10", score().getText().toString());

        endProcess();
        startTalking();
        text.setText("GOOD MORNING");
        listen("good morning");
        // After a restart, the sentence typed in capitals still counts as scored, so scored
        // sentences are kept and compared without regard to case.
        assertEquals("10", score().getText().toString());
    }

    @Test
    public void chosenNumberOfAnswersIsShownUsedAndKept() {
        startTalking();
        TextView count = talking.findViewById(R.id.lblNumOfResult);
        assertEquals("3", count.getText().toString());
        count.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The dialog offers nine counts. Item 4 is the fifth and gives 5, which the label shows
        // and the next recognizer request asks for.
        assertEquals(9, choices.getAdapter().getCount());
        choices.performItemClick(choices.getChildAt(4), 4, 4);
        assertEquals("5", count.getText().toString());
        assertEquals(5, listen("hi"));

        endProcess();
        startTalking();
        assertEquals("5", ((TextView) talking.findViewById(R.id.lblNumOfResult)).getText().toString());
        // The chosen count outlives the process.
        assertEquals(5, listen("hi"));
    }
}
