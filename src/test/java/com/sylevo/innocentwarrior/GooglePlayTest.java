/*
 * Tests the GooglePlay module through the page bridge. Each test starts signed out. signIn asks
 * for a silent sign-in, takes the screen that call started for result, and answers it with a name
 * or a cancel. That answer goes through CordovaActivity.onActivityResult, which leads either to
 * firebaseAuthWithPlayGames or to loginFail. Tests then check the page's last javascript: URL,
 * Firebase's current user, and counts of log lines.
 */
package com.sylevo.innocentwarrior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.sylevo.htoa.GooglePlay;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GooglePlayTest extends AppTest {
    @Before
    public void start() throws Exception {
        startMain(new Intent());
        // Signing out first makes each test start with no signed-in account, so the first silent
        // sign-in has to open the screen.
        call("GooglePlay", "signOut", "[]");
    }

    /** Answers the sign-in screen as the player does: with a name, or a cancel for null. */
    private void answerSignIn(String name) {
        IntentForResult screen = startedForResult(GooglePlay.PGRC_SIGN_IN);
        // The reply carries the screen's own intent. A null name sends RESULT_CANCELED with no
        // data, and a name sends RESULT_OK with a "name" extra.
        shadowOf(main).receiveResult(screen.intent, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                name == null ? null : new Intent().putExtra("name", name));
        idle();
    }

    private void signIn(String name) throws Exception {
        call("GooglePlay", "signInSilently", "[]");
        answerSignIn(name);
    }

    /**
     * A null here means no screen was started for result, and reading screen.requestCode then
     * throws.
     */
    private IntentForResult startedForResult(int requestCode) {
        IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen;
    }

    @Test
    public void signInThroughTheScreenTellsThePage() throws Exception {
        signIn("Kim");
        // Success leads to loginSuccess, and Firebase's user takes its display name from the
        // screen's extra.
        assertEquals("javascript: WG.Native.social.loginSuccess()", page());
        assertEquals("Kim", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        // Exactly one analytics line sets the custom user id to the signed-in name.
        assertEquals(1, logged("Singular", "customUserId Kim"));
        assertEquals("true", call("GooglePlay", "checkAlreadySignedin", "[]"));
    }

    @Test
    public void cancelledSignInTellsThePageLoginFail() throws Exception {
        // A cancel makes getSignedInAccountFromIntent fail, so CordovaActivity loads loginFail
        // itself.
        signIn(null);
        assertEquals("javascript: WG.Native.social.loginFail()", page());
        assertEquals("false", call("GooglePlay", "checkAlreadySignedin", "[]"));
    }

    @Test
    public void silentSignInNeedsNoScreenUntilSignOut() throws Exception {
        signIn("Kim");
        // An account is already held, so this silent sign-in opens no screen. Firebase then logs a
        // sign-in as the player twice: once after the screen, and once here.
        call("GooglePlay", "signInSilently", "[]");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(2, logged("FirebaseAuth", "as Kim"));

        call("GooglePlay", "signOut", "[]");
        // There are two "unset" lines: one from the signOut in start() and one from this signOut.
        assertEquals(2, logged("Singular", "customUserId unset"));
        call("GooglePlay", "signInSilently", "[]");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", startedForResult(GooglePlay.PGRC_SIGN_IN).intent.getAction());

        call("GooglePlay", "setIsLoginAllow", "[false]");
        assertEquals("false", call("GooglePlay", "getIsLoginAllow", "[]"));
    }

    @Test
    public void leaderboardsRankTheBestScores() throws Exception {
        signIn("Kim");
        // The first player's scores of 100 and 300 leave a best of 300. The second player's 200
        // therefore ranks 2.
        call("GooglePlay", "submitScore", "['{\"leaderboardId\":\"lb1\",\"score\":100}']");
        call("GooglePlay", "submitScore", "['{\"leaderboardId\":\"lb1\",\"score\":300}']");
        call("GooglePlay", "signOut", "[]");
        signIn("O'Neil");
        call("GooglePlay", "submitScore", "['{\"leaderboardId\":\"lb1\",\"score\":200}']");
        call("GooglePlay", "getTopScores", "['{\"leaderboardId\":\"lb1\"}','id7']");
        // The result sits inside a single-quoted JavaScript string, so the name's apostrophe comes
        // back escaped as \'.
        assertEquals("javascript: WG.Native._resolve('id7','[{\"player\":\"Kim\",\"score\":300,\"rank\":1},"
                + "{\"player\":\"O\\'Neil\",\"score\":200,\"rank\":2}]')", page());

        call("GooglePlay", "showLeaderboard", "['{\"leaderboardId\":\"lb1\"}']");
        // Showing a leaderboard is expected to lock portrait and to start the view with request
        // code 9004.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", startedForResult(9004).intent.getAction());
        // Without leaderboardId the JSON read throws, and call lets the JSONException reach the
        // test.
        assertThrows(JSONException.class, () -> call("GooglePlay", "showLeaderboard", "['{}']"));

        call("GooglePlay", "signOut", "[]");
        // When signed out, promise id8 resolves to 'fail' instead of a score list.
        call("GooglePlay", "getTopScores", "['{\"leaderboardId\":\"lb1\"}','id8']");
        assertEquals("javascript: WG.Native._resolve('id8','fail')", page());
    }

    @Test
    public void achievementsReachThePlayer() throws Exception {
        signIn("Kim");
        call("GooglePlay", "unlockAchievement", "['{\"achievementId\":\"a1\"}']");
        call("GooglePlay", "incrementAchievement", "['{\"achievementId\":\"a2\",\"increment\":3}']");
        // Two increments of 3 should add up, giving a single "to 6" line.
        call("GooglePlay", "incrementAchievement", "['{\"achievementId\":\"a2\",\"increment\":3}']");
        // Unlike the other achievement calls, this one takes the bare id, not a JSON object.
        call("GooglePlay", "achievementsClientUnlock", "['a3']");
        assertEquals(1, logged("PlayGames", "unlocked a1 for Kim"));
        assertEquals(1, logged("PlayGames", "incremented a2 for Kim to 6"));
        assertEquals(1, logged("PlayGames", "unlocked a3 for Kim"));
        call("GooglePlay", "showAchievements", "[]");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedForResult(9003).intent.getAction());
    }

    @Test
    public void savedGameLoadsWhatWasSaved() throws Exception {
        signIn("Lee");
        call("GooglePlay", "loadData", "['id1']");
        // Before anything is saved, a load resolves to an empty JSON object.
        assertEquals("javascript: WG.Native._resolve('id1','{}')", page());
        call("GooglePlay", "saveData", "['{\"name\":\"O\\'Neil\"}','id2']");
        assertEquals("javascript: WG.Native._resolve('id2','success')", page());
        call("GooglePlay", "loadData", "['id3']");
        // The saved JSON comes back unchanged except for the apostrophe escaped for the page's
        // string.
        assertEquals("javascript: WG.Native._resolve('id3','{\"name\":\"O\\'Neil\"}')", page());

        call("GooglePlay", "signOut", "[]");
        call("GooglePlay", "saveData", "['{}','id4']");
        // When signed out, a save reports through social.saveFail with code 3, while a load
        // resolves its promise with fail_4.
        assertEquals("javascript: WG.Native.social.saveFail('3')", page());
        call("GooglePlay", "loadData", "['id5']");
        assertEquals("javascript: WG.Native._resolve('id5','fail_4')", page());
    }
}
