/*
 * Checks what the first screen shows on a fresh install, and that the app keeps working after the
 * activity is rebuilt for a rotation.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsScoreAvatarTabsAndWordList() {
        start();
        assertEquals("0", ((TextView) activity.findViewById(R.id.lblScore)).getText().toString());
        assertNotNull(activity.findViewById(R.id.imageAvatar));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Words", tabs.getTabAt(0).getText().toString());
        assertEquals("Talking", tabs.getTabAt(1).getText().toString());
        ListView words = activity.findViewById(R.id.lvWords);
        // The list holds 61 words with able first, and the side index has more than ten entries
        // starting at a.
        assertEquals(61, words.getAdapter().getCount());
        assertEquals("able", words.getAdapter().getItem(0));
        LinearLayout index = activity.findViewById(R.id.side_index);
        assertTrue(index.getChildCount() > 10);
        assertEquals("a", ((TextView) index.getChildAt(0)).getText().toString());
    }

    @Test
    public void rotatingKeepsTheAppRunningAndItsJobsWorking() {
        start();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change may rebuild the activity, so it is fetched again from the controller and the
        // Words list is waited for afresh.
        controller.configurationChange(landscape);
        activity = controller.visible().get();
        waitFor(() -> FragmentWords.GetInstance().adapter != null);
        ListView words = activity.findViewById(R.id.lvWords);
        row(words, 1).findViewById(R.id.btnDone).performClick();
        answerRecognizer(Activity.RESULT_OK, "about");
        // Saying "about" for row 1 after the rotation still marks it done and scores a point, so
        // the answer reaches the current views.
        assertEquals(R.drawable.ic_complete2, mark(words, 1, R.id.btnDone));
        assertEquals("1", ((TextView) activity.findViewById(R.id.lblScore)).getText().toString());
    }
}
