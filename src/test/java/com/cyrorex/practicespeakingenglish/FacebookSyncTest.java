/*
 * Checks Facebook sign-in and the online sync of done words against a local SyncServer. proxyTo
 * points the JVM's HTTP proxy at a local port, so plain HTTP requests, such as the helpers'
 * sync.example URLs, reach that server; stopServer undoes this after each test. signIn pauses the
 * activity while the sign-in screen answers, then resumes it. The sync tests poll for the success
 * or failure toast, since it appears after the sign-in returns.
 */
package com.cyrorex.practicespeakingenglish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.HashMap;

import example.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookSyncTest extends AppTestBase {
    SyncServer server;

    @Before
    public void signedOut() {
        // The current token is static, so a user signed in by an earlier test would otherwise
        // still be signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Clearing the proxy keeps later tests' HTTP requests from going to the port of a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    void startServer() throws Exception {
        server = new SyncServer(0);
        proxyTo(server.getPort());
    }

    String stored(String facebookId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("facebookid", facebookId);
        // Reads back the user's record through the app's own POST helper; an empty string means
        // the call failed or did not answer 200.
        return Common.performPostCall("http://sync.example/get_data.php", params);
    }

    void storeOnline(String facebookId, String data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("facebookid", facebookId);
        params.put("data", data);
        Common.performPostCall("http://sync.example/index.php", params);
    }

    View loginButton() {
        return activity.findViewById(R.id.btnLogin);
    }

    /** Taps the avatar when the login button is hidden, then the button; Facebook's sign-in screen answers as Android answers. */
    void signIn(int resultCode, Intent data) {
        if (loginButton().getVisibility() == View.GONE) activity.findViewById(R.id.imageAvatar).performClick();
        loginButton().performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result arrives between a pause and a resume, the order the activity sees when
        // another screen covered it.
        controller.pause();
        shadowOf(activity).receiveResult(started, resultCode, data);
        controller.resume();
        idle();
    }

    void signIn(String userId) {
        signIn(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_USER_ID, userId));
    }

    void waitForToast(int stringId) {
        // The sync result shows up later than the sign-in, so the toast is polled for rather than
        // checked once.
        waitFor(() -> activity.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarTogglesTheLoginButtonAndSignInKeepsTheUser() throws Exception {
        startServer();
        start();
        // Each tap on the avatar flips the login button between shown and hidden.
        activity.findViewById(R.id.imageAvatar).performClick();
        assertEquals(View.VISIBLE, loginButton().getVisibility());
        activity.findViewById(R.id.imageAvatar).performClick();
        assertEquals(View.GONE, loginButton().getVisibility());

        // A cancel and an error answer only toast, and the error text from the extra follows the
        // failure message.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals("Login attempt canceled.", ShadowToast.getTextOfLatestToast());
        signIn(Activity.RESULT_FIRST_USER, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "no network"));
        assertEquals("Login attempt failed: no network", ShadowToast.getTextOfLatestToast());

        signIn("1001");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.str_loginFacebookSuccess)));
        assertEquals("1001", Settings.facebookId);
        assertEquals("1001", activity.findViewById(R.id.imageAvatar).getContentDescription());
        assertEquals(View.GONE, loginButton().getVisibility());
        // The avatar still carries the user id after the process restarts.
        endProcess();
        start();
        assertEquals("1001", activity.findViewById(R.id.imageAvatar).getContentDescription());
    }

    @Test
    public void loginButtonSignsOut() throws Exception {
        startServer();
        start();
        signIn("1001");
        activity.findViewById(R.id.imageAvatar).performClick();
        // With a user signed in, the same button signs out: the avatar loses its description, and
        // the stored id becomes the empty string, not the default.
        loginButton().performClick();
        assertEquals(activity.getString(R.string.str_logoutFacebookSuccess), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.imageAvatar).getContentDescription());
        assertEquals("", Settings.LoadSetting(activity, "facebookId", "none"));
    }

    @Test
    public void signInMergesTheStoredDoneWordsAndStoresThemOnline() throws Exception {
        startServer();
        // The server holds "011" for the user before the app starts, and the first word is done
        // locally before sign-in.
        storeOnline("1001", "011");
        start();
        ListView words = activity.findViewById(R.id.lvWords);
        row(words, 0).findViewById(R.id.btnDone).performClick();
        answerRecognizer(Activity.RESULT_OK, "able");

        signIn("1001");
        waitForToast(R.string.str_syncOnlineSuccess);
        // After the merge, row 2 shows the done mark taken from the server's record, and the score
        // counts two.
        assertEquals(R.drawable.ic_complete2, mark(words, 2, R.id.btnDone));
        assertEquals("2", ((TextView) activity.findViewById(R.id.lblScore)).getText().toString());
        String merged = stored("1001");
        // The record written back has 61 characters, the length of the word list. It begins with
        // 1110, the server's record combined with the locally done first word.
        assertEquals(61, merged.length());
        assertTrue(merged.startsWith("1110"));
        assertFalse(Settings.LoadSetting(activity, "lastSyncTime", "").isEmpty());
    }

    @Test
    public void syncWithTheServerOutOfReachSaysItFailed() throws Exception {
        // Binding a free port and closing it leaves a port where connections are refused, so the
        // sync request fails and the saved score of 7 stays.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.prefName, Context.MODE_PRIVATE)
                .edit().putInt("score", 7).commit();
        start();
        signIn("1001");
        waitForToast(R.string.str_syncOnlineFailed);
        assertEquals("7", ((TextView) activity.findViewById(R.id.lblScore)).getText().toString());
    }

    @Test
    public void theFirstStartOfANewDaySyncs() throws Exception {
        startServer();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        storeOnline("1001", "011");
        // A signed-in user whose last sync was yesterday, with no sign-in during this run.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.prefName, Context.MODE_PRIVATE).edit()
                .putString("facebookId", "1001")
                .putString("lastSyncTime", DateTime.DateToString(yesterday.getTime())).commit();
        start();
        // Starting the app alone, with no signIn, triggers the sync.
        waitForToast(R.string.str_syncOnlineSuccess);
        assertEquals(61, stored("1001").length());
        assertEquals(R.drawable.ic_complete2, mark((ListView) activity.findViewById(R.id.lvWords), 2, R.id.btnDone));

        ShadowToast.reset();
        endProcess();
        start();
        // A second start on the same day does not sync again, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
