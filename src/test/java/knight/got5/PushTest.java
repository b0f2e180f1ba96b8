/*
 * Checks the notifications posted for each push message type and for the waiting-call alarm.
 * Pushes are sent to this device's own token and delivered at once, and the newest notification
 * text is compared. The static messageReceivedRefreshNeeded flag is checked to see which types ask
 * for a refresh.
 */
package knight.got5;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * Collects the content text of every notification posted so far, in posting order.
     */
    List<String> notified() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        return texts;
    }

    /**
     * Sends the message to this device's token, delivers it, and returns the text of the newest
     * notification.
     */
    String push(String message) {
        FirebaseMessaging.send(FirebaseInstanceId.getInstance().getToken(), new RemoteMessage(Collections.singletonMap("message", message)));
        phone.deliverPushes();
        List<String> texts = notified();
        return texts.get(texts.size() - 1);
    }

    @Test
    public void eachMessageTypePostsItsNotification() {
        assertEquals("It's time for your call", push("3"));
        // Message "3" leaves the refresh flag unset, and "2" sets it.
        assertFalse(MyFirebaseMessagingService.messageReceivedRefreshNeeded);
        assertEquals("Ann is already in the call", push("4-Ann"));
        assertEquals("You have a call in five minutes", push("5"));
        assertEquals("Call request pending", push("2"));
        assertTrue(MyFirebaseMessagingService.messageReceivedRefreshNeeded);
        // The flag is static and stays set, so it is cleared here to show that the finalized
        // message sets it on its own.
        MyFirebaseMessagingService.messageReceivedRefreshNeeded = false;
        assertEquals("Your call request has been finalized", push("1-2027-3-21-15-5"));
        assertTrue(MyFirebaseMessagingService.messageReceivedRefreshNeeded);
    }

    @Test
    public void theAlarmPostsTheWaitingCallNotification() throws Exception {
        phone.launch(callFinalizer.class);
        tap("Alarm");
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        // Fires the scheduled alarm's pending intent directly instead of advancing the clock to
        // its time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        phone.settle();
        assertTrue(notified().contains("Your Call is waiting"));
    }
}
