/*
 * Checks the app's date and time rules, both directly and through the background refresh. Lists of
 * requests and calls are sorted by time, with past entries marked, and alarm times are computed
 * from a date. The call streak kept in the MyPrefsFile preferences grows or ends depending on the
 * days between calls.
 */
package knight.got5;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    static ArrayList<String> list(String... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    /**
     * Builds a request line in the app's wording; request("9:00 AM", "10:00 AM", "MAR-3-2099")
     * gives "Bob Tester available between 9:00 AM and until 10:00 AM on MAR-3-2099".
     */
    static String request(String start, String end, String date) {
        return "Bob Tester available between " + start + " and until " + end + " on " + date;
    }

    @Test
    public void requestsAreSortedByTheirEndAndPastOnesMarked() {
        callRequestsFunctions functions = new callRequestsFunctions(phone.app);
        // Entries pair with ids by position. The 2001 entry (id 9) is past, so it comes first with
        // " (expired)". The rest follow by end time: 10:00 AM, then the two 12:00 PM entries, then
        // 2:00 PM.
        functions.organize(list(request("1:00 PM", "2:00 PM", "MAR-3-2099"), request("9:00 AM", "10:00 AM", "MAR-3-2099"),
                request("11:00 AM", "12:00 PM", "MAR-3-2099"), request("11:00 AM", "12:00 PM", "MAR-3-2099"),
                request("1:00 PM", "3:00 PM", "JAN-9-2001")), list("5", "6", "8", "7", "9"));
        assertEquals(list(request("1:00 PM", "3:00 PM", "JAN-9-2001") + " (expired)", request("9:00 AM", "10:00 AM", "MAR-3-2099"),
                request("11:00 AM", "12:00 PM", "MAR-3-2099"), request("11:00 AM", "12:00 PM", "MAR-3-2099"),
                request("1:00 PM", "2:00 PM", "MAR-3-2099")), functions.getCall_requests());
        // The ids move with their entries; the two identical 12:00 PM entries, given with ids 8
        // then 7, are expected as 7 then 8.
        assertEquals(list("9", "6", "7", "8", "5"), functions.getRequest_id());
    }

    @Test
    public void callsAreSortedByTheirTimeAndPastOnesMarked() {
        mainMenuFunctions functions = new mainMenuFunctions(phone.app, phone.app);
        // 12:15 AM is just after midnight and 12:30 PM just after noon, so after the expired 2000
        // call the order is 12:15 AM, 1:00 AM, 12:30 PM.
        functions.organize(list("Cy Tester call at 12:30 PM MAR-3-2099", "Bob Tester call at 12:15 AM MAR-3-2099",
                "Di Tester call at 1:00 AM MAR-3-2099", "Ed Tester call at 3:00 PM DEC-31-2000"), list("2", "3", "4", "5"), "calls");
        assertEquals(list("Ed Tester call at 3:00 PM DEC-31-2000 (expired)", "Bob Tester call at 12:15 AM MAR-3-2099",
                "Di Tester call at 1:00 AM MAR-3-2099", "Cy Tester call at 12:30 PM MAR-3-2099"), functions.get_Calls());
        assertEquals(list("5", "3", "4", "2"), functions.get_id());
    }

    @Test
    public void theBackgroundRefreshSortsCallsByTheirTwelveHourTime() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        // Sorted as text, "1:00 PM" would precede "3:00 AM", so the expected order shows the times
        // are compared as clock times.
        call(bob, ann, inDays(1, 13, 0));
        call(bob, ann, inDays(1, 3, 0));
        variables app = (variables) phone.app;
        app.BackgroundStart(ann[0], ann[1]);
        phone.run(1000);
        String day = date(inDays(1, 0, 0));
        assertEquals(list("Bob Tester call at 3:00 AM " + day, "Bob Tester call at 1:00 PM " + day), app.getScheduledCalls());
    }

    @Test
    public void aSecondBackgroundRefreshKeepsReceivedAndSentRequestsApart() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        request(ann, bob, inDays(1, 15, 0));
        variables app = (variables) phone.app;
        // Refreshing twice must neither duplicate Ann's sent request nor move it into her received
        // list.
        for (int refresh = 0; refresh < 2; refresh++) {
            app.BackgroundStart(ann[0], ann[1]);
            phone.run(1000);
        }
        assertEquals(list("No Requests"), app.getCallRequests());
        assertEquals(1, app.getSentRequests().size());
        assertTrue(app.getSentRequests().get(0).endsWith(" awaiting reply"));
    }

    @Test
    public void alarmTimesCountTheDaysToTheirDate() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // later in this month, another month of this year, and the next years (one of them leap)
        int[][] targets = {{year, now.get(Calendar.MONTH), 28}, {year, (now.get(Calendar.MONTH) + 6) % 12, 28},
                {year + 1, 1, 28}, {year + 1, 11, 31}, {year + 2, 2, 1}, {year + 3, 2, 1}};
        for (int[] target : targets) {
            long expected = new GregorianCalendar(target[0], target[1], target[2], 22, 30).getTimeInMillis();
            for (long alarm : new long[]{new MyFirebaseMessagingService().dateDifference(target[0], target[1], target[2], 22, 30, 0),
                    new callRequests().dateDifference(target[0], target[1], target[2], 22, 30, 0)}) {
                // The alarm must match the epoch time of the same date and hour within 3601000 ms
                // (an hour and a second), which leaves room for a daylight-saving shift.
                assertTrue(Arrays.toString(target) + " " + (alarm - expected), Math.abs(alarm - expected) < 3601000);
            }
        }
        callFinalizer finalizer = new callFinalizer();
        // days counts the days of the year before a zero-based month: March starts after 31 + 28 =
        // 59, or 60 in a leap year, and December after 334 or 335.
        assertEquals(Arrays.asList(0, 31, 59, 334, 0, 31, 60, 335), Arrays.asList(finalizer.days(0, false), finalizer.days(1, false),
                finalizer.days(2, false), finalizer.days(11, false), finalizer.days(0, true), finalizer.days(1, true),
                finalizer.days(2, true), finalizer.days(11, true)));
    }

    @Test
    public void theCallStreakGrowsOncePerDayAndEndsAfterADayWithoutACall() {
        call_milestone_analytics analytics = new call_milestone_analytics(phone.app);
        assertTrue(analytics.storePeopleCalled("5550001111"));
        assertFalse(analytics.storePeopleCalled("5550001111"));
        assertTrue(analytics.storePeopleCalled("5550002222"));
        // checkCallStreakAfterCall is true only for the day's first call, and
        // checkCallStreakOnLoad stays false while the last call is today.
        assertFalse(analytics.checkCallStreakOnLoad());
        assertTrue(analytics.checkCallStreakAfterCall());
        assertFalse(analytics.checkCallStreakAfterCall());
        assertFalse(analytics.checkCallStreakOnLoad());
        SharedPreferences prefs = phone.app.getSharedPreferences("MyPrefsFile", 0);
        for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysAgo);
            // The date is written as year/month/day with Calendar's zero-based month; one day back
            // keeps the streak, while two days back ends it.
            prefs.edit().putString("lastCallDate", String.format("%d/%02d/%02d", day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DATE))).commit();
            assertEquals(daysAgo == 2, analytics.checkCallStreakOnLoad());
        }
    }
}
