/*
 * Connects the page to Google Play Games for leaderboards, achievements, sign-in and a single
 * cloud-save snapshot. Public methods are reached through HtoA.call, so a string parameter named
 * arguments carries JSON object text. Nearly every call builds its client from the last signed-in
 * Google account, so sign-in should come first. Sign-in runs signInSilently, then
 * firebaseAuthWithPlayGames, which turns the account's server auth code into a Firebase
 * credential; if silent sign-in fails, startSignInIntent shows the interactive screen. Async
 * results go back to the page by running WG.Native._resolve with the caller's uniqueId through
 * loadUrl.
 */
package com.sylevo.htoa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.singular.sdk.Singular;

import java.util.Iterator;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay {
    /**
     * Taken from the static CordovaActivity.mContext when the object is built. Every client,
     * intent launch and loadUrl callback below uses it.
     */
    private CordovaActivity cordovaActivity;
    /**
     * Request codes passed to startActivityForResult when the achievements screen and the
     * leaderboard screen are opened.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Public request code tagged onto the sign-in intent, so an activity-result handler can tell
     * this flow's result apart from the others.
     */
    public static final int PGRC_SIGN_IN = 910;
    /**
     * Starts true. This class only stores it through setIsLoginAllow and getIsLoginAllow and never
     * reads it anywhere else.
     */
    private boolean isLoginAllow;
    public GooglePlay() {
        cordovaActivity = ((CordovaActivity)CordovaActivity.mContext);
        isLoginAllow = true;
    }

    // Escapes text for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes must be doubled first; otherwise the backslashes added for quotes and
        // newlines would be doubled again. Example: a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Expects {"leaderboardId": ...}. A missing key throws JSONException before any Play Games
     * call is made.
     */
    public void showLeaderboard(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String leaderboardId = json.getString("leaderboardId");

        Games.getLeaderboardsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The requested orientation is set to portrait just before the leaderboard
                        // screen starts.
                        cordovaActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        cordovaActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * uniqueId names the page-side promise. Both the success path and the failure path resolve
     * that promise, with JSON text or with 'fail'.
     */
    public void getTopScores(String arguments, String uniqueId) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String leaderboardId = json.getString("leaderboardId");

        // Asks for at most 25 all-time public scores; on failure the page promise resolves to 'fail'.
        Games.getLeaderboardsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .loadTopScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
                        LeaderboardsClient.LeaderboardScores scores= leaderboardScoresAnnotatedData.get();
                        Iterator<LeaderboardScore> scoreIterator = scores.getScores().iterator();
                        JSONArray jsonArray = new JSONArray();
                        while(scoreIterator.hasNext()) {
                            LeaderboardScore score = scoreIterator.next();
                            // Each score becomes {player, score, rank}. If a put fails, the partly
                            // filled entry is still added to the array.
                            JSONObject entry = new JSONObject();
                            try {
                                entry.put("player", score.getScoreHolderDisplayName());
                                entry.put("score", score.getRawScore());
                                entry.put("rank", score.getRank());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(entry);
                        }
                        // The scores buffer is released only after every entry has been copied
                        // into plain JSON, because the entries are not read after release.
                        scores.release();
                        // The array text goes inside a single-quoted JavaScript literal, so it is
                        // escaped first; a player name such as O'Neil would otherwise end the
                        // string early.
                        cordovaActivity.loadUrl("javascript: WG.Native._resolve('" + uniqueId + "','" + escapeJs(jsonArray.toString()) + "')");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        cordovaActivity.loadUrl("javascript: WG.Native._resolve('" + uniqueId + "','fail')");
                    }
                });
    }

    /**
     * The score is read with getLong. The submission is fire-and-forget: no result or failure is
     * reported back to the page.
     */
    public void submitScore(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String leaderboardId = json.getString("leaderboardId");
        long score = json.getLong("score");
        Log.d("dev-score", leaderboardId + "    " + score);
        Games.getLeaderboardsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .submitScore(leaderboardId, score);
    }

    public void showAchievements() {
        Games.getAchievementsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        cordovaActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Unlocks the achievement without waiting for a result. achievementsClientUnlock does the same
     * with a bare id instead of JSON.
     */
    public void unlockAchievement(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String achievementId = json.getString("achievementId");
        Games.getAchievementsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .unlock(achievementId);
    }

    public void incrementAchievement(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String achievementId = json.getString("achievementId");
        // getInt converts numeric JSON values, so an increment of 2.7 becomes 2.
        int increment = json.getInt("increment");

        Games.getAchievementsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity))
                .increment(achievementId, increment);
    }

    /**
     * Runs after a successful silent sign-in. It attaches Play Games popups to the activity's
     * content view and sets the Singular custom user id to the account's display name. It then
     * signs in to Firebase using the server auth code. Only the outcome is sent to the page, as
     * loginSuccess() or loginFail().
     */
    public void firebaseAuthWithPlayGames(final GoogleSignInAccount acct) {
        Games.getGamesClient(cordovaActivity, acct)
                .setViewForPopups(cordovaActivity.findViewById(android.R.id.content));
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        Singular.setCustomUserId(acct.getDisplayName());
        // A server auth code exists only because the sign-in options request one for the web
        // client key.
        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(cordovaActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(CordovaActivity.TAG, "signInWithCredential:success");
                            FirebaseUser user = auth.getCurrentUser();
                            cordovaActivity.loadUrl("javascript: WG.Native.social.loginSuccess()");
                            Log.d("playGame", String.valueOf(user.getDisplayName()));
                        } else {
                            Log.w(CordovaActivity.TAG, "signInWithCredential:failure", task.getException());
                            cordovaActivity.loadUrl("javascript: WG.Native.social.loginFail()");
                        }
                    }
                });
    }
    /**
     * The options are the default games sign-in plus a server auth code and the Drive app-data
     * scope. They must match those in signInSilently and checkAlreadySignedin. The result goes
     * back to the activity under PGRC_SIGN_IN.
     */
    public void startSignInIntent() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(this.cordovaActivity.getString(R.string.htoa_webClientKey))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this.cordovaActivity, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        cordovaActivity.startActivityForResult(intent, PGRC_SIGN_IN);
    }

    /**
     * The options are built here only to get the required scope array. The result is true only
     * when the last signed-in account already grants those scopes.
     */
    public boolean checkAlreadySignedin() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(this.cordovaActivity.getString(R.string.htoa_webClientKey))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(cordovaActivity);

        if(GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries to sign in without showing any screen. On success it goes on to the Firebase sign-in;
     * on any failure it falls back to the interactive sign-in intent.
     */
    public void signInSilently() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(this.cordovaActivity.getString(R.string.htoa_webClientKey))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(cordovaActivity, signInOptions);
        signInClient.silentSignIn().addOnCompleteListener(cordovaActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            GoogleSignInAccount signedInAccount = task.getResult();
                            firebaseAuthWithPlayGames(signedInAccount);
                        } else {
                            startSignInIntent();
                        }
                    }
                });
    }

    public void signOut() {
        // Signs out with the plain default games options. onComplete runs whether sign-out
        // succeeded or failed, so the Singular user id is cleared either way.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(cordovaActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        signInClient.signOut().addOnCompleteListener(cordovaActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Singular.unsetCustomUserId();

                    }
                });
    }
    /**
     * Opens the snapshot named "saveData", creating it if it does not exist, with a conflict
     * policy passed as 3. It overwrites the contents with saveData and commits. The page gets
     * 'success' or 'fail' from the write; an exception while opening calls saveFail('3') instead.
     */
    public void saveData(String saveData, String uniqueId){
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity));
        snapshotsClient.open("saveData", true, 3).addOnCompleteListener(task -> {
            try {
                // getResult throws if the open task failed. That exception lands in the catch
                // block below rather than in the write branch.
                Snapshot snapshot = task.getResult().getData();
                if(snapshot != null){
                    // getBytes uses the platform default charset, which is UTF-8 on Android. This
                    // matches the UTF-8 decoding in loadData.
                    writeSnapshot(snapshot, saveData.getBytes(), "saveData").addOnCompleteListener(writeTask -> {
                        if(writeTask.isSuccessful()){
                            Log.d("onComplete", "success");
                            cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','success')");
                        }else{
                            Log.e("ERR", writeTask.getException()+"");
                            cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','fail')");
                        }
                    });
                }
            }
            catch (Exception e){
                Log.d("ERR", e+"");
                cordovaActivity.loadUrl("javascript: WG.Native.social.saveFail('3')");
            }
        });
    }

    /**
     * The snapshot must still be open: its contents are replaced with data, and then it is
     * committed and closed with the description as metadata, so it cannot be written again
     * afterwards. The returned task lets the caller report the outcome.
     */
    public Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data, String description){
        snapshot.getSnapshotContents().writeBytes(data);
        SnapshotMetadataChange snapshotMetadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(description)
                .build();

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity));
        return snapshotsClient.commitAndClose(snapshot, snapshotMetadataChange);
    }

    /**
     * Chains three stages: open the snapshot, read its bytes, then decode and resolve. Each
     * failure code marks a stage: fail_1 for open, fail_2 for read, fail_3 for decode and fail_4
     * for a failed chain.
     */
    public void loadData(String uniqueId){
        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity));
        // The same name and create flag as in saveData, so loading before any save creates an
        // empty snapshot.
        snapshotsClient.open("saveData", true, 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(CordovaActivity.TAG, "Error while opening Snapshot.", exception);
                        cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','fail_1')");
                        return;
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        // If the open task failed, getResult throws here, which fails the
                        // continuation task and leads to the fail_4 branch.
                        Snapshot snapshot = task.getResult().getData();
                        try{
                            return snapshot.getSnapshotContents().readFully();
                        }catch (Exception e){
                            Log.e(CordovaActivity.TAG, "Error while reading Snapshot.", e);
                            cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','fail_2')");
                            return null;
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        if(task.isSuccessful()){
                            byte[] bytes = task.getResult();
                            try{
                                String json = new String(bytes, "UTF-8");
                                Log.d("onComplete", json);
                                // A freshly created snapshot reads as empty bytes. It is sent as
                                // "{}" so the page always receives an object.
                                if(json.equals("")){
                                    json = "{}";
                                }
                                // The JSON is escaped the same way as the score list, because it
                                // is embedded in a single-quoted literal.
                                cordovaActivity.loadUrl("javascript: WG.Native._resolve('" + uniqueId + "','" + escapeJs(json) + "')");
                            }catch(Exception e){
                                Log.d(CordovaActivity.TAG,"Failed to deserialize save game data: " + e.getMessage());
                                cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','fail_3')");
                            }
                        }else{
                            Exception e = task.getException();
                            Log.d(CordovaActivity.TAG,"Failed to load saved game data: " + (e == null ? "UNKNOWN" : e.getMessage()));
                            cordovaActivity.loadUrl("javascript: WG.Native._resolve('"+uniqueId+"','fail_4')");
                        }
                    }
                });
    }

    /**
     * Takes the achievement id directly rather than JSON text. Through HtoA.call, a one-element
     * params array fills this single String parameter.
     */
    public void achievementsClientUnlock(String achievementId)
    {
        Games.getAchievementsClient(cordovaActivity, GoogleSignIn.getLastSignedInAccount(cordovaActivity)) .unlock(achievementId);
    }

    public void setIsLoginAllow(boolean islogin){
        isLoginAllow = islogin;
    }
    public boolean getIsLoginAllow() { return isLoginAllow; }

}
