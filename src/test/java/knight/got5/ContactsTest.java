/*
 * Checks the screen for sending a call request to a phone number. A full send is traced from
 * typing a formatted number through picking a date and a start and end time. It ends with the
 * friend's server list, the push, the milestone counter and the sender's own "awaiting reply"
 * entry. Two smaller tests call the screen directly: one checks the number it stores when first
 * opened, the other checks realTime's refusals of a past start, an end before the start and a span
 * over midnight.
 */
package knight.got5;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactsTest extends AppTest {

    @Test
    public void aRequestToAPhoneNumberReachesTheFriend() {
        String[] bob = friend("Bob");
        signedIn("Ann");
        // The number is typed with brackets and a space, as in "(555) 9000001", yet the screen
        // title equals the bare digits, so formatting is stripped.
        type(R.id.friendNumber, "(" + bob[2].substring(0, 3) + ") " + bob[2].substring(3));
        tap("Request a call");
        assertEquals(contacts.class, top().getClass());
        assertEquals(bob[2], top().getTitle());
        Calendar day = inDays(1, 0, 0);
        tap("Pick a date");
        // The date picker takes the year, the zero-based month and the day of the month.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        tap("Pick when you're available");
        pick(14, 0, 0);
        tap("Pick when you're no longer available");
        pick(15, 30, 0);
        tap("Send request");
        assertEquals(mainMenu.class, top().getClass());
        String date = date(day);
        String received = variables.post("request_data.php", "user_name", bob[0], "password", bob[1]);
        assertTrue(received, received.endsWith("/Ann Tester available between 2:00 PM and until 3:30 PM on " + date));
        // The friend receives the push "2", and the sender's call-request milestone count becomes
        // 1.
        assertEquals("2", FirebaseMessaging.receive(bob[3]).get(0).getData().get("message"));
        assertEquals(1, milestoneVariables.callRequestsM);
        // Four seconds of queued work let the sent-requests list refresh before it is read.
        phone.run(4000);
        assertEquals("Bob Tester available between 2:00 PM and until 3:30 PM on " + date + " awaiting reply",
                ((variables) phone.app).getSentRequests().get(0));
    }

    @Test
    public void aFirstOpeningKeepsTheNumberItWasOpenedFor() {
        // Launching with a "phone_number" extra stores that number under "contact_number" in
        // MyPrefsFile.
        Robolectric.buildActivity(contacts.class, new Intent(phone.app, contacts.class).putExtra("phone_number", "5559000005")).setup();
        assertEquals("5559000005", phone.app.getSharedPreferences("MyPrefsFile", 0).getString("contact_number", "none"));
    }

    @Test
    public void realTimeRefusesAPastStartAnEndBeforeTheStartAndASpanOverMidnight() {
        contacts screen = Robolectric.buildActivity(contacts.class).setup().get();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) + 1;
        // Builds the numeric argument for 1 January of next year at 10:00: for 2028 the string
        // "202801011000" parses to 202801011000.0.
        double nextYear = Double.parseDouble(year + "0101" + "1000");
        assertFalse(screen.realTime(2020, 0, 1, 10, 0, 11, 0, 202000011000.0));
        assertEquals("Unless you got a time machine that we don't know about....", ShadowToast.getTextOfLatestToast());
        // A start of 23:00 and an end of 1:00 is treated as crossing midnight, not as an end
        // before the start.
        assertFalse(screen.realTime(year, 0, 1, 23, 0, 1, 0, nextYear));
        assertEquals("Error: Request can't span over multiple days", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.realTime(year, 0, 1, 10, 30, 10, 15, nextYear));
        assertEquals("This doesn't seem right, make sure the second time is after the first", ShadowToast.getTextOfLatestToast());
        // A start equal to the end is accepted.
        assertTrue(screen.realTime(year, 0, 1, 10, 0, 10, 0, nextYear));
    }
}
