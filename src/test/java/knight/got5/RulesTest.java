package knight.got5;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    static ArrayList<String> list(String... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    static String request(String start, String end, String date) {
        return "Bob Tester available between " + start + " and until " + end + " on " + date;
    }

    @Test
    public void requestsAreSortedByTheirEndAndPastOnesMarked() {
        callRequestsFunctions functions = new callRequestsFunctions(phone.app);
        functions.organize(list(request("1:00 PM", "2:00 PM", "MAR-3-2099"), request("9:00 AM", "10:00 AM", "MAR-3-2099"),
                request("11:00 AM", "12:00 PM", "MAR-3-2099"), request("11:00 AM", "12:00 PM", "MAR-3-2099"),
                request("1:00 PM", "3:00 PM", "JAN-9-2001")), list("5", "6", "8", "7", "9"));
        assertEquals(list(request("1:00 PM", "3:00 PM", "JAN-9-2001") + " (expired)", request("9:00 AM", "10:00 AM", "MAR-3-2099"),
                request("11:00 AM", "12:00 PM", "MAR-3-2099"), request("11:00 AM", "12:00 PM", "MAR-3-2099"),
                request("1:00 PM", "2:00 PM", "MAR-3-2099")), functions.getCall_requests());
        assertEquals(list("9", "6", "7", "8", "5"), functions.getRequest_id());
    }

    @Test
    public void callsAreSortedByTheirTimeAndPastOnesMarked() {
        mainMenuFunctions functions = new mainMenuFunctions(phone.app, phone.app);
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
        call(bob, ann, inDays(1, 13, 0));
        call(bob, ann, inDays(1, 3, 0));
        variables app = (variables) phone.app;
        app.BackgroundStart(ann[0], ann[1]);
        phone.run(1000);
        String day = date(inDays(1, 0, 0));
        assertEquals(list("Bob Tester call at 3:00 AM " + day, "Bob Tester call at 1:00 PM " + day), app.getScheduledCalls());
    }

    @Test
    public void theCallStreakGrowsOncePerDayAndEndsAfterADayWithoutACall() {
        call_milestone_analytics analytics = new call_milestone_analytics(phone.app);
        assertTrue(analytics.storePeopleCalled("5550001111"));
        assertFalse(analytics.storePeopleCalled("5550001111"));
        assertTrue(analytics.storePeopleCalled("5550002222"));
        assertFalse(analytics.checkCallStreakOnLoad());
        assertTrue(analytics.checkCallStreakAfterCall());
        assertFalse(analytics.checkCallStreakAfterCall());
        assertFalse(analytics.checkCallStreakOnLoad());
        SharedPreferences prefs = phone.app.getSharedPreferences("MyPrefsFile", 0);
        for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysAgo);
            prefs.edit().putString("lastCallDate", String.format("%d/%02d/%02d", day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DATE))).commit();
            assertEquals(daysAgo == 2, analytics.checkCallStreakOnLoad());
        }
    }
}
