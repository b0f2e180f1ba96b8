/*
 * Drives the received-call-requests screen end to end. Each test seeds accounts and requests
 * through server posts and shared helpers, then taps labelled views and picks dialog values. It
 * then checks toasts, listed texts, notifications and what the server returns afterwards. The
 * cases are: finalizing a time inside the offered window, refusing a time outside it or already
 * past, declining with "That Time doesn't work", removing an expired entry, and launching the
 * screen with nothing loaded.
 */
package knight.got5;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallRequestsTest extends AppTest {

    @Test
    public void aTimeInsideTheWindowIsFinalizedIntoACallForBoth() {
        // The arrays are used by index: 0 is the user name, 1 the password, 2 the phone number and
        // 3 the push token.
        String[] ann = signedIn("Ann");
        String[] bob = friend("Bob");
        // A request made for 3:00 PM is listed as a window one hour either side, which gives the
        // 2:00 PM to 4:00 PM text checked below.
        Calendar time = inDays(1, 15, 0);
        tap("Call requests");
        assertEquals(callRequests.class, top().getClass());
        request(bob, ann, time);
        // Asks the server to push a request notice to Ann's number; exactly one push is delivered,
        // and it posts the "Call request pending" notification.
        variables.post("notifications.php", "type", "request", "number", ann[2]);
        assertEquals(1, phone.deliverPushes());
        assertEquals("Call request pending", shadowOf(shadowOf((NotificationManager) phone.app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)).getContentText());
        phone.settle();
        assertTrue(phone.texts().contains("Bob Tester available between 2:00 PM and until 4:00 PM on " + date(time)));
        tapRow(R.id.recyclerview2, 0);
        tap("Finalize Time");
        // 5:00 PM falls outside the 2:00 to 4:00 PM window, so a toast refuses it and the request
        // stays in the list.
        pick(17, 0, 0);
        assertEquals("Selection must be between   2:00PM --- 4:00PM", ShadowToast.getTextOfLatestToast());
        tapRow(R.id.recyclerview2, 0);
        tap("Finalize Time");
        // 3:10 PM is inside the window, so the request is finalized into a call.
        pick(15, 10, 0);
        // The request leaves Ann's list, each side gets a call line naming the other, and Bob
        // receives a push. The push reads "1-year-month-day-hour-minute" with a one-based month:
        // 3:10 PM on 21 March 2027 gives "1-2027-3-21-15-10".
        assertTrue(phone.texts().contains("No Requests"));
        assertTrue(variables.post("call_data3.php", "user_name", bob[0], "password", bob[1])
                .endsWith("/Ann Tester call at 3:10 PM " + date(time)));
        assertEquals("Bob Tester call at 3:10 PM " + date(time), ((variables) phone.app).getScheduledCalls().get(0));
        assertEquals("1-" + time.get(Calendar.YEAR) + "-" + (time.get(Calendar.MONTH) + 1) + "-" + time.get(Calendar.DATE) + "-15-10",
                FirebaseMessaging.receive(bob[3]).get(0).getData().get("message"));
    }

    @Test
    public void openedBeforeLoadingItGoesToLoading() {
        // Opening the screen directly, with no user loaded, sends the app to the create-user
        // screen.
        phone.launch(callRequests.class);
        assertEquals(createUserScreen.class, top().getClass());
    }

    @Test
    public void aTimeAlreadyPastTodayIsRefused() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        Calendar now = Calendar.getInstance();
        // Seeds a request covering all of today, 0:00 to 23:59, sending the month as the
        // zero-based Calendar value.
        variables.post("send_request.php", "user_name", bob[0], "password", bob[1], "year", "" + now.get(Calendar.YEAR),
                "month", "" + now.get(Calendar.MONTH), "day", "" + now.get(Calendar.DATE), "hour1", "0", "minute1", "0",
                "hour2", "23", "minute2", "59", "number", ann[2]);
        signIn(ann);
        tap("Call requests");
        tapRow(R.id.recyclerview2, 0);
        tap("Finalize Time");
        // Picking the current hour and minute already counts as past.
        pick(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        assertEquals("Error!! Selection is in the past", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thatTimeDoesNotWorkMarksItUnavailableAndOpensANewRequestToTheAsker() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        request(bob, ann, inDays(1, 15, 0));
        signIn(ann);
        assertEquals(mainMenu.class, top().getClass());
        tap("Call requests");
        tapRow(R.id.recyclerview2, 0);
        // Declining asks for confirmation, then opens the contacts screen titled with the asker's
        // name so a new request can go back to Bob.
        tap("That Time doesn't work");
        tap("Yes");
        assertEquals(contacts.class, top().getClass());
        assertEquals("Bob Tester", top().getTitle());
        // Bob's sent entry gets the " (unavailable)" suffix, and Ann's received list on the server
        // is emptied.
        assertTrue(variables.post("request_sent_data.php", "user_name", bob[0], "password", bob[1]).endsWith(" (unavailable)"));
        assertEquals("", variables.post("request_data.php", "user_name", ann[0], "password", ann[1]));
    }

    @Test
    public void anExpiredRequestIsRemoved() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        // A request dated yesterday is listed with an " (expired)" suffix, and Remove deletes it
        // both locally and on the server.
        Calendar yesterday = inDays(-1, 15, 0);
        request(bob, ann, yesterday);
        signIn(ann);
        assertEquals(mainMenu.class, top().getClass());
        tap("Call requests");
        assertTrue(phone.texts().contains("Bob Tester available between 2:00 PM and until 4:00 PM on " + date(yesterday) + " (expired)"));
        tapRow(R.id.recyclerview2, 0);
        tap("Remove");
        assertTrue(phone.texts().contains("No Requests"));
        assertEquals("", variables.post("request_data.php", "user_name", ann[0], "password", ann[1]));
    }
}
