/*
 * Tests what the main activity loads and the Utility module's answers through the bridge, starting
 * a fresh MainActivity before each test.
 */
package com.sylevo.innocentwarrior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

public class MainPageTest extends AppTest {
    @Before
    public void start() {
        startMain(new Intent());
    }

    @Test
    public void loadsTheLaunchPageWithTheModulesTurnedOn() {
        // The launch page from config.xml is expected under the local https origin.
        assertEquals("https://localhost/index.html", page());
        // Exactly these four modules are expected to be turned on, no more and no fewer.
        assertEquals(Set.of("Utility", "Payment", "Admob", "GooglePlay"), htoA.modules.keySet());
    }

    @Test
    public void utilityAnswersThePage() throws Exception {
        assertEquals(Locale.getDefault().getLanguage(), call("Utility", "getLanguageInfo", "[]"));
        assertEquals("true", call("Utility", "isConnectedNetwork", "[]"));
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the active network disconnected changes the answer without a restart, so
        // connectivity is read on each call.
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertEquals("false", call("Utility", "isConnectedNetwork", "[]"));

        // addLog returns null to the page and sends one analytics event, with the key and value as
        // a bundle entry.
        assertNull(call("Utility", "addLog", "['{\"eventName\":\"stage_clear\",\"key\":\"stage\",\"value\":\"3\"}']"));
        assertEquals(1, logged("FirebaseAnalytics", "event stage_clear Bundle[{stage=3}]"));

        call("Utility", "finishApp", "[]");
        assertTrue(main.isFinishing());
    }

    @Test
    public void callsTheModulesCannotTakeFail() {
        // addLog without key and value fails in JSON reading. An extra argument matches no method
        // and fails with NoSuchMethodException.
        assertThrows(JSONException.class, () -> call("Utility", "addLog", "['{\"eventName\":\"stage_clear\"}']"));
        assertThrows(NoSuchMethodException.class, () -> call("Utility", "getLanguageInfo", "['extra']"));
    }
}
