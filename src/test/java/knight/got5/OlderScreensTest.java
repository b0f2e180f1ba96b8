/*
 * Drives the app's other screens: the MainActivity dialer, the end-call and Friends screens, the
 * call finalizer's time picker and notifications, the request-received redirect, and the
 * downloaded-friends notice. Most steps tap a labelled view or an options-menu item and then check
 * which screen is on top. Static fields on MainActivity and friend_downloaded carry state between
 * launches.
 */
package knight.got5;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OlderScreensTest extends AppTest {

    /**
     * Clicks an options-menu item on the top screen, lets posted work run, checks the screen it
     * opened, then goes back so the next call starts from the same screen.
     */
    void menu(int item, Class<?> opens) {
        shadowOf(top()).clickMenuItem(item);
        phone.settle();
        assertEquals(opens, top().getClass());
        back();
    }

    @Test
    public void mainActivityDialsAndOnReturnGoesToLoading() {
        signedIn("Ann");
        phone.launch(MainActivity.class);
        assertEquals("default", ShadowToast.getTextOfLatestToast());
        // Leaving for an outside web address and returning keeps MainActivity on top.
        top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
        phone.settle();
        assertEquals(MainActivity.class, top().getClass());
        MediaPlayer first = MainActivity.mediaPlayer;
        phone.launch(MainActivity.class);
        // A second launch ends the media player held in the static field by the first one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        tap("Call");
        // Call dials a fixed number and then moves to the main menu.
        assertEquals("tel: 1-555-555-0100", phone.elsewhere.get(phone.elsewhere.size() - 1).getDataString());
        assertEquals(mainMenu.class, top().getClass());
        phone.launch(MainActivity.class);
        menu(R.id.call, contacts.class);
    }

    @Test
    public void friendsOpensAddAndContactsAndEndCallGoesToFriends() {
        signedIn("Ann");
        phone.launch(MainActivity.class);
        phone.launch(end_call.class);
        tap("End call");
        assertEquals(Friends.class, top().getClass());
        menu(R.id.add, Add.class);
        menu(R.id.call, contacts.class);
    }

    @Test
    public void callFinalizerPicksATimeNotifiesAndOpensItsMenu() {
        phone.launch(callFinalizer.class);
        tap("Set time");
        // Set time opens a TimePickerDialog, and Notify then posts notification 0 with the text
        // "message".
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        pick(9, 30, 0);
        tap("Notify");
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("message", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        ((callFinalizer) top()).showNotification();
        // showNotification posts notification 33, whose content intent opens the main menu.
        Intent opens = shadowOf(shadowOf(manager).getNotification(33).contentIntent).getSavedIntent();
        assertEquals(mainMenu.class.getName(), opens.getComponent().getClassName());
        menu(R.id.Friends, Friends.class);
        menu(R.id.call, MainActivity.class);
        menu(R.id.Register, Register.class);
    }

    @Test
    public void withTheServerUnreachableRequestRecievedStillOpensTheRequests() {
        signedIn("Ann");
        // Nothing listens on port 9 of the local host, so every request fails; the screen still
        // forwards to the requests screen, which shows "No Requests".
        variables.server = "http://127.0.0.1:9/";
        phone.launch(requestRecieved.class);
        assertEquals(callRequests.class, top().getClass());
        assertTrue(phone.texts().contains("No Requests"));
    }

    @Test
    public void requestRecievedOpensTheRequestsAndFriendDownloadedListsNames() {
        signedIn("Ann");
        phone.launch(requestRecieved.class);
        assertEquals(callRequests.class, top().getClass());
        friend_downloaded.peopleDownloaded[0] = "Ann";
        friend_downloaded.peopleDownloaded[1] = "Bob";
        friend_downloaded.peopleDownloaded[2] = "Cy";
        // peopleDownloaded is static, so it is cleared in finally to keep the names out of later
        // tests even if the launch throws.
        try {
            phone.launch(friend_downloaded.class);
        } finally {
            friend_downloaded.peopleDownloaded[0] = friend_downloaded.peopleDownloaded[1] = friend_downloaded.peopleDownloaded[2] = "";
        }
        // Three names are joined with a comma and "and".
        assertTrue(phone.texts().contains("Ann, Bob and Cy have downloaded Got 5 !!!"));
        tap("OK");
        assertEquals(callRequests.class, top().getClass());
    }
}
