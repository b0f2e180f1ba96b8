/*
 * Walks Ann through her sent requests. Before she signs in, Bob marks one of her two requests with
 * the edit_request "time" method. She then opens Call requests, switches to the sent list, answers
 * Yes on one row and Remove on the other. Afterwards the server holds no sent requests for her.
 */
package knight.got5;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SentRequestsTest extends AppTest {

    @Test
    public void sentRequestsAreListedCancelledAndRemoved() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        Calendar time = inDays(2, 15, 0);
        String unavailable = request(ann, bob, inDays(1, 15, 0));
        variables.post("edit_request.php", "method", "time", "user_name", bob[0], "password", bob[1], "req_id", unavailable);
        request(ann, bob, time);
        signIn(ann);
        assertEquals(mainMenu.class, top().getClass());
        tap("Call requests");
        shadowOf(top()).clickMenuItem(R.id.Switch);
        phone.settle();
        assertEquals(sentRequests.class, top().getClass());
        assertTrue(phone.texts().contains("Bob Tester available between 2:00 PM and until 4:00 PM on "
                + date(time) + " awaiting reply"));
        tapRow(R.id.recyclerview3, 1);
        tap("Yes");
        // After Yes on row 1, the second text on screen ends with " (unavailable)".
        assertTrue(phone.texts().get(1).endsWith(" (unavailable)"));
        tapRow(R.id.recyclerview3, 0);
        tap("Remove");
        assertTrue(phone.texts().contains("No Requests"));
        assertEquals("", variables.post("request_sent_data.php", "user_name", ann[0], "password", ann[1]));
    }
}
