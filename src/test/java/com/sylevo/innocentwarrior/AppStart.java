/*
 * Runs one whole app start and prints what the screen shows, without asserting anything. The
 * version server publishes the -Dpublished value unless that value is "down". The manifest's
 * launcher activity is built and given nine seconds of main-looper time. Its status text, update
 * button and loading indicator are then printed. If it started another activity, that intent is
 * opened as the main activity, and the loaded page and the turned-on modules are printed.
 */
package com.sylevo.innocentwarrior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sylevo.versionserver.VersionServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): the manifest's launcher activity with the version server stand-in
 * publishing -Dpublished (default the app's 1.0.43; "down" starts none), then what the screen shows.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        String published = System.getProperty("published", "1.0.43");
        billing.addProduct("gem_100", "100 gems", "USD", 990000);
        // With "down" nothing listens on the port, so the checker's connection fails and its
        // result is null.
        HttpServer server = published.equals("down") ? null : VersionServer.start(VERSION_PORT, published);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sylevo.innocentwarrior");
        // The class comes from the manifest's launch intent, so the start follows whatever
        // activity the manifest names.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        System.out.println("published: " + published);
        System.out.println("status text: " + ((TextView) splash.findViewById(R.id.state)).getText());
        System.out.println("update button visible: " + (splash.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE));
        System.out.println("loading indicator visible: " + (splash.findViewById(R.id.AVLoadingIndicatorView).getVisibility() == View.VISIBLE));
        // Null means the splash stayed, as SplashTest expects for another version or a server that
        // is down.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("on top: " + splash.getClass().getSimpleName());
        } else {
            startMain(next);
            System.out.println("on top: " + main.getClass().getSimpleName() + ", page: " + page() + ", modules: " + htoA.modules.keySet());
        }
        // Stop with delay 0 so the port is free again for a later run in the same JVM.
        if (server != null) {
            server.stop(0);
        }
    }
}
