/*
 * Exercises the Words tab: the side index, searching, tapping a word and saying it. type sets the
 * search text and waits for the row count, since the filtered list is not ready at once. mark
 * reads a row's done mark, where the microphone icon means not yet done.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WordsTest extends AppTestBase {
    ListView words;
    EditText search;

    void startWords() {
        start();
        words = activity.findViewById(R.id.lvWords);
        search = activity.findViewById(R.id.txtSearch);
    }

    int mark(int position) {
        return mark(words, position, R.id.btnDone);
    }

    void type(String text, int expectedRows) {
        search.setText(text);
        waitFor(() -> words.getAdapter().getCount() == expectedRows);
    }

    @Test
    public void sideIndexScrollsToTheFirstWordOfALetter() {
        startWords();
        assertEquals(R.drawable.ic_mic_black_24dp, mark(0));
        LinearLayout index = activity.findViewById(R.id.side_index);
        TextView letterC = (TextView) index.getChildAt(2);
        assertEquals("c", letterC.getText().toString());
        letterC.performClick();
        idle();
        int first = words.getFirstVisiblePosition();
        // Tapping c moves the list down: the first visible row lies in 1..10, and row 10 is on
        // screen.
        assertTrue(first > 0 && first <= 10 && words.getLastVisiblePosition() >= 10);
    }

    @Test
    public void searchFiltersClearsAndPicksARandomWord() {
        startWords();
        View clear = activity.findViewById(R.id.btnClear);
        assertEquals(View.GONE, clear.getVisibility());
        // Despite the leading space, the capital and the inner space, the list narrows to 3 rows
        // with about second.
        type(" A b", 3);
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("about", words.getAdapter().getItem(1));
        type("xyz", 0);
        clear.performClick();
        assertEquals("", search.getText().toString());
        waitFor(() -> words.getAdapter().getCount() == 61);
        activity.findViewById(R.id.btnRandom).performClick();
        String picked = search.getText().toString();
        // The random pick is written into the search field and is one of the loaded words.
        assertTrue(FragmentWords.GetInstance().words.contains(picked));
    }

    @Test
    public void tappingAWordSpeaksItAndShowsItsMeaning() {
        startWords();
        // Row 3 is accept: tapping it speaks the word, and a snackbar shows its meaning.
        words.performItemClick(row(words, 3), 3, 0);
        idle();
        assertEquals("accept", shadowOf(activity.mTextToSpeech).getLastSpokenText());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(" to take something that is offered", snackbar.getText().toString());
    }

    @Test
    public void sayingAWordMarksItDoneScoresAndIsKept() {
        startWords();
        row(words, 1).findViewById(R.id.btnDone).performClick();
        Intent started = answerRecognizer(Activity.RESULT_OK, "About");
        // The prompt names the word, and a capitalized "About" still counts as a match, playing
        // the correct sound and scoring 1.
        assertEquals("Say \"about\"", started.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        assertEquals(R.drawable.ic_complete2, mark(1));
        assertTrue(shadowOf(SoundMgr.GetInstance().mSoundPool).wasResourcePlayed(R.raw.sfx_correct));
        assertEquals("1", ((TextView) activity.findViewById(R.id.lblScore)).getText().toString());

        row(words, 2).findViewById(R.id.btnDone).performClick();
        answerRecognizer(Activity.RESULT_OK, "a love");
        // A wrong answer is toasted back as heard, plays the error sound and leaves the row
        // undone.
        assertEquals("a love", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(SoundMgr.GetInstance().mSoundPool).wasResourcePlayed(R.raw.sfx_error));
        assertEquals(R.drawable.ic_mic_black_24dp, mark(2));

        row(words, 2).findViewById(R.id.btnDone).performClick();
        // An OK answer with no results shows the no-result toast.
        answerRecognizer(Activity.RESULT_OK);
        assertEquals(activity.getString(R.string.str_NoResult), ShadowToast.getTextOfLatestToast());

        endProcess();
        startWords();
        // Done marks survive a restart, while failed attempts leave nothing.
        assertEquals(R.drawable.ic_complete2, mark(1));
        assertEquals(R.drawable.ic_mic_black_24dp, mark(2));
        // A word already done does not start the recognizer again.
        row(words, 1).findViewById(R.id.btnDone).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void voiceSearchPutsTheFirstAnswerIntoTheSearchField() {
        startWords();
        activity.findViewById(R.id.btnListenSearch).performClick();
        answerRecognizer(Activity.RESULT_OK, "hello", "yellow");
        // Of several answers, only the first fills the search field.
        assertEquals("hello", search.getText().toString());
    }
}
