/*
 * Tests the splash screen against a local version server that publishes the given text. splash()
 * starts the server and builds the activity. It then lets nine seconds of main-looper time pass so
 * the logos and the version check can finish. stopServer frees the port after each test. The cases
 * are a matching version, "pass", a different version that shows an update button, a check held
 * back to show the main thread keeps going, and a server that is down.
 */
package com.sylevo.innocentwarrior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sylevo.versionserver.VersionServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SplashTest extends AppTest {
    /**
     * Null when a test runs without a server, which is why stopServer checks for it.
     */
    private HttpServer server;

    /** The splash with the given version published (null: server down), after its logo fades. */
    private SplashActivity splash(String published) throws IOException {
        // With null no server starts, so the checker's connection fails and its result is null.
        server = published == null ? null : VersionServer.start(VERSION_PORT, published);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Runs nine seconds of scheduled main-thread work at once, covering the logo animation and
        // the posted version result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        return splash;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String state(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void publishedVersionOpensMainActivityAfterTheLogos() throws IOException {
        SplashActivity splash = splash("1.0.43");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        Point size = new Point();
        splash.getWindowManager().getDefaultDisplay().getSize(size);
        View logo = splash.findViewById(R.id.imageView);
        // The width is 40% of the display's shorter side, truncated. For a 320 by 470 display that
        // is 128.
        assertEquals((int) (Math.min(size.x, size.y) * 0.4), logo.getLayoutParams().width);
        assertEquals(R.drawable.logo, shadowOf(((android.widget.ImageView) logo).getDrawable()).getCreatedFromResId());
        assertEquals("SYLEVO", state(splash));
        // With the published version matching, the splash starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void passOpensMainActivity() throws IOException {
        // The text "pass" is expected to open the main page, just as a matching version does.
        assertEquals(MainActivity.class.getName(), shadowOf(splash("pass")).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherVersionShowsTheUpdateButtonThatOpensTheStore() throws IOException {
        SplashActivity splash = splash("1.0.44");
        // A different version swaps the status for the update text, hides the loading indicator,
        // shows the button and starts nothing.
        assertEquals(splash.getString(R.string.update_version), state(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.AVLoadingIndicatorView).getVisibility());
        View update = splash.findViewById(R.id.btn_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        update.performClick();
        // The button first tries a market: URI for this package.
        assertEquals(Uri.parse("market://details?id=com.sylevo.innocentwarrior"), shadowOf(splash).getNextStartedActivity().getData());

        // Where nothing handles the market scheme, the store's web page opens.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.sylevo.innocentwarrior");
        // With activity checks on, starting an intent that nothing resolves fails. Only the web
        // URL gets a resolver, so the market intent fails and the button falls back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        update.performClick();
        assertEquals(web, shadowOf(splash).getNextStartedActivity().getData());
    }

    @Test
    public void versionCheckLeavesTheMainThreadFree() throws IOException {
        // The check runs when the test lets it, or after 5 s: a main thread that waited would show its result.
        CompletableFuture<Void> release = new CompletableFuture<>();
        // Each AsyncTask is held until release completes or 5 s pass.
        ShadowPausedAsyncTask.overrideExecutor(task -> release.completeOnTimeout(null, 5, TimeUnit.SECONDS).thenRun(task));
        SplashActivity splash = splash("1.0.43");
        // Had onCreate waited for the check, the status would already have changed. It still reads
        // the checking text.
        assertEquals("Version check", state(splash));
        release.complete(null);
        // Completing release lets the task run, and idle then delivers its posted result, which
        // changes the status.
        idle();
        assertEquals("SYLEVO", state(splash));
    }

    @Test
    public void serverDownKeepsTheSplash() throws IOException {
        SplashActivity splash = splash(null);
        // With no answer the splash keeps checking: the indicator stays visible, nothing starts
        // and the activity does not finish.
        assertEquals("Version check", state(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.AVLoadingIndicatorView).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
