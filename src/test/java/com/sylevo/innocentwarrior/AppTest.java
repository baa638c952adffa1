/*
 * Base class for the app's Robolectric tests. Before each test it binds a fresh billing service
 * under the Play Store's bind intent, and makes AsyncTasks run where they are started. Subclasses
 * open MainActivity with startMain and drive the page's bridge with call. They read the outcome
 * from the web view's last loaded URL, or by counting log lines. startMain must run before call or
 * page, because both use main and htoA.
 */
package com.sylevo.innocentwarrior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.sylevo.htoa.HtoA;

import java.net.URI;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its host does: the billing stand-in bound as the Play Store's service, and the
 * page's calls made on the object that MainActivity registers on its web view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Tests start their version server on the port of the URL the checker reads, which is 18043
     * here.
     */
    static final int VERSION_PORT = URI.create(VersionChecker.VERSION_URL).getPort();

    protected InAppBillingService billing;
    protected MainActivity main;
    protected HtoA htoA;

    @Before
    public void registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        billing = new InAppBillingService(app);
        // A new service is made for each test, so no product or ownership carries over. Any bind
        // with exactly this intent connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // The billing library's and the version check's AsyncTasks run where they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected void startMain(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // This is the object CordovaActivity.init registered as "HtoA", so tests call the same
        // bridge the page sees.
        htoA = (HtoA) shadowOf(webView(main)).getJavascriptInterface("HtoA");
    }

    /**
     * Relies on the web view being the content frame's first child, which is where init's
     * setContentView puts it.
     */
    static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The main looper is drained after the call, so any work the call posted to the main thread
     * has run before the test reads page() or the log.
     */
    protected String call(String module, String method, String params) throws Exception {
        String result = htoA.call(module, method, params);
        idle();
        return result;
    }

    protected String page() {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    /**
     * Matches any log line under the tag that contains the text. Returning a count lets tests
     * check that something happened exactly once.
     */
    static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }
}
