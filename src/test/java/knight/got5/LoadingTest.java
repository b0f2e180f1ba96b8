/*
 * Tests the loading step that fills the call, received-request and sent-request lists, and the
 * scanner that opens a call when its minute comes. The first test seeds calls and requests in both
 * directions, with some in the past. It then checks the lists are date-ordered with " (expired)"
 * on past entries and " awaiting reply" on sent ones. The second advances the main looper past a
 * minute and expects the calling screen. The last unit-tests the one-minute rollback of a time
 * string and the two-minute due window.
 */
package knight.got5;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoadingTest extends AppTest {

    @Test
    public void theListsAreLoadedSortedWithPastEntriesMarked() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        Calendar tomorrowAfternoon = inDays(1, 13, 0);
        Calendar tomorrowMorning = inDays(1, 9, 0);
        Calendar yesterday = inDays(-1, 12, 0);
        call(bob, ann, tomorrowAfternoon);
        call(ann, bob, tomorrowMorning);
        // Calls made in either direction appear in Ann's list under Bob's name, so all three show
        // in her scheduled calls.
        call(bob, ann, yesterday);
        request(bob, ann, inDays(3, 15, 0));
        request(bob, ann, yesterday);
        request(ann, bob, inDays(2, 10, 0));
        signIn(ann);
        assertEquals(mainMenu.class, top().getClass());
        variables app = (variables) phone.app;
        // Entries are ordered by time, so yesterday's expired call comes first and tomorrow's 9:00
        // AM precedes 1:00 PM.
        assertEquals(Arrays.asList("Bob Tester call at 12:00 PM " + date(yesterday) + " (expired)",
                "Bob Tester call at 9:00 AM " + date(tomorrowMorning), "Bob Tester call at 1:00 PM " + date(tomorrowAfternoon)),
                app.getScheduledCalls());
        // Only requests Bob sent to Ann are received entries; the one Ann sent appears in her sent
        // list.
        assertEquals(Arrays.asList("Bob Tester available between 11:00 AM and until 1:00 PM on " + date(yesterday) + " (expired)",
                "Bob Tester available between 2:00 PM and until 4:00 PM on " + date(inDays(3, 15, 0))), app.getCallRequests());
        assertEquals(Arrays.asList("Bob Tester available between 9:00 AM and until 11:00 AM on " + date(inDays(2, 10, 0))
                + " awaiting reply"), app.getSentRequests());
    }

    @Test
    public void theScannerOpensTheCallAtItsMinute() {
        String[] ann = signedIn("Ann");
        String[] bob = friend("Bob");
        Calendar now = Calendar.getInstance();
        String call = call(bob, ann, now);
        // The second "/"-separated field of Ann's call_data3 answer is the call's display text,
        // and it is added with the call id so that a call is due now.
        String text = variables.post("call_data3.php", "user_name", ann[0], "password", ann[1]).split("/")[1];
        ((variables) phone.app).addScheduledCalls(new ArrayList<>(Arrays.asList(text)), new ArrayList<>(Arrays.asList(call)));
        // Idling 61 seconds covers at least one full minute tick, giving the scanner a chance to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        phone.settle();
        assertEquals(calling.class, top().getClass());
        assertEquals("calling  Bob  Tester", top().getTitle());
    }

    @Test
    public void aCallIsDueAtItsMinuteAndTheMinuteAfter() {
        Loading loading = new Loading();
        // modifyCurrentTime subtracts one minute from a yyyyMMddHHmm string, borrowing across
        // hours and days: 202703211500 gives 202703211459, and midnight on the 21st gives 23:59 on
        // the 20th.
        assertEquals("202703211459", loading.modifyCurrentTime("202703211500"));
        assertEquals("202703202359", loading.modifyCurrentTime("202703210000"));
        Calendar now = Calendar.getInstance();
        variables app = (variables) phone.app;
        for (int minutesAgo = 0; minutesAgo < 3; minutesAgo++) {
            Calendar time = (Calendar) now.clone();
            time.add(Calendar.MINUTE, -minutesAgo);
            // The text uses a 12-hour clock with hour 0 shown as 12 and the minute zero-padded;
            // for example, 14:07 becomes "2:07 PM".
            int hour = time.get(Calendar.HOUR);
            String call = "Bob Tester call at " + (hour == 0 ? 12 : hour) + ":" + String.format("%02d", time.get(Calendar.MINUTE))
                    + (time.get(Calendar.AM_PM) == Calendar.AM ? " AM " : " PM ") + date(time);
            app.addScheduledCalls(new ArrayList<>(Arrays.asList(call)), new ArrayList<>(Arrays.asList("7")));
            // A call at the current minute or one minute ago counts as due, and one two minutes
            // ago does not.
            assertEquals(call, minutesAgo < 2, loading.checkTimeForCalling(app));
        }
    }
}
