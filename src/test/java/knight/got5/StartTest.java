/*
 * Checks the first screen reached from version_activity. A new user gets the log in and register
 * screen. An app older than the server's version is asked to update and sent to the store link.
 * With no network, Retry goes on once a connection is back.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void aNewUserReachesTheLogInAndRegisterScreen() {
        phone.launch(version_activity.class);
        assertEquals(createUserScreen.class, top().getClass());
        assertTrue(phone.texts().contains("Log in") && phone.texts().contains("Register"));
    }

    @Test
    public void anOlderAppIsAskedToUpdate() {
        // The property is cleared in finally so that later tests see the default version even if
        // the launch throws.
        System.setProperty("stub.version", "2.0");
        try {
            phone.launch(version_activity.class);
        } finally {
            System.clearProperty("stub.version");
        }
        assertEquals(version_activity.class, top().getClass());
        assertTrue(phone.texts().contains("Good news!"));
        tap("Update");
        // The store intent targets another app, so Phone records it in elsewhere instead of
        // opening a screen.
        Intent store = phone.elsewhere.get(phone.elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(version_activity.link, store.getDataString());
    }

    @Test
    public void withoutANetworkItOffersRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and wifi are marked down, since Phone starts with wifi connected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        phone.launch(version_activity.class);
        assertTrue(phone.texts().contains("Not connected to the internet :("));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tap("Retry");
        assertEquals(createUserScreen.class, top().getClass());
    }
}
